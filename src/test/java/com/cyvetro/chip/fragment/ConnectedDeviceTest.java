/*
 * Checks how the accessories the dog reports reach Settings and the Devices page. list waits until
 * the accessory list has a given row count with its rows laid out. The tests read name, version
 * and battery text from the first row after connecting, after a refresh, after an item click into
 * Device Info, and after pairing through the pair dialog.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accessories on the dog's S130 network, in Settings and on the Devices page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDeviceTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(AppRun run, int rows) {
        ListView list = run.view(R.id.chip_accessory_list_view);
        // Waits for exactly rows adapter entries and at least rows child views, so getChildAt(0)
        // returns a laid-out row when rows is 1; with 0 it only waits for an empty list.
        assertTrue(Radio.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() >= rows));
        return list;
    }

    @Test
    public void settingsShowsTheBallConnectedAndDevicesListsItWithFirmwareAndBattery() {
        AppRun run = AppRun.start();
        // The ball joins the connected accessories before switchOn, in the same steps as
        // FirmwareChecksTest.connect, done by hand so that this comes first.
        run.dog.accessoriesConnected.add(run.ball);
        run.ball.setSoftwareVersion("V0.05+BL0.3");
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        SettingTest.open(run);
        assertTrue(Radio.until(() -> run.view(R.id.btn_ball).isEnabled()));
        assertEquals(R.drawable.icon_chip_device_ball_connected, shadowOf(run.view(R.id.btn_ball).getBackground()).getCreatedFromResId());
        // Only the ball's button is enabled, with its connected icon; the smart band and bed
        // buttons stay disabled.
        assertFalse(run.view(R.id.btn_smartband).isEnabled());
        assertFalse(run.view(R.id.btn_bed).isEnabled());

        run.click(R.id.btn_device);
        run.waitFor(ConnectedDeviceFragment.class);
        assertEquals("Chip", ((TextView) run.view(R.id.chip_accessory_chipname)).getText().toString());
        View row = list(run, 1).getChildAt(0);
        assertEquals("Ball", text(row, R.id.name));
        assertEquals("V0.05+BL0.3", text(row, R.id.version));
        assertEquals("80%", text(row, R.id.energy));

        run.ball.battery = 0.5f;
        run.click(R.id.btn_refresh);
        // The row is fetched again on each poll rather than kept from before the refresh.
        assertTrue(Radio.until(() -> "50%".equals(text(list(run, 1).getChildAt(0), R.id.energy))));

        ListView list = list(run, 1);
        // Clicking position 0 opens Device Info for the ball, which shows the refreshed 50% and
        // the ball icon.
        list.performItemClick(list.getChildAt(0), 0, 0);
        run.waitFor(DeviceInfoFragment.class);
        assertEquals("Ball", ((TextView) run.view(R.id.name)).getText().toString());
        assertEquals("50%", ((TextView) run.view(R.id.energy)).getText().toString());
        assertEquals(R.drawable.icon_connected_chip_ball,
                shadowOf(((android.widget.ImageView) run.view(R.id.device_info_type_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pairingAddsTheNearestAccessoryThatTheDogOffersAndABedShowsNoBattery() {
        AppRun run = AppRun.startConnected();
        StandInChip bed = new StandInChip("00:11:22:33:44:03", "Bed", StandInChip.BED);
        bed.rssi = -40;
        run.dog.accessoriesInRange.add(bed);
        SettingTest.open(run);
        run.click(R.id.btn_device);
        run.waitFor(ConnectedDeviceFragment.class);
        // The list must be empty before pairing, so the single row afterwards can only come from
        // the pair.
        list(run, 0);

        run.click(R.id.btn_add);
        View pair = SettingTest.dialog(run, "PairDialog").getView();
        pair.findViewById(R.id.btn_pair).performClick();
        View row = list(run, 1).getChildAt(0);
        assertEquals("Bed", text(row, R.id.name));
        // A bed row hides its energy level.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.layout_energy_level).getVisibility());

        pair.findViewById(R.id.btn_close).performClick();
        // Closing the dialog is awaited through the third byte of the dog's S130 settings
        // returning to 0; the bed stays listed once, and the dog holds exactly one connected
        // accessory.
        assertTrue(Radio.until(() -> run.dog.s130Settings[2] == 0));
        assertEquals("Bed", text(list(run, 1).getChildAt(0), R.id.name));
        assertEquals(1, run.dog.accessoriesConnected.size());
    }
}
