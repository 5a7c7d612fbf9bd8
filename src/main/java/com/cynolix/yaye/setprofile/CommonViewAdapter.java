/*
 * Wheel adapter over a string array that sets its rows to text size 18 and paints each one grey,
 * except the row whose index equals the constructor's currentValue, which is painted pink.
 */
package com.cynolix.yaye.setprofile;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolix.yaye.adapters.ArrayWheelAdapter;

public class CommonViewAdapter  extends ArrayWheelAdapter<String>{ 
	int currentValue,currentItem;
	public CommonViewAdapter(Context context, String[] items,int currentValue) {
		super(context, items);
		this.currentValue=currentValue;
		setTextSize(18);  
	}
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setTextColor(Color.parseColor("#a9a9a9"));
		// currentItem is the index last passed to getItem.
		if(currentItem==currentValue){
			view.setTextColor(Color.parseColor("#d11d66"));
		}
	}
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		currentItem=index;
		return super.getItem(index, cachedView, parent);
	}

}
