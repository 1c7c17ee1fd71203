/*
 * Rotates an ImageView by a fixed number of degrees each time run() is called; it never reposts
 * itself, so the caller schedules each step.
 */
package com.cyvetro.chip.joystick;

import android.widget.ImageView;

public class RotationRunnable implements Runnable {
    protected ImageView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue ;
    protected double m_stepValue;
    protected boolean m_didFinished;


    public RotationRunnable(){

    }

    public RotationRunnable(ImageView imgView,double stepValue)
    {
        m_imgView = imgView;
        m_startFadingValue = 0f ;
        m_endFadingValue = 360f;
        m_stepValue = stepValue;
        m_didFinished = false;
    }

    public void run() {
        float rotation_t = m_imgView.getRotation();
        // There is no wrapping: with step 5, rotation goes 355, 360, 365 and keeps growing.
        rotation_t +=m_stepValue;
        m_imgView.setRotation(rotation_t);
    }
    public  boolean 	IsFinished()
    {
        return m_didFinished;
    }
}
