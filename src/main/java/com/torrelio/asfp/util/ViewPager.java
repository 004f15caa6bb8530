package com.torrelio.asfp.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the name the layouts use.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
