/*
 * XML model of a news category. Id is required; Name falls back to "".
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A news category; each one gets its own tab in the News section.
 */
@Root(name = "NewsCategoryViewModel")
public class Category {

	@Element(name = "Id")
	private int id;

	@Element(name = "Name", required = false)
	private String name = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
