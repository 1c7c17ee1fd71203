/*
 * Robolectric tests of the BLE firmware update through Nordic DFU. acceptTheUpdate connects a dog
 * that reports a given BLE version and battery level, then taps the action button on the firmware
 * popup. After that, each test follows the bootloader page through an upload, a refusal or a
 * timeout, or sees the low-battery popup instead. popup() returns PopupUtil's dialog only when it
 * is resumed and of the asked type, and null otherwise, so Radio.until can poll it. zipEntry reads
 * one file out of a raw zip resource, so the test can compare byte for byte the images the dog
 * stored.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The BLE firmware update through Nordic DFU, with the dog rebooting into its bootloader.
 */
@RunWith(RobolectricTestRunner.class)
public class NordicBootloaderTest {

    private AppRun run;

    static PopupDialog popup(PopupDialog.POPUP_TYPE type) {
        PopupDialog dialog = PopupUtil.getInstance().getDialog();
        // Returns null while no popup, or a popup of another type, is showing.
        return dialog != null && dialog.isResumed() && dialog.getPopupType() == type ? dialog : null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dog with this BLE firmware and battery connects; OK on the firmware update popup. */
    private void acceptTheUpdate(String bleVersion, float battery) {
        run = AppRun.start();
        run.dog.setSoftwareVersion(bleVersion);
        run.dog.battery = battery;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        assertTrue(Radio.until(() -> popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE) != null));
        popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE).getView().findViewById(R.id.btn_action).performClick();
    }

    private byte[] zipEntry(int rawId, String name) throws IOException {
        // try-with-resources closes the raw stream; if no entry has the name, null is returned.
        try (ZipInputStream zip = new ZipInputStream(run.activity.getResources().openRawResource(rawId))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies 1024 bytes at a time until read reports the entry's end.
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    @Test
    public void anOldSoftdeviceGetsBothZipsThroughTheBootloaderAndTheSuccessPopupLeadsToScan() throws Exception {
        // The "SD0.7" softdevice means both zips are sent, and a battery of 0.8 passes the battery
        // check.
        acceptTheUpdate("v0.21+SD0.7", 0.8f);
        View page = run.waitFor(NordicBootloaderFragment.class).getView();
        run.click(R.id.bootloader_upload_btn);
        // The tap must first reboot the dog into its bootloader, which the test sees as rebootMode
        // 1.
        assertTrue(Radio.until(() -> run.dog.rebootMode == 1 && run.dog.inBootloader));
        // Each DFU run takes a few seconds of the library's own waits.
        assertTrue(Radio.until(() -> run.dog.dfuImages.size() == 1));
        assertTrue(Radio.until(() -> run.dog.dfuImages.size() == 2));
        assertTrue(Radio.until(() -> popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER) != null));
        // The softdevice and bootloader image arrives first, then the application image.
        assertArrayEquals(zipEntry(R.raw.chip_sd100_bl08, "sd_bl.bin"), run.dog.dfuImages.get(0));
        assertArrayEquals(zipEntry(R.raw.dogbodyboard_ble_v22_2017012501, "dogbodyboard_ble_v22.bin"), run.dog.dfuImages.get(1));
        assertEquals("100%", text(page, R.id.bootloader_upload_percentage));
        assertEquals("CHiP firmware A", text(page, R.id.bootloader_firmware_name));
        View finished = popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER).getView();
        assertEquals(run.activity.getString(R.string.update_firmware_finish_title), text(finished, R.id.title));

        finished.findViewById(R.id.btn_action).performClick();
        run.waitFor(ChipScanFragment.class);
        // Back in its application, the dog is listed again.
        assertTrue(Radio.until(() -> run.listed().contains("Chip")));
    }

    @Test
    public void aDamagedApplicationImageIsRefusedAndThePageShowsTheFailure() {
        // A current softdevice: only the application zip is queued.
        acceptTheUpdate("v0.21+SD8.0", 0.8f);
        // With dfuNoise set, the test expects the bootloader to refuse the application image, so
        // no image is stored.
        run.dog.dfuNoise = true;
        View page = run.waitFor(NordicBootloaderFragment.class).getView();
        run.click(R.id.bootloader_upload_btn);
        assertTrue(Radio.until(() -> page.findViewById(R.id.bootloader_upload_btn).getVisibility() == View.GONE));
        assertEquals("CHiP firmware A", text(page, R.id.bootloader_firmware_name));
        // The bootloader refused the image at validation.
        assertTrue(text(page, R.id.bootloader_upload_status).endsWith("INVALID CRC ERROR"));
        assertEquals(run.activity.getString(R.string.firmware_update_fail_recharge), text(page, R.id.nordic_tips));
        assertEquals(View.GONE, page.findViewById(R.id.bootloader_progress_bar).getVisibility());
        assertTrue(run.dog.dfuImages.isEmpty());
    }

    @Test
    public void aDogLostAfterTheRebootRequestFailsTheUpdateWhenTheFifteenSecondScanEnds() {
        acceptTheUpdate("v0.21+SD8.0", 0.8f);
        View page = run.waitFor(NordicBootloaderFragment.class).getView();
        page.findViewById(R.id.bootloader_upload_btn).performClick();
        run.dog.switchOff();
        // 14 s after the dog goes off, the page is still waiting with its progress bar shown.
        Radio.idle(14000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bootloader_progress_bar).getVisibility());
        Radio.idle(2000);
        // By 16 s, after the 15-second scan has ended, the bar is gone and the failure tip is
        // shown.
        assertEquals(View.GONE, page.findViewById(R.id.bootloader_progress_bar).getVisibility());
        assertEquals(run.activity.getString(R.string.firmware_update_fail_recharge), text(page, R.id.nordic_tips));
    }

    @Test
    public void withTheBatteryBelowThirtyPercentTheLowBatteryPopupShowsInstead() {
        // A battery of 0.25 is below the 0.3 limit, so the low-battery popup shows and Home stays
        // open.
        acceptTheUpdate("v0.21+SD8.0", 0.25f);
        assertTrue(Radio.until(() -> popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER) != null));
        assertEquals(run.activity.getString(R.string.low_battery_title),
                text(popup(PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER).getView(), R.id.title));
        assertTrue(run.page() instanceof HomeFragment);
    }
}
