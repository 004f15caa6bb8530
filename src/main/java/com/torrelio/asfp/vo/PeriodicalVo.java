package com.torrelio.asfp.vo;

import java.util.List;

/**
 * List response for periodicals with a data version and count, all as strings.
 */
public class PeriodicalVo {

	private String periodicalCount;
	private String dataVersion;
	private List<Periodical> periodicals;
	
	public String getPeriodicalCount() {
		return periodicalCount;
	}
	public void setPeriodicalCount(String periodicalCount) {
		this.periodicalCount = periodicalCount;
	}
	/**
	 * @return the periodicals
	 */
	public List<Periodical> getPeriodicals() {
		return periodicals;
	}
	/**
	 * @param periodicals the periodicals to set
	 */
	public void setPeriodicals(List<Periodical> periodicals) {
		this.periodicals = periodicals;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Declared after its accessors; field order makes no difference to the getters and setters.
	 */
	private String code;
	/**
	 * @return the dataVersion
	 */
	public String getDataVersion() {
		return dataVersion;
	}
	/**
	 * @param dataVersion the dataVersion to set
	 */
	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}
	
	

}
