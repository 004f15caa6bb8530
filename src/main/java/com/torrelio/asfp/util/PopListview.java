/*
 * List view that is also a Runnable: each run moves the scroll offset toward zero by a growing
 * step and reposts itself every 10 ms until the offset reaches or crosses zero.
 */
package com.torrelio.asfp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PopListview extends ListView implements Runnable {
	private float mLastDownY = 0;
	private int mDistance = 0;
	private int mStep = 10;
	private boolean mPositive = false;

	public PopListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopListview(Context context) {
		super(context);
	}

	@Override
	public void run() {
		// Step toward zero, growing by one each frame; from 35 with step 10 the offsets are 25,
		// 14, 2, -11.
		mDistance+=mDistance>0?-mStep:mStep;
		this.scrollTo(0, mDistance);
		// mPositive selects which side of zero ends the run; the scroll offset and state are then
		// reset to 0.
		if((mPositive&&mDistance<=0)||(!mPositive&&mDistance>=0)){//当滚动距离等于为0时停止递归
			this.scrollTo(0, 0);
			mDistance=0;
			mLastDownY=0;
		}else{
			mStep++;
			this.postDelayed(this, 10);
		}
	}
}
