/*
 * Draws the adapter's items as a vertical strip centred on the current item, reusing item views by
 * slot. It turns touch gestures into AbstractWheel calls: a finger down stops any running move, a
 * drag calls doScroll, a fling passes its velocity to fling, and a lift with nothing running calls
 * justify. getItemDimension measures the current item's view on each call, and every item is laid
 * out at that height.
 */
package com.cynolix.yaye.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the current item in the middle, its neighbours above and below.
 * A drag moves the items, a fling lets them run on; they settle on the item nearest the middle.
 */
public class WheelVerticalView extends AbstractWheel {

	/** Items shown when the height is not given by the layout */
	private static final int VISIBLE_ITEMS = 5;

	private GestureDetector gestureDetector;

	/** Item views handed back to the adapter on the next draw */
	private List<View> itemViews = new ArrayList<View>();

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopScrolling();
				// Keeps a scrolling parent from taking over the drag once the finger is on the
				// wheel.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the new one, so it is negated: a 20 px
				// drag downwards gives doScroll(20), which moves the items towards the previous
				// ones.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The Y velocity goes to the scroller unchanged; computeScroll then feeds the
				// scroller's steps to doScroll.
				fling((int) velocityY);
				return true;
			}
		});
	}

	private View getItemView(int index, int slot) {
		// The view last used in this slot is offered to the adapter, which may fill it or return
		// another view.
		View cached = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view = viewAdapter.getItem(index, cached, itemsLayout);
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Slots are requested in order from 0, so a slot past the end is always the next one and
		// the list grows by appending.
		if (slot < itemViews.size()) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		return view;
	}

	@Override
	protected int getItemDimension() {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			// 1 rather than 0, so doScroll and onDraw, which divide by the item size, never divide
			// by zero.
			return 1;
		}
		View view = getItemView(currentItem, 0);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// A view that measures 0 px high is still treated as 1 px for the same reason.
		return Math.max(1, view.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (viewAdapter != null) {
			// Every item is measured unconstrained through slot 0, so the cost grows with the item
			// count; TALL_CM alone has 170 items.
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				View view = getItemView(i, 0);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
				height = Math.max(height, view.getMeasuredHeight());
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		// With 40 px items the wanted height is 200 px plus padding, before resolveSize applies
		// the parent's limit.
		height = height * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemDimension();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		int centreTop = top + (height - itemHeight) / 2;
		// Half the height in items plus 2, so items partly visible at either edge are drawn too: a
		// 200 px height with 40 px items draws current ±4.
		int range = height / 2 / itemHeight + 2;
		int first = Math.max(0, currentItem - range);
		int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + range);

		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		for (int i = first; i <= last; i++) {
			View view = getItemView(i, i - first);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// Each item sits (i - currentItem) item heights from the centre, all shifted by
			// scrollingOffset; an offset of +10 moves every item 10 px down.
			canvas.translate(left, centreTop + (i - currentItem) * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// While a fling is still running, justify is left to computeScroll, which calls it when
		// the scroller finishes.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isScrolling()) {
			justify();
		}
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}
}
