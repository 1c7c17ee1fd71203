/*
 * Single activity that measures the screen, sets language and scale values in Settings, then shows
 * the splash fragment. On stop it posts a Runnable that, 6 seconds later, disconnects every
 * connected chip and marks that the app must return to the scan screen. onStart cancels that
 * Runnable, or, if it already ran, clears the back stack and shows ChipScanFragment. onDestroy
 * disconnects chips, unbinds the Bluetooth LE service and ends the process, and Back either
 * navigates or disconnects depending on the connected chip's type.
 */
package com.cyvetro.chip;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.fragment.ChipScanFragment;
import com.cyvetro.chip.fragment.SplashFragment;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.LangUtils;
import com.cyvetro.chip.utils.Settings;
import com.cyvetro.chip.utils.SimpleAudioPlayer;

public class MainActivity extends AppCompatActivity {

    private Handler quitAppHandler;
    private Runnable quitAppRunnable;
    private boolean needBackToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        // Stored statically in ChipApplication so other code can read the window size measured
        // here.
        ChipApplication.SCREEN_WIDTH = pt.x;
        ChipApplication.SCREEN_HEIGHT = pt.y;
        Log.d(MainActivity.class.getSimpleName(), "SCREEN WIDTH: " + pt.x);
        Log.d(MainActivity.class.getSimpleName(), "SCREEN HEIGHT: " + pt.y);

        LangUtils.initLanguage(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scaledDensity = dm.density;
        int densityDpi = dm.densityDpi;
        // Takes the longer side, so the ratio is the same in portrait and landscape.
        float w = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;

        // scale ratio from the longer screen side in inches
        Settings.scaleRatio = 0.26755852f * w / densityDpi;
        Settings.density = scaledDensity;

        // For example, 1.05 becomes 1.0, while 1.12 and 0.88 stay as computed.
        if (Math.abs(Settings.scaleRatio - 1.0f) < 0.1f) { // treat ratios close to 1 as exactly 1
            Settings.scaleRatio = 1.0f;
        }


        //Splash Fragment
        FragmentHelper.switchFragment(getSupportFragmentManager(), new SplashFragment(), R.id.view_id_content, false);


        BluetoothAdapter.getDefaultAdapter();


        SimpleAudioPlayer.getInstance().setActivityContext(this);

        // Flurry
        if(!ChipApplication.IS_DEBUG){
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returning within 6 seconds of onStop cancels the pending disconnect, so connections
        // survive a short trip away.
        if (quitAppHandler != null && quitAppRunnable != null)
            quitAppHandler.removeCallbacks(quitAppRunnable);

        // needBackToMain is set only by the quit Runnable, so this runs only after that Runnable
        // disconnected the chips.
        if (needBackToMain) {
            FragmentHelper.clearAllBackStackFragments(getSupportFragmentManager());

            //BT Scan Fragment
            FragmentHelper.switchFragment(getSupportFragmentManager(), new ChipScanFragment(), R.id.view_id_content, false);
            needBackToMain = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any pending Runnable from an earlier stop is cancelled before a new one is posted, so
        // only one disconnect timer is pending at a time.
        if (quitAppHandler != null) {
            if (quitAppRunnable != null) quitAppHandler.removeCallbacks(quitAppRunnable);
            quitAppHandler = null;
        }

        if(quitAppRunnable != null)
            quitAppRunnable = null;

        //After 6 seconds of onStop, disconnect all chip(s)
        quitAppRunnable = new Runnable() {
            @Override
            public void run() {
                for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                    robot.disconnect();
                }
                needBackToMain = true;
            }
        };

        // Created on the main thread, so run executes there too, on the same thread where onStart
        // reads needBackToMain.
        quitAppHandler = new Handler();
        quitAppHandler.postDelayed(quitAppRunnable, 6000);

        // Flurry
        if(!ChipApplication.IS_DEBUG) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set Language
        LangUtils.ApplyLangChanged(getApplicationContext());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Set Language
        LangUtils.ApplyLangChanged(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Chips are disconnected before the LE service is unbound; System.exit(0) then ends the
        // whole process.
        for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
            robot.disconnect();
        }

        BluetoothRobot.unbindBluetoothLeService(this);

        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        // With no chip or a CHIP type, Back goes back one screen, and leaves when none is left.
        // Any other type is disconnected instead, and the activity stays.
        if (chip == null || chip.chipType == ChipRobot.ChipType.CHIP) {
            super.onBackPressed();
        } else {
            //NOTE: This is 'Disconnect' operation
            chip.disconnect();
        }
    }
}
