/*
 * Maps the ArrayOfAnounceViewModel root to its Anounce entries, which sit directly under the root
 * because the list is inline; the list starts empty rather than null.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ArrayOfAnounceViewModel")
public class AnounceRoot {

	@ElementList(inline = true)
	private List<Anounce> anounces = new ArrayList<Anounce>();

	public List<Anounce> getAnounces() {
		return anounces;
	}

	public void setAnounces(List<Anounce> anounces) {
		this.anounces = anounces;
	}
	
}
