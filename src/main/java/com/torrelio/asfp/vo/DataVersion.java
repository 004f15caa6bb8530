package com.torrelio.asfp.vo;

import java.util.List;

/**
 * Response listing a version string for each data code, used to compare against local data.
 */
public class DataVersion {

	private String code;
	/**
	 * May be null if the response has no entries.
	 */
	private List<versions> baseDatas;
	
	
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
	 * @return the baseDatas
	 */
	public List<versions> getBaseDatas() {
		return baseDatas;
	}
	/**
	 * @param baseDatas the baseDatas to set
	 */
	public void setBaseDatas(List<versions> baseDatas) {
		this.baseDatas = baseDatas;
	}
	public DataVersion(String code, List<versions> baseDatas) {
		super();
		this.code = code;
		this.baseDatas = baseDatas;
	}
	@Override
	public String toString() {
		return "DataVersion [code=" + code + ", baseDatas=" + baseDatas + "]";
	}
	
	
	/**
	 * Static nested so instances can be created without an outer DataVersion. Pairs one dataCode
	 * with its version.
	 */
	public static class versions{
		
		private String version;
		private String dataCode;
		/**
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}
		/**
		 * @param version the version to set
		 */
		public void setVersion(String version) {
			this.version = version;
		}
		/**
		 * @return the dataCode
		 */
		public String getDataCode() {
			return dataCode;
		}
		/**
		 * @param dataCode the dataCode to set
		 */
		public void setDataCode(String dataCode) {
			this.dataCode = dataCode;
		}
		/**
		 * Both values stay strings; nothing here parses or compares versions.
		 */
		public versions(String version, String dataCode) {
			super();
			this.version = version;
			this.dataCode = dataCode;
		}
		@Override
		public String toString() {
			return "versions [version=" + version + ", dataCode=" + dataCode
					+ "]";
		}
		
		
	}
}
