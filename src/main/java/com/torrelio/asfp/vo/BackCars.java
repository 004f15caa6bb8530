/*
 * Wraps a list of entries of the nested source type, each describing one listed vehicle offer with
 * places, paired place codes, vehicle details, dates and contact fields. The outer class only
 * holds and returns that list. Each entry is a flat set of strings with a getter and setter per
 * field. Nothing here converts, validates or links fields, so a code field and its matching place
 * text can disagree.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;
import java.util.List;

public class BackCars {

	/**
	 * Null until setCarSource is called; the list is stored and returned as passed, so edits made
	 * through the getter change the same list.
	 */
	private List<source> carSource;

	public List<source> getCarSource() {
		return carSource;
	}

	public void setCarSource(List<source> carSource) {
		this.carSource = carSource;
	}

	/**
	 * Implements Serializable, unlike the wrapping BackCars, so single entries can go through
	 * ObjectOutputStream while writing a BackCars object that way throws NotSerializableException.
	 */
	public static class source implements Serializable {

		private String status;
		private String fromPlace;
		private String toPlace;
		/**
		 * Length and load weight are text, so numeric use needs parsing: Double.parseDouble("9.6")
		 * gives 9.6, while empty or non-numeric text throws NumberFormatException.
		 */
		private String carLength;
		/**
		 * carTypeName and carType are separate fields, and nothing here derives one from the
		 * other, so both must be set when the type changes.
		 */
		private String carTypeName;
		private String carType;
		private String carNo;
		private String carId;
		private String carPhoto;
		private String loadWeight;
		/**
		 * Both dates are plain strings with no enforced format; ordering them with compareTo
		 * matches time order only if every value uses the same fixed-width layout.
		 */
		private String publishTime;
		private String returnBackDate;
		private String commonPhrase;
		private String infoContent;
		/**
		 * carSourceId and publishId are distinct identifiers kept as text; compare them with
		 * equals, since == tests reference identity.
		 */
		private String carSourceId;
		private String publishId;
		/**
		 * Each end has three code fields alongside the fromPlace or toPlace text; they are
		 * independent strings, so changing a place means updating its codes too.
		 */
		private String fromPCode;
		private String fromCCode;
		private String fromTCode;
		private String toPCode;
		private String toCCode;
		private String toTCode;
		private String linkMan;
		private String linkMobile;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getFromPlace() {
			return fromPlace;
		}

		public void setFromPlace(String fromPlace) {
			this.fromPlace = fromPlace;
		}

		public String getToPlace() {
			return toPlace;
		}

		public void setToPlace(String toPlace) {
			this.toPlace = toPlace;
		}

		public String getCarLength() {
			return carLength;
		}

		public void setCarLength(String carLength) {
			this.carLength = carLength;
		}

		public String getCarTypeName() {
			return carTypeName;
		}

		public void setCarTypeName(String carTypeName) {
			this.carTypeName = carTypeName;
		}

		public String getCarType() {
			return carType;
		}

		public void setCarType(String carType) {
			this.carType = carType;
		}

		public String getCarNo() {
			return carNo;
		}

		public void setCarNo(String carNo) {
			this.carNo = carNo;
		}

		public String getCarId() {
			return carId;
		}

		public void setCarId(String carId) {
			this.carId = carId;
		}

		public String getCarPhoto() {
			return carPhoto;
		}

		public void setCarPhoto(String carPhoto) {
			this.carPhoto = carPhoto;
		}

		public String getLoadWeight() {
			return loadWeight;
		}

		public void setLoadWeight(String loadWeight) {
			this.loadWeight = loadWeight;
		}

		public String getPublishTime() {
			return publishTime;
		}

		public void setPublishTime(String publishTime) {
			this.publishTime = publishTime;
		}

		public String getReturnBackDate() {
			return returnBackDate;
		}

		public void setReturnBackDate(String returnBackDate) {
			this.returnBackDate = returnBackDate;
		}

		public String getCommonPhrase() {
			return commonPhrase;
		}

		public void setCommonPhrase(String commonPhrase) {
			this.commonPhrase = commonPhrase;
		}

		public String getInfoContent() {
			return infoContent;
		}

		public void setInfoContent(String infoContent) {
			this.infoContent = infoContent;
		}

		public String getCarSourceId() {
			return carSourceId;
		}

		public void setCarSourceId(String carSourceId) {
			this.carSourceId = carSourceId;
		}

		public String getPublishId() {
			return publishId;
		}

		public void setPublishId(String publishId) {
			this.publishId = publishId;
		}

		public String getFromPCode() {
			return fromPCode;
		}

		public void setFromPCode(String fromPCode) {
			this.fromPCode = fromPCode;
		}

		public String getFromCCode() {
			return fromCCode;
		}

		public void setFromCCode(String fromCCode) {
			this.fromCCode = fromCCode;
		}

		public String getFromTCode() {
			return fromTCode;
		}

		public void setFromTCode(String fromTCode) {
			this.fromTCode = fromTCode;
		}

		public String getToPCode() {
			return toPCode;
		}

		public void setToPCode(String toPCode) {
			this.toPCode = toPCode;
		}

		public String getToCCode() {
			return toCCode;
		}

		public void setToCCode(String toCCode) {
			this.toCCode = toCCode;
		}

		public String getToTCode() {
			return toTCode;
		}

		public void setToTCode(String toTCode) {
			this.toTCode = toTCode;
		}

		public String getLinkMan() {
			return linkMan;
		}

		public void setLinkMan(String linkMan) {
			this.linkMan = linkMan;
		}

		public String getLinkMobile() {
			return linkMobile;
		}

		public void setLinkMobile(String linkMobile) {
			this.linkMobile = linkMobile;
		}
	}
}
