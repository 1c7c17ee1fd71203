/*
 * Connects a MiposaurRobot subclass that adds a BRNuvotonBootloaderService to its services, then
 * drives that service against a StandInMiposaur. The tests read the chip mode, send a 45-byte
 * image, send one that the device garbles, and restart the chip into another mode. setUp fills the
 * image, connects, and keeps the service in a field. The _im calls go through offMainThread, and
 * their outcome is read from the recorded MiposaurRobot callbacks and from the device's header,
 * firmware and mode fields. tearDown unbinds the LE service.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.MiposaurRobot;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;
import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInMiposaur;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A firmware image through BRNuvotonBootloaderService to the stand-in Miposaur's bootloader. No
 * robot class of the library maps the service, so the caller's Miposaur adds it to its service
 * map, as ChipRobot does with its own services; the progress and result come back through
 * MiposaurRobot's Nuvoton callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BRNuvotonBootloaderServiceTest {

    private final Calls calls = new Calls();
    /**
     * 45 bytes is two 20-byte packets plus 5, or two 16-byte chip writes plus 13, and the progress
     * counts asserted below follow these splits.
     */
    private final byte[] image = new byte[45];
    private StandInMiposaur mip;
    private BRNuvotonBootloaderService bootloader;

    @Before
    public void setUp() {
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        mip = new StandInMiposaur("00:11:22:33:66:11", "WW-MIPOSAUR");
        mip.switchOn();
        // The robot is built directly from the device and its parsed advertisement, without a
        // finder.
        MiposaurRobot robot = new MiposaurRobot(mip.device, AdRecord.parseScanRecord(mip.advertisement()), null) {
            @Override
            public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService pService) {
                HashMap<String, BRBaseService> services = super.buildPeripheralServiceDict(pService);
                // The field is set only when connect asks for the service map, so it stays null
                // until connect in setUp has run.
                bootloader = new BRNuvotonBootloaderService(pService, this, mBluetoothDevice.getAddress());
                // The bootloader is stored under its service UUID in the same map the superclass
                // built.
                services.put("0000ff00-0000-1000-8000-00805f9b34fb", bootloader);
                return services;
            }
        };
        robot.setCallbackInterface(calls.of(MiposaurRobot.MiposaurRobotInterface.class));
        robot.connect(RuntimeEnvironment.getApplication());
        assertTrue(calls.seen("miposaurDeviceReady[robot]"));
    }

    /**
     * The _im calls wait for the bootloader's answers, which a device delivers on another thread
     * and the stand-in on the main looper, so they are made from a thread of their own.
     */
    private <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        // task.get is called only after isDone is true, so it returns at once; any failure of the
        // call is rethrown wrapped in an ExecutionException.
        assertTrue(Radio.until(task::isDone));
        return task.get();
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anImageGoesPacketByPacketToTheChipWithProgressAndSuccess() throws Exception {
        assertEquals(nuvotonBootloaderMode.kNuvotonBootloaderMode_APROM, offMainThread(bootloader::readNuvotonChipStatus_im));
        offMainThread(() -> {
            bootloader.sendFirmwareDataToCache_im(image);
            return null;
        });
        assertTrue(calls.seen("miposaurRobotFirmwareCompleteStatus[kNuvotonFirmwareCompleteStatus_Success]"));
        // The checksum sums the unsigned bytes. i × 7 for i from 0 to 44 adds up to 6930, and the
        // eight values from i = 37 each wrap by 256, which leaves 4882 = 19 × 256 + 18.
        int sum = 0;
        for (byte b : image) {
            sum += b & 0xff;
        }
        // The expected header is therefore the length 45 in four little-endian bytes, then the sum
        // as 18, 19, 0, 0, then a final 1.
        assertArrayEquals(new byte[] { 45, 0, 0, 0, (byte) sum, (byte) (sum >> 8), 0, 0, 1 }, mip.header);
        assertArrayEquals(image, mip.chipFirmware);
        assertEquals(Arrays.asList("miposaurRobotFirmwareDataStatus[kNuvotonFirmwareStatus_HeaderOK]",
                "miposaurRobotFirmwareDataStatus[kNuvotonFirmwareStatus_NextPacket]",
                "miposaurRobotFirmwareDataStatus[kNuvotonFirmwareStatus_DataOK]"),
                calls.to("miposaurRobotFirmwareDataStatus"));
        // The sent count rises by 20 bytes a packet, to 20 and 40, and the last 5 bytes bring it
        // to 45.
        assertEquals(Arrays.asList("miposaurRobotFirmwareSent[20]", "miposaurRobotFirmwareSent[40]",
                "miposaurRobotFirmwareSent[45]"), calls.to("miposaurRobotFirmwareSent"));
        // The count written to the chip rises 16 bytes at a time, to 16 and 32, and the last 13
        // bytes bring it to 45.
        assertEquals(Arrays.asList("miposaurRobotFirmwareToChip[16]", "miposaurRobotFirmwareToChip[32]",
                "miposaurRobotFirmwareToChip[45]"), calls.to("miposaurRobotFirmwareToChip"));
    }

    @Test
    public void aGarbledImageEndsInBadChecksumAndIsNotWrittenToTheChip() throws Exception {
        mip.garbled = true;
        offMainThread(() -> {
            bootloader.sendFirmwareDataToCache_im(image);
            return null;
        });
        assertTrue(calls.seen("miposaurRobotFirmwareDataStatus[kNuvotonFirmwareStatus_BadChecksum]"));
        // The pause gives any late completion callback or chip write time to show before their
        // absence is checked.
        Radio.idle(500);
        assertEquals(0, mip.chipFirmware.length);
        assertEquals(0, calls.to("miposaurRobotFirmwareCompleteStatus").size());
    }

    @Test
    public void theChipRestartsInTheModeAsked() throws Exception {
        // restartNuvotonChipToMode is called on the main thread, and the idle lets the device
        // handle it; the device then records mode 1 for this restart.
        bootloader.restartNuvotonChipToMode(nuvotonBootloaderMode.kNuvotonBootloaderMode_LDROM);
        Radio.idle(100);
        assertEquals(1, mip.chipMode);
        assertEquals(nuvotonBootloaderMode.kNuvotonBootloaderMode_LDROM, offMainThread(bootloader::readNuvotonChipStatus_im));
    }
}
