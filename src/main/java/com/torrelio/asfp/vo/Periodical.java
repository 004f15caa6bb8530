package com.torrelio.asfp.vo;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so older serialized forms remain readable.
 */
public class Periodical implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String belongProduct; //产品类别
	private String periodicalNo; //期刊号
	/**
	 * Holds only an id; the cover image is loaded elsewhere.
	 */
	private String attRefId; // 封面Id
	private String detailsUrl;	//详情URL
	/**
	 * indexNo is a string, so sorting on it directly compares it as text, not as a number.
	 */
	private String indexNo;		// 序号
	public String getDetailsUrl() {
		return detailsUrl;
	}
	public void setDetailsUrl(String detailsUrl) {
		this.detailsUrl = detailsUrl;
	}
	/**
	 * @return the belongProduct
	 */
	public String getBelongProduct() {
		return belongProduct;
	}
	/**
	 * @param belongProduct the belongProduct to set
	 */
	public void setBelongProduct(String belongProduct) {
		this.belongProduct = belongProduct;
	}
	/**
	 * @return the periodicalNo
	 */
	public String getPeriodicalNo() {
		return periodicalNo;
	}
	/**
	 * @param periodicalNo the periodicalNo to set
	 */
	public void setPeriodicalNo(String periodicalNo) {
		this.periodicalNo = periodicalNo;
	}
	/**
	 * @return the attRefId
	 */
	public String getAttRefId() {
		return attRefId;
	}
	/**
	 * @param attRefId the attRefId to set
	 */
	public void setAttRefId(String attRefId) {
		this.attRefId = attRefId;
	}
	/**
	 * @return the indexNo
	 */
	public String getIndexNo() {
		return indexNo;
	}
	/**
	 * @param indexNo the indexNo to set
	 */
	public void setIndexNo(String indexNo) {
		this.indexNo = indexNo;
	}
	
}
