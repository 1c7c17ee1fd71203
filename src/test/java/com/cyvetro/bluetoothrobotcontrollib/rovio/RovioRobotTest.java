/*
 * Scans once in setUp with a StandInRovio in range, plus a StandInChip whose name starts like the
 * Rovio's. A found RovioRobot is then connected to a fresh Activity, and the tests check its
 * callbacks, the command bytes the device receives and the EEPROM values it keeps. connected() is
 * the shared path: set the recording callback, connect, and wait for ready. The Pilot test
 * switches on a second device while the setUp scan is still running and looks it up with
 * findRovioPilot. tearDown unbinds the LE service after each test.
 */
package com.cyvetro.bluetoothrobotcontrollib.rovio;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;
import com.cyvetro.standin.StandInRovio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The Rovio Pivot through RovioPilotRobotFinder and RovioRobot, with a stand-in Pivot in range.
 * RovioRobot runs its first queries on the UI thread of the Activity it is connected with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RovioRobotTest {

    /**
     * The speed byte is taken from the enum, so the expected commands follow whatever value
     * kRovioPivotDriveSpeed12 holds.
     */
    private static final byte SPEED = RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12.value;
    private final Calls calls = new Calls();
    private RovioPilotRobotFinder finder;
    private StandInRovio rovio;

    @Before
    public void setUp() throws Exception {
        // The finder singleton sits in a static field and is cleared through reflection, so no
        // robot from an earlier test stays listed.
        Field instance = RovioPilotRobotFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        finder = RovioPilotRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(RuntimeEnvironment.getApplication());
        rovio = new StandInRovio("00:11:22:33:88:01", "WW-ROVIO");
        rovio.switchOn();
        // The dog's name starts with the Rovio's, so the single result asserted in the first test
        // shows that the finder does not list the dog.
        new StandInChip("00:11:22:33:88:02", "WW-ROVIO dog", StandInChip.DOG).switchOn();
        finder.scanForRovios();
        // The scan is never stopped, and the Pilot test relies on it to pick up a device switched
        // on later.
        Radio.idle(1000);
    }

    private RovioRobot connected() {
        return connected(finder.getDevicesFound().get(0));
    }

    private RovioRobot connected(RovioRobot robot) {
        robot.setCallbackInterface(calls.of(RovioRobot.RovioRobotInterface.class));
        // Each connect builds its own Activity through setup(), so that Activity has been created,
        // started and resumed.
        robot.connect(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(calls.seen("rovioDeviceReady[robot]"));
        return robot;
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScanFindsThePivotAndConnectLoadsItsVolume() {
        assertEquals(1, finder.getDevicesFound().size());
        RovioRobot robot = connected();
        assertEquals(RovioRobot.RovioRobotType.RovioRobot_Pivot, robot.getType());
        assertEquals(robot, finder.firstConnectedRovio());
        assertTrue(calls.list.contains("rovioDeviceConnected[robot]"));
        // The EEPROM byte at address 3, read during connect, holds 5, and getRovioVolume then
        // reports that 5.
        assertTrue(calls.seen("rovioDeviceDidReceivedEEPROMByte[robot, 3, 5]"));
        assertEquals(5, robot.getRovioVolume());
        assertEquals("v1.0.2", robot.bleModuleSoftwareVersion);
    }

    @Test
    public void commandsReachTheRobotAsTheBytesRovioRobotBuildsAndRepliesComeBackDecoded() {
        RovioRobot robot = connected();
        // A 95-degree turn arrives as the angle byte 9, just as 50 arrives as 5 in the Pilot test,
        // so the angle goes in whole tens with the rest dropped.
        robot.pivotTurnLeftByAngleAndSpeed(95, RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
        // the three EEPROM writes go one at a time, each after the robot's answer to the one before
        robot.pivotSetPowerOnLEDRed(255, 0, 51);
        // The test waits on eeprom[6], the last of the writes, before checking the earlier ones.
        // Red 255 is stored as 100 and 51 as 20, which is the value times 100 over 255.
        assertTrue(Radio.until(() -> rovio.eeprom[6] == 20));
        assertArrayEquals(new byte[] { 0x0e, 9, SPEED }, rovio.commands(0x0e).get(0));
        assertEquals(100, rovio.eeprom[4]);
        assertArrayEquals(new byte[] { 0x12, 5, 0 }, rovio.commands(0x12).get(1));

        robot.pivotGetCurrentMotorAngle();
        assertTrue(calls.seen("rovioDeviceDidReceivedCurrentMotorAngle[robot, 200]"));
        robot.pivotReadFirmwareVersion();
        assertTrue(Radio.until(() -> "3".equals(robot.getFirmwareVersion())));
    }

    @Test
    public void theCapSensorAndTheRemoteDriveTheRobot() {
        connected();
        // Pressing and releasing pad 2, then pressing remote button 4, each produce a callback and
        // a drive command.
        rovio.touchPad(2, true);
        rovio.touchPad(2, false);
        rovio.pressRemote(4, true);
        // seen is used for the remote press, which is the last event; the pad callbacks that came
        // before it are then looked up directly in the list.
        assertTrue(calls.seen("rovioDeviceIRRemoteButtonPressed[robot, 4]"));
        assertTrue(calls.list.contains("rovioDeviceCapSensorPressed[robot, 2]"));
        assertTrue(calls.list.contains("rovioDeviceCapSensorReleased[robot, 2]"));
        // the left pad turns it right, letting go stops it, and the remote's mute mutes it
        assertArrayEquals(new byte[] { 0x0c, 12, SPEED }, rovio.commands(0x0c).get(0));
        assertArrayEquals(new byte[] { 0x0a, 1 }, rovio.commands(0x0a).get(0));
        assertArrayEquals(new byte[] { 0x05, 1 }, rovio.commands(0x05).get(0));
    }

    @Test
    public void aPilotKeepsItsProductIdAndTiltsUpAndDownByAngle() {
        StandInRovio pilot = new StandInRovio("00:11:22:33:88:03", "WW-ROVIO", StandInRovio.PILOT);
        pilot.switchOn();
        Radio.idle(1000);
        // findRovioPilot returns the robot that the running scan built for this device, and its
        // type comes from the Pilot's product id.
        RovioRobot robot = finder.findRovioPilot(pilot.device);
        assertEquals(RovioRobot.RovioRobotType.RovioRobot_Pilot, robot.getType());
        connected(robot);
        RovioPilotCommandValues.kRovioPilotTiltSpeed speed = RovioPilotCommandValues.kRovioPilotTiltSpeed.kRovioPilotTiltSpeed3;
        robot.pilotTiltUpWithSpeedByAngle(speed, 50);
        robot.pilotTiltDownWithSpeedByAngle(speed, 20);
        robot.pivotGetCurrentMotorAngle();
        // 20 + 5 - 2 tens of degrees
        assertTrue(calls.seen("rovioDeviceDidReceivedCurrentMotorAngle[robot, 230]"));
        // The tilt up by 50 is the first 0x0e command, carrying the angle 5 and the tilt speed's
        // own value.
        assertArrayEquals(new byte[] { 0x0e, 5, speed.value }, pilot.commands(0x0e).get(0));
        // No 0x15 command reached the Pilot during the tilts or the angle read.
        assertTrue(pilot.commands(0x15).isEmpty());
    }
}
