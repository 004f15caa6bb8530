package com.torrelio.asfp.vo;

/**
 * Response of a cancel-favorite request. Counts are kept as strings as returned by the server.
 */
public class CancelFavoriteVo {

	private String code;
	private String favoriteCount;
	private String msg;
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
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Fields are stored unchecked; null values are kept.
	 */
	public CancelFavoriteVo(String code, String favoriteCount, String msg) {
		super();
		this.code = code;
		this.favoriteCount = favoriteCount;
		this.msg = msg;
	}
	@Override
	public String toString() {
		return "CancelFavoriteVo [code=" + code + ", favoriteCount="
				+ favoriteCount + ", msg=" + msg + "]";
	}
	
	
}
