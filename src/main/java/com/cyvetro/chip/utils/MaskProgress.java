package com.cyvetro.chip.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A status bar: only the left progress/MAX_PROGRESS part of the view is drawn. Home passes
 * 35..180 (an offset of 35 plus a value of 0..145). The view draws its background through that
 * mask, or a plain fill when it has none.
 */
public class MaskProgress extends View {
    private static final float MAX_PROGRESS = 180.0f;
    private float progress = MAX_PROGRESS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskProgress(Context context) {
        super(context);
        paint.setColor(Color.rgb(0, 188, 255));
    }

    public MaskProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 188, 255));
    }

    /**
     * Values outside 0..MAX_PROGRESS are clamped. The caller invalidates when it needs a redraw
     * at once.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * progress / MAX_PROGRESS, getHeight());
        super.draw(canvas);
        if (getBackground() == null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        canvas.restore();
    }
}
