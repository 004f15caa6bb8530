/*
 * Generic reply holding a code and msg plus isJumpPage and favoriteId, all strings stored as
 * given.
 */
package com.torrelio.asfp.vo;

public class BackVo {

	private String code;
	private String msg;
	/**
	 * A flag held as text, so tests must compare strings with equals rather than treat it as a
	 * boolean.
	 */
	private String isJumpPage;
	private String favoriteId;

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

	public String getIsJumpPage() {
		return isJumpPage;
	}

	public void setIsJumpPage(String isJumpPage) {
		this.isJumpPage = isJumpPage;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
}
