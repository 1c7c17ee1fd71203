/*
 * Plain View, not a text field, that sizes itself from the screen dimensions held in
 * ChipApplication. Its only constructor reads the AutoScaleView styleable floats at indices 0 to 3
 * into widthRatio, heightRatio, widthPixel and heightPixel. onMeasure turns one screen dimension
 * and one ratio into a size and derives the other side from widthPixel / heightPixel. With both
 * ratios zero, as in edit mode, View's own measurement stands.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class AutoScaleEditText extends View {
    private float widthRatio = 0;
    private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    private int screenWidth;
    private int screenHeight;

    public AutoScaleEditText(Context context, AttributeSet attrs) {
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
        if (widthRatio != 0 || heightRatio != 0) {
            int width;
            int height;
            if (widthRatio > 0) {
                width = (int)((float) screenWidth / widthRatio);
                height = (int)((float) width / (widthPixel / heightPixel));
            }
            else if (heightRatio > 0) {
                // The height branch is used when widthRatio is not positive. For example,
                // screenHeight 1920 over heightRatio 8 gives 240, and an aspect of 2 gives width
                // 480.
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
