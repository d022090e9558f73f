/*
 * XML model of one quiz question and its answer options.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A quiz question. Type 0 takes one answer, type 1 several. Id is required, so a reply that is
 * not a quiz does not parse as one.
 */
@Root(name = "QuizViewModel")
public class Quiz {

	@Element(name = "Id")
	private int id;

	@Element(name = "Text", required = false)
	private String text = "";

	/**
	 * Defaults to 0, the single-answer type, when TypeId is absent.
	 */
	@Element(name = "TypeId", required = false)
	private int typeId;

	/**
	 * A wrapped list: the Answer elements sit inside an Answers element. The list stays empty when
	 * that element is absent.
	 */
	@ElementList(name = "Answers", required = false)
	private List<Answer> answers = new ArrayList<Answer>();

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getTypeId() {
		return typeId;
	}

	public List<Answer> getAnswers() {
		return answers;
	}
}
