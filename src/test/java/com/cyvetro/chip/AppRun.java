package com.cyvetro.chip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.fragment.BaseViewFragment;
import com.cyvetro.chip.fragment.ChipRobotBaseFragment;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;
import com.flurry.android.FlurryAgent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a user meets it, for the app's tests: the stand-in dog (and ball) in range,
 * MainActivity started past its splash, and helpers to look at and tap its screens. The app keeps
 * its state in statics and singletons, which live on between tests in one JVM, so start() sets
 * them back as a new process would have them.
 */
public class AppRun {

    public final StandInChip dog = new StandInChip("00:11:22:33:44:01", "Chip", StandInChip.DOG);
    public final StandInChip ball = new StandInChip("00:11:22:33:44:02", "Ball", StandInChip.BALL);
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private AppRun() {
        dog.accessoriesInRange.add(ball);
    }

    /** MainActivity just set up, its splash showing, with nothing switched on yet. */
    public static AppRun launch() {
        freshProcess();
        AppRun run = new AppRun();
        run.controller = Robolectric.buildActivity(MainActivity.class).setup();
        run.activity = run.controller.get();
        return run;
    }

    /** MainActivity on the scan screen, with nothing switched on yet. */
    public static AppRun start() {
        AppRun run = launch();
        Radio.idle(1100);
        return run;
    }

    /** The dog, its startup done, switched on, listed, connected, and Home shown. */
    public static AppRun startConnected() {
        AppRun run = start();
        run.dog.bleData.put(1, 1);
        run.dog.switchOn();
        run.connect("Chip");
        run.waitFor(com.cyvetro.chip.fragment.HomeFragment.class);
        return run;
    }

    private static void freshProcess() {
        try {
            for (Class<?> c : new Class<?>[] { ChipRobotFinder.class, com.cyvetro.chip.utils.S130NetworkManager.class,
                    ChipConfig.class, com.cyvetro.chip.utils.ChipBodyconUtil.class, com.cyvetro.chip.utils.ChipPlayer.class,
                    com.cyvetro.chip.utils.PopupUtil.class, com.cyvetro.chip.utils.SimpleAudioPlayer.class }) {
                set(c, "instance", null);
            }
            set(BluetoothRobot.class, "sBluetoothLeService", null);
            set(BluetoothRobot.class, "sServiceConnection", null);
            set(ChipConfig.class, "isV10Chip", false);
            set(ChipRobotBaseFragment.class, "isCheckedDogVersion", false);
            set(ChipRobotBaseFragment.class, "isNeedUpdate", false);
            set(ChipRobotBaseFragment.class, "startsequenceStatus", ChipRobotBaseFragment.STARTSEQUENCE_STATUS.CHECKING);
            set(ChipRobotBaseFragment.class, "currentPage", ChipRobotBaseFragment.PAGE.HOME);
            Field pending = ChipRobotBaseFragment.class.getDeclaredField("pendingPage");
            pending.setAccessible(true);
            pending.set(null, Enum.valueOf((Class) pending.getType(), "NONE"));
            set(BaseViewFragment.class, "activity", null);
            set(PopupDialog.class, "popupDialogListener", null);
            set(com.cyvetro.chip.productpromo.ProductPromoHelper.class, "_instance", null);
            set(com.cyvetro.chip.productpromo.ProductPromoManager.class, "_instance", null);
            set(com.cyvetro.chip.productpromo.ProductPromoPreferences.class, "instance", null);
            FragmentHelper.fragments.clear();
            FlurryAgent.events.clear();
            com.cyvetro.chip.utils.Settings.SHOW_PULSE_ANIMATION = false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The page in the main container. */
    public Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_id_content);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T waitFor(Class<T> pageClass) {
        if (!Radio.until(() -> pageClass.isInstance(page()) && page().isResumed())) {
            throw new AssertionError("no " + pageClass.getSimpleName() + ", the page is " + page());
        }
        return (T) page();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        View view = view(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        Radio.idle(100);
    }

    /** The names that the scan screen lists. */
    public List<String> listed() {
        List<String> names = new ArrayList<String>();
        AppStart.collect(activity.getWindow().getDecorView(), names);
        return names;
    }

    /** Picks the robot's page on the scan screen and taps Connect. */
    public void connect(String name) {
        if (!Radio.until(() -> listed().contains(name))) {
            throw new AssertionError(name + " is not listed: " + listed());
        }
        List<ChipRobot> found = ChipRobotFinder.getInstance().getChipFoundList();
        for (int i = 0; i < found.size(); i++) {
            if (name.equals(found.get(i).getName())) {
                ViewPager pager = view(R.id.vpChipSelection);
                pager.setCurrentItem(i, false);
                Radio.idle(100);
            }
        }
        view(R.id.btn_confirm).performClick();
    }

    public ChipRobot chip() {
        return ChipRobotFinder.getInstance().firstConnectedChip();
    }

    /** Lets millis pass with the screen drawn frame by frame, as a display does (animations, scrolls). */
    public void frames(long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (long t = 0; t < millis; t += 16) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            Radio.idle(16);
        }
    }

    public void screenshot(String name) throws Exception {
        AppStart.screenshot(activity.getWindow().getDecorView(), name);
    }
}
