/*
 * Checks which pages show a tutorial dialog on their first visit and that it does not come back
 * once closed on its last page. It also checks that a tutorial cancelled with Back is shown again.
 * tutorial finds the dialog among the activity's top-level fragments. close pages through it with
 * Next and then taps Close. Home's tutorial is closed first in each test, because it opens on top
 * of Home right after connecting.
 */
package com.cyvetro.chip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.AlarmFragment;
import com.cyvetro.chip.fragment.DrivePortraitFragment;
import com.cyvetro.chip.fragment.HomeFragment;
import com.cyvetro.chip.fragment.SmartbandCustomizeFragment;
import com.cyvetro.chip.fragment.TricksFragment;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page tutorials show on a page's first visit, until closed on their last page.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialDialogTest {

    private static TutorialDialog tutorial(AppRun run) {
        // The 300 ms idle lets a dialog that is being shown or dismissed settle first. The result
        // is the first TutorialDialog among the activity's fragments, or null when none is
        // attached.
        Radio.idle(300);
        for (Fragment fragment : run.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TutorialDialog) {
                return (TutorialDialog) fragment;
            }
        }
        return null;
    }

    /** Taps Next until the last page, as the pager's frames settle, then Close. */
    private static void close(TutorialDialog dialog, int pages) {
        // Taps Next pages minus 1 times. After each tap, 40 steps of 20 ms run the pager's
        // computeScroll, 800 ms in all, so the scroll ends on the next page. Close must stay
        // invisible until the last page, where Next hides and Close shows. With pages equal to 1
        // the loop is skipped, so Close must be visible at once.
        View view = dialog.getView();
        View pager = view.findViewById(R.id.tutorial_vp);
        for (int page = 1; page < pages; page++) {
            assertEquals(View.INVISIBLE, view.findViewById(R.id.btn_close).getVisibility());
            view.findViewById(R.id.tutorial_next_page_btn).performClick();
            for (int frame = 0; frame < 40; frame++) {
                Radio.idle(20);
                pager.computeScroll();
            }
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tutorial_next_page_btn).getVisibility());
        view.findViewById(R.id.btn_close).performClick();
        Radio.idle(300);
    }

    private static void back(AppRun run) {
        run.activity.onBackPressed();
        run.waitFor(HomeFragment.class);
    }

    @Test
    public void homeAndDriveShowTheirTutorialOnTheFirstVisitOnly() {
        AppRun run = AppRun.startConnected();
        assertTrue(Radio.until(() -> tutorial(run) != null));
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_HOME, tutorial(run).getTutorialType());
        // Home's tutorial has 5 pages: four Nexts, then Close.
        close(tutorial(run), 5);
        assertNull(tutorial(run));

        run.click(R.id.btn_drive);
        run.waitFor(DrivePortraitFragment.class);
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_DRIVE, tutorial(run).getTutorialType());
        close(tutorial(run), 2);
        // After Close on its second page, Drive stays the page.
        run.waitFor(DrivePortraitFragment.class);
        assertNull(tutorial(run));
        // Neither returning to Home nor visiting Drive again shows a tutorial.
        back(run);
        assertNull(tutorial(run));
        run.click(R.id.btn_drive);
        run.waitFor(DrivePortraitFragment.class);
        assertNull(tutorial(run));
    }

    @Test
    public void tricksAlarmAndSmartbandShowTheirTutorialUntilItIsClosed() {
        AppRun run = AppRun.startConnected();
        assertTrue(Radio.until(() -> tutorial(run) != null));
        close(tutorial(run), 5);

        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        TutorialDialog tricks = tutorial(run);
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_TRICKS, tricks.getTutorialType());
        // Cancelled with Back, it is not saved: the page reloads and shows it again.
        tricks.getDialog().cancel();
        assertTrue(Radio.until(() -> tutorial(run) != null && tutorial(run) != tricks));
        assertFalse(tricks.isAdded());
        close(tutorial(run), 2);
        back(run);
        // Once closed properly, Tricks shows nothing on the next visit.
        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        assertNull(tutorial(run));
        back(run);

        run.click(R.id.btn_bell);
        run.waitFor(AlarmFragment.class);
        assertEquals(TutorialDialog.TutorialType.TUTORIAL_ALARM, tutorial(run).getTutorialType());
        // Alarm's tutorial has a single page, so Close is visible at once.
        close(tutorial(run), 1);
        back(run);
        run.click(R.id.btn_bell);
        run.waitFor(AlarmFragment.class);
        assertNull(tutorial(run));

        for (int visit = 0; visit < 2; visit++) {
            // The smartband page is put straight into the main container through
            // FragmentHelper.switchFragment, twice. Only the first visit shows its one-page
            // tutorial.
            FragmentHelper.switchFragment(run.activity.getSupportFragmentManager(), new SmartbandCustomizeFragment(), R.id.view_id_content, true);
            run.waitFor(SmartbandCustomizeFragment.class);
            if (visit == 0) {
                assertEquals(TutorialDialog.TutorialType.TUTORIAL_SMARTBAND_CUSTOMIZE, tutorial(run).getTutorialType());
                close(tutorial(run), 1);
            }
            assertNull(tutorial(run));
        }
    }
}
