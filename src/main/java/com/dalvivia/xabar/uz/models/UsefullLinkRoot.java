/*
 * Maps the ArrayOfUsefulLinkViewModel root to its inline list of UsefullLink entries.
 */
package com.dalvivia.xabar.uz.models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfUsefulLinkViewModel")
public class UsefullLinkRoot {

	/**
	 * There is no initializer, so the getter returns null until the list is set or filled by
	 * deserialization.
	 */
	@ElementList(inline = true)
	private List<UsefullLink> usefullLinks;

	public List<UsefullLink> getUsefullLinks() {
		return usefullLinks;
	}

	public void setUsefullLinks(List<UsefullLink> usefullLinks) {
		this.usefullLinks = usefullLinks;
	}
	
	
}
