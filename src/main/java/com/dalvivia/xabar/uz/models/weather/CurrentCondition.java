/*
 * Current temperature from a weather response, kept as the raw text of temp_C and temp_F. Either
 * one is null when absent, and other children are skipped.
 */
package com.dalvivia.xabar.uz.models.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "current_condition", strict = false)
public class CurrentCondition {

	@Element(name = "temp_C", required = false)
	private String tempC;

	@Element(name = "temp_F", required = false)
	private String tempF;

	public String getTemp_C() {
		return tempC;
	}

	public String getTemp_F() {
		return tempF;
	}
}
