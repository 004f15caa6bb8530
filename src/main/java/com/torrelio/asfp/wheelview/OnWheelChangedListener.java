/*
 * Callback contract receiving the wheel plus its old and new values.
 */
package com.torrelio.asfp.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
