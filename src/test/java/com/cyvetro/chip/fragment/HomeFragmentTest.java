/*
 * Robolectric tests of Home with the dog connected through AppRun, plus calls to base-page helpers
 * that the app does not use. The static helpers are shared by these tests: home() marks the Home
 * tutorial as seen, waits for the dog to receive a 0x4f command and then idles 300 ms; progress()
 * reads a MaskProgress's private progress field by reflection; and bodycons() lists the second
 * byte of each 0x07 command the dog got. Popups are found and answered through
 * FirmwareChecksTest's helpers, and the outcomes are checked in the dog's recorded commands.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.MessageDialog;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.MaskProgress;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Home with the stand-in dog connected, and the base page's helpers that
 * nothing calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Home with the dog connected, its page tutorial already seen. */
    static AppRun home() {
        // Saving TUT_HOME before the start keeps Home's page tutorial from showing over the page.
        Settings.setBoolean(RuntimeEnvironment.getApplication(), "TUT_HOME", true);
        AppRun run = AppRun.startConnected();
        // Waits for the first 0x4f command and then 300 ms more, so the page's start-up sends have
        // settled before a test counts commands.
        Radio.until(() -> run.dog.commands(0x4f).size() > 0);
        Radio.idle(300);
        return run;
    }

    static float progress(AppRun run, int id) throws Exception {
        // The field is private, so setAccessible is needed before getFloat; the values read
        // include a 35 offset, as the asserts show.
        Field field = MaskProgress.class.getDeclaredField("progress");
        field.setAccessible(true);
        return field.getFloat(run.view(id));
    }

    static List<Integer> bodycons(AppRun run) {
        List<Integer> played = new ArrayList<Integer>();
        for (byte[] command : run.dog.commands(0x07)) {
            // The byte after the command byte is taken as the bodycon id; for example, {0x07, 14}
            // adds 14.
            played.add((int) command[1]);
        }
        return played;
    }

    static void yes(PopupDialog.POPUP_TYPE type) {
        FirmwareChecksTest.press(FirmwareChecksTest.popup(type), R.id.btn_yes_action);
    }

    @Test
    public void theDashboardShowsTheSavedStatusLessTheTimeAwayTheBatteryAndTheAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.setFloat(context, "DOG_PLAYFULLNESS", 100);
        Settings.setFloat(context, "DOG_HUNGER", 50);
        long before = System.currentTimeMillis();
        // The status was saved one hour before the start, so about 60 minutes count as time away.
        Settings.setFloat(context, "LAST_DOG_STATUS_TIME", before - 60 * 60000);
        AppRun run = AppRun.start();
        run.dog.alarm = new byte[] { 0x07, (byte) 0xe1, 6, 1, 7, 30 };
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);

        // The time is kept as a float, so the minutes away come in steps of about 2.2. Playfulness
        // falls a point a minute, and the minutes that the start took may count as time away too.
        float late = (System.currentTimeMillis() - before) / 60000f;
        // Playfulness was saved as 100 and loses 60 points over 60 minutes, leaving 40, which the
        // bar shows as 35 + 40 = 75. The late/2 terms centre the range so that both the on-time
        // result and the result delayed by slow start-up minutes fit.
        assertEquals(35 + 40 - late / 2, progress(run, R.id.mask_ball), 2.3f + late / 2);
        // The food bar is expected at its 35 offset alone, even though a hunger of 50 was saved an
        // hour earlier.
        assertEquals(35, progress(run, R.id.mask_food), 0f);
        assertEquals(40 - late / 2, Settings.getFloat(context, "DOG_PLAYFULLNESS"), 2.3f + late / 2);
        assertTrue(Radio.until(() -> run.chip().getBatteryLevel() > 0));
        Radio.idle(100);
        // The energy bar maps a battery level from 0 to 1 onto 35 + 145 × level; for example, 0.8
        // gives 151.
        assertEquals(35 + 145 * run.chip().getBatteryLevel(), progress(run, R.id.mask_energy), 0.01f);

        Toolbar toolbar = run.view(R.id.toolbar);
        // The alarm item shows up after the dog's alarm is read; waiting avoids tapping an item
        // that is not there yet.
        assertTrue(Radio.until(() -> toolbar.getMenu().findItem(R.id.action_alarm) != null));
        toolbar.getMenu().performIdentifierAction(R.id.action_alarm, 0);
        run.waitFor(AlarmFragment.class);
    }

    @Test
    public void ballEnergyAndFoodAskFirstThenPlayOrOpenFood() throws Exception {
        AppRun run = home();
        // home() sets no alarm on the dog, so the toolbar has no alarm item.
        assertNull(((Toolbar) run.view(R.id.toolbar)).getMenu().findItem(R.id.action_alarm));
        float playfulness = progress(run, R.id.mask_ball);
        run.click(R.id.btn_ball);
        yes(PopupDialog.POPUP_TYPE.POPUP_TYPE_BALL_ICON);
        run.click(R.id.btn_energy);
        yes(PopupDialog.POPUP_TYPE.POPUP_TYPE_ENERGY_ICON);
        assertTrue(Radio.until(() -> bodycons(run).size() == 2));
        // Ball plays 14 and then energy plays 16, in the order they were tapped.
        assertEquals(List.of(14, 16), bodycons(run));
        assertTrue(progress(run, R.id.mask_ball) >= playfulness);

        run.click(R.id.btn_food);
        // Answering no to the food popup keeps Home open and plays nothing.
        FirmwareChecksTest.press(FirmwareChecksTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FOOD_ICON), R.id.btn_no_action);
        assertTrue(run.page() instanceof HomeFragment);
        run.click(R.id.btn_food);
        yes(PopupDialog.POPUP_TYPE.POPUP_TYPE_FOOD_ICON);
        run.waitFor(FoodFragment.class);
        // Opening Food plays no bodycon, so the count stays at the 2 from ball and energy.
        assertEquals(2, bodycons(run).size());
    }

    @Test
    public void theQuickActionsEachPlayTheirBodyconUntilClosed() {
        AppRun run = home();
        run.click(R.id.btn_quick_action);
        // The grid appears after the tap, so the test waits for both the view and all five of its
        // children.
        assertTrue(Radio.until(() -> run.view(R.id.grid_view_action) != null
                && ((GridView) run.view(R.id.grid_view_action)).getChildCount() == 5));
        GridView grid = run.view(R.id.grid_view_action);
        for (int i = 0; i < 5; i++) {
            grid.getChildAt(i).findViewById(R.id.btn_action).performClick();
            Radio.idle(100);
            if (i == 1) {
                // After the second action, the OTHER popup is looked up but none of its buttons is
                // pressed.
                FirmwareChecksTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER);
            }
        }
        assertTrue(Radio.until(() -> bodycons(run).size() == 5));
        assertEquals(List.of(20, 19, 13, 17, 10), bodycons(run));

        run.click(R.id.btn_close);
        // Closing removes the overlay fragment; the test waits for that before tapping Drive.
        assertTrue(Radio.until(() -> run.activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay) == null));
        run.click(R.id.btn_drive);
        run.waitFor(DrivePortraitFragment.class);
    }

    @Test
    public void theMessageBubbleComesBackAndEachMessageReacts() throws Exception {
        AppRun run = home();
        View bubble = run.view(R.id.btn_message);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        // The bubble starts hidden and shows after 65 s of idle time.
        Radio.idle(65000);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // message index → the command that it sends: dance, yoga (a bodycon file), fetch, fart,
        // lick; 3 only closes.
        int[][] reactions = { { 0, 0x07, 17 }, { 1, -1, 0 }, { 4, 0x07, 13 }, { 15, 0x06, 0x36 }, { 8, 0x06, 0x7f }, { 3, 0, 0 } };
        Field index = MessageDialog.class.getDeclaredField("messageIndex");
        index.setAccessible(true);
        for (int[] reaction : reactions) {
            // The count is taken before the tap so that only commands caused by this reply are
            // looked at.
            int sent = run.dog.commands.size();
            bubble.performClick();
            Radio.idle(100);
            MessageDialog dialog = (MessageDialog) run.activity.getSupportFragmentManager().findFragmentByTag("messageDialog");
            // Setting messageIndex by reflection after the dialog opens chooses which message the
            // action button answers.
            index.setInt(dialog, reaction[0]);
            dialog.getView().findViewById(R.id.btn_action).performClick();
            Radio.idle(100);
            assertEquals(View.INVISIBLE, bubble.getVisibility());
            if (reaction[1] == -1) {
                // Only the yoga row plays a bodycon file, so the list holds one entry from then
                // on, as the close row checks.
                assertTrue(Radio.until(() -> run.dog.bodycons.size() == 1));
            } else if (reaction[1] != 0) {
                assertTrue(Radio.until(() -> run.dog.commands.size() > sent));
                byte[] last = run.dog.commands.get(run.dog.commands.size() - 1);
                assertArrayEquals(new byte[] { (byte) reaction[1], (byte) reaction[2] }, new byte[] { last[0], last[1] });
            } else {
                Radio.idle(300);
                assertEquals(sent, run.dog.commands.size());
                assertEquals(1, run.dog.bodycons.size());
            }
        }
        // Each reply hides the bubble again until another 65 s pass.
        Radio.idle(65000);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        bubble.performClick();
        Radio.idle(100);
        // Message 10 opens the food page.
        index.setInt(run.activity.getSupportFragmentManager().findFragmentByTag("messageDialog"), 10);
        ((MessageDialog) run.activity.getSupportFragmentManager().findFragmentByTag("messageDialog")).getView()
                .findViewById(R.id.btn_action).performClick();
        run.waitFor(FoodFragment.class);
    }

    @Test
    public void helpShowsAllFifteenPagesTheLinksAndReloadsHomeWhenClosed() {
        AppRun run = home();
        HomeFragment home = (HomeFragment) run.page();
        View homeView = home.getView();
        run.click(R.id.btn_help);
        TutorialDialog help = (TutorialDialog) run.activity.getSupportFragmentManager().findFragmentByTag("Tutorial");
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_ALL, help.getTutorialType());
        ViewPager pages = help.getView().findViewById(R.id.tutorial_vp);
        assertEquals(15, pages.getAdapter().getCount());
        help.getView().findViewById(R.id.btn_tutorial_app).performClick();
        assertEquals(View.VISIBLE, pages.getVisibility());

        help.getView().findViewById(R.id.btn_tutorial_faq).performClick();
        assertEquals("http://toyrobot.example/chip#getting-started",
                shadowOf(run.activity).getNextStartedActivity().getDataString());
        help.getView().findViewById(R.id.btn_tutorial_video).performClick();
        assertEquals(ChipRobotBaseFragment.TUTORIAL_VIDEO, shadowOf(run.activity).getNextStartedActivity().getDataString());

        // The 0x4a commands are counted before closing, so any reload after the close shows up as
        // new ones.
        int alarmReads = run.dog.commands(0x4a).size();
        help.getView().findViewById(R.id.btn_close).performClick();
        Radio.idle(100);
        // A different view object shows that Home was rebuilt when help closed.
        assertNotSame(homeView, home.getView());
        assertTrue(Radio.until(() -> run.dog.commands(0x4a).size() > alarmReads));
    }

    @Test
    public void theBackArrowAsksAndYesDisconnectsToTheScanScreen() {
        AppRun run = home();
        ChipConfig.getToolbarNavigationIcon((Toolbar) run.view(R.id.toolbar)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the dog connected.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(run.dog.isConnected());

        ChipConfig.getToolbarNavigationIcon((Toolbar) run.view(R.id.toolbar)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.waitFor(ChipScanFragment.class);
        assertTrue(Radio.until(() -> !run.dog.isConnected()));

        // The Home left behind no longer takes the message bubble from the new one.
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        // 65 s of idle time lets the new Home's bubble timer run out.
        Radio.idle(65000);
        assertEquals(View.VISIBLE, run.view(R.id.btn_message).getVisibility());
    }

    @Test
    public void withoutARobotYesGoesStraightToTheScanScreen() {
        // AppRun.start with no dog switched on leaves the app with no robot, showing the scan
        // screen.
        AppRun run = AppRun.start();
        run.waitFor(ChipScanFragment.class);
        run.click(R.id.btn_home);
        run.waitFor(HomeFragment.class);
        ChipConfig.getToolbarNavigationIcon((Toolbar) run.view(R.id.toolbar)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.waitFor(ChipScanFragment.class);
    }

    @Test
    public void theDebugButtonOpensTheStartupTutorial() {
        AppRun run = home();
        run.click(R.id.btn_debug);
        run.waitFor(StartupTutorialFragment.class);
    }

    @Test
    public void theBasePagesUnusedHelpersWorkWhenCalled() {
        AppRun run = home();
        HomeFragment home = (HomeFragment) run.page();
        home.chipForceSleep();
        assertTrue(Radio.until(() -> run.dog.commands(0xfa).size() == 1));
        // chipForceSleep sends a single 0xfa command followed by 0x12 and 0x34.
        assertArrayEquals(new byte[] { (byte) 0xfa, 0x12, 0x34 }, run.dog.commands(0xfa).get(0));
        home.chipLegCalibration();

        home.initRegularTimer();
        // Two or more accessory list requests show that the timer fires more than once.
        assertTrue(Radio.until(() -> run.dog.accessoryListRequests >= 2));
        home.goToDeviceInfoPage();
        View info = run.waitFor(DeviceInfoFragment.class).getView();
        assertEquals("Chip", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // A battery level from 0 to 1 is shown as a rounded percent; for example, 0.8 shows as
        // "80%".
        assertEquals(Math.round(run.chip().getBatteryLevel() * 100) + "%", ((TextView) info.findViewById(R.id.energy)).getText());
    }
}
