/*
 * Holds a list of Trade records together with a page count, two totals, and a code and message
 * pair, all as Strings. The nested Trade describes one record: its type, name, time, amount,
 * status, payment way, account and payment record number. Only Trade implements Serializable.
 * Every accessor passes values through unchanged.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;
import java.util.List;

public class TradeVo {

	private String code;
	private String msg;
	/**
	 * totalPageNum, fillTotal and consumeTotal are text, so a caller that sums or compares them
	 * has to parse them and handle null or non-numeric values.
	 */
	private String totalPageNum;
	private String fillTotal;
	private String consumeTotal;
	/**
	 * The list stays null until setTradeRecList runs; nothing here replaces an unset list with an
	 * empty one.
	 */
	private List<Trade> tradeRecList;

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

	public String getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public String getFillTotal() {
		return fillTotal;
	}

	public void setFillTotal(String fillTotal) {
		this.fillTotal = fillTotal;
	}

	public String getConsumeTotal() {
		return consumeTotal;
	}

	public void setConsumeTotal(String consumeTotal) {
		this.consumeTotal = consumeTotal;
	}

	public List<Trade> getTradeRecList() {
		return tradeRecList;
	}

	public void setTradeRecList(List<Trade> tradeRecList) {
		this.tradeRecList = tradeRecList;
	}

	/**
	 * Static and Serializable, so a single record can be created without a TradeVo and written
	 * with Java serialization; all of its fields are Strings.
	 */
	public static class Trade implements Serializable {

		private String tradeType;
		private String tradeName;
		private String tradeTime;
		/**
		 * tradeMoney is text, kept exactly as set, including whatever decimal places it arrived
		 * with.
		 */
		private String tradeMoney;
		private String tradeStatus;
		private String payWay;
		private String account;
		private String payRecNo;

		public String getTradeType() {
			return tradeType;
		}

		public void setTradeType(String tradeType) {
			this.tradeType = tradeType;
		}

		public String getTradeName() {
			return tradeName;
		}

		public void setTradeName(String tradeName) {
			this.tradeName = tradeName;
		}

		public String getTradeTime() {
			return tradeTime;
		}

		public void setTradeTime(String tradeTime) {
			this.tradeTime = tradeTime;
		}

		public String getTradeMoney() {
			return tradeMoney;
		}

		public void setTradeMoney(String tradeMoney) {
			this.tradeMoney = tradeMoney;
		}

		public String getTradeStatus() {
			return tradeStatus;
		}

		public void setTradeStatus(String tradeStatus) {
			this.tradeStatus = tradeStatus;
		}

		public String getPayWay() {
			return payWay;
		}

		public void setPayWay(String payWay) {
			this.payWay = payWay;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPayRecNo() {
			return payRecNo;
		}

		public void setPayRecNo(String payRecNo) {
			this.payRecNo = payRecNo;
		}
	}
}
