/*
 * Bundles reference lists under a dataVersion string: districts reusing the CityVo.City tree,
 * carNo entries, type and length options, and several code-name lists. Each list element is its
 * own nested class even where shapes match, so WholeInfo, carType and carLength objects cannot go
 * into each other's lists without copying fields. dataVersion is only stored; nothing here
 * compares versions or reloads lists.
 */
package com.torrelio.asfp.vo;

import java.util.List;

public class BaseData {

	/**
	 * Text only; this class never compares it with another version.
	 */
	private String dataVersion;
	/**
	 * Shares CityVo.City, so each district can hold a nested childDistricts list, and any change
	 * to City affects both CityVo and this class.
	 */
	private List<CityVo.City> districtList;
	private List<carNo> carNoList;
	private List<carType> carTypeList;
	private List<carLength> carLengthList;
	/**
	 * Three lists of the same WholeInfo pair type; which list an entry sits in is the only thing
	 * that tells these entries apart.
	 */
	private List<WholeInfo> commonPhrasesCar;
	private List<WholeInfo> goodsComplainItems;
	private List<WholeInfo> carComplainItems;

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public List<CityVo.City> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<CityVo.City> districtList) {
		this.districtList = districtList;
	}

	public List<carNo> getCarNoList() {
		return carNoList;
	}

	public void setCarNoList(List<carNo> carNoList) {
		this.carNoList = carNoList;
	}

	public List<carType> getCarTypeList() {
		return carTypeList;
	}

	public void setCarTypeList(List<carType> carTypeList) {
		this.carTypeList = carTypeList;
	}

	public List<carLength> getCarLengthList() {
		return carLengthList;
	}

	public void setCarLengthList(List<carLength> carLengthList) {
		this.carLengthList = carLengthList;
	}

	public List<WholeInfo> getCommonPhrasesCar() {
		return commonPhrasesCar;
	}

	public void setCommonPhrasesCar(List<WholeInfo> commonPhrasesCar) {
		this.commonPhrasesCar = commonPhrasesCar;
	}

	public List<WholeInfo> getGoodsComplainItems() {
		return goodsComplainItems;
	}

	public void setGoodsComplainItems(List<WholeInfo> goodsComplainItems) {
		this.goodsComplainItems = goodsComplainItems;
	}

	public List<WholeInfo> getCarComplainItems() {
		return carComplainItems;
	}

	public void setCarComplainItems(List<WholeInfo> carComplainItems) {
		this.carComplainItems = carComplainItems;
	}

	/**
	 * Pairs valCode with valName; carType and carLength declare the same two fields, but the three
	 * types are unrelated.
	 */
	public static class WholeInfo {

		private String valCode;
		private String valName;

		public String getValCode() {
			return valCode;
		}

		public void setValCode(String valCode) {
			this.valCode = valCode;
		}

		public String getValName() {
			return valName;
		}

		public void setValName(String valName) {
			this.valName = valName;
		}
	}

	/**
	 * Holds only dataName, with no separate code field, unlike the other option types here.
	 */
	public static class carNo {

		private String dataName;

		public String getDataName() {
			return dataName;
		}

		public void setDataName(String dataName) {
			this.dataName = dataName;
		}
	}

	public static class carType {

		private String valCode;
		private String valName;

		public String getValCode() {
			return valCode;
		}

		public void setValCode(String valCode) {
			this.valCode = valCode;
		}

		public String getValName() {
			return valName;
		}

		public void setValName(String valName) {
			this.valName = valName;
		}
	}

	public static class carLength {

		private String valCode;
		private String valName;

		public String getValCode() {
			return valCode;
		}

		public void setValCode(String valCode) {
			this.valCode = valCode;
		}

		public String getValName() {
			return valName;
		}

		public void setValName(String valName) {
			this.valName = valName;
		}
	}

	/**
	 * Neither district nor its nested childDis holds a reference to the other or a child list;
	 * childDis is only a nested type with the same two fields.
	 */
	public static class district {

		private String distCode;
		private String distName;

		public String getDistCode() {
			return distCode;
		}

		public void setDistCode(String distCode) {
			this.distCode = distCode;
		}

		public String getDistName() {
			return distName;
		}

		public void setDistName(String distName) {
			this.distName = distName;
		}

		public static class childDis {

			private String distCode;
			private String distName;

			public String getDistCode() {
				return distCode;
			}

			public void setDistCode(String distCode) {
				this.distCode = distCode;
			}

			public String getDistName() {
				return distName;
			}

			public void setDistName(String distName) {
				this.distName = distName;
			}
		}
	}
}
