package com.cyvetro.chip.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that draws its image at half alpha when disabled and tints it gray while
 * pressed, as DimmableButton does with its background.
 */
public class DimmableImage extends ImageView {
    private final int ALPHA_FOR_NORMAL = 255;
    private final int ALPHA_FOR_DISABLE = 128;

    public DimmableImage(Context context) {
        super(context);
    }

    public DimmableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmableImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(Color.GRAY, Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
        setImageAlpha(isEnabled() ? ALPHA_FOR_NORMAL : ALPHA_FOR_DISABLE);
    }
}
