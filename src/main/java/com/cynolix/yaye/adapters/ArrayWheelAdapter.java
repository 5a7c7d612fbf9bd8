package com.cynolix.yaye.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolix.yaye.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Wheel adapter showing the items of an array as text rows.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	public static final int DEFAULT_TEXT_SIZE = 24;

	/** Space above and below the text of a row, in dp */
	private static final int ITEM_PADDING = 8;

	protected Context context;

	private T[] items;

	private int textColor = DEFAULT_TEXT_COLOR;

	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @param textSize the text size in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Gives a row its colour, size, centring and typeface.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view;
		if (cachedView instanceof TextView) {
			view = (TextView) cachedView;
		} else {
			view = new TextView(context);
			int padding = (int) (ITEM_PADDING * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, padding);
		}
		view.setText(items[index].toString());
		configureTextView(view);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * No placeholder rows: the wheel leaves the space before the first and after the last item blank.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
