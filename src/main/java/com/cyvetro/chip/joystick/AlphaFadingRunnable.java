/*
 * Drives a red highlight's alpha back and forth between a lower and an upper bound, one step per
 * run() call, and writes the result into a foreground Paint supplied through setM_PaintForeground.
 * When a Handler is set, run() reposts itself every m_stepTime seconds, so the fade continues
 * until Stop() removes the pending post and clears the handler. Without a handler, the caller must
 * invoke run() for each step. The attached ImageView is only forced to full opacity on each step.
 */
package com.cyvetro.chip.joystick;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;

public class AlphaFadingRunnable implements Runnable {
    protected ImageView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue ;
    protected double m_stepValue;
    protected boolean m_isRepeat;
    protected boolean m_didFinished;
    protected Handler m_handler;
    protected float m_stepTime;
    protected Timer m_timerAlpha;

    protected Paint mPaintForeground;
    /**
     * Starts at 0.7 whatever the bounds are, so the first run() steps from here, not from
     * m_startFadingValue.
     */
    private float m_currentAlpha = 0.7f;

    public AlphaFadingRunnable(){

    }

    public AlphaFadingRunnable(ImageView imgView,double startFadingValue,double endFadingValue, double stepValue, boolean isRepeat)
    {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
        m_handler = null;
        m_stepTime = 0;
    }

    public AlphaFadingRunnable(ImageView imgView,double startFadingValue,double endFadingValue, double stepValue, boolean isRepeat, Handler handler,float stepTime)
    {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
        m_handler = handler;
        m_stepTime = stepTime;
    }

    public void run() {
        float alpha_t = m_currentAlpha;
        alpha_t +=m_stepValue;

        // Bounces at either bound: with end 1.0 and step 0.1, 0.95 becomes 1.05, is clamped to 1.0
        // and the step turns to -0.1. The finished flag is raised only at the upper bound and only
        // when not repeating.
        if(alpha_t>= m_endFadingValue)
        {
            if(!m_isRepeat) m_didFinished = true;
            m_stepValue = -m_stepValue;
            alpha_t = (float)m_endFadingValue;
        }
        else if(alpha_t <= m_startFadingValue)
        {
            m_stepValue = -m_stepValue;
            alpha_t = (float)m_startFadingValue;
        }
        m_currentAlpha = alpha_t;
        m_imgView.setAlpha(1f);

        if(mPaintForeground != null){
            if(m_timerAlpha != null || m_handler != null){
                // Maps 0..1 to 0..255 with truncation, so 0.5 gives 127; with neither a timer nor
                // a handler set, the color stays fully opaque.
                int alpha_value = (int)(alpha_t*255);
                mPaintForeground.setColor(Color.argb(alpha_value, 255, 0, 0));
            }else{
                mPaintForeground.setColor(Color.argb(255, 255, 0, 0));
            }
        }


        if(m_handler != null)
            m_handler.postDelayed(this, (int)(m_stepTime*1000) );
    }
    public  boolean 	IsFinished()
    {
        return m_didFinished;
    }
    public void setHandler(Handler aHandler){
        m_handler = aHandler;
    }
    public Handler getHandler(){
        return m_handler;
    }

    public void Stop(){
        if(m_handler != null){
            m_handler.removeCallbacks(this);
        }
        setHandler(null);
    }

    public Timer getM_timerAlpha() {
        return m_timerAlpha;
    }

    public void setM_timerAlpha(Timer m_timerAlpha) {
        this.m_timerAlpha = m_timerAlpha;
    }

    public void setM_PaintForeground(Paint p){
        mPaintForeground = p;
    }
}
