/*
 * Loads the app's reference lists once from JSON and serves them through one shared instance. The
 * first instance call reads asfp_basedata.txt via ReadOrWriteData, falls back to NetWorkUtils when
 * that text is empty, parses it with Gson into BaseData and copies its lists into fields. The
 * getters only return those fields, and nothing reloads them afterwards.
 */
package com.torrelio.asfp.util;

import android.content.Context;

import com.google.gson.Gson;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

public class BaseDataUtils {

	private Context context;

	/**
	 * Both district lists receive the same parsed entries, and the getters return the live lists,
	 * so a caller's edits are seen by every later caller.
	 */
	private List<CityVo.City> districtList = new ArrayList<CityVo.City>();
	private List<CityVo.City> districtListAll = new ArrayList<CityVo.City>();
	private List<BaseData.carNo> carNoList;
	private List<BaseData.carType> carTypeList;
	private List<BaseData.carLength> carLengthList;
	private List<BaseData.WholeInfo> phraseCarList;
	private List<BaseData.WholeInfo> phraseGoodsList;
	private List<BaseData.WholeInfo> goodsComplainItems;
	private List<BaseData.WholeInfo> carComplainItems;
	/**
	 * Created on the first instance call and kept, so only that first call's Context is ever
	 * stored.
	 */
	private static BaseDataUtils utils;

	private BaseDataUtils(Context context) {
		this.context = context;
	}

	public static BaseDataUtils instance(Context context) {
		if (utils == null) {
			utils = new BaseDataUtils(context);
			utils.getData();
		}
		return utils;
	}

	private void getData() {
		String info = ReadOrWriteData.readSDCard(context, "asfp_basedata.txt");
		if ("".equals(info))
			info = NetWorkUtils.readBaseData(context);
		Gson gson = new Gson();
		BaseData data = gson.fromJson(info, BaseData.class);
		// If parsing yields no object, the district lists stay empty and the other list fields
		// stay null.
		if (data != null) {
			districtList.addAll(data.getDistrictList());
			districtListAll.addAll(data.getDistrictList());
			carNoList = data.getCarNoList();
			carTypeList = data.getCarTypeList();
			carLengthList = data.getCarLengthList();
			phraseCarList = data.getCommonPhrasesCar();
			goodsComplainItems = data.getGoodsComplainItems();
			carComplainItems = data.getCarComplainItems();
		}
	}

	public List<CityVo.City> getDistrictList() {
		return districtList;
	}

	public List<CityVo.City> getDistrictListAll() {
		return districtListAll;
	}

	public List<BaseData.carNo> getCarNoList() {
		return carNoList;
	}

	public List<BaseData.carType> getCarTypeList() {
		return carTypeList;
	}

	public List<BaseData.carLength> getCarLengthList() {
		return carLengthList;
	}

	public List<BaseData.WholeInfo> getPhraseCarList() {
		return phraseCarList;
	}

	public List<BaseData.WholeInfo> getPhraseGoodsList() {
		return phraseGoodsList;
	}

	public List<BaseData.WholeInfo> getGoodsComplainItems() {
		return goodsComplainItems;
	}
	
	public List<BaseData.WholeInfo> getCarComplainItems() {
		return carComplainItems;
	}

}
