package com.cyvetro.standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An example of the library, not a test: finds the stand-in Coji, connects, sets its chest LED,
 * asks for it back and prints the decoded reply. Run it with:
 * mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryExample {

    @Test
    public void run() {
        new StandInCoji("00:11:22:33:55:01", "COJI").switchOn();
        Application app = RuntimeEnvironment.getApplication();
        CojiRobotFinder finder = CojiRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        finder.scanForCOJIContinuous();
        Radio.until(() -> !finder.getCojiFoundList().isEmpty());
        finder.stopScanForCOJIContinuous();
        CojiRobot coji = finder.getCojiFoundList().get(0);
        System.out.println("Found " + coji.getName() + ", product id " + coji.getProductId());

        Calls calls = new Calls();
        coji.setCallbackInterface(calls.of(CojiRobot.COJIRobotInterface.class));
        coji.connect(app);
        System.out.println("Connected: " + calls.first("cojiDeviceReady"));
        coji.cojiSetRGBLed(0, 128, 255);
        coji.cojiGetChestLEDStatus();
        System.out.println("Reply: " + calls.first("cojiDidReceiveChestLEDStatus"));
        coji.disconnect();
    }
}
