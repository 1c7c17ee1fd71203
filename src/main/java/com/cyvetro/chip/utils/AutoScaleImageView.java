/*
 * ImageView whose size is set from the screen dimensions in ChipApplication instead of from its
 * drawable. The attribute constructor stores four floats from the AutoScaleView styleable.
 * onMeasure divides screen width or height by the matching ratio and scales the other side by
 * widthPixel / heightPixel. Outside edit mode, the image's own measured size is kept only when
 * both ratios are zero.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

public class AutoScaleImageView extends ImageView {
    private float widthRatio = 0;
    private float heightRatio = 0;
    private float widthPixel = 0;
    private float heightPixel = 0;
    private int screenWidth;
    private int screenHeight;

    public AutoScaleImageView(Context context, AttributeSet attrs) {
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
        // super.onMeasure runs first so the image's own measurement is in place, and it is
        // replaced only when a ratio is non-zero. The integer casts truncate: 1080 / 7 is 154.28
        // and becomes 154.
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
