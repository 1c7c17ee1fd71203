/*
 * Robolectric tests that run FirmwareUpdateProtocol against a StandInBootloader. setUp connects an
 * anonymous BluetoothRobotPrivate to the bootloader, waits until it is ready, and buffers raw
 * notifications until a whole encoded response has arrived, which it then hands to
 * processResponseData. update() starts an update that counts success and failure callbacks and
 * collects every progress value. The tests check what the bootloader stored, which commands it
 * received in which order, and how the protocol ends on a garbled or missing reply.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInBootloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A firmware update through FirmwareUpdateProtocol to a stand-in bootloader. The robot that owns
 * the protocol is the caller's: replies come in 20-byte notifications, and it hands the protocol
 * each whole 184-byte reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateProtocolTest {

    /**
     * A synchronized list and atomic counters, so values written from the protocol's callbacks can
     * be read safely from the test thread.
     */
    private final List<Float> progress = Collections.synchronizedList(new ArrayList<Float>());
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    private StandInBootloader bootloader;
    private FirmwareUpdateProtocol protocol;

    @Before
    public void setUp() {
        bootloader = new StandInBootloader("00:11:22:33:BB:01", "Bootloader");
        bootloader.switchOn();
        AtomicInteger ready = new AtomicInteger();
        BluetoothRobotPrivate robot = new BluetoothRobotPrivate(bootloader.device,
                AdRecord.parseScanRecord(bootloader.advertisement()), null) {
            // Collects notification chunks until kFirmwareResponseEncodedCommandSize bytes are
            // buffered, then starts empty again for the next response.
            private final ByteArrayOutputStream reply = new ByteArrayOutputStream();

            @Override
            public void peripheralDidBecomeReady() {
                ready.set(1);
            }

            @Override
            public void didReceiveRawCommandData(byte[] data) {
                reply.write(data, 0, data.length);
                // If the last chunk overshoots, the extra bytes are passed to processResponseData
                // in the same array rather than starting the next response.
                if (reply.size() >= FirmwareUpdateResponse.kFirmwareResponseEncodedCommandSize) {
                    protocol.processResponseData(reply.toByteArray());
                    reply.reset();
                }
            }
        };
        // The anonymous robot reads the protocol field only when data arrives, so the protocol
        // must exist before connect lets responses come in.
        protocol = new FirmwareUpdateProtocol(robot);
        robot.connect(RuntimeEnvironment.getApplication());
        assertTrue(Radio.until(() -> ready.get() == 1));
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
        // Stops the protocol's watchdog so it does not keep running once the test is over.
        protocol.stopWatchdog();
    }

    private void update(byte[] aprom, byte[] flash) {
        // GregorianCalendar months count from 0, and the expected date bytes keep that 9 as given;
        // the year goes as its low byte only, hence (byte) 2016.
        protocol.updateFirmwareWithData(aprom, new GregorianCalendar(2016, 9, 27).getTime(), (byte) 7, flash,
                successes::incrementAndGet, failures::incrementAndGet, progress::add);
    }

    @Test
    public void anImageAndItsDataFlashGoToTheBootloaderAndTheApromRuns() {
        // A varying pattern, so a misplaced or repeated frame would change the stored image.
        byte[] aprom = new byte[600];
        byte[] flash = new byte[200];
        for (int i = 0; i < aprom.length; i++) {
            aprom[i] = (byte) (i * 13);
        }
        Arrays.fill(flash, (byte) 0x5a);
        update(aprom, flash);
        assertTrue(Radio.until(() -> bootloader.running));
        assertEquals(1, successes.get());
        assertEquals(0, failures.get());
        assertArrayEquals(aprom, bootloader.aprom);
        assertArrayEquals(flash, bootloader.dataFlash);
        assertEquals(0, bootloader.outOfStep);
        assertEquals(600, bootloader.writtenLength);
        assertEquals(FirmwareUpdateCommand.calculateChecksumForData(aprom, true), bootloader.writtenChecksum);
        assertArrayEquals(new byte[] { (byte) 2016, 9, 27, 7 }, bootloader.date);
        // connect, sync, device id, config, version, APROM in five frames, checksum; then again
        // connect and sync, the data flash in two frames, and run
        assertEquals(Arrays.asList(0xae, 0xa4, 0xb1, 0xa2, 0xa6, 0xa0, 0, 0, 0, 0, 0xc9, 0xae, 0xa4, 0xc3, 0, 0xab),
                bootloader.received);
        // Progress climbs by 0.05 over the first four steps, the data flash steps give 0.85 and
        // 0.95, and the last value reported is 1.0.
        assertEquals(Arrays.asList(0.05f, 0.1f, 0.15f, 0.2f), progress.subList(0, 4));
        assertEquals(Arrays.asList(0.85f, 0.95f), progress.subList(8, 10));
        assertEquals(1.0f, progress.get(progress.size() - 1), 0);
        Radio.idle(100);
    }

    @Test
    public void anImageAndADataFlashThatFitTheirFirstFramesGoThroughTheSameSteps() {
        // 100 and 40 bytes each fit in one frame, so no 0 entries follow 0xa0 and 0xc3 in the
        // received list.
        byte[] aprom = new byte[100];
        byte[] flash = new byte[40];
        Arrays.fill(aprom, (byte) 0x33);
        Arrays.fill(flash, (byte) 0x5a);
        update(aprom, flash);
        assertTrue(Radio.until(() -> bootloader.running));
        assertEquals(1, successes.get());
        assertArrayEquals(aprom, bootloader.aprom);
        assertArrayEquals(flash, bootloader.dataFlash);
        assertEquals(FirmwareUpdateCommand.calculateChecksumForData(aprom, true), bootloader.writtenChecksum);
        assertEquals(Arrays.asList(0xae, 0xa4, 0xb1, 0xa2, 0xa6, 0xa0, 0xc9, 0xae, 0xa4, 0xc3, 0xab), bootloader.received);
    }

    @Test
    public void aReplyThatDoesNotAckTheFrameEndsTheUpdate() {
        // A garbled reply to the first command, connect (0xae), must end the update with one
        // failure and nothing sent after it.
        bootloader.garbled = true;
        update(new byte[300], null);
        assertTrue(Radio.until(() -> failures.get() == 1));
        // The idle gives a wrongly continued update time to send more before received is checked.
        Radio.idle(500);
        assertEquals(Collections.singletonList(0xae), bootloader.received);
        assertEquals(0, successes.get());
    }

    @Test
    public void aBootloaderThatDoesNotAnswerIsAskedFourTimesMoreThenTheUpdateFails() {
        bootloader.answering = false;
        update(new byte[300], null);
        // five connect attempts, two seconds apart
        assertTrue(Radio.until(() -> failures.get() == 1) || Radio.until(() -> failures.get() == 1));
        assertEquals(Arrays.asList(0xae, 0xae, 0xae, 0xae, 0xae), bootloader.received);
        assertEquals(0, successes.get());
    }
}
