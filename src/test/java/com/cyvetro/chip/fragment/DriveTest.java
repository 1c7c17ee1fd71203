/*
 * Drives the portrait and landscape drive pages with touch events and checks the commands the dog
 * receives. Commands are grouped by their first byte; lastIs polls until the newest command of a
 * group equals the expected bytes. waitReal lets wall-clock time pass so repeated drive ticks can
 * happen, or can be seen to stop. rotate pushes a new orientation to the activity, which swaps the
 * drive page. pick long-presses a shortcut, taps a move in the grid that opens, and expects the
 * grid to close.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The portrait and landscape drive pages and their shortcut moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class DriveTest {

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x and y are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Lets the real time pass in which the drive timer would tick. */
    static void waitReal(long millis) {
        // Comparing by difference keeps the test right even if the nanoTime counter overflows; the
        // result of until is ignored, since it only serves as a wait.
        long end = System.nanoTime() + millis * 1_000_000;
        Radio.until(() -> System.nanoTime() - end >= 0);
    }

    static byte[] last(List<byte[]> commands) {
        // Gives null for an empty list, so Arrays.equals in lastIs returns false instead of get
        // throwing.
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    static boolean lastIs(AppRun run, int... bytes) {
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast turns values above 127 into negative bytes, e.g. 160 becomes -96.
            expected[i] = (byte) bytes[i];
        }
        // The list is chosen by the first expected byte, so lastIs(run, 0x07, 18) checks the
        // newest 0x07 command.
        return Radio.until(() -> Arrays.equals(expected, last(run.dog.commands(bytes[0]))));
    }

    private static void rotate(AppRun run, String orientation) {
        // The plus sign adds the orientation to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        run.controller.configurationChange(run.activity.getResources().getConfiguration());
    }

    private static AppRun openDrive() {
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_drive);
        run.waitFor(DrivePortraitFragment.class);
        return run;
    }

    /** Picks a move in the grid that a long press on the shortcut button opened. */
    static void pick(AppRun run, int button, int move) {
        run.view(button).performLongClick();
        Radio.idle(300);
        Fragment grid = run.activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
        // The grid sits in the first child fragment of the overlay fragment; move is a child
        // position in that grid.
        GridView page = grid.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.grid_view_action);
        page.getChildAt(move).findViewById(R.id.btn_action).performClick();
        Radio.idle(100);
        assertNull(run.activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay));
    }

    @Test
    public void holdingADirectionDrivesUntilReleasedAndReversingMirrorsTheTurn() {
        AppRun run = openDrive();
        View up = run.view(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN, 10, 10);
        // Three commands show that the press repeats while held.
        assertTrue(Radio.until(() -> run.dog.commands(0x78).size() >= 3));
        assertTrue(lastIs(run, 0x78, 32, 0, 0));
        touch(up, MotionEvent.ACTION_UP, 10, 10);
        // 300 ms let a tick in progress finish; after that the count must stay still for 400 ms.
        waitReal(300);
        int sent = run.dog.commands(0x78).size();
        waitReal(400);
        assertEquals(sent, run.dog.commands(0x78).size());

        touch(run.view(R.id.btn_down), MotionEvent.ACTION_DOWN, 10, 10);
        touch(run.view(R.id.btn_left), MotionEvent.ACTION_DOWN, 10, 10);
        // backwards at full speed, and the left press goes out as a sidewalk to the right
        assertTrue(lastIs(run, 0x78, 64, 0, 160));
        touch(run.view(R.id.btn_down), MotionEvent.ACTION_UP, 10, 10);
        touch(run.view(R.id.btn_left), MotionEvent.ACTION_UP, 10, 10);

        run.click(R.id.btn_chip);
        assertTrue(lastIs(run, 0x07, 18));

        // the page keeps driving after a pause
        run.controller.pause().resume();
        touch(run.view(R.id.btn_up), MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(lastIs(run, 0x78, 32, 0, 0));
        touch(run.view(R.id.btn_up), MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void inLandscapeOneHalfDrivesAndTheOtherSpinsAndTheSettingSwapsThem() {
        AppRun run = openDrive();
        rotate(run, "land");
        DriveLandscapeFragment page = run.waitFor(DriveLandscapeFragment.class);
        // the switch went back to Home, which opened this page
        assertEquals(1, run.activity.getSupportFragmentManager().getBackStackEntryCount());
        View area = run.view(R.id.view_id_touch_area);
        touch(area, MotionEvent.ACTION_DOWN, 300, 400);
        touch(area, MotionEvent.ACTION_MOVE, 340, 250);
        // The joystick's centre is where the finger came down, and its knob is where the finger
        // moved.
        assertEquals(new PointF(300, 400), page.leftJoystickData.getCenter());
        assertEquals(new PointF(340, 250), page.leftJoystickData.getKnob());
        // the ring's radius is 200: forward at 0.75, and only the larger axis is kept
        assertTrue(lastIs(run, 0x78, 24, 0, 0));
        touch(area, MotionEvent.ACTION_UP, 340, 250);

        touch(area, MotionEvent.ACTION_DOWN, 1500, 400);
        touch(area, MotionEvent.ACTION_MOVE, 1600, 380);
        // The right half spins: dx of 100 beats dy of 20, and 100 / 200 = 0.5 gives 16 on top of
        // 64.
        assertTrue(lastIs(run, 0x78, 0, 64 + 16, 0));
        touch(area, MotionEvent.ACTION_UP, 1600, 380);

        // Landscape driving also keeps working after a pause and resume.
        run.controller.pause().resume();
        touch(area, MotionEvent.ACTION_DOWN, 300, 400);
        touch(area, MotionEvent.ACTION_MOVE, 340, 250);
        assertTrue(lastIs(run, 0x78, 24, 0, 0));
        touch(area, MotionEvent.ACTION_UP, 340, 250);

        rotate(run, "port");
        run.waitFor(DrivePortraitFragment.class);
        assertEquals(1, run.activity.getSupportFragmentManager().getBackStackEntryCount());
        // The setting is stored before rotating, so the new landscape page is built with the
        // halves swapped.
        Settings.setBoolean(run.activity, "DRIVE_CONTROL_DEFAULT", false);
        rotate(run, "land");
        run.waitFor(DriveLandscapeFragment.class);
        area = run.view(R.id.view_id_touch_area);
        touch(area, MotionEvent.ACTION_DOWN, 300, 400);
        touch(area, MotionEvent.ACTION_MOVE, 200, 420);
        // Swapped, the left half now spins: 100 px to the left gives 96 + 16.
        assertTrue(lastIs(run, 0x78, 0, 96 + 16, 0));
        touch(area, MotionEvent.ACTION_UP, 200, 420);
    }

    @Test
    public void aShortcutPlaysItsMoveAndALongPressReassignsItSwappingADuplicate() {
        AppRun run = openDrive();
        run.click(R.id.btn_action1);
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 1));
        // the reset move begins with its sub-bodycon 8
        assertArrayEquals(new byte[] { 0, 1, 0, 8, 0, 1 }, Arrays.copyOf(run.dog.bodycons.get(0), 6));

        pick(run, R.id.btn_action2, 5);
        // The third argument of getInteger is only the fallback; 5 shows that the pick was stored.
        assertEquals(5, Settings.getInteger(run.activity, "DRIVE_ACTION_2", 1));
        run.click(R.id.btn_action2);
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 2));
        // Button 2 now plays a move whose payload holds body command 38.
        assertTrue(containsCommand(run.dog.bodycons.get(1), 38));

        // Lie down is on button 3, so button 3 takes button 1's stand up
        pick(run, R.id.btn_action1, 2);
        assertEquals(2, Settings.getInteger(run.activity, "DRIVE_ACTION_1", 0));
        assertEquals(0, Settings.getInteger(run.activity, "DRIVE_ACTION_3", 2));
        // Reassigning a button plays nothing, so there are still two bodycons.
        assertEquals(2, run.dog.bodycons.size());
    }

    /** Whether the bodycon payload holds the body command, as its (0, type) word. */
    static boolean containsCommand(byte[] payload, int type) {
        // Steps through (0, type) pairs starting at index 0, e.g. {0, 1, 0, 8, 0, 1} holds types 1
        // and 8; a 0 at an odd index followed by the type is not matched.
        for (int i = 0; i + 1 < payload.length; i += 2) {
            if (payload[i] == 0 && payload[i + 1] == type) {
                return true;
            }
        }
        return false;
    }
}
