/*
 * Button that adds background dimming on top of AutoScaleButton's screen-based sizing. onDraw sets
 * the background alpha from the enabled state, onTouchEvent multiplies the background by gray
 * while pressed and by white on release, and setSquare forces a square size. Callers can also tint
 * the background black or back to white directly. init loads an optional asset font named in the
 * layout attributes.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvetro.chip.R;

public class DimmableButton extends AutoScaleButton {
    private final int ALPHA_FOR_NORMAL = 255;
    private final int ALPHA_FOR_DISABLE = 128;
    private boolean isSquare = false;

    public DimmableButton(Context context) {
        super(context);
        init(null);
    }

    public DimmableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DimmableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Index 8 of the MagicTextView styleable is read as a file name under fonts/ in assets, so
     * "bold.ttf" loads fonts/bold.ttf. Nothing happens when the attribute is absent or in edit
     * mode.
     */
    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MagicTextView);
            String fontName = a
                    .getString(8);
            a.recycle();
            if (fontName != null && !isInEditMode()) {
                Typeface myTypeface = Typeface.createFromAsset(getContext()
                        .getAssets(), String.format("fonts/%s", fontName));
                setTypeface(myTypeface);
            }
        }
    }

    public void setSquare(boolean isSquare) {
        this.isSquare = isSquare;
        invalidate();
    }

    public void showBlackFliter() {
        if (getBackground() != null) {
            getBackground().setColorFilter(Color.BLACK, Mode.MULTIPLY);
            invalidate();
        }
    }

    public void initFilter() {
        if (getBackground() != null) {
            getBackground().setColorFilter(Color.WHITE, Mode.MULTIPLY);
            invalidate();
        }
    }

    /**
     * super applies the auto-scaling first. Square mode then overrides both sides with the spec
     * width, so a spec width of 300 gives 300 x 300 whatever the scaled height was.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isSquare) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is reapplied on every draw, so a setEnabled change shows on the next redraw: 255
        // when enabled, 128 when disabled.
        if (getBackground() != null) {
            getBackground().setAlpha(isEnabled() ? ALPHA_FOR_NORMAL : ALPHA_FOR_DISABLE);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Release and cancel always reset to the white multiply, which leaves colors unchanged, so
        // a black tint from showBlackFliter is lost after the next tap. The super result is
        // returned untouched, so click handling is unaffected.
        if (isEnabled()  && isClickable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getBackground() != null) {
                    getBackground().setColorFilter(Color.GRAY,Mode.MULTIPLY);
                    invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (getBackground() != null) {
                    getBackground().setColorFilter(Color.WHITE, Mode.MULTIPLY);
                    invalidate();
                }
            }
        }
        return result;
    }
}
