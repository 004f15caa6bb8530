/*
 * Holds a count string and a list of Cars; nothing here keeps carCount equal to the list's size.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class CarVo {

	private String carCount;
	private List<Cars> cars;

	public String getCarCount() {
		return carCount;
	}

	public void setCarCount(String carCount) {
		this.carCount = carCount;
	}

	public List<Cars> getCars() {
		return cars;
	}

	public void setCars(List<Cars> cars) {
		this.cars = cars;
	}
}
