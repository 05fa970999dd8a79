package com.dallalix.ryan.mydatealarm.view;

/**
 * Wheel Adapter
 */
public interface WheelAdapter {

    /**
     * Gets Items count
     *
     * @return the count of wheel items
     */
	int getItemsCount();

    /**
     * Gets a Wheel Item
     * @param index the item index
     * @return the wheel item text
     */
	String getItem(int index);

    /**
     * Gets maximum item length.
     *
     * @return the maximum item length
     */
	int getMaximumLength();
}
