/*
 * Callback contract signalled when a wheel starts and finishes scrolling.
 */
package com.torrelio.asfp.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
