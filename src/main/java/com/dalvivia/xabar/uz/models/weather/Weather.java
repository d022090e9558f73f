/*
 * The date and description of one weather element, both raw text and null when absent; the
 * element's other children are skipped.
 */
package com.dalvivia.xabar.uz.models.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "weather", strict = false)
public class Weather {

	@Element(name = "date", required = false)
	private String date;

	@Element(name = "weatherDesc", required = false)
	private String weatherDesc;

	public String getDate() {
		return date;
	}

	public String getWeatherDesc() {
		return weatherDesc;
	}
}
