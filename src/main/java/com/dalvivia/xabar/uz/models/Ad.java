/*
 * XML model of one advertisement. Both elements are optional and stay "" when absent.
 */
package com.dalvivia.xabar.uz.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The portal's advertisement: a picture (attach, under the base URL) and the link it opens.
 */
@Root(name = "AdvertisingViewModel")
public class Ad {

	@Element(name = "Link", required = false)
	private String link = "";

	@Element(name = "Attach", required = false)
	private String attach = "";

	public String getLink() {
		return link;
	}

	public String getAttach() {
		return attach;
	}
}
