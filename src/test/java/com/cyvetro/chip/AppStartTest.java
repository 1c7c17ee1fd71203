package com.cyvetro.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.chip.fragment.ChipScanFragment;
import com.cyvetro.chip.fragment.HomeFragment;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs A1 to A9: start, splash, scan, connect.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theSplashGivesWayToTheScanScreenWhichListsTheRobotsInRange() {
        AppRun run = AppRun.start();
        run.waitFor(ChipScanFragment.class);
        run.dog.switchOn();
        run.ball.switchOn();
        assertTrue(Radio.until(() -> run.listed().size() == 2));
    }

    @Test
    public void connectingTheDogOpensHome() {
        AppRun run = AppRun.startConnected();
        assertEquals("Chip", run.chip().getName());
    }
}
