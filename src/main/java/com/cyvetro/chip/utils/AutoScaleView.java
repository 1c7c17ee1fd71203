/*
 * Generic View sized from the screen dimensions in ChipApplication. The attribute constructor
 * fills the ratio and pixel fields from the AutoScaleView styleable, and onMeasure converts one
 * screen side and its ratio into a size, keeping the widthPixel / heightPixel proportion for the
 * other side. Zero ratios keep View's default measurement.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class AutoScaleView extends View {
    private float widthRatio = 0;
    private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    private int screenWidth;
    private int screenHeight;

    public AutoScaleView(Context context, AttributeSet attrs) {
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A negative widthRatio is not used, but its non-zero value still enters this block. With
        // heightRatio positive it takes the height branch; otherwise the spec sizes are applied.
        if (widthRatio != 0 || heightRatio != 0) {
            int width;
            int height;
            if (widthRatio > 0) {
                width = (int)((float) screenWidth / widthRatio);
                height = (int)((float) width / (widthPixel / heightPixel));
            }
            else if (heightRatio > 0) {
                height = (int) ((float) screenHeight / heightRatio);
                width = (int) ((float) height * (widthPixel / heightPixel));
            }
            else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        }
    }
}
