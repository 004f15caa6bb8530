/*
 * Bundles a message, a code, a page count and a list of ExchangeRec entries, all kept as strings
 * or a list exactly as set, with no parsing, checks or toString override.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class ScoreExchangeRec {
	private String msg;
	/**
	 * Kept as text, so any numeric paging logic has to parse it and handle null or non-numeric
	 * values itself.
	 */
	private String totalPageNum;
	private String code;
	private List<ExchangeRec> userScoreExchangeRec;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getTotalPageNum() {
		return totalPageNum;
	}
	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public List<ExchangeRec> getUserScoreExchangeRec() {
		return userScoreExchangeRec;
	}

	public void setUserScoreExchangeRec(List<ExchangeRec> userScoreExchangeRec) {
		this.userScoreExchangeRec = userScoreExchangeRec;
	}

	/**
	 * Static nested entry whose score, time and money all stay strings, so arithmetic or sorting
	 * needs conversion first.
	 */
	public static class ExchangeRec {
		private String userId;
		private String exchangeScore;
		private String exchangeTime;
		private String payeeTransferMoney;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getExchangeScore() {
			return exchangeScore;
		}

		public void setExchangeScore(String exchangeScore) {
			this.exchangeScore = exchangeScore;
		}

		public String getExchangeTime() {
			return exchangeTime;
		}

		public void setExchangeTime(String exchangeTime) {
			this.exchangeTime = exchangeTime;
		}

		public String getPayeeTransferMoney() {
			return payeeTransferMoney;
		}

		public void setPayeeTransferMoney(String payeeTransferMoney) {
			this.payeeTransferMoney = payeeTransferMoney;
		}

	}
}
