// Stand-in for the old Android-PickerView's DensityUtil: converts dp to pixels.
package com.pickerview.lib;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
