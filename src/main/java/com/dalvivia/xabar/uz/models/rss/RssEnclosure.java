/*
 * Keeps only the url attribute of an RSS enclosure. It stays null when absent, and other
 * attributes are ignored.
 */
package com.dalvivia.xabar.uz.models.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "enclosure", strict = false)
public class RssEnclosure {

	@Attribute(name = "url", required = false)
	private String url;

	public String getUrl() {
		return url;
	}
}
