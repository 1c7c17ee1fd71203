/*
 * Tests the language picker opened from the Settings page with the dog connected. A pick is saved
 * and applied to the resources, and the page reloads. When the choice differs from the dog's voice
 * set, a popup instead offers the voice-recognition update, which opens the upload or a
 * low-battery warning. open, pick and box address rows by their place among the list's laid-out
 * children, not by adapter position.
 */
package com.cyvetro.chip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.BackgroundUploadSpiFlashFragment;
import com.cyvetro.chip.fragment.HomeFragment;
import com.cyvetro.chip.fragment.SettingFragment;
import com.cyvetro.chip.fragment.SettingTest;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The language picker and its offer of the voice-recognition update.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {

    /**
     * open taps the language button and finds the dialog by its tag. It waits until more than four
     * rows are laid out, so rows 0 to 4 exist as children, and checks that the adapter offers 12
     * languages.
     */
    static ListView open(AppRun run) {
        run.click(R.id.btn_lang);
        ListView list = SettingTest.dialog(run, "LanguageDialog").getView().findViewById(R.id.lang_list);
        assertTrue(Radio.until(() -> list.getChildCount() > 4));
        assertEquals(12, list.getCount());
        return list;
    }

    /**
     * getChildAt counts laid-out rows, which match adapter positions only while the list is
     * unscrolled. The row's checkbox is what gets clicked.
     */
    static void pick(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
        Radio.idle(100);
    }

    static CheckBox box(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.checkbox);
    }

    @Test
    public void aChoiceThatTheDogsVoiceSetMatchesIsSavedAppliedAndReloadsThePage() {
        AppRun run = AppRun.startConnected();
        SettingFragment page = SettingTest.open(run);
        // The page's current view is kept. A different view afterwards shows the page was rebuilt,
        // not just updated.
        View before = page.getView();
        pick(open(run), 4);
        // Row 4 must be both saved in Settings and applied to the resources' configuration. The
        // dialog is then removed.
        assertEquals("it", Settings.getLocale(run.activity));
        assertEquals("it", run.activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(Radio.until(() -> run.activity.getSupportFragmentManager().findFragmentByTag("LanguageDialog") == null));
        assertTrue(Radio.until(() -> page.getView() != null && page.getView() != before));
    }

    @Test
    public void germanForADogThatHearsGermanShowsSettingsInGerman() {
        AppRun run = AppRun.startConnected();
        SettingFragment page = SettingTest.open(run);
        // The dog's voice set is made German before the pick, so choosing row 1 matches it. No
        // offer appears, and the page reloads with German strings.
        run.chip().chipVerNuvotonVR = ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_De.getValue();
        pick(open(run), 1);
        assertTrue(Radio.until(() -> page.getView() != null
                && "Einstellungen".equals(((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString())));
        assertEquals("Sprache", ((TextView) page.getView().findViewById(R.id.btn_lang)).getText().toString());
    }

    @Test
    public void spanishOffersTheVoiceUpdateWhichOpensTheUploadInVoiceMode() {
        AppRun run = AppRun.startConnected();
        SettingTest.open(run);
        // Row 2 does not match the dog's default voice set, so the popup appears. Its OK opens the
        // upload with isUpdateVoiceReg set, and the new locale is kept.
        pick(open(run), 2);
        TextView content = SettingTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE).getView().findViewById(R.id.text_msg);
        assertEquals(run.activity.getString(R.string.setting_language_popup_content), content.getText().toString());
        SettingTest.ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE);
        assertTrue(run.waitFor(BackgroundUploadSpiFlashFragment.class).isUpdateVoiceReg);
        assertEquals("es", Settings.getLocale(run.activity));
    }

    @Test
    public void closingTheOfferRestoresTheOldChoiceAndALowBatteryStopsTheUpdate() {
        AppRun run = AppRun.start();
        // The battery level is set before the dog switches on and connects.
        run.dog.battery = 0.2f;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        SettingTest.open(run);
        ListView list = open(run);
        pick(list, 2);
        // Closing the popup undoes the pick: row 0 is checked again and the locale stays "en".
        SettingTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE).getView().findViewById(R.id.btn_close).performClick();
        Radio.idle(100);
        assertTrue(box(list, 0).isChecked());
        assertFalse(box(list, 2).isChecked());
        assertEquals("en", Settings.getLocale(run.activity));

        // Picking row 2 again and accepting shows the low-battery popup instead of the upload, and
        // Settings stays the page.
        pick(list, 2);
        SettingTest.ok(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE);
        TextView title = SettingTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER).getView().findViewById(R.id.title);
        assertEquals(run.activity.getString(R.string.low_battery_title), title.getText().toString());
        run.waitFor(SettingFragment.class);
    }
}
