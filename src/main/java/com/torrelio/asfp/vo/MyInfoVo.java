/*
 * Reply for a user profile: String code and msg plus a nested userinfo holding images, names,
 * balances, auth status and counters. userinfo overlaps LoginVO.UserInfo on many fields but is a
 * separate type with some different members, such as isAgent, loginUserName and authMark, so
 * moving data between them means copying field by field.
 */
package com.torrelio.asfp.vo;

public class MyInfoVo {

	private String code;
	private String msg;
	/**
	 * Null until set; the getter is getMyInfo, so name-based mapping sees property myInfo even
	 * though the type is userinfo.
	 */
	private userinfo myInfo;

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

	public userinfo getMyInfo() {
		return myInfo;
	}

	public void setMyInfo(userinfo myInfo) {
		this.myInfo = myInfo;
	}

	/**
	 * The lowercase type name must be used as written; all fourteen fields are strings or a string
	 * array, with no derived values.
	 */
	public static class userinfo {

		/**
		 * Stored and returned by reference with no copy.
		 */
		private String[] headImage;
		/**
		 * A flag kept as text; tests need equals on the expected string and a null check first.
		 */
		private String isAgent;
		private String nickName;
		private String loginUserName;
		private String accountMoney;
		private String accountScore;
		private String authStatus;
		private String authMark;
		private String carCount;
		private String favoriteCount;
		/**
		 * Back and local car-source counts are separate strings; nothing here sums them or checks
		 * them against carCount.
		 */
		private String carSourceBackCount;
		private String carSourceLocalCount;
		private String realName;
		private String userId;

		public String[] getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String[] headImage) {
			this.headImage = headImage;
		}

		public String getIsAgent() {
			return isAgent;
		}

		public void setIsAgent(String isAgent) {
			this.isAgent = isAgent;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getLoginUserName() {
			return loginUserName;
		}

		public void setLoginUserName(String loginUserName) {
			this.loginUserName = loginUserName;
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

		public String getCarCount() {
			return carCount;
		}

		public void setCarCount(String carCount) {
			this.carCount = carCount;
		}

		public String getFavoriteCount() {
			return favoriteCount;
		}

		public void setFavoriteCount(String favoriteCount) {
			this.favoriteCount = favoriteCount;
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

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
