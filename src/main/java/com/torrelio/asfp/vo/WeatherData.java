/*
 * Holds two string values, weatherNo and temperature, and implements Serializable with a fixed
 * serialVersionUID so serialized forms stay matched while the fields are unchanged.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;

public class WeatherData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String weatherNo;
	private String temperature;

	public String getWeatherNo() {
		return weatherNo;
	}

	public void setWeatherNo(String weatherNo) {
		this.weatherNo = weatherNo;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
