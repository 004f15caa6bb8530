/*
 * Supplies item count, item text by index and maximum item length.
 */
package com.torrelio.asfp.wheelview;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
