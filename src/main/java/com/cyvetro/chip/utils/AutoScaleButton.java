/*
 * Button whose measured size comes from the screen size held in ChipApplication rather than from
 * its content. The two-argument constructor reads four floats from the AutoScaleView styleable
 * into the ratio and pixel fields. onMeasure then divides one screen dimension by a ratio and uses
 * widthPixel / heightPixel to derive the other side. When both ratios are zero, the size Button
 * computed is kept.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class AutoScaleButton extends Button {
    private float widthRatio = 0;
    private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    private int screenWidth;
    private int screenHeight;

    public AutoScaleButton(Context context) {
        super(context);
        if (isInEditMode()) {
        }
    }

    /**
     * Only this constructor reads the attributes. The one- and three-argument constructors, and
     * edit mode, leave every field at zero, so onMeasure keeps the Button's own measurement.
     */
    public AutoScaleButton(Context context, AttributeSet attrs) {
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

    public AutoScaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthRatio != 0 || heightRatio != 0) {
            int width;
            int height;
            if (widthRatio > 0) {
                // Width wins when both ratios are positive. For example, screenWidth 1080 and
                // widthRatio 4 give width 270; widthPixel 200 and heightPixel 100 give aspect 2,
                // so height is 135.
                width = (int) ((float) screenWidth / widthRatio);
                height = (int) ((float) width / (widthPixel / heightPixel));
            }
            else if (heightRatio > 0) {
                height = (int) ((float) screenHeight / heightRatio);
                width = (int)((float) height * (widthPixel / heightPixel));
            }
            else {
                // This branch is reached when a ratio is non-zero but neither is positive; the
                // spec sizes are used as given, whatever the spec mode.
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        }
    }
}
