/*
 * Holds a points-to-cash response: result code, message, page total, the user's current score and
 * unexchanged cash. All are strings that stay null until set, and the class has only the default
 * constructor plus plain getters and setters.
 */
package com.torrelio.asfp.vo;

public class IntegralCashVo {

	private String code;
	private String totalPageNum;
	private String currentUserScore;
	private String currentUnExchangeCash;
	private String msg;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTotalPageNum() {
		return totalPageNum;
	}
	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	public String getCurrentUserScore() {
		return currentUserScore;
	}
	public void setCurrentUserScore(String currentUserScore) {
		this.currentUserScore = currentUserScore;
	}
	public String getCurrentUnExchangeCash() {
		return currentUnExchangeCash;
	}
	public void setCurrentUnExchangeCash(String currentUnExchangeCash) {
		this.currentUnExchangeCash = currentUnExchangeCash;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
