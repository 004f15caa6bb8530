package com.torrelio.asfp.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel the listener interfaces name; nothing in the app builds one.
 */
public class WheelView extends View {

	/**
	 * Only the layout-inflation constructor exists, so this view cannot be built in code from a
	 * Context alone.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
