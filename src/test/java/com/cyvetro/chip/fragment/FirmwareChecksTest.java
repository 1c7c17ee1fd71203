/*
 * Runs the checks the app makes after connecting against different dog set-ups, and asserts which
 * popup, page or tutorial follows. connect applies a set-up to the dog before switching it on and
 * connecting, so the first round of checks sees it. revisitHome makes the checks run again after a
 * test changes a value. popup, press and tutorial read the dialog held by the PopupUtil instance
 * and the tutorial found by its fragment tag.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * The checks that run after connecting, decided by the versions, battery and BLE
 * data that the stand-in dog reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareChecksTest {

    static AppRun connect(Consumer<StandInChip> setUp) {
        AppRun run = AppRun.start();
        // Every test starts from this BLE data; the last test clears it in its set-up to reach the
        // startup tutorial.
        run.dog.bleData.put(1, 1);
        setUp.accept(run.dog);
        run.dog.switchOn();
        run.connect("Chip");
        return run;
    }

    /** Leaves Home for the Food page and comes back, which runs the checks again. */
    static void revisitHome(AppRun run) {
        // More 0x1c commands are taken as the sign that the checks ran again; the count is taken
        // first so older ones don't count.
        int checks = run.dog.commands(0x1c).size();
        run.click(R.id.btn_treats);
        run.activity.onBackPressed();
        run.waitFor(HomeFragment.class);
        assertTrue(Radio.until(() -> run.dog.commands(0x1c).size() > checks));
        // Leaves 1.5 s for any popup that follows the checks.
        Radio.idle(1500);
    }

    static PopupDialog popup(PopupDialog.POPUP_TYPE type) {
        // Waits for a dialog of the wanted type that also has a view, so press can find its
        // buttons.
        assertTrue("no popup " + type, Radio.until(() -> PopupUtil.getInstance().getDialog() != null
                && PopupUtil.getInstance().getDialog().getPopupType() == type
                && PopupUtil.getInstance().getDialog().getView() != null));
        return PopupUtil.getInstance().getDialog();
    }

    static void press(PopupDialog dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        // Idles so the click's effects run before the next check.
        Radio.idle(100);
    }

    static TutorialDialog tutorial(AppRun run) {
        // Null while no tutorial is showing.
        return (TutorialDialog) run.activity.getSupportFragmentManager().findFragmentByTag("Tutorial");
    }

    @Test
    public void currentFirmwareGoesOnToTheV10CheckTheDogVersionAndTheHomeTutorialOnce() {
        AppRun run = connect(dog -> { });
        assertTrue(Radio.until(() -> tutorial(run) != null));
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_HOME, tutorial(run).getTutorialType());
        // Exactly one 0x41 command goes out, the first 0x4f command has 1 as its second byte, no
        // popup shows and the bell stays visible.
        assertEquals(1, run.dog.commands(0x41).size());
        assertEquals(1, run.dog.commands(0x4f).get(0)[1]);
        assertNull(PopupUtil.getInstance().getDialog());
        assertEquals(View.VISIBLE, run.view(R.id.btn_bell).getVisibility());

        // Once closed, the tutorial is not shown on the next visit of Home.
        tutorial(run).getDialog().findViewById(R.id.btn_close).performClick();
        Radio.idle(100);
        // Closing the tutorial stores TUT_HOME, and the next visit of Home shows no tutorial.
        assertTrue(Settings.getBoolean(run.activity, "TUT_HOME"));
        revisitHome(run);
        assertNull(tutorial(run));
    }

    @Test
    public void anOldBleApplicationAsksForTheUpdateAndOkOpensTheNordicPage() {
        AppRun run = connect(dog -> dog.setSoftwareVersion("v0.21+SD8.0"));
        press(popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE), R.id.btn_action);
        run.waitFor(NordicBootloaderFragment.class);
        // After the update is accepted, no 0x41, 0x14 or 0x36 command goes out.
        assertTrue(run.dog.commands(0x41).isEmpty());
        assertTrue(run.dog.commands(0x14).isEmpty());
        assertTrue(run.dog.commands(0x36).isEmpty());
    }

    @Test
    public void anOldSoftdeviceAsksForTheUpdateAndLowBatteryRefusesIt() {
        AppRun run = connect(dog -> {
            dog.setSoftwareVersion("v0.22+SD0.7");
            // At 0.25 battery, pressing OK gives the low-battery popup, and the page stays on
            // Home.
            dog.battery = 0.25f;
        });
        press(popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE), R.id.btn_action);
        popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER);
        assertEquals(run.activity.getString(R.string.low_battery_title),
                ((android.widget.TextView) PopupUtil.getInstance().getDialog().getView().findViewById(R.id.title)).getText());
        assertTrue(run.page() instanceof HomeFragment);
    }

    @Test
    public void aVersion10RobotIsTaggedWithTempVersion1AndAskedToUpdate() {
        AppRun run = connect(dog -> dog.setSoftwareVersion("v0.10+SD8.0"));
        popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE);
        // The app sets the dog's tempVersion to 1 and hides the bell.
        assertEquals(1, run.dog.tempVersion);
        assertEquals(View.GONE, run.view(R.id.btn_bell).getVisibility());
    }

    @Test
    public void anOldHeadBoardAsksForTheUpdateHidesTheBellAndOkOpensTheUpload() {
        // Only byte 8 of the dog's version changes, and the head board update is asked for.
        AppRun run = connect(dog -> dog.dogVersion[8] = 10);
        PopupDialog update = popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_NUV);
        assertEquals(View.GONE, run.view(R.id.btn_bell).getVisibility());
        press(update, R.id.btn_action);
        BackgroundUploadSpiFlashFragment upload = run.waitFor(BackgroundUploadSpiFlashFragment.class);
        // The upload opened from this popup is not the voice upload, and no tutorial opens.
        assertFalse(upload.isUpdateVoiceReg);
        assertNull(tutorial(run));
    }

    @Test
    public void theVoiceLanguageMustMatchTheSavedLocale() {
        Settings.setLocale(RuntimeEnvironment.getApplication(), "de");
        AppRun run = connect(dog -> dog.dogVersion[9] = 0x20);
        // With byte 9 at 0x20 under the saved "de" locale, no popup shows; after it changes to
        // 0x01, the revisit raises the voice language popup, and OK starts the voice upload.
        assertTrue(Radio.until(() -> tutorial(run) != null));
        assertNull(PopupUtil.getInstance().getDialog());

        run.dog.dogVersion[9] = 0x01;
        revisitHome(run);
        press(popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE), R.id.btn_action);
        assertTrue(run.waitFor(BackgroundUploadSpiFlashFragment.class).isUpdateVoiceReg);
    }

    @Test
    public void aV10ReplyMarksTheRobotAsV10() {
        AppRun run = connect(dog -> dog.v10Version = 0x0a);
        assertTrue(Radio.until(() -> ChipConfig.isV10Chip));
        // A 0x0a reply marks the robot as v10 without any 0x35 command.
        assertTrue(run.dog.commands(0x35).isEmpty());
    }

    @Test
    public void aV11ReplyAsksForTheTempVersionAndOnly1MarksItAsV10() {
        AppRun run = connect(dog -> dog.v10Version = 0x0b);
        assertTrue(Radio.until(() -> tutorial(run) != null && run.dog.commands(0x35).size() == 1));
        Radio.idle(300);
        // 300 ms after the single 0x35 command the flag is still false; once the dog's tempVersion
        // is 1, the next revisit sets it.
        assertFalse(ChipConfig.isV10Chip);

        run.dog.tempVersion = 1;
        revisitHome(run);
        assertTrue(ChipConfig.isV10Chip);
    }

    @Test
    public void anUnfinishedStartupOpensTheStartupTutorial() {
        AppRun run = connect(dog -> dog.bleData.clear());
        // Cleared BLE data leads to the startup tutorial page instead of the Home tutorial.
        run.waitFor(StartupTutorialFragment.class);
        assertNull(tutorial(run));
    }
}
