/*
 * Pairs a page count, held as a String rather than a number, with a list of MyWayBill entries; the
 * getters and setters store and return values unchanged.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class MyWayBillVo {

	private String totalPageNum;
	private List<MyWayBill> waybills;

	public String getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public List<MyWayBill> getWaybills() {
		return waybills;
	}

	public void setWaybills(List<MyWayBill> waybills) {
		this.waybills = waybills;
	}
}
