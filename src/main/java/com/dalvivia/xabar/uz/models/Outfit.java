/*
 * XML model of the publishing house page; every element is optional.
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The publishing house's page: its text and contacts.
 */
@Root(name = "OutfitViewModel")
public class Outfit {

	@Element(name = "Body", required = false)
	private String body = "";

	/**
	 * No default here, unlike body: a missing phone number or e-mail stays null.
	 */
	@Element(name = "PhoneNumber", required = false)
	private String phoneNumber;

	@Element(name = "Email", required = false)
	private String email;

	/**
	 * Missing coordinates stay 0.0.
	 */
	@Element(name = "Latitude", required = false)
	private double latitude;

	@Element(name = "Longitude", required = false)
	private double longitude;

	public String getBody() {
		return body;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
