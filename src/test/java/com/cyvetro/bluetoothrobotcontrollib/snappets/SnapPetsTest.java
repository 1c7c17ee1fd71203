/*
 * Scans for SnapPets cameras with a StandInSnapPets in range and connects the first one found to a
 * fresh Activity with a recording callback. The tests then check photos, settings, PIN codes,
 * module info and reboot through the robot's calls. setUp resets the finder singleton and switches
 * the camera on. connected() scans, stops the scan, takes the first camera and waits for ready,
 * and tearDown unbinds the LE service.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.standin.Calls;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;
import com.cyvetro.standin.StandInSnapPets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The SnapPets camera through SnapPetsFinder, SnapPets and its services (photo, settings,
 * security, module settings, module info), with a stand-in camera in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapPetsTest {

    private final Calls calls = new Calls();
    private SnapPetsFinder finder;
    private StandInSnapPets camera;

    @Before
    public void setUp() throws Exception {
        // The finder singleton is cleared through reflection, so no camera from an earlier test
        // stays listed.
        Field instance = SnapPetsFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        finder = SnapPetsFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(RuntimeEnvironment.getApplication());
        // The last argument is the colour id the camera is created with, and getColorID reads it
        // back after the scan.
        camera = new StandInSnapPets("00:11:22:33:AA:01", "SnapPets", StandInSnapPets.SNAPPETS, 3);
        camera.switchOn();
    }

    private SnapPets connected() {
        finder.scanForSnapPetsRobots();
        assertTrue(Radio.until(() -> !finder.getDevicesFound().isEmpty()));
        finder.stopScanForSnapPetsRobots();
        SnapPets robot = finder.getDevicesFound().get(0);
        robot.setCallbackInterface(calls.of(SnapPetsInterfaces.class));
        robot.connect(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(calls.seen("snapPetsDeviceReady[robot]"));
        return robot;
    }

    @After
    public void tearDown() {
        BluetoothRobot.unbindBluetoothLeService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScanFindsCamerasWithTheirColourAndDfuMode() {
        // Adds a second camera in DFU mode with colour 5, plus a chip dog, alongside the camera
        // from setUp.
        new StandInSnapPets("00:11:22:33:AA:02", "SnapPets DFU", StandInSnapPets.SNAPPETS_DFU, 5).switchOn();
        new StandInChip("00:11:22:33:AA:03", "SnapPets dog", StandInChip.DOG).switchOn();
        finder.scanForSnapPetsRobots();
        Radio.idle(1000);
        List<SnapPets> found = finder.getDevicesFound();
        // Two of the three devices are listed, the two cameras, and the dog is not.
        assertEquals(2, found.size());
        for (SnapPets robot : found) {
            // The product id tells the two cameras apart: the DFU one reports colour 5 and
            // isDFUMode, the other colour 3 and not DFU.
            boolean dfu = robot.getProductId() == StandInSnapPets.SNAPPETS_DFU;
            assertEquals(dfu ? 5 : 3, robot.getColorID());
            assertEquals(dfu, robot.isDFUMode);
        }
    }

    @Test
    public void aPhotoTakenToFlashIsCountedAndComesBackWhole() {
        SnapPets robot = connected();
        assertTrue(calls.list.contains("snapPetsDeviceConnected[robot]"));
        // Taking a photo gives both a taken callback and a new-photo notification, each with the
        // count 1, and readPhotoCount then lists one photo.
        robot.takePhotoAndSendToFlash();
        assertTrue(calls.seen("snapPetsDeviceDidTakenPhoto[1]"));
        assertTrue(calls.seen("snapPetsDeviceDidNewPhotoNotification[1]"));
        robot.readPhotoCount();
        assertTrue(calls.seen("snapPetsDeviceDidListPhotos[1]"));

        // Both notifications are switched on before the photo is requested, and then the length,
        // the partial pieces and the whole array all come back.
        robot.turnGetPhotoNotificationOn(true);
        robot.turnPhotoBlobNotificationOn(true);
        // Photo id 1 is the first photo, which is index 0 in the device's photos list.
        robot.getPhotoID(1);
        assertTrue(calls.seen("snapPetsDeviceDidReceivePhotoInByteArray[" + Arrays.toString(camera.photos.get(0)) + "]"));
        assertEquals(Arrays.asList("snapPetsDeviceDidReceivePhotoLength[50]"), calls.to("snapPetsDeviceDidReceivePhotoLength"));
        // The 50-byte photo comes with exactly one length report and three partial-byte callbacks.
        assertEquals(3, calls.to("snapPetsDeviceDidReceivePhotoPartialBytes").size());
    }

    @Test
    public void settingsPinCodeAndModuleInfoAreKeptAndConfirmedAndARebootDisconnects() {
        SnapPets robot = connected();
        // The settings callback carries no arguments, so the new LED value is read from the robot
        // afterwards.
        robot.writeIsLED(true);
        assertTrue(calls.seen("snapPetsDeviceDidReceiveSettings[]"));
        assertTrue(robot.isEnableLED());
        robot.readActivationStatus();
        assertTrue(calls.seen("snapPetsDeviceDidReceiveProductActivationStatus[0]"));

        // The five-digit code is kept as its first four digits, 4321. Authenticating with 4321
        // then succeeds and authenticating with 1111 fails, in that order.
        robot.writePinCode("43215");
        robot.authenticatePinCode("4321");
        robot.authenticatePinCode("1111");
        assertTrue(calls.seen("snapPetsDeviceDidAuthenticatePinCode[false]"));
        assertEquals("4321", camera.pin);
        assertEquals(Arrays.asList("snapPetsDeviceDidAuthenticatePinCode[true]", "snapPetsDeviceDidAuthenticatePinCode[false]"),
                calls.to("snapPetsDeviceDidAuthenticatePinCode"));

        // The new name is read back both from the robot and from the name the device now carries.
        robot.writeModuleInfoSnappetDisplayName("Rex");
        assertTrue(calls.seen("snapPetsDeviceDidReceiveBRModuleParameters[]"));
        assertEquals("Rex", robot.getSnapPetsDisplayName());
        assertEquals("Rex", camera.getName());

        // A reboot request ends the connection: the disconnect callback arrives with true, and the
        // finder no longer reports a connected camera.
        robot.writeModuleSettingsReboot(1);
        assertTrue(calls.seen("snapPetsDeviceDisconnected[robot, true]"));
        assertEquals(null, finder.firstConnectedSnapPets());
    }
}
