/*
 * Holds one content string, set and read through its accessor pair.
 */
package com.torrelio.asfp.vo;

public class GeTuiVo {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
