package com.cyvetro.chip.joystick;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws a held joystick: the outer ring round its centre and the knob at the finger. Both
 * bitmaps are drawn at drawRatio times their size; the bitmaps are loaded with alpha only, so
 * they take the paint's colour.
 */
public class JoystickDrawer {
    private Bitmap outerRingBitmap;
    private Bitmap knobBitmap;
    private float drawRatio = 1.0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    public JoystickDrawer(Bitmap outerRingBitmap, Bitmap knobBitmap) {
        this.outerRingBitmap = outerRingBitmap;
        this.knobBitmap = knobBitmap;
        paint.setColor(Color.rgb(0, 188, 255));
    }

    public void setDrawRatio(float drawRatio) {
        this.drawRatio = drawRatio;
    }

    /**
     * The radius of the drawn outer ring, so the knob can move up to the ring's edge.
     */
    public float getMaxJoystickValue() {
        return outerRingBitmap.getWidth() * drawRatio / 2;
    }

    /**
     * Draws nothing once destroyed or while no finger holds the joystick.
     */
    public void drawJoystick(Canvas canvas, JoystickData joystickData) {
        if (outerRingBitmap == null || !joystickData.isActive()) {
            return;
        }
        drawCentered(canvas, outerRingBitmap, joystickData.getCenter());
        drawCentered(canvas, knobBitmap, joystickData.getKnob());
    }

    private void drawCentered(Canvas canvas, Bitmap bitmap, PointF point) {
        float halfWidth = bitmap.getWidth() * drawRatio / 2;
        float halfHeight = bitmap.getHeight() * drawRatio / 2;
        rect.set(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth, point.y + halfHeight);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

    /**
     * Lets go of the bitmaps; their owner recycles them.
     */
    public void destroy() {
        outerRingBitmap = null;
        knobBitmap = null;
    }
}
