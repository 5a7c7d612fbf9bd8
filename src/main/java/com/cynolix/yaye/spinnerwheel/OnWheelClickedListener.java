package com.cynolix.yaye.spinnerwheel;

/** 
 * Wheel item click listener interface.
 * <p>The onItemClicked() method is called when item was successfully clicked
 */
public interface OnWheelClickedListener {
	
    /** 
     * Callback method to be invoked when an item is clicked
     * @param wheel the wheel view whose item was clicked	
     * @param itemIndex the index of clicked item	
     */
    public void onItemClicked(AbstractWheel wheel, int itemIndex);
}
