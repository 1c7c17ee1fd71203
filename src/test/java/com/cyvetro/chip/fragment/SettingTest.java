/*
 * Robolectric tests of the Settings page, which is opened from the toolbar item with id
 * action_search. The static helpers are shared with other tests: open() taps the item and waits
 * for the page, dialog() waits for a fragment with a given tag, popup() waits until PopupUtil's
 * dialog has the asked type and a view, and ok() presses that popup's action button and idles 100
 * ms. Each test then uses the controls and checks the commands the dog recorded or its fields,
 * such as speed, volume and accessoriesEnabled.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: volume, drive layout, speed, version, the voice command and the calibration.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** Taps Home's settings item and waits for the Settings page. */
    public static SettingFragment open(AppRun run) {
        Toolbar toolbar = run.page().getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        return run.waitFor(SettingFragment.class);
    }

    public static DialogFragment dialog(AppRun run, String tag) {
        // The tag is the assertion message, so a failure names the dialog that never appeared.
        assertTrue(tag, Radio.until(() -> run.activity.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return (DialogFragment) run.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the popup of the given type and returns it. */
    public static PopupDialog popup(PopupDialog.POPUP_TYPE type) {
        // The view must exist too, because callers look up buttons in it straight away.
        assertTrue(type.name(), Radio.until(() -> PopupUtil.getInstance().getDialog() != null
                && PopupUtil.getInstance().getDialog().getPopupType() == type && PopupUtil.getInstance().getDialog().getView() != null));
        return PopupUtil.getInstance().getDialog();
    }

    public static void ok(PopupDialog.POPUP_TYPE type) {
        popup(type).getView().findViewById(R.id.btn_action).performClick();
        Radio.idle(100);
    }

    @Test
    public void volumeSpeedAndLayoutReachTheDogAndTheVersionShows() {
        AppRun run = AppRun.startConnected();
        // Speed 1 is set before the page opens, so the page shows the kid speed button as
        // selected.
        run.dog.speed = 1;
        SettingFragment page = open(run);
        assertTrue(Radio.until(() -> run.view(R.id.btn_kid_speed).isSelected()));
        assertFalse(run.view(R.id.btn_adult_speed).isSelected());
        assertEquals("1.0.11", ((TextView) run.view(R.id.txt_version)).getText().toString());

        SeekBar bar = run.view(R.id.seekbar_volume);
        // the slider shows the position that sends the dog's own volume back
        assertEquals(run.dog.volume - 3, bar.getProgress());
        // Each pair is {slider position, byte sent}: position 5 sends 8 and position 1 sends 2,
        // that is, the position plus 3; a 0x06, 0x01, 0x00 command follows each volume command.
        for (int[] c : new int[][] { { 5, 8 }, { 1, 2 } }) {
            run.dog.commands.clear();
            bar.setProgress(c[0]);
            // The release handler is called directly as if a finger had let go, since setProgress
            // alone does not go through a touch.
            page.onStopTrackingTouch(bar);
            assertTrue(Radio.until(() -> run.dog.commands.size() == 2));
            assertArrayEquals(new byte[] { 0x18, (byte) c[1] }, run.dog.commands.get(0));
            assertArrayEquals(new byte[] { 0x06, 0x01, 0x00 }, run.dog.commands.get(1));
        }

        run.click(R.id.btn_adult_speed);
        // Adult speed sends one 0x45 command and leaves the dog at speed 0.
        assertTrue(Radio.until(() -> run.dog.commands(0x45).size() == 1 && run.dog.speed == 0));
        assertTrue(run.view(R.id.btn_adult_speed).isSelected());

        run.click(R.id.btn_inverted);
        // The fallback is true, so reading false proves the inverted layout was saved.
        assertFalse(Settings.getBoolean(run.activity, "DRIVE_CONTROL_DEFAULT", true));
        assertFalse(run.view(R.id.btn_default).isSelected());
    }

    @Test
    public void theRecordButtonTrainsTheVoiceCommandAndShowsTheDogsStatus() {
        AppRun run = AppRun.startConnected();
        open(run);
        run.click(R.id.btn_voice_reg);
        View dialog = dialog(run, "ChangeVoiceRegDialog").getView();
        ImageView anim = dialog.findViewById(R.id.voicerec_anim_img);
        TextView text = dialog.findViewById(R.id.text_voice_recording);
        // Each case is {the dog's training result, expected animation drawable, expected text}: 3
        // shows the cross and the fail text, 2 shows the tick and the success text, and 1 shows
        // the recording state.
        int[][] cases = { { 3, R.drawable.anime_voicerec_recording_cross, R.string.change_voice_cmd_content_fail },
                { 2, R.drawable.anime_voicerec_recording_tick, R.string.change_voice_cmd_content_sucess },
                { 1, R.drawable.voice_recording, R.string.change_voice_cmd_content_recording } };
        for (int[] c : cases) {
            run.dog.voiceTrainResult = c[0];
            // Each tap must send exactly one more 0x24 command.
            int sent = run.dog.commands(0x24).size();
            dialog.findViewById(R.id.voicereg_recording_btn).performClick();
            assertTrue(Radio.until(() -> shadowOf(anim.getDrawable()).getCreatedFromResId() == c[1]
                    && run.dog.commands(0x24).size() == sent + 1));
            assertEquals(run.activity.getString(c[2]), text.getText().toString());
        }
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.voicereg_recording_btn).getVisibility());
    }

    @Test
    public void fiveTapsOnTheVersionRevealTheCalibrationAndTheLegButtonsTune() {
        AppRun run = AppRun.startConnected();
        open(run);
        // Four taps on the version leave the calibration buttons hidden; the fifth tap shows them.
        for (int i = 0; i < 4; i++) {
            run.click(R.id.appversion_layout);
        }
        assertEquals(View.INVISIBLE, run.view(R.id.btn_leg_calibration).getVisibility());
        assertEquals(View.INVISIBLE, run.view(R.id.btn_body_calibration).getVisibility());
        run.click(R.id.appversion_layout);
        assertEquals(View.VISIBLE, run.view(R.id.btn_sensor_calibration).getVisibility());

        run.click(R.id.btn_leg_calibration);
        View dialog = dialog(run, "LegCalibrationDialog").getView();
        dialog.findViewById(R.id.btn_front_add).performClick();
        dialog.findViewById(R.id.btn_back_minus).performClick();
        assertTrue(Radio.until(() -> run.dog.commands(0x42).size() == 2));
        // Front add sends {0x42, 1, 1} and back minus sends {0x42, 2, 2}.
        assertArrayEquals(new byte[] { 0x42, 1, 1 }, run.dog.commands(0x42).get(0));
        assertArrayEquals(new byte[] { 0x42, 2, 2 }, run.dog.commands(0x42).get(1));
    }

    @Test
    public void bodyCalibrationOnAV10DogRetriesUntilItSucceedsWithTheAccessoriesOff() {
        AppRun run = AppRun.start();
        // With v10Version set to 0x0a, the test waits for ChipConfig.isV10Chip, and the settings
        // page then shows leg calibration without the five taps.
        run.dog.v10Version = 0x0a;
        // sw17Status 0 makes the dog fail the body calibration until the thread below changes it.
        run.dog.sw17Status = 0;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        assertTrue(Radio.until(() -> ChipConfig.isV10Chip));
        open(run);
        assertEquals(View.VISIBLE, run.view(R.id.btn_leg_calibration).getVisibility());

        // The app retries at once on each failure; the dog succeeds from its second try on.
        boolean[] offOnRetry = new boolean[1];
        // Once at least two 0x3f commands have arrived, the thread records whether the accessories
        // were off and s130Settings[1] was 0 at that moment, then sets sw17Status to 1 so the next
        // try succeeds; the loop ends when the status is no longer 0.
        new Thread(() -> {
            while (run.dog.sw17Status == 0) {
                // Holds the dog's lock while it reads the dog's fields and sets the status.
                synchronized (run.dog) {
                    if (run.dog.commands(0x3f).size() >= 2) {
                        offOnRetry[0] = !run.dog.accessoriesEnabled && run.dog.s130Settings[1] == 0;
                        run.dog.sw17Status = 1;
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
        run.click(R.id.btn_body_calibration);
        ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_SW17);
        ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH);
        assertTrue(offOnRetry[0]);
        // After success, the accessories are turned back on and a single 0x3e command is sent.
        assertTrue(Radio.until(() -> run.dog.accessoriesEnabled && run.dog.commands(0x3e).size() == 1));
    }

    @Test
    public void sensorCalibrationIsOfferedAgainWhileTheSensorDataIsWrong() {
        AppRun run = AppRun.startConnected();
        // With {1, 1} the sensor data is wrong; with {1, 0}, set below, it is accepted.
        run.dog.sw18Status = new byte[] { 1, 1 };
        open(run);
        for (int i = 0; i < 5; i++) {
            run.click(R.id.appversion_layout);
        }
        run.click(R.id.btn_sensor_calibration);
        ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18);
        assertTrue(Radio.until(() -> run.dog.commands(0x40).size() == 1));
        // The SW18 popup is offered again, and the accessories stay off while calibration is still
        // pending.
        popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18);
        assertFalse(run.dog.accessoriesEnabled);

        run.dog.sw18Status = new byte[] { 1, 0 };
        ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18);
        // Good sensor data ends the calibration, turns the accessories back on and shows the
        // finished popup.
        assertTrue(Radio.until(() -> run.dog.accessoriesEnabled));
        TextView title = popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER).getView().findViewById(R.id.title);
        assertEquals(run.activity.getString(R.string.reset_sensor_finish_title), title.getText().toString());
    }
}
