/*
 * Application subclass that holds app-wide static values and, when the is_debug resource is false,
 * starts Crashlytics through Fabric and Flurry analytics at startup.
 */
package com.cyvetro.chip;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

public class ChipApplication extends MultiDexApplication {

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static final float LIST_ITEM_HEIGHT_RATIO = 6.5f;
    /**
     * Starts true, then onCreate replaces it from the is_debug boolean resource; MainActivity
     * reads it to decide whether to open Flurry sessions.
     */
    public static boolean IS_DEBUG = true;

    public static ChipApplication getApplicationClass(Activity activity) {
        return (ChipApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IS_DEBUG = getResources().getBoolean(R.bool.is_debug);


        if(!IS_DEBUG) {
            //Crashlytics
            Fabric.with(this, new Crashlytics());

            //Flurry Analytics
            FlurryAgent.init(this, "FLURRY_API_KEY_PLACEHOLDER");
        }
    }

}
