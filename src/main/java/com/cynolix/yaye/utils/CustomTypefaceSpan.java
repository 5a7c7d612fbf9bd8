package com.cynolix.yaye.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text with a given Typeface (a font loaded from the assets),
 * optionally enlarged by a size factor.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;
	private final float sizeFactor;

	public CustomTypefaceSpan(String family, Typeface type) {
		this(family, type, 1);
	}

	public CustomTypefaceSpan(String family, Typeface type, int sizeFactor) {
		super(family);
		this.newType = type;
		this.sizeFactor = sizeFactor;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		applyCustomTypeFace(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint);
	}

	/**
	 * Applied both when measuring and when drawing, so the laid-out width matches the drawn
	 * glyphs. The size is multiplied, so a factor of 2 on 14px text gives 28px.
	 */
	private void applyCustomTypeFace(Paint paint) {
		paint.setTypeface(newType);
		paint.setTextSize(paint.getTextSize() * sizeFactor);
	}
}
