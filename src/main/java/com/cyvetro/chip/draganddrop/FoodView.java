package com.cyvetro.chip.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the food that FoodDrawer moves under the finger.
 */
public class FoodView extends ImageView {
	public FoodView(Context context) {
		super(context);
	}

	public FoodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
