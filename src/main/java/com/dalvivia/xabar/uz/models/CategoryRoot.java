/*
 * Root element holding the category list.
 */
package com.dalvivia.xabar.uz.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfNewsCategoryViewModel")
public class CategoryRoot {

	/**
	 * inline: the category elements sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true)
	private List<Category> categories = new ArrayList<Category>();

	public List<Category> getCategories() {
		return categories;
	}
}
