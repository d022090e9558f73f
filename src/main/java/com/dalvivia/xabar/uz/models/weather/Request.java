/*
 * Query text of a weather response's request element. It is null when missing, and other children
 * are skipped.
 */
package com.dalvivia.xabar.uz.models.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class Request {

	@Element(name = "query", required = false)
	private String query;

	public String getQuery() {
		return query;
	}
}
