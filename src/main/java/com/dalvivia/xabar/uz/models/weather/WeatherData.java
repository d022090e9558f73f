/*
 * Maps a weather data element with its request, current condition and weather children, and offers
 * shortcut getters that each read one value from a child.
 */
package com.dalvivia.xabar.uz.models.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class WeatherData {

	/**
	 * All three children are required, so a successful read leaves none of them null; an instance
	 * built by hand needs every setter called before the shortcut getters, which dereference these
	 * fields directly.
	 */
	@Element(name = "request")
	private Request request;

	@Element(name = "current_condition")
	private CurrentCondition currentCondition;

	@Element(name = "weather")
	private Weather weather;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public CurrentCondition getCurrent_condition() {
		return currentCondition;
	}

	public void setCurrent_condition(CurrentCondition current_condition) {
		this.currentCondition = current_condition;
	}

	public Weather getWeather() {
		return weather;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}

	public String getCity() {
		return request.getQuery();
	}

	public String getTemp() {
		return currentCondition.getTemp_C();
	}

	public String getTemp_F(){
		return currentCondition.getTemp_F();
	}
	
	public String getWeatherDesc() {
		return weather.getWeatherDesc();
	}

	public String getDate() {
		return weather.getDate();
	}
}
