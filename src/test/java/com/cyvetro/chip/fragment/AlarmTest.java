/*
 * Drives the alarm page with its arrow and confirm buttons, then checks the alarm bytes the dog
 * receives. openAlarm starts a connected run with a preset dog alarm and waits for the screen to
 * show it. hold keeps an arrow pressed until a field reads a target value. turnOn and turnOff
 * press confirm and wait for the dog's alarm to be set or cleared. assertDogHolds checks the dog's
 * clock and alarm against wall-clock readings taken around the last turnOn click. Every helper
 * reads run, so openAlarm comes first in each test.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * The alarm clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * JUnit builds a new AlarmTest for each test method, so each test has its own run, set by
     * openAlarm.
     */
    private AppRun run;
    /** The wall clock just before the last turnOn click and once the dog held the alarm. */
    private long clickedAt, answeredAt;

    private void openAlarm(byte[] dogAlarm, BooleanSupplier shown) {
        run = AppRun.startConnected();
        // The dog's alarm is set before the bell click, so it is in place when the page opens;
        // shown is polled because the fields fill in afterwards.
        run.dog.alarm = dogAlarm;
        run.click(R.id.btn_bell);
        run.waitFor(AlarmFragment.class);
        assertTrue(Radio.until(shown));
    }

    private int shownMinutes() {
        // Example: fields "07" and "30" give 7 * 60 + 30 = 450.
        return Integer.parseInt(text(R.id.alarm_hour)) * 60 + Integer.parseInt(text(R.id.alarm_minute));
    }

    private static int minutes(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private static String twoDigits(int value) {
        // Pads to the two-digit form the fields show: 7 gives "07", 30 gives "30".
        return (value < 10 ? "0" : "") + value;
    }

    private String text(int id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        run.view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** Holds the arrow until the field shows the value. */
    private void hold(int arrow, int field, int value) {
        String target = twoDigits(value);
        touch(arrow, MotionEvent.ACTION_DOWN);
        // Polls at most 700 times with 10 ms of idling each, about 7 seconds, and stops as soon as
        // the field shows the target.
        for (int i = 0; i < 700 && !text(field).equals(target); i++) {
            Radio.idle(10);
        }
        touch(arrow, MotionEvent.ACTION_UP);
        // The 300 ms after release let a pending step land, so an overshoot past the target fails
        // the check below.
        Radio.idle(300);
        assertEquals(target, text(field));
    }

    private void turnOn() {
        // Read before the click, because the clock the dog gets is cut to the second and must not
        // be earlier than this reading minus one second.
        clickedAt = System.currentTimeMillis();
        run.click(R.id.alarm_confirm_btn);
        assertTrue(Radio.until(() -> run.dog.commands(0x44).size() > 0 && run.dog.alarm[0] != 0));
        answeredAt = System.currentTimeMillis();
        DialogFragment popup = (DialogFragment) run.activity.getSupportFragmentManager().findFragmentByTag("popupDialog");
        assertEquals(run.activity.getString(R.string.alarm_popup_title),
                ((TextView) popup.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, run.view(R.id.alarm_hour_up).getVisibility());
    }

    private void turnOff() {
        run.click(R.id.alarm_confirm_btn);
        assertTrue(Radio.until(() -> run.dog.alarm[0] == 0));
        // The newest 0x44 command is the cancel, all zeros after its first byte.
        byte[] cancel = run.dog.commands(0x44).get(run.dog.commands(0x44).size() - 1);
        assertArrayEquals(new byte[] { 0x44, 0, 0, 0, 0, 0, 0 }, cancel);
        assertEquals(View.VISIBLE, run.view(R.id.alarm_hour_up).getVisibility());
    }

    /**
     * The dog holds the clock of the click, to the second (weekday Sunday 0 .. Friday 5, Saturday 7),
     * and the alarm at hour:minute, on the clock's day, or the next day when that time has passed.
     * The clock is checked between readings taken around the click, so a step of the machine's
     * clock elsewhere in the test doesn't count.
     */
    private void assertDogHolds(int hour, int minute) {
        byte[] clock = run.dog.clock;
        Calendar sent = Calendar.getInstance();
        sent.clear();
        // The clock bytes are year high and low, month from 1, day, hour, minute and second;
        // Calendar counts months from 0, hence the minus one.
        sent.set((clock[0] & 0xff) << 8 | clock[1] & 0xff, clock[2] - 1, clock[3], clock[4], clock[5], clock[6]);
        assertTrue(sent.getTimeInMillis() + " not in " + clickedAt + ".." + answeredAt,
                sent.getTimeInMillis() > clickedAt - 1000 && sent.getTimeInMillis() <= answeredAt);
        int weekday = sent.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, so Sunday maps to 0, Friday (6) to 5, and
        // Saturday stays 7.
        assertEquals(weekday == Calendar.SATURDAY ? 7 : weekday - 1, clock[7]);
        // Example: an alarm at 07:30 (450) against a clock of 08:15 (495) has passed, so the
        // expected alarm date moves to the next day.
        if (hour * 60 + minute < clock[4] * 60 + clock[5]) {
            sent.add(Calendar.DAY_OF_MONTH, 1);
        }
        int year = sent.get(Calendar.YEAR);
        assertArrayEquals(new byte[] { (byte) (year >> 8), (byte) year, (byte) (sent.get(Calendar.MONTH) + 1),
                (byte) sent.get(Calendar.DAY_OF_MONTH), (byte) hour, (byte) minute }, run.dog.alarm);
    }

    @Test
    public void theDogsAlarmShowsAndIsSetTo0730AndTurnedOff() {
        // The last two bytes, 6 and 45, are the hour and minute the fields must show; the hidden
        // arrow below shows the page opened with the alarm on.
        openAlarm(new byte[] { 0x07, (byte) 0xee, 1, 2, 6, 45 }, () -> shownMinutes() == 6 * 60 + 45);
        assertEquals(View.INVISIBLE, run.view(R.id.alarm_hour_up).getVisibility());

        turnOff();
        touch(R.id.alarm_minute_up, MotionEvent.ACTION_DOWN);
        String before = text(R.id.alarm_minute);
        Radio.idle(250);
        // The + 60 and % 60 handle a wrap: from 59 to 01 gives (1 - 59 + 60) % 60 = 2, so 250 ms
        // of holding must step at least twice.
        int steps = (Integer.parseInt(text(R.id.alarm_minute)) - Integer.parseInt(before) + 60) % 60;
        assertTrue("steps " + steps, steps >= 2);
        touch(R.id.alarm_minute_up, MotionEvent.ACTION_UP);
        hold(R.id.alarm_hour_up, R.id.alarm_hour, 7);
        hold(R.id.alarm_minute_down, R.id.alarm_minute, 30);
        turnOn();
        assertDogHolds(7, 30);
        turnOff();
    }

    @Test
    public void withNoAlarmTheScreenShowsNowAndAnAlarmThatHasPassedGoesToTomorrow() {
        // The time shown lies between the minute before the start and the minute of the check.
        int from = minutes(Calendar.getInstance());
        // Both distances run forward from the start minute modulo 1440, so a run across midnight
        // passes: with from 1439, a shown 0 and a current 0 both give 1.
        openAlarm(new byte[6], () -> (shownMinutes() - from + 1440) % 1440
                <= (minutes(Calendar.getInstance()) - from + 1440) % 1440);
        int hour = Integer.parseInt(text(R.id.alarm_hour));
        assertEquals(View.VISIBLE, run.view(R.id.alarm_hour_up).getVisibility());

        // Wraps both ways: hour 0 gives earlier 23, and hour 23 gives later 0.
        int earlier = (hour + 23) % 24, later = (hour + 1) % 24;
        hold(R.id.alarm_hour_down, R.id.alarm_hour, earlier);
        turnOn();
        // The minute field keeps its value; assertDogHolds picks today or tomorrow from the dog's
        // clock, so either case is checked.
        assertDogHolds(earlier, Integer.parseInt(text(R.id.alarm_minute)));
        turnOff();
        hold(R.id.alarm_hour_up, R.id.alarm_hour, later);
        turnOn();
        assertDogHolds(later, Integer.parseInt(text(R.id.alarm_minute)));
    }
}
