/*
 * Login reply holding an int code, a msg string and a nested UserInfo with the account's identity,
 * balances, counters and a page flag. The code is a primitive int, unlike the String code in the
 * other reply classes here, so an unset code reads as 0 and cannot be told apart from a real 0.
 * All UserInfo fields are strings, including money, score and counts, and are stored without
 * parsing.
 */
package com.torrelio.asfp.vo;

public class LoginVO {

	/**
	 * Defaults to 0 when never set; compare it with == as an int, not with equals as with the
	 * String codes elsewhere.
	 */
	private int code;
	private String msg;
	/**
	 * Null until set; check it before reading account data.
	 */
	private UserInfo userInfo;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static class UserInfo {

		private String userId;
		/**
		 * An array stored and returned by reference; nothing is copied, so edits through
		 * getHeadImage change this object.
		 */
		private String[] headImage;
		private String accountName;
		private String mobilePhone;
		private String authStatus;
		/**
		 * Balance and score are text; Double.parseDouble("12.50") yields 12.5 and drops the
		 * trailing zero, so a round trip through a double can change the displayed text.
		 */
		private String accountMoney;
		private String accountScore;
		/**
		 * Counts are text; Integer.parseInt throws NumberFormatException on empty or null input,
		 * so guard before converting.
		 */
		private String carCount;
		private String carSourceBackCount;
		private String carSourceLocalCount;
		private String favoriteCount;
		private String nickName;
		private String realName;
		private String isJumpPage;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String[] getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String[] headImage) {
			this.headImage = headImage;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getAuthStatus() {
			return authStatus;
		}

		public void setAuthStatus(String authStatus) {
			this.authStatus = authStatus;
		}

		public String getAccountMoney() {
			return accountMoney;
		}

		public void setAccountMoney(String accountMoney) {
			this.accountMoney = accountMoney;
		}

		public String getAccountScore() {
			return accountScore;
		}

		public void setAccountScore(String accountScore) {
			this.accountScore = accountScore;
		}

		public String getCarCount() {
			return carCount;
		}

		public void setCarCount(String carCount) {
			this.carCount = carCount;
		}

		public String getCarSourceBackCount() {
			return carSourceBackCount;
		}

		public void setCarSourceBackCount(String carSourceBackCount) {
			this.carSourceBackCount = carSourceBackCount;
		}

		public String getCarSourceLocalCount() {
			return carSourceLocalCount;
		}

		public void setCarSourceLocalCount(String carSourceLocalCount) {
			this.carSourceLocalCount = carSourceLocalCount;
		}

		public String getFavoriteCount() {
			return favoriteCount;
		}

		public void setFavoriteCount(String favoriteCount) {
			this.favoriteCount = favoriteCount;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getIsJumpPage() {
			return isJumpPage;
		}

		public void setIsJumpPage(String isJumpPage) {
			this.isJumpPage = isJumpPage;
		}
	}
}
