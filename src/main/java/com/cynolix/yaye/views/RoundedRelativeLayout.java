/*
 * RelativeLayout that paints a rounded rectangle in the header_back colour over its full bounds on
 * each draw, reusing one paint and one rectangle made in init.
 */
package com.cynolix.yaye.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cynolix.yaye.R;

public class RoundedRelativeLayout extends RelativeLayout {

	private Paint paint;

	private RectF rect;
	
	private Context context;

	public RoundedRelativeLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RoundedRelativeLayout(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		init();
	}

	private void init() {
		rect = new RectF(0, 0, getWidth(), getHeight());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(R.color.header_back));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// init runs before layout, when width and height are still zero, so the bounds are
		// refreshed here on every draw.
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, 20, 20, paint);
	}

}
