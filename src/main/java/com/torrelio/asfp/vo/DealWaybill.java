/*
 * Serializable record of one waybill: route, load date and distance, goods details with separate
 * value and unit strings for weight, volume and price, vehicle needs, contacts, and receiving and
 * sending parties. Every field is a String, so numbers and dates arrive and leave as text with no
 * parsing. The fields from mark to sendGoodsAddress have getters only, so code outside the class
 * cannot assign them through this type.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;

public class DealWaybill implements Serializable {

	private String waybillNo;
	private String createTime;
	private String fromPlace;
	private String toPlace;
	private String loadDate;
	/**
	 * Distance is text, so summing needs parsing first: Integer.parseInt("120") gives 120, but a
	 * decimal such as "120.5" makes parseInt throw NumberFormatException.
	 */
	private String placeKilometre;
	private String goodsType;
	private String goodsName;
	/**
	 * Each quantity is split into a value string and a unit string; the value alone gives no
	 * scale, so weight, volume and price must be read with their unit fields.
	 */
	private String weight;
	private String weightUnit;
	private String volume;
	private String volumeUnit;
	private String price;
	private String priceUnit;
	/**
	 * The needed vehicle type and length are held as names here, while carType and carLength
	 * further down are separate fields with no link enforced between them.
	 */
	private String carTypeNeedName;
	private String carLengthNeedName;
	private String infoContent;
	/**
	 * Spelled linkman with a lowercase m, so JavaBeans-style mapping sees property linkman, not
	 * the linkMan used in Goods and BackCars.
	 */
	private String linkman;
	private String linkMobile1;
	private String enterpriseName;
	private String mark;
	/**
	 * Vehicle fields kept separate from the carTypeNeedName and carLengthNeedName values above.
	 */
	private String carNo;
	private String carType;
	private String carLength;
	/**
	 * Receiving and sending parties each have person, mobile and address strings, kept as six
	 * independent fields.
	 */
	private String receiveGoodsPerson;
	private String receiveGoodsMobile;
	private String receiveGoodsAddress;
	private String sendGoodsPerson;
	private String sendGoodsMobile;
	private String sendGoodsAddress;

	public String getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(String waybillNo) {
		this.waybillNo = waybillNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(String loadDate) {
		this.loadDate = loadDate;
	}

	public String getPlaceKilometre() {
		return placeKilometre;
	}

	public void setPlaceKilometre(String placeKilometre) {
		this.placeKilometre = placeKilometre;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getVolumeUnit() {
		return volumeUnit;
	}

	public void setVolumeUnit(String volumeUnit) {
		this.volumeUnit = volumeUnit;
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

	public String getCarTypeNeedName() {
		return carTypeNeedName;
	}

	public void setCarTypeNeedName(String carTypeNeedName) {
		this.carTypeNeedName = carTypeNeedName;
	}

	public String getCarLengthNeedName() {
		return carLengthNeedName;
	}

	public void setCarLengthNeedName(String carLengthNeedName) {
		this.carLengthNeedName = carLengthNeedName;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkMobile1() {
		return linkMobile1;
	}

	public void setLinkMobile1(String linkMobile1) {
		this.linkMobile1 = linkMobile1;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getMark() {
		return mark;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarLength() {
		return carLength;
	}

	public String getReceiveGoodsPerson() {
		return receiveGoodsPerson;
	}

	public String getReceiveGoodsMobile() {
		return receiveGoodsMobile;
	}

	public String getReceiveGoodsAddress() {
		return receiveGoodsAddress;
	}

	public String getSendGoodsPerson() {
		return sendGoodsPerson;
	}

	public String getSendGoodsMobile() {
		return sendGoodsMobile;
	}

	public String getSendGoodsAddress() {
		return sendGoodsAddress;
	}
}
