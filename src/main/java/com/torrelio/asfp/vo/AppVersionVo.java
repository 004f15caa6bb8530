/*
 * Carries a code and msg string and an optional nested AppInfo with a version string and a
 * download URL, all stored as given without parsing or checks.
 */
package com.torrelio.asfp.vo;

public class AppVersionVo {

	private String code;
	private String msg;
	/**
	 * Null until setAppInfo is called, so callers must check it before reading the version or URL.
	 */
	private AppInfo appInfo;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public static class AppInfo {

		private String appVersion;
		private String downloadUrl;

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}
}
