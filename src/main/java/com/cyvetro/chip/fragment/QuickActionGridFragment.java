/*
 * Shows a paged overlay holding a single quick-action page and passes that page's events on to
 * whatever listener was set. onCreateView wires the close button and fills vpAction through an
 * ActionPagerAdapter, using the page list from getFragments and a zoom-out page transition. A
 * selection made on the page arrives in selectedAction, which hands the index to
 * updateActionButton; the close button triggers exitGridView. If
 * setQuickActionGridFragmentListener has not been called, both events are dropped.
 */
package com.cyvetro.chip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.ActionPagerAdapter;
import com.cyvetro.chip.utils.MultiViewPager;
import com.cyvetro.chip.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick Action Grid View
 * Shows the quick action buttons
 */
public class QuickActionGridFragment extends ChipRobotBaseFragment implements View.OnClickListener, ActionPageFragment.ActionPageFragmentListener {

    /**
     * Gives each quick action a fixed position from 0 to 4, the same order as the drawables in
     * actionImages.
     */
    public enum ACTION_INDEX {
        FREEROAM(0), GUARD_DOG(1), FETCH(2), DANCE(3), YOGA(4);

        int index;

        ACTION_INDEX(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private ActionPagerAdapter actionPagerAdapter;
    private MultiViewPager vpAction;
    private ImageView btnClose;
    private QuickActionGridFragmentListener quickActionGridFragmentListener;

    /**
     * Parallel to actionImages and indexed by ACTION_INDEX.getIndex(), so a new action needs an
     * entry at the same position in both arrays.
     */
    public static int[] actionNames = new int[]{
            R.string.smartband_btn_11,
            R.string.smartband_btn_13,
            R.string.smartband_btn_9,
            R.string.smartband_btn_16,
            R.string.smartband_btn_6};

    public static int[] actionImages = new int[]{
            R.drawable.btn_smartband_freeroam,
            R.drawable.btn_smartband_guarddog,
            R.drawable.btn_smartband_fetch,
            R.drawable.btn_smartband_dancev1,
            R.drawable.btn_smartband_yoga};

    public QuickActionGridFragment() {
        super();
        super.setLayoutId(R.layout.fragment_action_overlay);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing below runs, so vpAction and btnClose stay null.
        if (container == null) {
            return null;
        }

        View rV = super.onCreateView(inflater, container, savedInstanceState);

        btnClose = (ImageView) rV.findViewById(R.id.btn_close);
        vpAction = (MultiViewPager) rV.findViewById(R.id.vpAction);

        btnClose.setOnClickListener(this);

        List<ActionPageFragment> fragments = getFragments();
        // The child fragment manager keeps the page fragments nested in this fragment's lifecycle.
        actionPagerAdapter = new ActionPagerAdapter(getChildFragmentManager(), fragments);
        vpAction.setAdapter(actionPagerAdapter);
        vpAction.setPageTransformer(true, new ZoomOutPageTransformer());

        return rV;
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view this listener is attached to, so it is the only id
        // handled.
        switch (v.getId()) {
            case R.id.btn_close:
                if (quickActionGridFragmentListener != null) {
                    quickActionGridFragmentListener.exitGridView();
                }
                break;
        }
    }

    private List<ActionPageFragment> getFragments() {
        List<ActionPageFragment> fList = new ArrayList<ActionPageFragment>();

        // Registering this fragment as the page's listener is what routes the page's selections
        // into selectedAction.
        ActionPageFragment actionPageFragment = ActionPageFragment.newInstance(true, 0, ActionPageFragment.ACTION_TYPE.QUICK_ACTION);
        actionPageFragment.setActionPageFragmentListener(this);
        fList.add(actionPageFragment);

        return fList;
    }

    @Override
    public void selectedAction(int index) {
        if (quickActionGridFragmentListener != null) {
            quickActionGridFragmentListener.updateActionButton(index);
        }
    }

    public void setQuickActionGridFragmentListener(QuickActionGridFragmentListener quickActionGridFragmentListener) {
        this.quickActionGridFragmentListener = quickActionGridFragmentListener;
    }

    public interface QuickActionGridFragmentListener {

        void updateActionButton(int index);

        void exitGridView();
    }

}
