package com.torrelio.asfp.vo;

/**
 * Account totals returned as strings; parse them before any sum or comparison.
 */
public class MoeyVo {

	private String code;
	private String fillTotal;  //充值
	private String consumeTotal; //消费
	private String remainMoney; //余额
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
	 * @return the fillTotal
	 */
	public String getFillTotal() {
		return fillTotal;
	}
	/**
	 * @param fillTotal the fillTotal to set
	 */
	public void setFillTotal(String fillTotal) {
		this.fillTotal = fillTotal;
	}
	/**
	 * @return the consumeTotal
	 */
	public String getConsumeTotal() {
		return consumeTotal;
	}
	/**
	 * @param consumeTotal the consumeTotal to set
	 */
	public void setConsumeTotal(String consumeTotal) {
		this.consumeTotal = consumeTotal;
	}
	/**
	 * @return the remainMoney
	 */
	public String getRemainMoney() {
		return remainMoney;
	}
	/**
	 * @param remainMoney the remainMoney to set
	 */
	public void setRemainMoney(String remainMoney) {
		this.remainMoney = remainMoney;
	}
	
	
}
