package com.torrelio.asfp.view;

import android.app.Activity;
import android.widget.AdapterView;

/**
 * Title and list of car lengths: "不限" and then the base data's car lengths.
 */
public class SelectCarLengthPopupWindow extends SelectCarTypePopupWindow {

	public SelectCarLengthPopupWindow(Activity context, AdapterView.OnItemClickListener listener,
			String title, int width, int height) {
		super(context, listener, title, width, height, true);
	}
}
