/*
 * Holds a string code together with a list of nested runcity records, each a set of string fields
 * reached only through plain getters and setters. Nothing is validated or converted, so every
 * value stays exactly as it was set, and any field left unset reads back as null.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class RunCity {
	private String code;

	/**
	 * Stays null until setRunCityList is called, so callers that iterate it need their own null
	 * check.
	 */
	private List<runcity> runCityList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<runcity> getRunCityList() {
		return runCityList;
	}

	public void setRunCityList(List<runcity> runCityList) {
		this.runCityList = runCityList;
	}

	@Override
	public String toString() {
		// String concatenation prints a null list as null and otherwise calls each element's own
		// toString.
		return "RunCity [code=" + code + ", runCityList=" + runCityList + "]";
	}

	/**
	 * Static nested, so instances are made without an enclosing RunCity.
	 */
	public static class runcity {
		private String areaCode;
		private String areaCodeName;

		private String userId;

		private String runCity;

		private String runCityParentName;

		private String runCityId;

		private String cityCode;

		private String toProvinceCode;
		
		
		public String getAreaCode() {
			return areaCode;
		}

		public void setAreaCode(String areaCode) {
			this.areaCode = areaCode;
		}

		public String getAreaCodeName() {
			return areaCodeName;
		}

		public void setAreaCodeName(String areaCodeName) {
			this.areaCodeName = areaCodeName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getRunCity() {
			return runCity;
		}

		public void setRunCity(String runCity) {
			this.runCity = runCity;
		}

		public String getRunCityParentName() {
			return runCityParentName;
		}

		public void setRunCityParentName(String runCityParentName) {
			this.runCityParentName = runCityParentName;
		}

		public String getRunCityId() {
			return runCityId;
		}

		public void setRunCityId(String runCityId) {
			this.runCityId = runCityId;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public String getToProvinceCode() {
			return toProvinceCode;
		}

		public void setToProvinceCode(String toProvinceCode) {
			this.toProvinceCode = toProvinceCode;
		}

		@Override
		public String toString() {
			// Leaves out areaCode and areaCodeName, so those two never show in this text or in the
			// outer RunCity's.
			return "runcity [userId=" + userId + ", runCity=" + runCity + ", runCityParentName=" + runCityParentName
					+ ", runCityId=" + runCityId + ", cityCode=" + cityCode + ", toProvinceCode=" + toProvinceCode
					+ "]";
		}
	}
}
