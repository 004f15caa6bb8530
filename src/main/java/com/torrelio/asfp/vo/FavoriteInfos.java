package com.torrelio.asfp.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable paged list of favorite goods. It declares no serialVersionUID.
 */
public class FavoriteInfos implements Serializable {

	private String code;
	/**
	 * Counts are strings and need parsing before arithmetic.
	 */
	private String totalPageNum;
	private String favoriteCount;
	/**
	 * Goods must itself be Serializable for this object to serialize.
	 */
	private List<Goods> favorites;
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @return the totalPageNum
	 */
	public String getTotalPageNum() {
		return totalPageNum;
	}
	/**
	 * @param totalPageNum the totalPageNum to set
	 */
	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	/**
	 * @return the favoriteCount
	 */
	public String getFavoriteCount() {
		return favoriteCount;
	}
	/**
	 * @param favoriteCount the favoriteCount to set
	 */
	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	/**
	 * @return the favorites
	 */
	public List<Goods> getFavorites() {
		return favorites;
	}
	/**
	 * @param favorites the favorites to set
	 */
	public void setFavorites(List<Goods> favorites) {
		this.favorites = favorites;
	}
	/**
	 * All fields are stored as given; the list is not copied.
	 */
	public FavoriteInfos(String code, String totalPageNum,
			String favoriteCount, List<Goods> favorites) {
		super();
		this.code = code;
		this.totalPageNum = totalPageNum;
		this.favoriteCount = favoriteCount;
		this.favorites = favorites;
	}
	@Override
	public String toString() {
		return "FavoriteInfos [code=" + code + ", totalPageNum=" + totalPageNum
				+ ", favoriteCount=" + favoriteCount + ", favorites="
				+ favorites + "]";
	}
	
	
}
