package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An announcement of an issue; its attachment is the PDF, a path under the base URL.
 */
@Root(name = "AnounceViewModel")
public class Anounce {

	@Element(name = "Id", required = false)
	private int id;

	@Element(name = "Title", required = false)
	private String title = "";

	@Element(name = "Description", required = false)
	private String description = "";

	@Element(name = "PublishDate", required = false)
	private String publishDate = "";

	@Element(name = "ImageForTitle", required = false)
	private String imageUrl = "";

	@Element(name = "Attachment", required = false)
	private String attachment = "";

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAttachment() {
		return attachment;
	}
}
