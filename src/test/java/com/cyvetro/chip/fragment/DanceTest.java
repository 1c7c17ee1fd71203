/*
 * Opens the dance page from Home, picks a song through the content chooser and checks the 0x78
 * commands the dog receives while the song plays. play leaves the dance running. dancesOn counts
 * the commands already sent and waits for three more, which shows the dance is still sending at
 * that moment. The real-time waits let a timer that runs on the wall clock tick, or show that it
 * has stopped.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/**
 * Dance, opened from Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class DanceTest {

    /** Dance with a song picked through the content chooser, and playing. */
    private static AppRun play() {
        AppRun run = AppRun.startConnected();
        run.click(R.id.btn_dance);
        run.waitFor(DanceViewFragment.class);
        // Play stays disabled until a song is picked.
        assertFalse(run.view(R.id.btn_id_bottom).isEnabled());
        run.click(R.id.btn_id_dance_song_library);
        Intent chooser = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        // The chooser wraps the real pick intent, which asks for audio.
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri song = Uri.parse("content://media/external/audio/media/7");
        // Registers a 180000 ms length for the song's data source, so the media player under
        // Robolectric can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Hands the page the picked song as the chooser's result.
        shadowOf(run.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(song));
        run.click(R.id.btn_id_bottom);
        assertTrue(run.view(R.id.btn_id_bottom).isSelected());
        return run;
    }

    private static boolean dancesOn(AppRun run) {
        int sent = run.dog.commands(0x78).size();
        // Counts three new commands rather than three in total, so earlier beats don't count.
        return Radio.until(() -> run.dog.commands(0x78).size() >= sent + 3);
    }

    @Test
    public void aPickedSongDrivesTheDogOnTheBeatUntilPaused() {
        AppRun run = play();
        assertTrue(dancesOn(run));
        // each beat is one full-speed step: forward, backward, or a turn
        for (byte[] command : run.dog.commands(0x78)) {
            // Every command must have one of these four forms, compared as printed byte arrays.
            assertTrue(Arrays.toString(command), Arrays.asList("[120, 32, 0]", "[120, 64, 0]", "[120, 0, 96]",
                    "[120, 0, -128]").contains(Arrays.toString(command)));
        }
        run.click(R.id.btn_id_bottom);
        // The first 300 ms let a beat already under way go out; the next 700 ms must add none.
        DriveTest.waitReal(300);
        int sent = run.dog.commands(0x78).size();
        DriveTest.waitReal(700);
        assertEquals(sent, run.dog.commands(0x78).size());
    }

    @Test
    public void tapTempoStylesAndShortcutsKeepTheDance() {
        AppRun run = play();
        DanceViewFragment page = (DanceViewFragment) run.page();
        View area = run.view(R.id.view_id_touch_area);
        // Two taps at least 250 ms apart. 250 ms between taps is 240 beats per minute, the top of
        // the accepted range; 150 beats per minute is 400 ms.
        for (int tap = 0; tap < 2; tap++) {
            DriveTest.waitReal(250);
            DriveTest.touch(area, MotionEvent.ACTION_DOWN, page.viewRect.centerX(), page.viewRect.centerY());
        }
        int bpm = Integer.parseInt(((TextView) run.view(R.id.bpm_num_text)).getText().toString());
        assertTrue("bpm " + bpm, bpm > 150 && bpm <= 240);

        // Picking style 3 unselects style 2, and the dance keeps sending.
        run.click(R.id.btn_id_dance_type_3);
        assertTrue(run.view(R.id.btn_id_dance_type_3).isSelected());
        assertFalse(run.view(R.id.btn_id_dance_type_2).isSelected());
        assertTrue(dancesOn(run));

        // a shortcut halts the dance for its move; the dog's status of it resumes the dance
        run.click(R.id.btn_action1);
        assertTrue(Radio.until(() -> run.dog.bodycons.size() == 1));
        // The same first six bytes as the reset shortcut checked in DriveTest.
        assertArrayEquals(new byte[] { 0, 1, 0, 8, 0, 1 }, Arrays.copyOf(run.dog.bodycons.get(0), 6));
        assertTrue(dancesOn(run));
        // Play is still selected, so the dance resumed without another click.
        assertTrue(run.view(R.id.btn_id_bottom).isSelected());
    }
}
