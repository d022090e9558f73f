/*
 * Maps the ArrayOfAnalyticViewModel root to a list of AnalyticsTape and flattens it into Tape
 * objects.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfAnalyticViewModel")
public class AnalyticsTapeRoot {

	/**
	 * inline means the AnalyticViewModel elements sit directly under the root, with no wrapper
	 * element.
	 */
	@ElementList(inline = true)
	private List<AnalyticsTape> analyticsTapes = new ArrayList<AnalyticsTape>();

	public List<AnalyticsTape> getAnalyticsTapes() {
		return analyticsTapes;
	}

	public void setAnalyticsTapes(List<AnalyticsTape> analyticsTapes) {
		this.analyticsTapes = analyticsTapes;
	}

	public List<Tape> convertToTape() {
		List<Tape> tapes = new ArrayList<Tape>();
		// A null list, possible through the setter, yields an empty result.
		if (analyticsTapes != null) {
			for (AnalyticsTape tape : analyticsTapes) {
				tapes.add(tape.convertToTape());
			}
		}
		return tapes;
	}
}
