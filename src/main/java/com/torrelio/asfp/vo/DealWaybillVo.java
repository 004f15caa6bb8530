package com.torrelio.asfp.vo;

import java.util.List;

/**
 * Paged response of deal waybills. It has no explicit constructor, so the default no-argument one
 * is available.
 */
public class DealWaybillVo {

	private String code;
	/**
	 * Page count is a string; callers must parse it before numeric use.
	 */
	private String totalPageNum;
	private List<DealWaybill> waybills;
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
	 * @return the waybills
	 */
	public List<DealWaybill> getWaybills() {
		return waybills;
	}
	/**
	 * @param waybills the waybills to set
	 */
	public void setWaybills(List<DealWaybill> waybills) {
		this.waybills = waybills;
	}
	
	
}
