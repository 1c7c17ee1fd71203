/*
 * Pulses an ImageView's uniform scale between a lower and an upper bound, one step per run() call;
 * scheduling is left to the caller.
 */
package com.cyvetro.chip.joystick;

import android.widget.ImageView;

public class ScalingRunnable implements Runnable {
    protected ImageView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue ;
    protected double m_stepValue;
    protected boolean m_isRepeat;
    protected boolean m_didFinished;

    public ScalingRunnable(){

    }

    public ScalingRunnable(ImageView imgView,double startFadingValue,double endFadingValue, double stepValue, boolean isRepeat)
    {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
    }

    public void run() {
        // Reads the view's current scaleX each time, so scale changes made elsewhere feed into the
        // next step; scaleY is overwritten to match.
        float scale_t = m_imgView.getScaleX();
        scale_t +=m_stepValue;

        // With bounds 0.8 to 1.2 and step 0.1, 1.15 becomes 1.25, is clamped to 1.2 and the step
        // flips to -0.1. Finishing only sets the flag; run() still steps whenever it is called.
        if(scale_t >= m_endFadingValue)
        {
            if(!m_isRepeat) m_didFinished = true;
            m_stepValue = -m_stepValue;
            scale_t = (float)m_endFadingValue;
        }
        else if(scale_t <= m_startFadingValue)
        {
            m_stepValue = -m_stepValue;
            scale_t = (float)m_startFadingValue;
        }
        m_imgView.setScaleX(scale_t);
        m_imgView.setScaleY(scale_t);
    }
    public  boolean 	IsFinished()
    {
        return m_didFinished;
    }
}
