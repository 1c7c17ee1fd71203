/*
 * Robolectric tests that drive ChipRobotFinder and ChipRobot against StandInChip devices: scanning
 * and filtering by product, connecting, decoding status replies, command bytes, accessory queries
 * and disconnecting. setUp clears the finder singleton so each test starts from a fresh finder,
 * registers a receiver that collects the finder's broadcasts, and puts the ball in range of the
 * dog. foundAndConnected brings one robot from off to ready with a recorder from Calls attached,
 * and callbacks are then checked as recorded strings. tearDown unbinds the Bluetooth LE service
 * from the application after every test.
 */
package com.cyvetro.bluetoothrobotcontrollib.chip;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The dog and its accessories through ChipRobotFinder and ChipRobot, with stand-in robots in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChipRobotTest {

    /**
     * Records each call made on the proxy that recorder() returns; events is calls.list itself,
     * not a copy, so events.clear() empties the recorder's own list.
     */
    private final Calls calls = new Calls();
    private final List<String> events = calls.list;
    /**
     * Action of every intent that matches the finder's filter, added by the receiver registered in
     * setUp.
     */
    private final List<String> broadcasts = new ArrayList<String>();
    private Application app;
    private ChipRobotFinder finder;
    private StandInChip dog;
    private StandInChip ball;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The finder is a singleton kept in a static field; setting that field to null by
        // reflection makes getInstance build a new finder, so no found or connected robot carries
        // over from the previous test.
        java.lang.reflect.Field instance = ChipRobotFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        finder = ChipRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        // Registered with the finder's own intent filter, so finder broadcasts such as ChipFound
        // and ChipListCleared land in broadcasts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, ChipRobotFinder.getChipRobotFinderIntentFilter());
        dog = new StandInChip("00:11:22:33:44:01", "Chip", StandInChip.DOG);
        ball = new StandInChip("00:11:22:33:44:02", "Ball", StandInChip.BALL);
        // The ball counts as in range of the dog, which the S130 test relies on when it connects
        // to the ball through the dog.
        dog.accessoriesInRange.add(ball);
    }

    private ChipRobot.ChipRobotInterface recorder() {
        return calls.of(ChipRobot.ChipRobotInterface.class);
    }

    private boolean seen(String event) {
        return calls.seen(event);
    }

    /**
     * Switches the robot on, scans until something is found, takes the first entry, attaches the
     * recorder and connects; the scan is stopped only once the robot is ready, so it is still
     * running during connect.
     */
    private ChipRobot foundAndConnected(StandInChip standIn) {
        standIn.switchOn();
        finder.scanForChipContinuous();
        assertTrue(Radio.until(() -> !finder.getChipFoundList().isEmpty()));
        // Takes the first robot found, so a caller switches on only the robot it wants before
        // calling this.
        ChipRobot chip = finder.getChipFoundList().get(0);
        chip.setCallbackInterface(recorder());
        chip.connect(app);
        assertTrue(seen("chipDeviceReady[robot]"));
        finder.stopScanForChipContinuous();
        return chip;
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scanFindsEachRobotWithItsNameProductIdAndType() {
        dog.switchOn();
        ball.switchOn();
        finder.scanForChipContinuous();
        // Both robots must appear in one continuous scan; the list order is not relied on, so the
        // descriptions are sorted before comparing.
        assertTrue(Radio.until(() -> finder.getChipFoundList().size() == 2));
        List<String> found = new ArrayList<String>();
        for (ChipRobot chip : finder.getChipFoundList()) {
            found.add(chip.getName() + " " + chip.getProductId() + " " + chip.chipType + " " + chip.isDFUMode);
        }
        Collections.sort(found);
        // Each entry is name, product id, type and DFU flag: the dog reports 29 and type CHIP, the
        // ball 33 and type BALL.
        assertEquals(Arrays.asList("Ball 33 BALL false", "Chip 29 CHIP false"), found);
        assertTrue(broadcasts.contains(ChipRobotFinder.ChipRobotFinder_ChipFound));

        // The list is expected to be empty as soon as clearFoundChipList returns, while the
        // ChipListCleared broadcast is checked with Radio.until because it need not have arrived
        // yet.
        finder.clearFoundChipList();
        assertTrue(finder.getChipFoundList().isEmpty());
        assertTrue(Radio.until(() -> broadcasts.contains(ChipRobotFinder.ChipRobotFinder_ChipListCleared)));
    }

    @Test
    public void otherProductsAreNotListedAndTheDfuIdMarksDfuMode() {
        // A robot with product id 47 must be left out of the list, while one with the DFU product
        // id is listed as a CHIP with isDFUMode set.
        new StandInChip("00:11:22:33:44:09", "Other", 47).switchOn();
        new StandInChip("00:11:22:33:44:0A", "DfuTarg", ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_DFU_ID).switchOn();
        // A single scan followed by a fixed idle, so a robot that should not be listed has time to
        // appear before the count is checked.
        finder.scanForChip();
        Radio.idle(1000);
        assertEquals(1, finder.getChipFoundList().size());
        ChipRobot chip = finder.getChipFoundList().get(0);
        assertEquals("DfuTarg", chip.getName());
        assertEquals(ChipRobot.ChipType.CHIP, chip.chipType);
        assertTrue(chip.isDFUMode);
    }

    @Test
    public void connectReachesReadyAndTheStatusQueriesComeBackDecoded() {
        ChipRobot chip = foundAndConnected(dog);
        assertEquals(chip, finder.firstConnectedChip());
        assertTrue(seen("chipDidReceiveVolumeLevel[robot, 5]"));
        // 125 + 34 * 0.8 rounds to 152: (152 - 125) / 34
        assertTrue(Radio.until(() -> events.contains("chipDidReceivedBatteryLevel[robot, " + (27 / 34.0f) + ", 0, 0]")));
        assertTrue(seen("chipDidReceiveToyActivationStatus[robot, false, false]"));
        assertTrue(Radio.until(() -> "0102030405060708".equals(chip.bleSystemId)));

        // The software version and the firmware version are asked for explicitly here; each comes
        // back through its own callback and is also stored in a field on the robot.
        chip.getBluetoothModuleSoftwareVersion();
        assertTrue(seen("chipDidReceiveDeviceSoftwareVersion[robot, v0.22+SD8.0]"));
        assertEquals("v0.22+SD8.0", chip.bleModuleSoftwareVersion);
        chip.readChipFirmwareVersion();
        assertTrue(seen("chipDidReceiveDogVersionWithBodyHardware[1, 1, 1, 1, 1, 10, 22, 1, 11, 1]"));
        assertEquals(11, chip.chipVerNuvotonApromFirmware);
    }

    @Test
    public void commandsReachTheRobotAsTheBytesChipRobotBuilds() {
        ChipRobot chip = foundAndConnected(dog);
        chip.chipDrive(new float[] { -0.25f, 1.2f });
        chip.chipPlayBodycon((byte) 14);
        chip.chipPlaySound(ChipCommandValues.kChipSoundFileValue.values()[1]);
        int sound = ChipCommandValues.kChipSoundFileValue.values()[1].getValue();
        // The sound command is sent last, so once its 0x06 command has arrived, the drive and
        // bodycon commands sent before it are checked too.
        assertTrue(Radio.until(() -> dog.commands(0x06).size() == 1));
        assertArrayEquals(new byte[] { 0x78, 32, 96 + 8 }, dog.commands(0x78).get(0));
        assertArrayEquals(new byte[] { 0x07, 14 }, dog.commands(0x07).get(0));
        // The sound value goes out low byte first, then high byte.
        assertArrayEquals(new byte[] { 0x06, (byte) sound, (byte) (sound >> 8) }, dog.commands(0x06).get(0));

        // Twelve moves of two bytes each; the robot is expected to receive them as one 24-byte
        // payload in which move i is 0x00 followed by 0x20 + i.
        ArrayList<RobotCommand> moves = new ArrayList<RobotCommand>();
        for (int i = 0; i < 12; i++) {
            moves.add(RobotCommand.create((byte) 0x00, (byte) (0x20 + i)));
        }
        chip.sendAndPlayBodycon(moves, null);
        assertTrue(seen("chipDidReceiveBodyconStatus[1]"));
        byte[] payload = new byte[24];
        for (int i = 0; i < 12; i++) {
            payload[2 * i + 1] = (byte) (0x20 + i);
        }
        assertArrayEquals(payload, dog.bodycons.get(0));

        // The name is padded with NUL characters to 14 characters, and the robot is expected to
        // report just "Rex" once it is set.
        chip.setBluetoothDeviceName("Rex\0\0\0\0\0\0\0\0\0\0\0");
        assertTrue(Radio.until(() -> "Rex".equals(dog.getName())));
    }

    @Test
    public void theAccessoryListComesBackThroughTheS130Callbacks() {
        ChipRobot chip = foundAndConnected(dog);
        // Connecting to the ball's address through the dog reports the connection state together
        // with the accessory's address and name.
        chip.s130connectWithAccessory(BluetoothRobotConstants.S130ConnectAccessory.S130ConnectAccessoryConnect,
                ball.device.getAddress());
        assertTrue(seen("didReceiveS130AccessoryConnectionInfo[S130AccessoryConnectionConnectedWithAccessory, 2, "
                + ball.device.getAddress() + ", Ball]"));
        // Cleared so the list query below is matched against the callbacks that follow it rather
        // than the connect callback.
        events.clear();
        chip.s130updateConnectedAccessoryList(
                BluetoothRobotConstants.S130UpdateConnectedAccessoryInfo.S130UpdateConnectedAccessoryList);
        assertTrue(seen("didReceiveS130ConnectedAccessoryInfo[" + ball.device.getAddress() + ", 80, v0.22+SD8.0]"));
    }

    @Test
    public void disconnectReachesTheCallbackAndLeavesTheConnectedList() {
        ChipRobot chip = foundAndConnected(dog);
        // Disconnect must reach the callback, leave the finder with no connected robot, and leave
        // the robot itself disconnected.
        chip.disconnect();
        assertTrue(seen("chipDeviceDisconnected[robot]"));
        assertNull(finder.firstConnectedChip());
        assertFalse(dog.isConnected());
    }

    @Test
    public void aReplyOfTheWrongLengthIsDropped() {
        ChipRobot chip = foundAndConnected(dog);
        // The volume reply from connecting is awaited first, so it cannot be mistaken for the one
        // sent below.
        assertTrue(seen("chipDidReceiveVolumeLevel[robot, 5]"));
        events.clear();
        // Of these three notifications only the last may reach a callback: the 0x1c one and the
        // three-byte 0x16 one must produce nothing, and the two-byte 0x16 one must report volume
        // 4, the single entry in events.
        dog.notify(0xffe4, new byte[] { 0x1c, 0, 0 });
        dog.notify(0xffe4, new byte[] { 0x16, 3, 3 });
        dog.notify(0xffe4, new byte[] { 0x16, 4 });
        assertTrue(seen("chipDidReceiveVolumeLevel[robot, 4]"));
        assertEquals(Collections.singletonList("chipDidReceiveVolumeLevel[robot, 4]"), events);
    }

    @Test
    public void aRobotThatGoesAwayWhileConnectingIsNotReported() {
        // The robot is switched off right after connect is called, before it can become ready;
        // after two seconds no callback may have fired, the finder has no connected robot and the
        // robot's state is 0.
        dog.switchOn();
        finder.scanForChip();
        assertTrue(Radio.until(() -> !finder.getChipFoundList().isEmpty()));
        ChipRobot chip = finder.getChipFoundList().get(0);
        chip.setCallbackInterface(recorder());
        chip.connect(app);
        dog.switchOff();
        Radio.idle(2000);
        assertTrue(events.isEmpty());
        assertNull(finder.firstConnectedChip());
        assertEquals(0, chip.kBluetoothRobotState);
    }
}
