package com.cynolix.yaye.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cynolix.yaye.spinnerwheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: an adapter's items around a current one, moved by scrolling.
 * Subclasses give the orientation: item size, drawing and touch handling.
 */
public abstract class AbstractWheel extends View {

	/** Duration of the move that brings the nearest item back to the centre */
	private static final int JUSTIFY_DURATION = 300;

	protected WheelViewAdapter viewAdapter;

	/**
	 * Kept within 0 to count - 1 by every setter, and 0 when there are no items.
	 */
	protected int currentItem = 0;

	/** Pixels the items are moved from the rest position of the current item (positive: towards its previous items) */
	protected int scrollingOffset;

	/** Parent handed to the adapter for its item views; never attached */
	protected LinearLayout itemsLayout;

	private Scroller scroller;

	/**
	 * The scroller's y at the previous frame. Each fling or justify starts the scroller at 0, so
	 * this is reset there too.
	 */
	private int lastScrollPosition;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
	}

	/**
	 * Size of one item along the scrolling direction, in pixels
	 */
	protected abstract int getItemDimension();

	/**
	 * Sets the adapter; the current item is kept, limited to the new item count. Listeners are not told.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		// E.g. item 120 with a new 67-item adapter becomes 66.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at index (limited to the items there are) without animation;
	 * changing listeners are told when the current item changes.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// E.g. -3 becomes 0, and 500 on 170 items becomes 169.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			// Stops a fling or justify, so the wheel does not move off the new item.
			scroller.forceFinished(true);
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Moves the items by delta pixels; the item nearest the centre becomes the current one.
	 */
	protected void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// The subclass must return at least 1, since the offset is divided by it.
		int itemSize = getItemDimension();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// E.g. itemSize 40 and offset 50: round(1.25) = 1, so the previous item becomes current
		// and the offset drops to 10. At the ends pos is clamped, so the offset keeps the rest.
		int pos = currentItem - Math.round((float) scrollingOffset / itemSize);
		pos = Math.max(0, Math.min(pos, count - 1));
		scrollingOffset -= (currentItem - pos) * itemSize;
		// no further than half an item beyond the first and the last one
		int limit = itemSize / 2;
		if (scrollingOffset > limit || scrollingOffset < -limit) {
			scrollingOffset = Math.max(-limit, Math.min(scrollingOffset, limit));
			// Reaching an end also ends a fling, so it does not keep pushing past the first or
			// last item.
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			// This can run inside computeScroll, so listeners may be called during drawing.
			notifyChangingListeners(old, pos);
		}
		invalidate();
	}

	/**
	 * Lets the items run on with the given speed (pixels per second), then settle on an item.
	 */
	protected void fling(int velocity) {
		lastScrollPosition = 0;
		// Flings on y only, from 0 and with no bounds. doScroll does all the limiting.
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
		invalidate();
	}

	/**
	 * Stops a running move (finger down on the wheel).
	 */
	protected void stopScrolling() {
		scroller.forceFinished(true);
	}

	protected boolean isScrolling() {
		return !scroller.isFinished();
	}

	/**
	 * Brings the current item back to the centre.
	 */
	protected void justify() {
		if (scrollingOffset != 0) {
			lastScrollPosition = 0;
			// Moves by -scrollingOffset over JUSTIFY_DURATION, e.g. offset 12 is moved by -12 to
			// 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int position = scroller.getCurrY();
			int delta = position - lastScrollPosition;
			lastScrollPosition = position;
			if (delta != 0) {
				doScroll(delta);
			}
			// After a fling ends, justify starts one more move. After that move the offset is 0,
			// so justify starts nothing and the frames stop.
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
