/*
 * Wraps a code, a text page count and a list of ShipperWaybill entries; setWaybills stores the
 * caller's list reference itself, so later changes to that list show through.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class ShipperWaybillVo {
	private String code;
	private String totalPageNum;
	private List<ShipperWaybill> waybills;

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

	public List<ShipperWaybill> getWaybills() {
		return waybills;
	}

	public void setWaybills(List<ShipperWaybill> waybills) {
		this.waybills = waybills;
	}

}
