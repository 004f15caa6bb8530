/*
 * Holds one page of a points shop response: the user's account score, result code, message, page
 * total and a list of gift entries of the nested Kind type. Both classes are Serializable, and
 * neither declares a serialVersionUID, so Java computes one from the class shape and any change to
 * the fields changes it.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;
import java.util.List;

public class IntegrationShop implements Serializable {

	private String accountScore;//我的积分
	private String code;
	private String msg;
	private String totalPageNum;
	private List<Kind> scoreGifts;
	public String getAccountScore() {
		return accountScore;
	}
	public void setAccountScore(String accountScore) {
		this.accountScore = accountScore;
	}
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
	public List<Kind> getScoreGifts() {
		return scoreGifts;
	}
	public void setScoreGifts(List<Kind> scoreGifts) {
		this.scoreGifts = scoreGifts;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Kind describes one gift: name, type, image, id, the score needed to exchange it, price,
	 * total and remaining counts, and a button state. All are strings, null until set.
	 */
	public static class Kind implements Serializable{
		
		private String mark;
		/**
		 * surplusNum and totalNum are separate strings; nothing here keeps surplusNum at or below
		 * totalNum.
		 */
		private String surplusNum;
		private String exchangeScore;
		private String price;
		/**
		 * Carries the exchange button state as a raw string; its allowed values aren't checked
		 * here.
		 */
		private String scoreGiftButton; // 兑换按钮状态
		private String giftName;		// 礼品名字
		private String giftType;// 礼品类型
		private String totalNum;// 数量
		private String giftImg;// 礼品图片
		private String id;// 礼品编号
		public String getMark() {
			return mark;
		}
		public void setMark(String mark) {
			this.mark = mark;
		}
		public String getSurplusNum() {
			return surplusNum;
		}
		public void setSurplusNum(String surplusNum) {
			this.surplusNum = surplusNum;
		}
		public String getExchangeScore() {
			return exchangeScore;
		}
		public void setExchangeScore(String exchangeScore) {
			this.exchangeScore = exchangeScore;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		/**
		 * @return the scoreGiftButton
		 */
		public String getScoreGiftButton() {
			return scoreGiftButton;
		}
		/**
		 * @param scoreGiftButton the scoreGiftButton to set
		 */
		public void setScoreGiftButton(String scoreGiftButton) {
			this.scoreGiftButton = scoreGiftButton;
		}
		public String getGiftName() {
			return giftName;
		}
		public void setGiftName(String giftName) {
			this.giftName = giftName;
		}
		public String getGiftType() {
			return giftType;
		}
		public void setGiftType(String giftType) {
			this.giftType = giftType;
		}
		public String getTotalNum() {
			return totalNum;
		}
		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}
		public String getGiftImg() {
			return giftImg;
		}
		public void setGiftImg(String giftImg) {
			this.giftImg = giftImg;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
	}
}
