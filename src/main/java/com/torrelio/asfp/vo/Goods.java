/*
 * Serializable flat record of one goods listing: identifiers, route and distance, load and publish
 * times, goods description, quantity and price each split into value and unit, vehicle needs,
 * contact and publisher details, and several is-prefixed flags. Every field is a String with a
 * plain getter and setter. Nothing is parsed, checked or derived, so related fields such as weight
 * and weightUnit stay consistent only if callers set them together.
 */
package com.torrelio.asfp.vo;

import java.io.Serializable;

public class Goods implements Serializable {

	/**
	 * Three separate identifiers held as text, which keeps any leading zeros; equality needs
	 * equals, not ==.
	 */
	private String goodsSourceId;
	private String publishId;
	private String favoriteId;
	private String fromPlace;
	private String toPlace;
	private String placeKilometre;
	/**
	 * loadDate and publishTime have no enforced format; comparing them as strings gives time order
	 * only when every value uses one fixed-width layout with the largest unit first.
	 */
	private String loadDate;
	private String publishTime;
	private String infoContent;
	private String goodsName;
	private String goodsTypeName;
	private String goodsClass;
	/**
	 * A value string followed by its unit string: a weight of "3.5" means nothing without
	 * weightUnit, and Double.parseDouble("3.5") is needed before any arithmetic.
	 */
	private String weight;
	private String weightUnit;
	private String volume;
	private String volumeUnit;
	private String price;
	private String priceUnit;
	/**
	 * The needed length is carLengthNeed while the type need is carTypeNeedName; the differing
	 * suffixes matter to any name-based mapping.
	 */
	private String carLengthNeed;
	private String carTypeNeedName;
	private String mark;
	private String linkMan;
	/**
	 * Two independent mobile slots; either stays null if never set.
	 */
	private String linkMobile1;
	private String linkMobile2;
	private String enterpriseName;
	/**
	 * userPhoto and userGrad are plain strings; no image loading or grade arithmetic happens here.
	 */
	private String userPhoto;
	private String userGrad;
	/**
	 * Four is-prefixed flags stored as strings rather than booleans; tests must use equals on the
	 * expected text, and a null flag must be handled before calling equals on it.
	 */
	private String isAuth;
	private String isComplain;
	private String isGrabPublish;
	private String isStruct;

	public String getGoodsSourceId() {
		return goodsSourceId;
	}

	public void setGoodsSourceId(String goodsSourceId) {
		this.goodsSourceId = goodsSourceId;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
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

	public String getPlaceKilometre() {
		return placeKilometre;
	}

	public void setPlaceKilometre(String placeKilometre) {
		this.placeKilometre = placeKilometre;
	}

	public String getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(String loadDate) {
		this.loadDate = loadDate;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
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

	public String getCarLengthNeed() {
		return carLengthNeed;
	}

	public void setCarLengthNeed(String carLengthNeed) {
		this.carLengthNeed = carLengthNeed;
	}

	public String getCarTypeNeedName() {
		return carTypeNeedName;
	}

	public void setCarTypeNeedName(String carTypeNeedName) {
		this.carTypeNeedName = carTypeNeedName;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkMobile1() {
		return linkMobile1;
	}

	public void setLinkMobile1(String linkMobile1) {
		this.linkMobile1 = linkMobile1;
	}

	public String getLinkMobile2() {
		return linkMobile2;
	}

	public void setLinkMobile2(String linkMobile2) {
		this.linkMobile2 = linkMobile2;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserGrad() {
		return userGrad;
	}

	public void setUserGrad(String userGrad) {
		this.userGrad = userGrad;
	}

	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public String getIsComplain() {
		return isComplain;
	}

	public void setIsComplain(String isComplain) {
		this.isComplain = isComplain;
	}

	public String getIsGrabPublish() {
		return isGrabPublish;
	}

	public void setIsGrabPublish(String isGrabPublish) {
		this.isGrabPublish = isGrabPublish;
	}

	public String getIsStruct() {
		return isStruct;
	}

	public void setIsStruct(String isStruct) {
		this.isStruct = isStruct;
	}
}
