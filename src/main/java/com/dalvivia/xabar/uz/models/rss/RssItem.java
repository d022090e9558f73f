/*
 * One RSS item with its title, description, date and an optional enclosure; unknown elements are
 * skipped. The text fields default to empty, but getEnclosure returns null when the item has no
 * enclosure, so callers must check it.
 */
package com.dalvivia.xabar.uz.models.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class RssItem {

	@Element(name = "title", required = false)
	private String title = "";

	@Element(name = "description", required = false)
	private String description = "";

	@Element(name = "pubDate", required = false)
	private String pubDate = "";

	@Element(name = "enclosure", required = false)
	private RssEnclosure enclosure;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public RssEnclosure getEnclosure() {
		return enclosure;
	}
}
