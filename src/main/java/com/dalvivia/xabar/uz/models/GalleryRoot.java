/*
 * Root element holding the gallery list.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfGalleryViewModel")
public class GalleryRoot {

	/**
	 * inline: the gallery elements sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true)
	private List<Gallery> galleries = new ArrayList<Gallery>();

	public List<Gallery> getGalleries() {
		return galleries;
	}
}
