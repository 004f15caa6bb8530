/*
 * Carries a String code alongside a nested UserInfo holding a mobile phone number and a nick name;
 * every property is a plain field with no checks, so each stays null until set.
 */
package com.torrelio.asfp.vo;

public class PersonMsgVo {

	private String code;
	private UserInfo userInfo;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Static, so a UserInfo can be created on its own and then attached through setUserInfo.
	 */
	public static class UserInfo {

		private String mobilePhone;
		private String nickName;

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
	}
}
