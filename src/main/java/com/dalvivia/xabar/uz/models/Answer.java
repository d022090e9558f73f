/*
 * One answer option of a quiz. Id is required, so an AnswerViewModel without Id fails to parse;
 * Text defaults to "".
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AnswerViewModel")
public class Answer {

	@Element(name = "Id")
	private int id;

	@Element(name = "Text", required = false)
	private String text = "";

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
