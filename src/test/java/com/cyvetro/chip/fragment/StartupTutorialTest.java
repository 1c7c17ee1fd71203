/*
 * Walks the startup tutorial that opens when a dog without the done flag connects, checking what
 * each step sends to the dog and what it waits for. The helpers read the fragment's
 * currentFlowIndex as the step number, and next taps the next button and then waits for the
 * expected index. The first test runs from step 0 to Home, then checks that the done flag is kept
 * both on the dog and in Settings, and that a reconnect under the new name stays on Home. The
 * second test covers a failed voice recording, its skip link and back presses.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The eight-step startup tutorial that a dog whose startup flag is not done opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTutorialTest {

    /**
     * Unlike the Home-bound tests, this sets no bleData entry 1, so the connection is expected to
     * land on the tutorial.
     */
    private static AppRun startNotDone() {
        AppRun run = AppRun.start();
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(StartupTutorialFragment.class);
        return run;
    }

    private static int step(AppRun run) {
        return ((StartupTutorialFragment) run.page()).currentFlowIndex;
    }

    private static void next(AppRun run, int expectedStep) {
        run.click(R.id.tut_next);
        assertTrue(Radio.until(() -> step(run) == expectedStep));
    }

    /**
     * Counts home-type TutorialDialogs among the activity's fragments. The first test expects
     * exactly one after Home has settled, so Home must not stack its tutorial twice.
     */
    private static int tutorials(AppRun run) {
        int count = 0;
        for (Fragment fragment : run.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TutorialDialog
                    && ((TutorialDialog) fragment).getTutorialType() == TutorialDialog.TutorialType.TUTORIAL_HOME) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void steppingThroughWithTheDogAnsweringEndsOnHomeWithTheDoneFlagSoTheNextConnectionSkipsIt() {
        AppRun run = startNotDone();
        next(run, 1);
        // Step 1 hides next, so the only way on is the recording button.
        assertEquals(View.INVISIBLE, run.view(R.id.tut_next).getVisibility());
        run.click(R.id.voicereg_recording_btn);
        assertTrue(Radio.until(() -> step(run) == 2));
        // The record tap sends one 0x24 command and moves to step 2.
        assertEquals(1, run.dog.commands(0x24).size());

        // Lie down leaves the step at 2 while sit down moves it to 3, so only that command counts
        // as the answer.
        run.dog.hearVoiceCommand(ChipCommandValues.kChipVoiceCommand.kChipVoiceCommandLieDown.getValue());
        Radio.idle(300);
        assertEquals(2, step(run));
        run.dog.hearVoiceCommand(ChipCommandValues.kChipVoiceCommand.kChipVoiceCommandSitDown.getValue());
        assertTrue(Radio.until(() -> step(run) == 3));
        next(run, 4);

        EditText name = run.view(R.id.tut_name_chip_edittext);
        assertEquals("Chip", name.getText().toString());
        name.setText("Rex");
        // Done on the keyboard saves the name, and the wait makes sure the rename has reached the
        // dog before moving on.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Radio.until(() -> "Rex".equals(run.dog.getName())));
        // The dog's level is 9, so the bar is expected at 9 - 3 = 6. Setting the bar to 4 then
        // sends 4 + 3 = 7.
        run.dog.volume = 9;
        next(run, 5);

        SeekBar volume = run.view(R.id.seekbar_volume);
        assertTrue(Radio.until(() -> volume.getProgress() == 9 - 3));
        volume.setProgress(4);
        ((StartupTutorialFragment) run.page()).startupVolume.onStopTrackingTouch(volume);
        assertTrue(Radio.until(() -> run.dog.volume == 7));
        next(run, 6);

        run.click(R.id.btn_kid_speed);
        // The speed tap gives two 0x46 commands and disables the button while they run, so waiting
        // for both conditions keeps the selection checks from running mid-exchange.
        assertTrue(Radio.until(() -> run.dog.commands(0x46).size() == 2 && run.view(R.id.btn_kid_speed).isEnabled()));
        assertEquals(ChipCommandValues.kChipSpeed.kChipKidSpeed.getValue(), run.dog.speed);
        assertTrue(run.view(R.id.btn_kid_speed).isSelected());
        assertFalse(run.view(R.id.btn_adult_speed).isSelected());
        next(run, 7);

        // Counted before the last tap so the later wait can see Home issue 0x4f reads of its own
        // on top of the tutorial's.
        int checks = run.dog.commands(0x4f).size();
        run.click(R.id.tut_next);
        run.waitFor(HomeFragment.class);
        // Finishing stores the done flag twice: bleData entry 1 becomes 1 on the dog, and
        // STARTUP_TUTORIAL becomes true in Settings.
        assertEquals(Integer.valueOf(1), run.dog.bleData.get(1));
        assertTrue(Settings.getBoolean(run.activity, Settings.STARTUP_TUTORIAL));
        // Home's own checks read the BLE data again; Home stays, with one page tutorial.
        assertTrue(Radio.until(() -> run.dog.commands(0x4f).size() > checks));
        // The idle second gives any late navigation time to happen, and the waitFor after it
        // checks that Home is still shown.
        Radio.idle(1000);
        run.waitFor(HomeFragment.class);
        assertEquals(1, tutorials(run));

        run.dog.switchOff();
        run.waitFor(ChipScanFragment.class);
        int reads = run.dog.commands(0x4f).size();
        run.dog.switchOn();
        run.connect("Rex");
        run.waitFor(HomeFragment.class);
        // Reconnected as Rex, the flag is read again from the dog, and the app must stay on Home
        // rather than reopen the tutorial.
        assertTrue(Radio.until(() -> run.dog.commands(0x4f).size() > reads));
        Radio.idle(1000);
        run.waitFor(HomeFragment.class);
    }

    @Test
    public void aFailedRecordingOffersSkipToNamingAndBackStepsOneStep() {
        AppRun run = startNotDone();
        StartupTutorialFragment tutorial = (StartupTutorialFragment) run.page();
        // Back at step 0 keeps the tutorial at step 0.
        tutorial.onBackPress();
        assertEquals(0, step(run));
        next(run, 1);
        // With a failing train result, the recording ends with the button enabled again, the step
        // still 1 and the skip text visible.
        run.dog.voiceTrainResult = ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusFail.getValue();
        run.click(R.id.voicereg_recording_btn);
        assertTrue(Radio.until(() -> run.view(R.id.voicereg_recording_btn).isEnabled()));
        assertEquals(1, step(run));
        TextView skip = run.view(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        Spanned link = (Spanned) skip.getText();
        // The skip text carries a clickable span. Calling its onClick acts as a tap on the link,
        // which jumps over steps 2 and 3 to naming at step 4.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(skip);
        assertTrue(Radio.until(() -> step(run) == 4 && run.view(R.id.tut_name_chip_edittext) != null));
        // Back from naming goes to 3, one step back, not to step 1 where the skip came from.
        tutorial.onBackPress();
        assertTrue(Radio.until(() -> step(run) == 3));
    }
}
