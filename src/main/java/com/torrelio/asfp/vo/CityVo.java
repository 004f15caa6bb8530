/*
 * Models a district tree: the root list holds City nodes, and each City can hold its own
 * childDistricts list of City nodes to any depth.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class CityVo {

	private List<City> districtList;

	public List<City> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<City> districtList) {
		this.districtList = districtList;
	}

	public static class City {

		private String distCode;
		private String distName;
		/**
		 * Stored apart from distName; nothing here builds it from parent names.
		 */
		private String fullName;
		/**
		 * Null when never set, so a walk over the tree must treat null and empty alike as having
		 * no children.
		 */
		private List<City> childDistricts;

		public String getDistCode() {
			return distCode;
		}

		public void setDistCode(String distCode) {
			this.distCode = distCode;
		}

		public String getDistName() {
			return distName;
		}

		public void setDistName(String distName) {
			this.distName = distName;
		}

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public List<City> getChildDistricts() {
			return childDistricts;
		}

		public void setChildDistricts(List<City> childDistricts) {
			this.childDistricts = childDistricts;
		}
	}
}
