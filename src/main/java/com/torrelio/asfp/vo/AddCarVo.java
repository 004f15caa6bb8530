package com.torrelio.asfp.vo;

/**
 * Response of an add-car request. Unlike most VOs here, code is an int.
 */
public class AddCarVo {

	private int code;
	private String carCount;
	private String msg;
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * @return the carCount
	 */
	public String getCarCount() {
		return carCount;
	}
	/**
	 * @param carCount the carCount to set
	 */
	public void setCarCount(String carCount) {
		this.carCount = carCount;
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
	 * All three fields are set directly with no checks; null values are kept.
	 */
	public AddCarVo(int code, String carCount, String msg) {
		super();
		this.code = code;
		this.carCount = carCount;
		this.msg = msg;
	}
	@Override
	public String toString() {
		return "AddCarVo [code=" + code + ", carCount=" + carCount + ", msg="
				+ msg + "]";
	}
	
	
}
