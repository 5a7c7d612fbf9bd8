package com.cynolix.yaye.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Seek bar whose track is made of coloured segments, each as wide as its share of the whole;
 * the thumb marks the progress on them.
 */
public class CustomSeekBar extends SeekBar {

	private ArrayList<ProgressItem> progressItemsList;

	private Paint paint = new Paint();

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param progressItemsList the segments, left to right; their colours are colour resource ids
	 */
	public void initData(ArrayList<ProgressItem> progressItemsList) {
		this.progressItemsList = progressItemsList;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// With no segments, it draws as a plain SeekBar.
		if (progressItemsList == null || progressItemsList.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float x = left;
		for (int i = 0; i < progressItemsList.size(); i++) {
			ProgressItem progressItem = progressItemsList.get(i);
			// Each segment's width is its percentage of the track, e.g. 25 on a 200 px track gives
			// 50 px.
			float itemRight = x + progressItem.progressItemPercentage * (right - left) / 100;
			// The last segment always ends at the right edge, so percentages not summing to 100
			// leave no gap.
			if (i == progressItemsList.size() - 1) {
				itemRight = right;
			}
			// The colour is a resource id, resolved on every draw.
			paint.setColor(getResources().getColor(progressItem.color));
			canvas.drawRect(x, top, itemRight, bottom, paint);
			x = itemRight;
		}
		// the thumb, where SeekBar puts it, over the segments
		Drawable thumb = getThumb();
		if (thumb != null) {
			canvas.save();
			// This is the same offset SeekBar uses, so the thumb lands at its own bounds.
			canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
			thumb.draw(canvas);
			canvas.restore();
		}
	}
}
