package com.cyvetro.chip.joystick;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the one finger that holds a joystick. The vector is the finger's offset from the
 * centre divided by the joystick's max value, kept within length 1: x grows to the right and y
 * grows upwards, so pushing up drives forward. The JoystickData of this view's type gets the
 * centre and knob for drawing.
 */
public class JoystickView extends View {
    private static final int INVALID_POINTER_ID = -1;

    protected JoystickData.TYPE type = JoystickData.TYPE.LEFT;
    protected int pointerId = INVALID_POINTER_ID;
    protected Point center = new Point();
    protected float vectorX;
    protected float vectorY;

    public JoystickView(Context context) {
        super(context);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void UpdateLeftView() {
        type = JoystickData.TYPE.LEFT;
    }

    public void UpdateRightView() {
        type = JoystickData.TYPE.RIGHT;
    }

    public void SetCenter(Point pt) {
        center.set(pt.x, pt.y);
        vectorX = 0.0f;
        vectorY = 0.0f;
        JoystickData data = JoystickData.getData(type);
        if (data != null) {
            data.getCenter().set(pt.x, pt.y);
            data.getKnob().set(pt.x, pt.y);
            data.setActive(true);
        }
    }

    public void SetTouchToTrack(MotionEvent event, int pointerId) {
        this.pointerId = pointerId;
    }

    public boolean IsTouchToTrack() {
        return pointerId != INVALID_POINTER_ID;
    }

    public boolean IsTouchToTrack(MotionEvent event, int pointerId) {
        return IsTouchToTrack() && this.pointerId == pointerId;
    }

    /**
     * index is the pointer index in event of the tracked finger.
     */
    public void touchesMoved(MotionEvent event, int index) {
        JoystickData data = JoystickData.getData(type);
        float maxValue = data != null ? data.getMaxJoystickValue() : 100.0f;
        float dx = event.getX(index) - center.x;
        float dy = event.getY(index) - center.y;
        float length = (float) Math.hypot(dx, dy);
        if (length > maxValue) {
            dx = dx * maxValue / length;
            dy = dy * maxValue / length;
        }
        vectorX = dx / maxValue;
        vectorY = -dy / maxValue;
        if (data != null) {
            data.getKnob().set(center.x + dx, center.y + dy);
        }
    }

    public void touchesEnded(MotionEvent event) {
        pointerId = INVALID_POINTER_ID;
        vectorX = 0.0f;
        vectorY = 0.0f;
        JoystickData data = JoystickData.getData(type);
        if (data != null) {
            data.setActive(false);
        }
    }

    public float getJoystickVectorX() {
        return vectorX;
    }

    public float getJoystickVectorY() {
        return vectorY;
    }
}
