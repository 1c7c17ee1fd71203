/*
 * Drives MiposaurRobotFinder and MiposaurRobot against a StandInMiposaur through the Robolectric
 * Bluetooth adapter. Each test scans, takes a found robot, connects it with a recording callback,
 * and checks both the callbacks and the bytes that reach the device. setUp builds a fresh finder
 * singleton for every test, and connected() is the shared path from scan to ready. tearDown
 * unbinds the LE service, so a connection cannot carry over into the next test.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk.MiposaurRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk.MiposaurRobotSound;
import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInCoji;
import com.cyvetro.standin.StandInMiposaur;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The Miposaur through sdk.MiposaurRobotFinder and the fuller miposaur.MiposaurRobot, with a
 * stand-in Miposaur in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiposaurRobotTest {

    /**
     * Records each callback made on the interface proxies it hands out as text such as name[args],
     * which the assertions below match.
     */
    private final Calls calls = new Calls();
    private Application app;
    private MiposaurRobotFinder finder;
    private StandInMiposaur mip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The finder singleton lives in a static field, so it is cleared through reflection before
        // getInstance. Otherwise robots found or connected in an earlier test would still be
        // listed.
        Field instance = MiposaurRobotFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        finder = MiposaurRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        mip = new StandInMiposaur("00:11:22:33:66:01", "WW-MIPOSAUR");
    }

    private MiposaurRobot connected() {
        mip.switchOn();
        // Scans until at least one Miposaur is listed, then stops the scan before taking the first
        // one from the list.
        finder.scanForMiposaurs();
        assertTrue(Radio.until(() -> !finder.getMiposaursFoundList().isEmpty()));
        finder.stopScanForMiposaurs();
        MiposaurRobot robot = finder.getMiposaursFoundList().get(0);
        // The callback is set before connect, so the callbacks made during connect, ready among
        // them, are recorded.
        robot.setCallbackInterface(calls.of(MiposaurRobot.MiposaurRobotInterface.class));
        robot.connect(app);
        assertTrue(calls.seen("miposaurDeviceReady[robot]"));
        return robot;
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScanListsMiposaursByProductIdAndOnRequestByName() {
        mip.switchOn();
        new StandInCoji("00:11:22:33:66:02", "WW-MIP coji").switchOn();
        new StandInMiposaur("00:11:22:33:66:03", "Other").switchOn();
        // With both masks set, the coji fails the product id check and the Miposaur named Other
        // fails the name check, so one of the three devices is left.
        finder.setmScanOptionsFlagMask(MiposaurRobotFinder.MRFScanOptionMask_FilterByProductId
                | MiposaurRobotFinder.MRFScanOptionMask_FilterByDeviceName);
        finder.scanForMiposaurs();
        // A fixed wait is used rather than Radio.until, because the assertion is that nothing
        // beyond the one robot turns up.
        Radio.idle(1000);
        assertEquals(1, finder.getMiposaursFoundList().size());
        MiposaurRobot robot = finder.getMiposaursFoundList().get(0);
        assertEquals("WW-MIPOSAUR 8", robot.getName() + " " + robot.getProductId());
    }

    @Test
    public void connectReachesReadyAndTheStatusComesBackDecoded() {
        MiposaurRobot robot = connected();
        // Right after connect the finder reports this robot as its first connected Miposaur; after
        // the disconnect below it reports null.
        assertEquals(robot, finder.firstConnectedMiposaur());
        assertTrue(calls.seen("miposaurRobotDidReceivePosition[robot, 1]"));
        assertTrue(calls.seen("miposaurRobotDidReceiveBatteryLevelReading[robot, 77]"));
        assertTrue(calls.seen("miposaurRobotDidReceiveVolumeLevel[6]"));
        // a raw voice version of 30 is version 4
        assertTrue(calls.seen("miposaurRobotDidReceiveHardwareVersion[2, 4]"));
        assertTrue(Radio.until(() -> robot.miposaurFirmwareVersionId == 1));
        // A robot never activated is activated on the spot and reported so.
        assertTrue(calls.seen("miposaurRobotDidReceiveToyActivationStatus[robot, true, false, false, false]"));
        assertEquals(1, mip.activation);

        robot.disconnect();
        assertTrue(calls.seen("miposaurDeviceDisconnected[robot]"));
        assertNull(finder.firstConnectedMiposaur());
    }

    @Test
    public void commandsReachTheRobotAsTheBytesMiposaurRobotBuildsAndRepliesComeBackDecoded() {
        MiposaurRobot robot = connected();
        robot.miposaurDrive(new float[] { 0.5f, -1f });
        robot.miposaurTurnLeftByDegrees(90, 30);
        robot.miposaurPlaySound(MiposaurRobotSound.create((byte) 5, (byte) 0, (byte) 10));
        // Only the sound command, which is sent last, is waited for; the drive and turn commands
        // are checked once it has arrived. Each entry from commands(id) is one whole command,
        // starting with that id.
        assertTrue(Radio.until(() -> mip.commands(0x06).size() == 1));
        assertArrayEquals(new byte[] { 0x78, 32 + 32, 64 + 16 }, mip.commands(0x78).get(0));
        assertArrayEquals(new byte[] { 0x73, 22, 24 }, mip.commands(0x73).get(0));
        assertArrayEquals(new byte[] { 0x06, 5, 0, 10, 0 }, mip.commands(0x06).get(0));

        robot.setMiposaurVolumeLevel((byte) 3);
        // The volume is read back after the write, so the 3 in the callback is the value just set.
        robot.getMiposaurVolumeLevel();
        assertTrue(calls.seen("miposaurRobotDidReceiveVolumeLevel[3]"));

        robot.miposaurPing();
        assertTrue(calls.seen("miposaurRobotIsCurrentlyInBootloader[robot, false]"));
        // Flipping the device's flag between two pings shows that each ping reports the device's
        // current answer.
        mip.inBootloader = true;
        robot.miposaurPing();
        assertTrue(calls.seen("miposaurRobotIsCurrentlyInBootloader[robot, true]"));

        mip.receiveIR(0x12, 0x34, 0x56);
        // The three IR bytes 0x12, 0x34 and 0x56 come back as 18, 52 and 86 in decimal, together
        // with their count, 3.
        assertTrue(calls.seen("miposaurRobotDidReceiveIRCommand[[18, 52, 86], 3]"));
    }
}
