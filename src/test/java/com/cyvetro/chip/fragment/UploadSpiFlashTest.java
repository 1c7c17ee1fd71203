/*
 * Checks the head-board firmware update, where a dog reporting an old version is offered the NUV
 * popup and accepting it opens BackgroundUploadSpiFlashFragment. openTheUploadPage is the shared
 * setup and leaves the run in the field for the test that called it. One test uploads, compares
 * slot 0 of the dog's spiOnIC with the bundled raw image, and follows the success popup to scan.
 * Another leaves by the toolbar's up button and expects one 0x38 command. The last maps each saved
 * locale to the raw image it picks.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.FirmwareFileConfig;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.chip.utils.UploadFileToSpiFlashManager;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The head-board firmware upload through the dog's SPI flash cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSpiFlashTest {

    private AppRun run;

    /** The dog with an old head-board firmware connects; OK on the update popup opens the upload page. */
    private View openTheUploadPage() {
        run = AppRun.start();
        // Byte 8 at 10 gives the old head-board version that brings the popup, and bleData 1 = 1
        // keeps the startup tutorial from opening instead of Home.
        run.dog.dogVersion[8] = 10;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        assertTrue(Radio.until(() -> NordicBootloaderTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_NUV) != null));
        NordicBootloaderTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_NUV).getView().findViewById(R.id.btn_action)
                .performClick();
        View page = run.waitFor(BackgroundUploadSpiFlashFragment.class).getView();
        // The page counts as ready once its upload button is enabled; by then exactly one 0x37
        // command must have gone out.
        assertTrue(Radio.until(() -> page.findViewById(R.id.bootloader_upload_btn).isEnabled()));
        assertEquals(1, run.dog.commands(0x37).size());
        return page;
    }

    @Test
    public void theWholeEnglishImageReachesTheHeadIcAndTheSuccessPopupLeadsToScan() throws Exception {
        View page = openTheUploadPage();
        run.click(R.id.bootloader_upload_btn);
        assertTrue(Radio.until(() -> NordicBootloaderTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH) != null));
        byte[] image;
        // The expected bytes come from the same raw resource the config names, and the dog must
        // hold them unchanged in slot 0.
        try (InputStream in = run.activity.getResources().openRawResource(FirmwareFileConfig.RAW_FIRMWARE_NUVOTON)) {
            image = new byte[in.available()];
            in.read(image);
        }
        assertArrayEquals(image, run.dog.spiOnIC.get(0));
        // The progress text ends at 100% with both counts equal at 4096.
        assertEquals("100% (4096 / 4096)", NordicBootloaderTest.text(page, R.id.bootloader_upload_percentage));
        assertEquals("Update successful", NordicBootloaderTest.text(page, R.id.bootloader_upload_status));

        NordicBootloaderTest.popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH).getView().findViewById(R.id.btn_action)
                .performClick();
        run.waitFor(ChipScanFragment.class);
    }

    @Test
    public void backFromTheUploadPageEnablesChargingAgain() {
        openTheUploadPage();
        Toolbar toolbar = run.view(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, so clicking it leaves the page
        // as the up arrow would.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Leaving must send exactly one 0x38 command before Home shows.
        assertTrue(Radio.until(() -> run.dog.commands(0x38).size() == 1));
        run.waitFor(HomeFragment.class);
    }

    @Test
    public void theSavedLanguagePicksTheImage() {
        Context context = RuntimeEnvironment.getApplication();
        // One unconnected robot serves every locale, so only the saved locale changes between the
        // checks.
        ChipRobot chip = new ChipRobot(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"),
                new ArrayList<>(), null);
        String[] locales = { "ja", "es", "fr", "de", "en", "zh" };
        int[] images = { R.raw.dogheadboard_575_aprom_jp_0x00a05075_2016102701,
                R.raw.dogheadboard_575_aprom_sp_0x00a3f2d0_2016102701, R.raw.dogheadboard_575_aprom_fr_0x00a5ea02_2016102701,
                R.raw.dogheadboard_575_aprom_ge_0x00a42ee6_2016102701, R.raw.dogheadboard_575_aprom_en_0x009ef253_2016102701,
                R.raw.dogheadboard_575_aprom_en_0x009ef253_2016102701 };
        for (int i = 0; i < locales.length; i++) {
            Settings.setLocale(context, locales[i]);
            assertEquals(locales[i], images[i], UploadFileToSpiFlashManager.getSharedInstance()
                    .getFirmwareRawFile(kChipFirmwareType.kChipFirmwareTypeNuvoton, chip, context));
        }
    }
}
