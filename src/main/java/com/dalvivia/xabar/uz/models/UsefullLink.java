/*
 * A UsefulLinkViewModel element holding a name and its link. Both are read-only and empty when the
 * element is missing.
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UsefulLinkViewModel")
public class UsefullLink {

	@Element(name = "Name", required = false)
	private String name = "";

	@Element(name = "Link", required = false)
	private String link = "";

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
