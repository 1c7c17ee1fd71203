package com.cyvetro.chip.utils;

import android.content.Context;

// Singleton class that keeps the activity context for playing sounds
public class SimpleAudioPlayer {
    private static SimpleAudioPlayer instance = null;
    private Context activityContext;

    public static SimpleAudioPlayer getInstance() {
        if (instance == null) {
            instance = new SimpleAudioPlayer();
        }

        return instance;
    }

    public void setActivityContext(Context activityContext) {
        this.activityContext = activityContext;
    }
}
