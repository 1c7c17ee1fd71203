/*
 * Finds a StandInRobosapien with a plain LE scan and builds a Robosapien from the first
 * advertisement. It then connects the robot with a recording callback and checks a command round
 * trip, the activation and firmware reads, and the disconnect. RoboRemoteBlueFinder must hold the
 * robot while it is connected and drop it after the disconnect. tearDown unbinds the LE service,
 * so the connection does not outlive the test.
 */
package com.cyvetro.bluetoothrobotcontrollib.robosapien;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.roboremoteblue.RoboRemoteBlueFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;
import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInRobosapien;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A Robosapien with a stand-in one in range. The library has no scanning finder for it
 * (RoboRemoteBlueFinder only keeps the connected ones), so the caller scans and builds the robot
 * from the advertisement, as the other finders do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RobosapienTest {

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFoundRobosapienConnectsAndHandsOnWhatItReportsAsHex() {
        StandInRobosapien standIn = new StandInRobosapien("00:11:22:33:99:01", "Robosapien", 0x20);
        standIn.switchOn();
        List<Robosapien> found = new ArrayList<Robosapien>();
        BluetoothAdapter.LeScanCallback scan = (device, rssi, advertisement) -> {
            // The guard keeps only the first advertisement, because the device keeps advertising
            // while the scan runs.
            if (found.isEmpty()) {
                // The product id 0x20 given to the device comes back from the parsed advertisement
                // as 32.
                found.add(new Robosapien(device, AdRecord.parseScanRecord(advertisement), null));
            }
        };
        BluetoothAdapter.getDefaultAdapter().startLeScan(scan);
        assertTrue(Radio.until(() -> !found.isEmpty()));
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scan);
        Robosapien robot = found.get(0);
        assertEquals("Robosapien 32", robot.getName() + " " + robot.getProductId());

        Calls calls = new Calls();
        robot.setCallbackInterface(calls.of(RobosapienInterface.class));
        robot.connect(RuntimeEnvironment.getApplication());
        assertTrue(calls.seen("robosapienDeviceReady[robot]"));
        assertTrue(robot.isConnected());
        // The connected callback is the first one recorded, ahead of ready.
        assertEquals(calls.list.get(0), "robosapienDeviceConnected[robot]");
        assertTrue(RoboRemoteBlueFinder.getInstance().getRobotsConnected().contains(robot));

        // The callback shows the reply as lowercase hex with no separators, here 8e0a for the
        // bytes 0x8e and 0x0a.
        robot.sendRobotCommand(RobotCommand.create((byte) 0x01, (byte) 0x8e, (byte) 0x0a));
        assertTrue(calls.seen("robosapienDeviceDidReceivedData[robot, 8e0a]"));
        // The device received the three command bytes unchanged, in order.
        assertArrayEquals(new byte[] { 0x01, (byte) 0x8e, 0x0a }, standIn.commands.get(0));
        robot.getProductActivationStatus();
        assertTrue(calls.seen("robosapienDeviceDidReceiveActivation[1]"));
        // The firmware version is polled with Radio.until instead of being read once after ready.
        assertTrue(Radio.until(() -> "v1.0.2".equals(robot.getFirmwareVersion())));

        robot.disconnect();
        assertTrue(calls.seen("robosapienDeviceDisconnected[robot, true]"));
        assertTrue(RoboRemoteBlueFinder.getInstance().getRobotsConnected().isEmpty());
    }
}
