/*
 * Robolectric tests of the food page. Each test starts the app with a connected dog and a saved
 * hunger value, opens the food list from Home, and then sends raw touch events through the
 * window's decor view. pickUp and flickUp share the list, the touch position and the down time,
 * which are kept in fields, so pickUp must run before flickUp or before a lone ACTION_UP. Results
 * are read from the saved DOG_HUNGER value, the dog's list of bodycons and the list's scrollable
 * flag.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.draganddrop.FoodRecycleView;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Feeding the dog by throwing a food from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    private AppRun run;
    private FoodRecycleView list;
    private long down;
    private float x, y;

    /**
     * The hunger is saved before the food page opens so the page can read it when it starts; this
     * also fills run and list for the other helpers.
     */
    private void openFood(float hunger) {
        run = AppRun.startConnected();
        Settings.setFloat(run.activity, "DOG_HUNGER", hunger);
        run.click(R.id.btn_treats);
        run.waitFor(FoodFragment.class);
        list = run.view(R.id.list);
    }

    private void touch(int action) {
        // Every event of one gesture reuses the same down time, so the window treats the events as
        // a single press; the meta state is 0.
        run.activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A long press on the first food picks it up. */
    private void pickUp() {
        int[] at = new int[2];
        list.getChildAt(0).getLocationInWindow(at);
        // The touch lands 40 px inside the first item's window position, so it hits the item
        // rather than its edge.
        x = at[0] + 40;
        y = at[1] + 40;
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN);
        // The list stops being scrollable once the long press has picked up the food; Radio.until
        // polls for this instead of waiting a fixed time.
        assertTrue(Radio.until(() -> !list.isScrollable()));
        assertEquals("Stack size 1", ((TextView) run.view(R.id.tv_position)).getText().toString());
    }

    /** Moves up 12 px every 15 ms and lets go at once: faster than the list's 10 px per 50 ms. */
    private void flickUp() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(15);
            y -= 12;
            touch(MotionEvent.ACTION_MOVE);
        }
        touch(MotionEvent.ACTION_UP);
        // Lets 1200 ms of frames run so the throw can finish before anything is checked.
        run.frames(1200);
    }

    private float hunger() {
        return Settings.getFloat(run.activity, "DOG_HUNGER", -1);
    }

    @Test
    public void aFoodFlickedUpFeedsTheDogAndHomesHungerBarGrows() throws Exception {
        openFood(100);
        pickUp();
        flickUp();
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 1));
        assertTrue(list.isScrollable());
        // One food thrown from a hunger of 100 gives 105.
        assertEquals(105, hunger(), 0);
        ChipBodyconUtil.getInstance().playFoodBodycon(ChipBodyconUtil.FOOD_PLIST_HAPPY);
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 2));
        // Playing FOOD_PLIST_HAPPY by hand must send the same bodycon as the one the throw played.
        assertArrayEquals(run.dog.bodycons.get(1), run.dog.bodycons.get(0));

        // Starting from 143, the test expects 145 after a feed, not 148.
        Settings.setFloat(run.activity, "DOG_HUNGER", 143);
        pickUp();
        flickUp();
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 3));
        assertEquals(145, hunger(), 0);

        run.activity.onBackPressed();
        run.waitFor(HomeFragment.class);
        View bar = run.view(R.id.mask_food);
        // Home's food bar shows a 35 offset plus the hunger: 35 + 145 = 180, within 0.5.
        assertEquals(35 + 145, (float) ReflectionHelpers.getField(bar, "progress"), 0.5);
    }

    @Test
    public void aFoodLetGoWithoutAFlickGoesBackAndDigestSetsHungerTo70() throws Exception {
        openFood(100);
        pickUp();
        // Letting go without any moves is no flick, so the food goes back and nothing is played.
        touch(MotionEvent.ACTION_UP);
        run.frames(1200);
        assertTrue(list.isScrollable());
        assertEquals("Stack size 0", ((TextView) run.view(R.id.tv_position)).getText().toString());
        assertEquals(0, run.dog.bodycons.size());
        assertEquals(100, hunger(), 0);

        run.click(R.id.btn_digest);
        // From a hunger of 100, the digest button leaves 70.
        assertEquals(70, hunger(), 0);
    }
}
