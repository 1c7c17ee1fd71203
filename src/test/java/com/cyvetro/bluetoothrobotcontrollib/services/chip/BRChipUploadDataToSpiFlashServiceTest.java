/*
 * Connects a ChipRobot found by ChipRobotFinder to a StandInChip dog and waits until the robot has
 * the service with the ff70 UUID. It then sends a 600-byte image into the dog's SPI cache twice
 * through transferFirmwareDataToCacheHeader. Before the second send, which starts at offset 256,
 * the cache is cut back to its first 256 bytes. The cache must then reach exactly 600 bytes equal
 * to the image, so the bytes before the offset are not sent a second time.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.chip;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The SPI flash upload service's transfer: batches of 13 packets of 20 bytes, the first of each
 * carrying the batch's checksum, from the offset that the header names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BRChipUploadDataToSpiFlashServiceTest {

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTransferResumesWhereTheCacheEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = ChipRobotFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The finder singleton is cleared through reflection, so getInstance builds a fresh one
        // with an empty found list.
        instance.set(null, null);
        ChipRobotFinder finder = ChipRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        StandInChip dog = new StandInChip("00:11:22:33:44:01", "Chip", StandInChip.DOG);
        dog.switchOn();
        finder.scanForChip();
        assertTrue(Radio.until(() -> !finder.getChipFoundList().isEmpty()));
        ChipRobot chip = finder.getChipFoundList().get(0);
        chip.connect(app);
        // The upload goes through this service, so the transfer starts only once discovery has
        // added it to the robot.
        assertTrue(Radio.until(() -> chip.findService("0000ff70-0000-1000-8000-00805f9b34fb") != null));

        // 600 bytes: two whole batches of 256 and a short last one.
        byte[] image = new byte[600];
        for (int i = 0; i < image.length; i++) {
            // The cast wraps: for example i = 37 gives 259, stored as 3. The varied bytes make a
            // misplaced batch show up in the final comparison.
            image[i] = (byte) (i * 7);
        }
        chip.transferFirmwareDataToCacheHeader(kChipFirmwareType.kChipFirmwareTypeNuvoton, "16102701", 0, image);
        assertTrue(Radio.until(() -> dog.spiCache.size() == 600));
        // The dog kept only the first batch; the rest is sent again from there.
        dog.spiCache.reset();
        dog.spiCache.write(image, 0, 256);
        // Starting at offset 256 leaves 600 − 256 = 344 bytes to send, which is one whole batch of
        // 256 plus 88 more.
        chip.transferFirmwareDataToCacheHeader(kChipFirmwareType.kChipFirmwareTypeNuvoton, "16102701", 256, image);
        assertTrue(Radio.until(() -> dog.spiCache.size() == 600));
        assertArrayEquals(image, dog.spiCache.toByteArray());
    }
}
