/*
 * Pairs an error string with a WeatherData object; both start null and are only set through the
 * setters.
 */
package com.torrelio.asfp.vo;

/**
 * 天气 数据
 */
public class WeatherVo {

	private String error;

	private WeatherData weatherInfo;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public WeatherData getWeatherInfo() {
		return weatherInfo;
	}

	public void setWeatherInfo(WeatherData weatherInfo) {
		this.weatherInfo = weatherInfo;
	}

}
