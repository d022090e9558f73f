/*
 * Mutable holder for the feedback form, with no defaults: each field stays null until its setter
 * runs. Unlike the other models, every element is required.
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The feedback form. PostData sends one form field per @Element name, read through its getter.
 */
@Root(name = "FeedbackViewModel")
public class Feedback {

	@Element(name = "Name")
	private String name;

	@Element(name = "PhoneNumber")
	private String phoneNumber;

	@Element(name = "Email")
	private String email;

	@Element(name = "Text")
	private String text;

	@Element(name = "Key")
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
