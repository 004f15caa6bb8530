package com.torrelio.asfp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.vo.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Title and list of car types (or, for SelectCarLengthPopupWindow, car lengths): "不限" and then
 * the base data's entries, read as Find_fragment reads them, so a row's position is the index
 * into its list.
 */
public class SelectCarTypePopupWindow extends PopupWindow {

	public SelectCarTypePopupWindow(Activity context, AdapterView.OnItemClickListener listener,
			String title, int width, int height) {
		this(context, listener, title, width, height, false);
	}

	SelectCarTypePopupWindow(Activity context, AdapterView.OnItemClickListener listener,
			String title, int width, int height, boolean lengths) {
		super(context);
		List<String> names = new ArrayList<String>();
		names.add("不限");
		String json = ReadOrWriteData.readSDCard(context, "asfp_basedata.txt");
		if ("".equals(json)) {
			json = NetWorkUtils.readBaseData(context);
		}
		BaseData data = new Gson().fromJson(json, BaseData.class);
		if (lengths && data.getCarLengthList() != null) {
			for (BaseData.carLength length : data.getCarLengthList()) {
				names.add(length.getValName());
			}
		} else if (!lengths && data.getCarTypeList() != null) {
			for (BaseData.carType type : data.getCarTypeList()) {
				names.add(type.getValName());
			}
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 20, 0, 20);
		layout.addView(titleView);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(listener);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
