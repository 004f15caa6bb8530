/*
 * Describes one waybill as a flat set of text fields: identifiers and times, the goods with their
 * weight and price, the vehicle, the route, and the receiving and sending parties. Every field is
 * a String, including weight, price and car length, so numbers and dates are kept exactly as
 * received and any parsing falls to the caller. The accessors only store and return values, with
 * no conversion or validation. Implementing Serializable lets a whole instance be written with
 * Java serialization, which works because every field is a String.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;

public class ShipperWaybill implements Serializable {

	/**
	 * Two identifiers, waybillId and waybillNo, are kept side by side; nothing here links them or
	 * checks one against the other.
	 */
	private String waybillId;
	private String waybillNo;
	/**
	 * creatTime and sengGoodsDate are raw text with no enforced format, so comparing or sorting
	 * them needs parsing first.
	 */
	private String creatTime;
	private String sengGoodsDate;
	private String goodsName;
	private String goodsClass;
	/**
	 * weight is read together with weightUnit, but the two are set separately, so a caller can
	 * change one without the other.
	 */
	private String weight;
	private String weightUnit;
	/**
	 * price pairs with priceUnit in the same way that weight pairs with weightUnit.
	 */
	private String price;
	private String priceUnit;
	private String mark;
	private String carNo;
	private String carType;
	/**
	 * carLength is text as well, so a value such as "9.6" is kept exactly as given, with no
	 * rounding.
	 */
	private String carLength;
	private String fromPlace;
	private String toPlace;
	/**
	 * The receiver's name, mobile and address form one group, mirrored by the sender group below;
	 * none of them is required, so any may be null.
	 */
	private String receiveGoodsPerson;
	private String receiveGoodsMobile;
	private String receiveGoodsAddress;
	private String sendGoodsPerson;
	private String sendGoodsMobile;
	private String sendGoodsAddress;

	public String getWaybillId() {
		return waybillId;
	}

	public void setWaybillId(String waybillId) {
		this.waybillId = waybillId;
	}

	public String getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(String waybillNo) {
		this.waybillNo = waybillNo;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getSengGoodsDate() {
		return sengGoodsDate;
	}

	public void setSengGoodsDate(String sengGoodsDate) {
		this.sengGoodsDate = sengGoodsDate;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsClass() {
		return goodsClass;
	}

	public void setGoodsClass(String goodsClass) {
		this.goodsClass = goodsClass;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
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

	public String getReceiveGoodsPerson() {
		return receiveGoodsPerson;
	}

	public void setReceiveGoodsPerson(String receiveGoodsPerson) {
		this.receiveGoodsPerson = receiveGoodsPerson;
	}

	public String getReceiveGoodsMobile() {
		return receiveGoodsMobile;
	}

	public void setReceiveGoodsMobile(String receiveGoodsMobile) {
		this.receiveGoodsMobile = receiveGoodsMobile;
	}

	public String getReceiveGoodsAddress() {
		return receiveGoodsAddress;
	}

	public void setReceiveGoodsAddress(String receiveGoodsAddress) {
		this.receiveGoodsAddress = receiveGoodsAddress;
	}

	public String getSendGoodsPerson() {
		return sendGoodsPerson;
	}

	public void setSendGoodsPerson(String sendGoodsPerson) {
		this.sendGoodsPerson = sendGoodsPerson;
	}

	public String getSendGoodsMobile() {
		return sendGoodsMobile;
	}

	public void setSendGoodsMobile(String sendGoodsMobile) {
		this.sendGoodsMobile = sendGoodsMobile;
	}

	public String getSendGoodsAddress() {
		return sendGoodsAddress;
	}

	public void setSendGoodsAddress(String sendGoodsAddress) {
		this.sendGoodsAddress = sendGoodsAddress;
	}
}
