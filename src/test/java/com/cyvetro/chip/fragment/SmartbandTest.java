/*
 * Drives the app from a connected dog through Settings to the smartband customize page, then
 * checks the four direction buttons against the dog's smartbandFunctions table. The band is both
 * in range and connected, and slot 0 is set to 3 before the dog switches on, so the page opens
 * with a known mapping. bleData entry 1 set to 1 is the startup-done flag that StartupTutorialTest
 * ends with, so the connection goes to Home and not the tutorial. A long press followed by a pick
 * then swaps two slots.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The smartband's four gesture buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartbandTest {

    /**
     * Robolectric's shadow reports which drawable resource the background was created from, so a
     * button's shown function can be compared with an R.drawable id.
     */
    int background(AppRun run, int id) {
        return shadowOf(run.view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theButtonsShowTheDogsMappingAndAPickSwapsWithItsPartner() {
        AppRun run = AppRun.start();
        StandInChip band = new StandInChip("00:11:22:33:44:03", "Band", StandInChip.BAND);
        run.dog.accessoriesInRange.add(band);
        run.dog.accessoriesConnected.add(band);
        run.dog.smartbandFunctions[0] = 3;
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(HomeFragment.class);
        SettingTest.open(run);
        assertTrue(Radio.until(() -> run.view(R.id.btn_smartband).isEnabled()));
        run.click(R.id.btn_smartband);
        run.waitFor(ConnectedDeviceFragment.class);
        assertTrue(Radio.until(() -> run.view(R.id.btn_customize) != null));
        run.click(R.id.btn_customize);
        run.waitFor(SmartbandCustomizeFragment.class);

        // The page is expected to exchange four 0x3c commands with the dog as it loads, and the
        // backgrounds are read only after those have gone out.
        assertTrue(Radio.until(() -> run.dog.commands(0x3c).size() == 4));
        assertEquals(R.drawable.btn_smartband_yoga, background(run, R.id.smartband_customize_btn_up));
        assertEquals(R.drawable.btn_smartband_fetch, background(run, R.id.smartband_customize_btn_down));
        assertEquals(R.drawable.btn_smartband_gotobed, background(run, R.id.smartband_customize_btn_left));
        assertEquals(R.drawable.btn_smartband_soccer, background(run, R.id.smartband_customize_btn_right));

        run.view(R.id.smartband_customize_btn_up).performLongClick();
        Radio.idle(300);
        GridView grid = run.view(R.id.grid_view_action);
        // Child 8 of the action grid is the fetch function (0x0f), as the writes and backgrounds
        // below bear out.
        grid.getChildAt(8).findViewById(R.id.btn_action).performClick();
        assertTrue(Radio.until(() -> run.dog.commands(0x3c).size() == 6));
        List<byte[]> writes = run.dog.commands(0x3c);
        // Up held 3 (yoga) and down held 0x0f (fetch), so picking fetch for up first gives the
        // partner slot 1 the value 3, then slot 0 the value 0x0f; byte 1 is the slot and byte 2
        // the function. The table goes from {3, 0x0f, 0x0e, 0x0c} to {0x0f, 3, 0x0e, 0x0c}.
        assertArrayEquals(new byte[] { 0x3c, 1, 3 }, writes.get(4));
        assertArrayEquals(new byte[] { 0x3c, 0, 0x0f }, writes.get(5));
        assertArrayEquals(new byte[] { 0x0f, 3, 0x0e, 0x0c }, run.dog.smartbandFunctions);
        assertEquals(R.drawable.btn_smartband_fetch, background(run, R.id.smartband_customize_btn_up));
        assertEquals(R.drawable.btn_smartband_yoga, background(run, R.id.smartband_customize_btn_down));
    }
}
