/*
 * Carries a paged result with a code, message, total score and page count, plus two lists:
 * ScoreRecs wraps a list of Querys entries, and selectArgs holds Args entries pairing an id with
 * an item name and value. Every value is a string set and read through plain accessors with no
 * checks, so unset fields read as null and numeric-looking fields must be parsed by the caller.
 */
package com.torrelio.asfp.vo;

import java.util.List;

/**
 * 我的积分
 */
public class ScoreRecsVo {
	/**
	 * Adds a level of nesting: entries are reached as getUserScoreRecs().getQueryList(), and
	 * either step may yield null.
	 */
	private ScoreRecs userScoreRecs;
	private String totalPageNum;
	private String code;
	/**
	 * Held as text like the page count, so summing or comparing needs parsing first.
	 */
	private String totalScore;
	private String msg;
	private List<Args> selectArgs;
	public ScoreRecs getUserScoreRecs() {
		return userScoreRecs;
	}

	public void setUserScoreRecs(ScoreRecs userScoreRecs) {
		this.userScoreRecs = userScoreRecs;
	}

	public String getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public List<Args> getSelectArgs() {
		return selectArgs;
	}
	
	public void setSelectArgs(List<Args> selectArgs) {
		this.selectArgs = selectArgs;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Static nested wrapper whose only state is queryList; Querys is nested one level deeper
	 * inside it.
	 */
	public static class ScoreRecs {
		private List<Querys> queryList;
		public List<Querys> getQueryList() {
			return queryList;
		}
		public void setQueryList(List<Querys> queryList) {
			this.queryList = queryList;
		}
		public static class Querys{
			/**
			 * The field itself is named getScoreTime, so its accessors come out as getGetScoreTime
			 * and setGetScoreTime.
			 */
			private String getScoreTime;
			private String exchangeRecId;
			private String exchangeScore;
			private String exchangeTime;
			private String giftName;
			private String scoreValue;
			private String scoreItemName;
			public String getScoreItemName() {
				return scoreItemName;
			}
			public void setScoreItemName(String scoreItemName) {
				this.scoreItemName = scoreItemName;
			}
			public String getScoreValue() {
				return scoreValue;
			}
			public void setScoreValue(String scoreValue) {
				this.scoreValue = scoreValue;
			}
			public String getGetScoreTime() {
				return getScoreTime;
			}
			public void setGetScoreTime(String getScoreTime) {
				this.getScoreTime = getScoreTime;
			}
			public String getExchangeRecId() {
				return exchangeRecId;
			}
			public void setExchangeRecId(String exchangeRecId) {
				this.exchangeRecId = exchangeRecId;
			}
			public String getExchangeScore() {
				return exchangeScore;
			}
			public void setExchangeScore(String exchangeScore) {
				this.exchangeScore = exchangeScore;
			}
			public String getExchangeTime() {
				return exchangeTime;
			}
			public void setExchangeTime(String exchangeTime) {
				this.exchangeTime = exchangeTime;
			}
			public String getGiftName() {
				return giftName;
			}
			public void setGiftName(String giftName) {
				this.giftName = giftName;
			}
		}
	}
	
	/**
	 * Shares scoreItemName and scoreValue with Querys but adds an id and none of the time or
	 * exchange fields.
	 */
	public static class Args{
		private String id;
		private String scoreItemName;
		private String scoreValue;
		public String getScoreItemName() {
			return scoreItemName;
		}
		public void setScoreItemName(String scoreItemName) {
			this.scoreItemName = scoreItemName;
		}
		public String getScoreValue() {
			return scoreValue;
		}
		public void setScoreValue(String scoreValue) {
			this.scoreValue = scoreValue;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}
}
