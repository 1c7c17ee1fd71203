/*
 * Opens the tricks page from Home and checks its two linked pagers: header_vp, and list_vp, which
 * holds one RecyclerView per trick group. page finds the attached child belonging to a pager index
 * by matching adapters, and titles binds every row through that adapter to read each title from
 * the row's tag. The tests count rows per page, move both pagers with next and prev, open a
 * trick's dialog, and check that the voice page follows the dog's voice-language byte. With no
 * robot, the pager holds no pages at all.
 */
package com.cyvetro.chip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.AppRun;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.TricksDialog;
import com.cyvetro.chip.utils.MultiViewPager;
import com.cyvetro.standin.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tricks pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TricksTest {

    private static MultiViewPager open(AppRun run) {
        run.click(R.id.btn_tricks);
        run.waitFor(TricksFragment.class);
        // frames(100) lets the pager lay out and attach its pages; page() can only find pages that
        // are already children.
        run.frames(100);
        return run.view(R.id.list_vp);
    }

    /**
     * Child order need not follow page order, so the child is matched by the adapter the pager
     * adapter names for that index. An index with no attached page fails with an AssertionError.
     */
    private static RecyclerView page(MultiViewPager list, int index) {
        RecyclerView.Adapter items = ((TricksFragment.ListPagerAdapter) list.getAdapter()).getAdapterForViewAtIndex(index);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((RecyclerView) list.getChildAt(i)).getAdapter() == items) {
                return (RecyclerView) list.getChildAt(i);
            }
        }
        throw new AssertionError("page " + index + " is not attached");
    }

    /** Each trick's title, as its row carries it. */
    private static List<String> titles(MultiViewPager list, int index) {
        RecyclerView page = page(list, index);
        RecyclerView.Adapter items = page.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for every position, so rows off screen are
            // read too. split keeps the text before the first bar: a tag "A|B" gives "A".
            RecyclerView.ViewHolder row = items.createViewHolder(page, 0);
            items.bindViewHolder(row, i);
            titles.add(((String) row.itemView.getTag()).split("\\|")[0]);
        }
        return titles;
    }

    @Test
    public void threeLinkedPagesAndATapOpensTheTrick() {
        AppRun run = AppRun.startConnected();
        MultiViewPager list = open(run);
        MultiViewPager head = run.view(R.id.header_vp);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(5, titles(list, 0).size());
        assertEquals(7, titles(list, 1).size());
        assertEquals(9, titles(list, 2).size());

        // Two nexts reach the last page, index 2. Header and list move together, and next is
        // hidden there; prev then brings the list back to 1.
        run.click(R.id.btn_next);
        run.click(R.id.btn_next);
        run.frames(1000);
        assertEquals(2, head.getCurrentItem());
        assertEquals(2, list.getCurrentItem());
        assertEquals(View.GONE, run.view(R.id.btn_next).getVisibility());
        run.click(R.id.btn_prev);
        run.frames(1000);
        assertEquals(1, list.getCurrentItem());

        // The first row of page 1 opens a TricksDialog tagged "tricksDialog", whose title, text
        // and picture must all belong to that one trick.
        page(list, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Radio.idle(100);
        TricksDialog dialog = (TricksDialog) run.activity.getSupportFragmentManager().findFragmentByTag("tricksDialog");
        View view = dialog.getView();
        assertEquals("Push from the side", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(run.activity.getString(R.string.tricks_content_7), ((TextView) view.findViewById(R.id.text_msg)).getText().toString());
        assertEquals(R.drawable.btn_trick_g2_pushside, shadowOf(((ImageView) view.findViewById(R.id.popup_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theVoiceListFollowsTheDogsVoiceLanguage() {
        AppRun run = AppRun.startConnected();
        String[] languages = { "Es", "De" };
        int[] values = { 0x30, 0x20 };
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            // Byte 9 of the dog's version data is the voice language. Re-reading the firmware
            // version must bring it into chipVerNuvotonVR before the list is built.
            run.dog.dogVersion[9] = (byte) value;
            run.chip().readChipFirmwareVersion();
            assertTrue(Radio.until(() -> run.chip().chipVerNuvotonVR == value));
            // The page is opened afresh on each pass, because each pass ends by going back to
            // Home.
            List<String> voice = titles(open(run), 2);
            assertFalse(languages[i], voice.contains("Wanna play") || voice.contains("Love you"));
            // 0x30 (Es) lists Good dog among 7 entries, and 0x20 (De) has 6 without it; neither
            // has Wanna play or Love you.
            assertEquals(languages[i], value == 0x30, voice.contains("Good dog"));
            assertEquals(languages[i], value == 0x30 ? 7 : 6, voice.size());
            run.activity.onBackPressed();
            run.waitFor(HomeFragment.class);
        }
    }

    @Test
    public void withNoRobotTheListsAreEmpty() {
        AppRun run = AppRun.start();
        run.click(R.id.btn_home);
        run.waitFor(HomeFragment.class);
        // No dog was connected before Home was reached, so the pager adapter counts zero pages.
        assertEquals(0, open(run).getAdapter().getCount());
    }
}
