/*
 * RelativeLayout whose own size is computed from the screen dimensions in ChipApplication and four
 * floats read from the AutoScaleView styleable. One screen side divided by its ratio gives one
 * dimension, and widthPixel / heightPixel gives the other. Both ratios zero, as in edit mode,
 * leaves RelativeLayout's measurement alone.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class AutoScaleLayout extends RelativeLayout {
    private float widthRatio = 0;
    private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    private int screenWidth;
    private int screenHeight;

    public AutoScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
        }
        else {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.AutoScaleView, 0, 0);

            widthRatio = a.getFloat(0, 0);
            heightRatio = a.getFloat(1, 0);
            widthPixel = a.getFloat(2, 0);
            heightPixel = a.getFloat(3, 0);

            screenWidth = ChipApplication.SCREEN_WIDTH;
            screenHeight = ChipApplication.SCREEN_HEIGHT;

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured here against the incoming specs. The later
        // setMeasuredDimension changes only this layout's size and does not measure them again at
        // the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthRatio != 0 || heightRatio != 0) {
            int width;
            int height;
            if (widthRatio > 0) {
                width = (int)((float) screenWidth / widthRatio);
                height = (int)((float) width / (widthPixel / heightPixel));
            }
            else if (heightRatio > 0) {
                height = (int)((float) screenHeight / heightRatio);
                width = (int)((float) height * (widthPixel / heightPixel));
            }
            else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        }
    }
}
