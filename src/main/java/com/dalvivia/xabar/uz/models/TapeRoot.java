/*
 * Feed root: each TidingViewModel directly under ArrayOfTidingViewModel becomes one Tape, in
 * document order, with no wrapper element.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfTidingViewModel")
public class TapeRoot {

	@ElementList(inline = true)
	private List<Tape> tapes = new ArrayList<Tape>();

	public List<Tape> getTapes() {
		return tapes;
	}
}
