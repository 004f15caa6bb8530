// Stand-in for Baidu's map SDK initializer: the stand-ins need no set-up, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing here, unlike Baidu's initializer.
	 */
	public static void initialize(Context context) {
	}
}
