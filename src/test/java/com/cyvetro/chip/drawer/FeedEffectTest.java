/*
 * Tests the canvas feed drawers: FeedCanDrawer alone, FeedEffectDrawerFactory playing a sequence,
 * and FeedEffectCanDrawer sending its food's effects to the dog. Native graphics mode makes draw
 * calls change real pixels. A pixel that stays 0, fully transparent, means nothing was drawn
 * there.
 */
package com.cyvetro.chip.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.FoodFragment;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.Food;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The older canvas feeding effect, which nothing calls: it draws its frames and plays its food's
 * effects on the dog when called.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedEffectTest {

    @Test
    public void theCanAndTheFeedSequenceDrawOnACanvas() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);

        FeedCanDrawer can = new FeedCanDrawer(res, Food.TYPE.FOOD_BONE,
                BitmapFactory.decodeResource(res, R.drawable.btn_food_bone), context, 1);
        can.setPosition(100, 100);
        can.draw(canvas);
        // A new can is not visible, so drawing it leaves its position empty. It draws only after
        // setVisible(true).
        assertEquals(0, screen.getPixel(100, 100));
        can.setVisible(true);
        can.draw(canvas);
        assertNotEquals(0, screen.getPixel(100, 100));

        // The bitmap is cleared so the factory's pixels are judged alone. initPlist loads the
        // cansList the factory is given.
        screen.eraseColor(0);
        ChipBodyconUtil.getInstance().initPlist(context);
        FeedEffectDrawerFactory factory = new FeedEffectDrawerFactory(20, res, new Rect(0, 0, 400, 400));
        factory.setCansList(ChipBodyconUtil.cansList);
        factory.playFeedSequence(new Food.TYPE[] { Food.TYPE.FOOD_BONE, Food.TYPE.FOOD_SLIPPER }, null, context);
        // Two foods in the sequence make two drawers.
        assertEquals(2, factory.drawers.size());
        AnimationDrawer first = factory.drawers.get(0), second = factory.drawers.get(1);
        first.runStep(1500);
        second.runStep(1500);
        factory.draw(canvas, second);
        // At 1500 ms the second drawer leaves the centre pixel empty, while the first covers it.
        assertEquals(0, screen.getPixel(200, 200));
        factory.draw(canvas, first);
        assertNotEquals(0, screen.getPixel(200, 200));
        // At 4000 ms the first drawer's run is over. Drawing it once more takes it out of the
        // factory, leaving one drawer.
        first.runStep(4000);
        factory.draw(canvas, first);
        assertEquals(1, factory.drawers.size());
    }

    @Test
    public void aCanInItsIdlePhasePlaysItsFoodsEffectsOnTheDog() {
        // A connected dog is needed so the can has somewhere to send effects. cansList is already
        // loaded by the app during start-up.
        AppRun run = AppRun.startConnected();
        FeedEffectCanDrawer can = new FeedEffectCanDrawer(Food.TYPE.FOOD_BONE, 0, run.activity.getResources(),
                new Rect(0, 0, 400, 400), ChipBodyconUtil.cansList.get(Food.TYPE.FOOD_BONE.animPlistIndex), new FoodFragment());
        // 600 ms into its run the can is in its idle phase. Exactly one bodycon reaches the dog.
        can.runStep(600);
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 1));
    }
}
