/*
 * Root element holding the event list.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfMeasureViewModel")
public class MeasureRoot {

	/**
	 * inline: the event elements sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true)
	private List<Measure> measures = new ArrayList<Measure>();

	public List<Measure> getMeasures() {
		return measures;
	}
}
