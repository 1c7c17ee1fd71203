package com.cyvetro.chip.joystick;

import android.graphics.PointF;

/**
 * Where one joystick is shown: its centre, its knob and whether a finger holds it. The newest
 * data of each type is the one that the JoystickView of that type updates and JoystickDrawer
 * draws.
 */
public class JoystickData {
    public enum TYPE {
        LEFT,
        RIGHT
    }

    private static final JoystickData[] latestData = new JoystickData[TYPE.values().length];

    private TYPE type;
    private float maxJoystickValue = 100.0f;
    private boolean isActive = false;
    private final PointF center = new PointF();
    private final PointF knob = new PointF();

    public JoystickData(TYPE type) {
        this.type = type;
        latestData[type.ordinal()] = this;
    }

    public static JoystickData getData(TYPE type) {
        return latestData[type.ordinal()];
    }

    public TYPE getType() {
        return type;
    }

    /**
     * The farthest the knob moves from the centre, in pixels. A knob that far gives a vector of
     * length 1.
     */
    public void setMaxJoystickValue(float maxJoystickValue) {
        this.maxJoystickValue = maxJoystickValue;
    }

    public float getMaxJoystickValue() {
        return maxJoystickValue;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public PointF getCenter() {
        return center;
    }

    public PointF getKnob() {
        return knob;
    }
}
