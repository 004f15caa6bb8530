/*
 * Holds an authentication-status reply: code, msg, authStatus and authMark strings at the top, and
 * a nested UserInfo with identity fields and two photo arrays. Values pass through unchanged, and
 * no setter checks format or emptiness.
 */
package com.torrelio.asfp.vo;

public class AuthInfo {

	private String code;
	private String msg;
	private String authStatus;
	private String authMark;
	/**
	 * Null until set; the top-level strings can still be read without it.
	 */
	private UserInfo userInfo;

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

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getAuthMark() {
		return authMark;
	}

	public void setAuthMark(String authMark) {
		this.authMark = authMark;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Kept apart from the status fields, so a reply can carry a status while this part stays null.
	 */
	public static class UserInfo {

		private String realName;
		private String idCardNo;
		private String mobilePhone;
		/**
		 * Both photo arrays are stored and returned by reference with no copy, so a caller that
		 * edits a returned array also changes this object's contents.
		 */
		private String[] ydIdCardPhoto1;
		private String[] ydDrivingPhoto;

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getIdCardNo() {
			return idCardNo;
		}

		public void setIdCardNo(String idCardNo) {
			this.idCardNo = idCardNo;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String[] getYdIdCardPhoto1() {
			return ydIdCardPhoto1;
		}

		public void setYdIdCardPhoto1(String[] ydIdCardPhoto1) {
			this.ydIdCardPhoto1 = ydIdCardPhoto1;
		}

		public String[] getYdDrivingPhoto() {
			return ydDrivingPhoto;
		}

		public void setYdDrivingPhoto(String[] ydDrivingPhoto) {
			this.ydDrivingPhoto = ydDrivingPhoto;
		}
	}
}
