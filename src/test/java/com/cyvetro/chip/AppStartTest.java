/*
 * Drives the whole app through AppRun under Robolectric to check start-up, the splash, the scan
 * screen, connecting the dog, an accessory or a DFU-mode robot, and what time spent in the
 * background does to a connection. Each test begins with AppRun.launch, start or startConnected,
 * which reset the app's static state first, so tests do not depend on their order. Time moves
 * forward only through Radio.idle. Radio.until polls a condition, and its result is asserted.
 * Checks then read the page in the main container, the back stack, started intents, ShadowLog
 * entries and the events FlurryAgent recorded.
 */
package com.cyvetro.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.fragment.ChipRobotBaseFragment;
import com.cyvetro.chip.fragment.ChipScanFragment;
import com.cyvetro.chip.fragment.DeviceInfoFragment;
import com.cyvetro.chip.fragment.HomeFragment;
import com.cyvetro.chip.fragment.NordicBootloaderFragment;
import com.cyvetro.chip.fragment.SplashFragment;
import com.cyvetro.chip.fragment.TricksFragment;
import com.cyvetro.chip.utils.ChipPlayer;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start, splash, scan, connect.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Collects the message of every ShadowLog entry under tag, in logged order. A test can then
     * compare the whole sequence as one string, such as "[a, b]", so an extra, missing or
     * reordered entry also fails.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void aReleaseStartSetsUpCrashReportingAndAnalyticsAndPairsTheSession() {
        AppRun run = AppRun.start();
        assertFalse(ChipApplication.IS_DEBUG);
        assertEquals("[with Crashlytics]", logs("Fabric").toString());
        // The analytics session ends only when the activity stops. Before this call the
        // FlurryAgent log holds init and onStartSession, and after it onEndSession follows as the
        // third entry.
        run.controller.pause().stop();
        assertEquals("[init FLURRY_API_KEY_PLACEHOLDER, onStartSession, onEndSession]", logs("FlurryAgent").toString());
        assertTrue(ChipApplication.SCREEN_WIDTH > 0 && ChipApplication.SCREEN_HEIGHT > 0);
        // FLAG_KEEP_SCREEN_ON must be set on the activity's window, so the screen stays on while
        // the app is in front.
        assertTrue((run.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 470 px long side at 160 dpi: 0.786, too far from 1 to snap.
        assertEquals(0.26755852f * 470 / 160, Settings.scaleRatio, 0.001f);
    }

    /**
     * The device is 640 dp by 360 dp in landscape at xxhdpi. The long side is what counts, and the
     * result must be exactly 1: a delta of 0f allows no rounding.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void theScaleRatioTakesTheLongSideAndSnapsToOneWhenClose() {
        AppRun.start();
        assertEquals(1.0f, Settings.scaleRatio, 0f);
    }

    @Test
    public void theSplashGivesWayToTheScanScreenWhichListsTheRobotsInRange() {
        // launch stops before any time passes, so the splash is still the page, and the activity
        // has already asked for portrait.
        AppRun run = AppRun.launch();
        assertTrue(run.page() instanceof SplashFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.activity.getRequestedOrientation());
        // After 900 ms the splash is still showing, while start's 1100 ms reaches the scan screen.
        // So the switch comes between 900 and 1100 ms after launch.
        Radio.idle(900);
        assertTrue(run.page() instanceof SplashFragment);
        run.waitFor(ChipScanFragment.class);
        // The scan screen replaces the splash without adding a back stack entry.
        assertEquals(0, run.activity.getSupportFragmentManager().getBackStackEntryCount());
        run.dog.switchOn();
        run.ball.switchOn();
        // The robots are switched on only after the scan screen is up. Both the dog and the ball
        // must be listed, which makes two names.
        assertTrue(Radio.until(() -> run.listed().size() == 2));
    }

    @Test
    public void sixSecondsInTheBackgroundDisconnectAndTheReturnOpensTheScanScreen() {
        AppRun run = AppRun.startConnected();
        // pause().stop() puts the app in the background. restart().resume() brings the same
        // activity back.
        run.controller.pause().stop();
        Radio.idle(5000);
        run.controller.restart().resume();
        // Five seconds away plus two in front leave the connection up, and Home stays the page.
        Radio.idle(2000);
        assertTrue(run.dog.isConnected());
        assertTrue(run.page() instanceof HomeFragment);

        run.controller.pause().stop();
        // Six seconds away do drop it, so the cut-off lies between 5 and 6 s. until allows for the
        // disconnect to finish after the idle.
        Radio.idle(6000);
        assertTrue(Radio.until(() -> !run.dog.isConnected()));
        run.controller.restart().resume();
        run.waitFor(ChipScanFragment.class);
        // The scan screen comes back with an empty back stack, not pushed on top of Home.
        assertEquals(0, run.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sixSecondsInTheBackgroundOnAPageOpenedFromHomeAlsoEndOnTheScanScreen() {
        // Tricks is pushed on top of Home. After 7 s in the background the scan screen still
        // replaces the whole stack, leaving no entries under it.
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        run.controller.pause().stop();
        Radio.idle(7000);
        run.controller.restart().resume();
        run.waitFor(ChipScanFragment.class);
        assertEquals(0, run.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backWithTheDogConnectedGoesBackOneScreen() {
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        // With the dog still connected, Back pops only Tricks and does not disconnect.
        run.activity.onBackPressed();
        run.waitFor(HomeFragment.class);
        assertTrue(run.dog.isConnected());
    }

    @Test
    public void theScanScreenHasAPagePerRobotWithItsNameAndTheIconOfItsProduct() {
        // Four robots of different product types are switched on, so each product's icon is
        // checked.
        AppRun run = AppRun.start();
        StandInChip band = new StandInChip("00:11:22:33:44:03", "Band", StandInChip.BAND);
        StandInChip bed = new StandInChip("00:11:22:33:44:04", "Bed", StandInChip.BED);
        for (StandInChip robot : new StandInChip[] { run.dog, run.ball, band, bed }) {
            robot.switchOn();
        }
        // First waits until the finder holds all four. Then 2100 ms more pass before the pages are
        // read.
        assertTrue(Radio.until(() -> ChipRobotFinder.getInstance().getChipFoundList().size() == 4));
        Radio.idle(2100);
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("Chip", R.drawable.icon_connected_chip_dog);
        expected.put("Ball", R.drawable.icon_connected_chip_ball);
        expected.put("Band", R.drawable.icon_connected_chip_smartband);
        expected.put("Bed", R.drawable.icon_connected_chip_bed);
        assertEquals(expected, pageIcons(run));
    }

    /** Each page's name and icon, paging through them as a user swipes. */
    private static Map<String, Integer> pageIcons(AppRun run) {
        // Moves the pager to each adapter position without a smooth scroll and lets 100 ms pass.
        // It then reads every child fragment of the scan page that has a view. Neighbouring pages
        // can be read more than once, but the map is keyed by name, so repeats collapse. It equals
        // the expected map only if every robot's page was reached with the right drawable;
        // getCreatedFromResId gives the resource the drawable came from.
        Map<String, Integer> icons = new HashMap<String, Integer>();
        ViewPager pager = run.view(R.id.vpChipSelection);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            Radio.idle(100);
            for (Fragment page : run.page().getChildFragmentManager().getFragments()) {
                View view = page.getView();
                if (view != null) {
                    ImageView image = view.findViewById(R.id.img_robot);
                    icons.put(((TextView) view.findViewById(R.id.tv_robot)).getText().toString(),
                            shadowOf(image.getDrawable()).getCreatedFromResId());
                }
            }
        }
        return icons;
    }

    @Test
    public void withNoRobotInRangeNotFoundShowsAfterTheCountdownAndRefreshSearchesAgain() {
        // start has already let 1100 ms pass, so the scan began 100 ms before this idle.
        AppRun run = AppRun.start();
        // The scan began with the scan screen, 1 s after the launch.
        Radio.idle(19500);
        // Searching still shows 19.6 s into the scan, and Not Found shows at 20.2 s. The countdown
        // therefore ends within that 600 ms window.
        assertTrue(run.view(R.id.layout_searching).isShown());
        Radio.idle(600);
        assertTrue(run.view(R.id.layout_not_found).isShown());
        assertFalse(run.view(R.id.layout_searching).isShown());

        // Refresh switches straight back to Searching within click's 100 ms. The dog, switched on
        // only afterwards, is then found by the new search.
        run.click(R.id.btn_refresh);
        assertTrue(run.view(R.id.layout_searching).isShown());
        assertFalse(run.view(R.id.layout_not_found).isShown());
        run.dog.switchOn();
        assertTrue(Radio.until(() -> run.listed().contains("Chip")));
    }

    @Test
    public void theVideoAndStoreButtonsOpenTheirLinksAndHomeOpensWithoutARobot() {
        // Each button should start an ACTION_VIEW intent. getNextStartedActivity takes each
        // started intent in turn, so every click is matched to its own intent.
        AppRun run = AppRun.start();
        run.click(R.id.btn_watch_video);
        Intent video = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(ChipRobotBaseFragment.TUTORIAL_VIDEO, video.getDataString());
        run.click(R.id.btn_get_chip);
        assertEquals("http://store.example/get-chip", shadowOf(run.activity).getNextStartedActivity().getDataString());

        // With the locale set to "zh", the same button opens YOUKU_TUTORIAL_VIDEO instead of
        // TUTORIAL_VIDEO.
        Settings.setLocale(run.activity, "zh");
        run.click(R.id.btn_watch_video);
        assertEquals(ChipRobotBaseFragment.YOUKU_TUTORIAL_VIDEO, shadowOf(run.activity).getNextStartedActivity().getDataString());

        // Home can be opened from the scan screen with no robot connected. Its chip is then null.
        run.click(R.id.btn_home);
        assertNull(run.waitFor(HomeFragment.class).getChip());
    }

    @Test
    public void connectingTheDogOpensHome() {
        AppRun run = AppRun.startConnected();
        assertEquals("Chip", run.chip().getName());
        // The player must use the very ChipRobot object the finder reports as connected, not just
        // one with the same name.
        assertSame(run.chip(), ChipPlayer.getInstance().getPlayerChip());
    }

    @Test
    public void aDogInDfuModeOpensTheNordicPage() {
        AppRun run = AppRun.start();
        // A robot named DfuTarg with this product type is switched on. Connecting to it opens the
        // bootloader page rather than Home, and the connected chip reports DFU mode.
        StandInChip dfu = new StandInChip("00:11:22:33:44:05", "DfuTarg", 0x1E);
        dfu.switchOn();
        run.connect("DfuTarg");
        run.waitFor(NordicBootloaderFragment.class);
        assertTrue(run.chip().isDFUMode);
    }

    @Test
    public void anAccessoryOpensDeviceInfoAndBackThereDisconnectsItAndReturnsToScan() {
        AppRun run = AppRun.start();
        run.ball.switchOn();
        run.connect("Ball");
        run.waitFor(DeviceInfoFragment.class);
        // The name, version and charge shown come from the ball's own data.
        assertEquals("Ball", ((TextView) run.view(R.id.name)).getText().toString());
        assertEquals("v0.22+SD8.0", ((TextView) run.view(R.id.version)).getText().toString());
        assertEquals("79%", ((TextView) run.view(R.id.energy)).getText().toString());
        // An accessory's factory-default activation is not reported.
        assertTrue(FlurryAgent.events.isEmpty());

        // Back on this page disconnects the ball as well as leaving it, so the finder's connected
        // list ends empty.
        run.activity.onBackPressed();
        run.waitFor(ChipScanFragment.class);
        assertFalse(run.ball.isConnected());
        assertTrue(ChipRobotFinder.getInstance().getmChipRobotConnectedList().isEmpty());
    }

    @Test
    public void aFactoryDefaultDogIsReportedOnceAndMarkedAsSent() {
        AppRun run = AppRun.startConnected();
        // Waits until the app has set the dog's activation to 2. It then lets one more second
        // pass, so that a second report would be caught. Exactly one ChipActivation event is
        // expected.
        assertTrue(Radio.until(() -> run.dog.getActivation() == 2));
        Radio.idle(1000);
        assertEquals(1, FlurryAgent.events.size());
        assertEquals("ChipActivation", FlurryAgent.events.get(0).getKey());
    }

    @Test
    public void aDogWhoseActivationWasSentIsNotReportedAgain() {
        AppRun run = AppRun.start();
        // Activation is already 2 before the dog is switched on. The bleData entry is the one
        // startConnected sets, so this start-up ends on Home just as it does there.
        run.dog.setActivation(2);
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        Radio.idle(1000);
        assertTrue(FlurryAgent.events.isEmpty());
    }

    @Test
    public void losingTheDogReturnsToAScanScreenThatBackDoesNotLeaveForStalePages() {
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        // The dog is lost while Tricks is open. The scan screen must take over, and the connected
        // list must be emptied.
        run.dog.switchOff();
        run.waitFor(ChipScanFragment.class);
        assertTrue(ChipRobotFinder.getInstance().getmChipRobotConnectedList().isEmpty());
        // Back on that scan screen finishes the activity. It does not bring back Tricks or Home:
        // the page is still the scan screen 500 ms later.
        run.activity.onBackPressed();
        Radio.idle(500);
        assertTrue(run.page() instanceof ChipScanFragment);
        assertTrue(run.activity.isFinishing());
    }
}
