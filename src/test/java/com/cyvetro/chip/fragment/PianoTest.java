/*
 * Robolectric test of the piano page on a 360×640 dp portrait xxhdpi screen. Each key sends a 0x06
 * command that is checked through DriveTest.lastIs. A recording made with real-time waits is then
 * replayed while the test times the gap between the replayed notes on the uptime clock.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Piano, opened from Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class PianoTest {

    @Test
    public void keysPlayTheirNotesAndARecordingReplaysThemWithTheGapsKept() {
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_piano);
        run.waitFor(PianoFragment.class);
        run.click(R.id.btn_piano_1);
        assertTrue(DriveTest.lastIs(run, 0x06, 0x5c, 0));
        run.click(R.id.btn_piano_8);
        assertTrue(DriveTest.lastIs(run, 0x06, 0x5d, 0));

        run.click(R.id.btn_piano_record);
        // DriveTest.waitReal lets real time pass, so the gaps the page records are real gaps.
        DriveTest.waitReal(300);
        run.click(R.id.btn_piano_2);
        DriveTest.waitReal(600);
        run.click(R.id.btn_piano_3);
        run.click(R.id.btn_piano_record);
        // Four 0x06 commands so far: the two single keys and the two recorded ones.
        assertTrue(Radio.until(() -> run.dog.commands(0x06).size() == 4));

        long start = SystemClock.uptimeMillis();
        run.click(R.id.btn_piano_play);
        assertTrue(DriveTest.lastIs(run, 0x06, 0x61, 0));
        long re = SystemClock.uptimeMillis();
        assertTrue(DriveTest.lastIs(run, 0x06, 0x60, 0));
        long mi = SystemClock.uptimeMillis();
        // The recording can only be slower than the waits, by however long this machine took.
        assertTrue(re - start >= 280 && re - start < 700);
        assertTrue(mi - re >= 580 && mi - re < 1000);
        // The replay adds two commands to the four, giving 6.
        assertEquals(6, run.dog.commands(0x06).size());
    }
}
