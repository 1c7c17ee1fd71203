/*
 * Robolectric tests that drive CojiRobotFinder and CojiRobot against StandInCoji devices: scan
 * filtering, connecting, decoded status replies, command bytes and file queries. setUp clears the
 * finder singleton by reflection so each test starts with a fresh finder. connected() switches the
 * Coji on, scans until it is found, stops scanning, attaches a recorder from Calls and waits for
 * cojiDeviceReady. Callbacks are checked as recorded strings, and commands by the bytes the
 * StandInCoji received.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;
import com.cyvetro.standin.StandInCoji;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Coji through CojiRobotFinder and CojiRobot, with a stand-in Coji in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CojiRobotTest {

    private final Calls calls = new Calls();
    private Application app;
    private CojiRobotFinder finder;
    private StandInCoji coji;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Setting the static singleton to null makes getInstance build a new finder, so found and
        // connected lists start empty in every test.
        Field instance = CojiRobotFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        finder = CojiRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        coji = new StandInCoji("00:11:22:33:55:01", "COJI");
    }

    /**
     * Scanning is stopped before connect here, so the connection runs with no scan active.
     */
    private CojiRobot connected() {
        coji.switchOn();
        finder.scanForCOJIContinuous();
        assertTrue(Radio.until(() -> !finder.getCojiFoundList().isEmpty()));
        finder.stopScanForCOJIContinuous();
        CojiRobot robot = finder.getCojiFoundList().get(0);
        robot.setCallbackInterface(calls.of(CojiRobot.COJIRobotInterface.class));
        robot.connect(app);
        assertTrue(calls.seen("cojiDeviceReady[robot]"));
        return robot;
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScanListsOnlyConnectableCojis() {
        // Three devices advertise: a connectable Coji, a Coji that is not connectable, and a dog
        // whose name also starts with COJI; only the first may be listed, so neither the name nor
        // advertising alone is enough.
        coji.switchOn();
        StandInCoji asleep = new StandInCoji("00:11:22:33:55:02", "COJI sleeping");
        asleep.connectable = false;
        asleep.switchOn();
        new StandInChip("00:11:22:33:55:03", "COJI dog", StandInChip.DOG).switchOn();
        finder.scanForCOJIContinuous();
        // A fixed idle rather than a wait, so a device that should not be listed has time to
        // appear before the count is checked.
        Radio.idle(1500);
        assertEquals(1, finder.getCojiFoundList().size());
        CojiRobot robot = finder.getCojiFoundList().get(0);
        assertEquals("COJI 47 COJI", robot.getName() + " " + robot.getProductId() + " " + robot.getCojiType());

        finder.stopScanForCOJIContinuous();
        // After the list is cleared by hand, a timed scan of duration 1 must find the Coji again.
        finder.getCojiFoundList().clear();
        finder.scanForCOJIforDuration(1);
        Radio.idle(1500);
        assertEquals(1, finder.getCojiFoundList().size());
    }

    @Test
    public void connectReachesReadyAndTheStatusComesBackDecoded() {
        CojiRobot robot = connected();
        assertSame(robot, finder.firstConnectedCOJI());
        assertTrue(calls.seen("cojiDidReceiveVolumeLevel[robot, 4]"));
        assertTrue(calls.seen("cojiDidReceiveFirmwareVersion[robot, 1210]"));
        // The battery value is 450 times 0.00322 times 3, computed here in float the same way so
        // that its string form matches the recorded one.
        assertTrue(calls.seen("cojiDidReceiveBatteryInfo[robot, " + 450 * 0.00322F * 3 + "]"));
        assertTrue(calls.seen("cojiDidReceiveToyActivationStatus[robot, false, false]"));
        assertTrue(Radio.until(() -> "v1.0.2".equals(robot.bleModuleSoftwareVersion)));

        // Disconnect empties the found list as well as the connected one.
        robot.disconnect();
        assertTrue(calls.seen("cojiDeviceDisconnected[robot]"));
        assertNull(finder.firstConnectedCOJI());
        assertTrue(finder.getCojiFoundList().isEmpty());
    }

    @Test
    public void commandsReachTheRobotAsTheBytesCojiRobotBuildsAndRepliesComeBackDecoded() {
        CojiRobot robot = connected();
        robot.cojiContinuousDrive(new float[] { 0.5f, -1f });
        byte backward = (byte) (CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_BW_Speed1.getValue() + 31);
        byte right = (byte) (CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_Right_Speed1.getValue() + 16);
        robot.cojiSetRGBLed(255, 0, 128);
        robot.cojiGetChestLEDStatus();
        assertTrue(calls.seen("cojiDidReceiveChestLEDStatus[robot, 255, 0, 128]"));
        // The expected bytes put the backward value first and the right value second, each a
        // speed-1 base value plus an offset.
        assertArrayEquals(new byte[] { 0x78, backward, right }, coji.commands(0x78).get(0));
        // Java bytes are signed, so the colour values 255 and 128 appear as -1 and -128.
        assertArrayEquals(new byte[] { (byte) 0xb1, -1, 0, -128 }, coji.commands(0xb1).get(0));

        // A file present with size 4096 must answer true with that size, and a missing file false
        // with 0.
        coji.files.put("/anim/wave.gif", 4096);
        robot.cojiCheckFileExist("/anim/wave.gif");
        robot.cojiCheckFileExist("/anim/none.gif");
        assertTrue(calls.seen("cojiDidReceiveCheckFileExistResponse[robot, true, 4096]"));
        assertTrue(calls.seen("cojiDidReceiveCheckFileExistResponse[robot, false, 0]"));
    }

    @Test
    public void aReplyOfTheWrongLengthIsDroppedAndAnUnknownOneComesRaw() {
        connected();
        assertTrue(calls.seen("cojiDidReceiveVolumeLevel[robot, 4]"));
        calls.list.clear();
        // The 0x22 reply has the wrong length and must give no volume callback, while the unknown
        // 0x55 reply comes through cojiDidReceiveRawData with its bytes after the first.
        coji.notify(0xffe4, new byte[] { 0x22, 4, 4 });
        coji.notify(0xffe4, new byte[] { 0x55, 1, 2 });
        assertTrue(calls.seen("cojiDidReceiveRawData[robot, [1, 2]]"));
        assertEquals(Collections.emptyList(), calls.to("cojiDidReceiveVolumeLevel"));
    }
}
