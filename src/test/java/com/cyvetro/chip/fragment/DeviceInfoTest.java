/*
 * Checks the dog's Device Info page: its name, version, battery and type icon, renaming through
 * the edit field, and when the download icon appears and where it leads. rename types a name and
 * fires the keyboard's done action, and the test waits for the dog to carry the new name. Some
 * tests change the dog's version or battery before connecting. The first test ends by
 * disconnecting and finding the new name in the scan list.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Device Info of the dog, its rename, and the download icon of an old firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    static void rename(AppRun run, String name) {
        run.click(R.id.btn_edit);
        EditText field = run.view(R.id.name);
        field.setText(name);
        // The done action on the field, not a button, submits the edit.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void renamingTheDogMakesTheNextScanListTheNewName() {
        AppRun run = AppRun.startConnected();
        SettingTest.open(run);
        run.click(R.id.btn_dog);
        run.waitFor(DeviceInfoFragment.class);
        assertEquals("Chip", ((TextView) run.view(R.id.name)).getText().toString());
        assertEquals("v0.22+SD8.0", ((TextView) run.view(R.id.version)).getText().toString());
        // The battery shows as the rounded percentage of the app's reading, e.g. 0.8 gives 80%.
        assertEquals(Math.round(run.chip().getBatteryLevel() * 100) + "%", ((TextView) run.view(R.id.energy)).getText().toString());
        assertEquals(R.drawable.icon_connected_chip_dog,
                shadowOf(((ImageView) run.view(R.id.device_info_type_img)).getDrawable()).getCreatedFromResId());
        // Idles 600 ms so that a late change of the icon would show before it is checked hidden
        // for a current firmware.
        Radio.idle(600);
        assertEquals(View.INVISIBLE, run.view(R.id.btn_download).getVisibility());

        rename(run, "A name of twenty chars");
        // The 22-character name reaches the dog cut to its first 14 characters.
        assertTrue(Radio.until(() -> run.dog.getName().equals("A name of twen")));
        rename(run, "Rex");
        assertTrue(Radio.until(() -> run.dog.getName().equals("Rex")));

        // Two backs lead from Device Info through Settings to Home.
        run.activity.onBackPressed();
        run.activity.onBackPressed();
        Toolbar toolbar = run.waitFor(HomeFragment.class).getView().findViewById(R.id.toolbar);
        // Clicks every ImageButton in the Home toolbar, which brings up the disconnect dialog; its
        // positive button confirms.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Dialog disconnect = ShadowDialog.getLatestDialog();
        ((AlertDialog) disconnect).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.waitFor(ChipScanFragment.class);
        assertTrue(Radio.until(() -> run.listed().contains("Rex")));
    }

    @Test
    public void anOldFirmwareShowsTheDownloadIconWhichNeedsBattery() {
        AppRun run = AppRun.start();
        // The old version and 0.2 battery are set before switchOn so the checks at connect see
        // them; the firmware popup is awaited here, not pressed.
        run.dog.setSoftwareVersion("v0.21+SD8.0");
        run.dog.battery = 0.2f;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        SettingTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE);
        SettingTest.open(run);
        run.click(R.id.btn_dog);
        run.waitFor(DeviceInfoFragment.class);
        run.click(R.id.btn_download);
        TextView title = SettingTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER).getView().findViewById(R.id.title);
        // With 0.2 battery the download is refused with the low-battery popup.
        assertEquals(run.activity.getString(R.string.low_battery_title), title.getText().toString());

        run.dog.battery = 0.8f;
        run.activity.onBackPressed();
        run.activity.onBackPressed();
        run.waitFor(HomeFragment.class);
        // Waits until the app has read the new level before retrying; this time the download opens
        // the Nordic bootloader page.
        assertTrue(Radio.until(() -> run.chip().getBatteryLevel() >= 0.3f));
        SettingTest.open(run);
        run.click(R.id.btn_dog);
        run.waitFor(DeviceInfoFragment.class);
        run.click(R.id.btn_download);
        run.waitFor(NordicBootloaderFragment.class);
    }

    @Test
    public void anOldHeadBoardImageShowsTheDownloadIconThatOpensTheUploadPage() {
        AppRun run = AppRun.startConnected();
        run.dog.setHeadBoardImageDate(16, 9, 1, 1);
        SettingTest.open(run);
        run.click(R.id.btn_dog);
        run.waitFor(DeviceInfoFragment.class);
        // The icon only appears after a while, so it is polled before the click.
        assertTrue(Radio.until(() -> run.view(R.id.btn_download).getVisibility() == View.VISIBLE));
        run.click(R.id.btn_download);
        run.waitFor(BackgroundUploadSpiFlashFragment.class);
    }
}
