package com.cyvetro.chip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.standin.Radio;
import com.cyvetro.standin.StandInChip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: puts the stand-in dog and ball in range, launches MainActivity on Robolectric, lets
 * the splash pass, prints the robots that the scan screen lists and writes target/screens/scan.png.
 * Run it with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        new StandInChip("00:11:22:33:44:01", "Chip", StandInChip.DOG).switchOn();
        new StandInChip("00:11:22:33:44:02", "Ball", StandInChip.BALL).switchOn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> listed = new ArrayList<String>();
        Radio.until(() -> {
            listed.clear();
            collect(root, listed);
            return listed.size() >= 2;
        });
        System.out.println("The scan screen lists: " + listed);
        screenshot(root, "scan");
    }

    /** The names on the scan screen's robot pages. */
    static void collect(View view, List<String> names) {
        if (view.getId() == R.id.tv_robot && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), names);
            }
        }
    }

    static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screens = new File(System.getProperty("basedir", "."), "target/screens");
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screens/" + name + ".png");
    }
}
