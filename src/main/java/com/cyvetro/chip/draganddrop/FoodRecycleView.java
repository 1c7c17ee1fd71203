package com.cyvetro.chip.draganddrop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The food list. While a food is dragged, scrolling is switched off: the list then neither takes
 * the gesture from its rows nor scrolls, so the dragged row keeps getting every move.
 */
public class FoodRecycleView extends RecyclerView {
	private boolean isScrollable = true;

	public FoodRecycleView(Context context) {
		super(context);
	}

	public FoodRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean isScrollable) {
		this.isScrollable = isScrollable;
		if (!isScrollable) {
			stopScroll();
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScrollable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScrollable && super.onTouchEvent(event);
	}
}
