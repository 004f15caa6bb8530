/*
 * Holds one goods-source list response: a result code, a count and a page total kept as strings,
 * an int auth status, and two lists of Goods, recommended and regular. Only the default
 * constructor exists, so every field is filled through its setter.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class GoodsVo {

	private String goodsSourcesCount;
	private String code;
	private String totalPageNum;
	/**
	 * authStatus is the only int field, so it reads 0 until set, while the string and list fields
	 * read null.
	 */
	private int authStatus; //认证状态
	private List<Goods> recommendGoodsSources; //推荐的货源
	private List<Goods> goodsSources;
	public String getGoodsSourcesCount() {
		return goodsSourcesCount;
	}
	public void setGoodsSourcesCount(String goodsSourcesCount) {
		this.goodsSourcesCount = goodsSourcesCount;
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
	public int getAuthStatus() {
		return authStatus;
	}
	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
	
	public List<Goods> getRecommendGoodsSources() {
		return recommendGoodsSources;
	}
	public void setRecommendGoodsSources(List<Goods> recommendGoodsSources) {
		this.recommendGoodsSources = recommendGoodsSources;
	}
	public List<Goods> getGoodsSources() {
		return goodsSources;
	}
	public void setGoodsSources(List<Goods> goodsSources) {
		this.goodsSources = goodsSources;
	}
}
