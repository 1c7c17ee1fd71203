/*
 * Maps a progress p onto low..high in one of three ways: in a straight line, as one full sine
 * cycle, or along a cubic that overshoots (1.25 of the span at p = 0.5) and ends at high.
 */
package com.cyvetro.chip.utils;

public class EaseUtil {

    public static float linear(float p, float low, float high){
        return low + (high-low)*p;
    }

    public static float sin(float p, float low, float high){
        return low + (high-low)*(float)(Math.sin(p*2*Math.PI));
    }

    public static float easeOutBack(float p, float low, float high){
        return low + (high-low)*(4*p*p*p-9*p*p+6*p);
    }


}
