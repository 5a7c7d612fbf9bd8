package com.cynolix.yaye.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns view for specified item
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view to reuse if possible or null
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return wheel item View
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Returns count of wheel items
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Returns empty item placeholder
	 * 
	 * @param convertView
	 *            the old view to reuse if possible or null
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return empty item placeholder View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
