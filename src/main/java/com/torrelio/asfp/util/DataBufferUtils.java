package com.torrelio.asfp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrelio.asfp.vo.Goods;
import com.torrelio.asfp.vo.MyWayBill;
import com.torrelio.asfp.vo.ShipperWaybill;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

/**
 * Keeps the last loaded lists and the user as JSON in private preferences, so a screen can show
 * them at the next start before its first request returns. A read returns null when nothing was
 * written yet.
 */
public class DataBufferUtils {
	private static final Type GOODS = new TypeToken<List<Goods>>() {}.getType();
	private static final Type MY_WAYBILL = new TypeToken<List<MyWayBill>>() {}.getType();
	private static final Type SHIPPER_WAYBILL = new TypeToken<List<ShipperWaybill>>() {}.getType();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("databuffer", Context.MODE_PRIVATE);
	}

	private static <T> T read(Context context, String key, Type type) {
		String json = prefs(context).getString(key, null);
		return json == null ? null : new Gson().<T>fromJson(json, type);
	}

	private static void write(Context context, String key, Object value) {
		prefs(context).edit().putString(key, new Gson().toJson(value)).commit();
	}

	public static List<Goods> readFindGoods(Context context) {
		return read(context, "findGoods", GOODS);
	}

	public static void writeFindGoods(Context context, List<Goods> list) {
		write(context, "findGoods", list);
	}

	public static List<Goods> readRecommendGoods(Context context) {
		return read(context, "recommendGoods", GOODS);
	}

	public static void writeRecommendGoods(Context context, List<Goods> list) {
		write(context, "recommendGoods", list);
	}

	public static List<Goods> readFavoriteGoods(Context context) {
		return read(context, "favoriteGoods", GOODS);
	}

	public static void writeFavoriteGoods(Context context, List<Goods> list) {
		write(context, "favoriteGoods", list);
	}

	public static List<MyWayBill> readMyWayBill(Context context) {
		return read(context, "myWayBill", MY_WAYBILL);
	}

	public static void writeMyWayBill(Context context, List<MyWayBill> list) {
		write(context, "myWayBill", list);
	}

	public static List<MyWayBill> readDealWaybill(Context context) {
		return read(context, "dealWaybill", MY_WAYBILL);
	}

	public static void writeDealWaybill(Context context, List<MyWayBill> list) {
		write(context, "dealWaybill", list);
	}

	public static List<ShipperWaybill> readShipperWaybill(Context context) {
		return read(context, "shipperWaybill", SHIPPER_WAYBILL);
	}

	public static void writeShipperWaybill(Context context, List<ShipperWaybill> list) {
		write(context, "shipperWaybill", list);
	}

	/** Stores the user, or removes the stored one when user is null (logout). */
	public static void writeUser(Context context, Object user) {
		if (user == null) {
			prefs(context).edit().remove("user").commit();
		} else {
			write(context, "user", user);
		}
	}

	/** 16 random letters and digits, used as a file name for a new photo. */
	public static String getRandomString() {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
