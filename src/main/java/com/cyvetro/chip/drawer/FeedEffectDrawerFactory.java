/*
 * Schedules a chain of one-shot can animations, one for each requested food type, and hands them
 * to the AnimationDrawerFactory base to play. setCansList must supply the animation data before
 * playFeedSequence runs, because each drawer is built from the list entry at its type's
 * animPlistIndex. Start times are staggered so that each can begins a fixed gap after the previous
 * one ends. The chain stops at the first drawer the base refuses, and clearing and destroying are
 * left to the base.
 */
package com.cyvetro.chip.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.cyvetro.chip.fragment.FoodFragment;
import com.cyvetro.chip.utils.Food;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedEffectDrawerFactory extends AnimationDrawerFactory{

    protected Resources res;
    protected Rect viewRect;

    // Each can animation is a one shot FeedEffectCanDrawer.
    private static final int MAX_CAN_COUNT = 5;

    /**
     * Pause in milliseconds before the first can, and between the end of one can and the start of
     * the next.
     */
    private final long TIME_GAP_BETWEEN_EACH_CAN = 500;

    private ArrayList<ArrayList<HashMap<String, Object>>> cansList;

    public FeedEffectDrawerFactory(long maxTotalMillisecondsToShow, Resources res, Rect viewRect) {
        super(maxTotalMillisecondsToShow, MAX_CAN_COUNT+6);
        this.res = res;
        this.viewRect = viewRect;

        BitmapFactory.Options bitmapFactoryOption = new BitmapFactory.Options();
        bitmapFactoryOption.inScaled = false;
        bitmapFactoryOption.inSampleSize = 2;
        bitmapFactoryOption.inPreferQualityOverSpeed = false;
        bitmapFactoryOption.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Play a number of canAnimation. Each of them has a gap of TIME_GAP_BETWEEN_EACH_CAN milliseconds.
     *
     * @param foodTypes
     * @param foodFragment
     * @param ctx
     */
    public void playFeedSequence(Food.TYPE[] foodTypes, FoodFragment foodFragment, Context ctx){
        // The first can waits one gap, so nothing plays at time 0.
        long startTime = TIME_GAP_BETWEEN_EACH_CAN;

        for(Food.TYPE type : foodTypes){

            Log.d("Cans", FeedEffectDrawerFactory.class.getSimpleName() + " startTime: " + startTime);

            FeedEffectCanDrawer cdrawer = new FeedEffectCanDrawer(type,
                    startTime,
                    this.res,
                    this.viewRect,
                    this.cansList.get(type.animPlistIndex),
                    foodFragment);

            // If the base rejects a drawer, it is removed again and no later cans are queued, so a
            // long food list is cut short at that point.
            if (!addAnimationDrawer(cdrawer)){
                removeAnimationDrawer(cdrawer);
                break;
            }

            // Example: with a 500 ms gap and cans lasting 1200 ms each, the first starts at 500,
            // the second at 2200 and the third at 3900.
            startTime += cdrawer.getDuration() + TIME_GAP_BETWEEN_EACH_CAN;
        }
        Log.i(FeedEffectDrawerFactory.class.getSimpleName(), "startTime: " + startTime);
    }

    public void clearFeedSequence(){
        clear();
    }

    public void setCansList(ArrayList<ArrayList<HashMap<String, Object>>> cansList){
        this.cansList = cansList;
    }

    @Override
    public void destroy() {
        super.destroy();

    }

}
