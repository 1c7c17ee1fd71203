/*
 * Builds a two-page pager of ActionPageFragment move pages inside the overlay and forwards the
 * outcome to the DriveGridFragmentListener. The caller sets orientation and the slot index with
 * setParameters and attaches a listener before the view is created, as DriveFragment does. The
 * slot index is kept unchanged and returned together with the move position that a page reports
 * through selectedAction. The close button calls exitGridView instead.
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
 * Overlay grid listing the moves on two pages. It reports the chosen move for one button slot back
 * to DriveGridFragmentListener.
 */
public class DriveGridFragment extends ChipRobotBaseFragment implements View.OnClickListener, ActionPageFragment.ActionPageFragmentListener {
    private ImageView btnClose;
    private MultiViewPager vpAction;
    private int index;
    private ActionPagerAdapter actionPagerAdapter;
    /**
     * May be null; both callbacks check it before use, so without a listener a pick or a close
     * does nothing.
     */
    private DriveGridFragmentListener driveGridFragmentListener;
    protected DriveFragment.ORIENTATION orientation;

    /**
     * Hands fragment_action_overlay to the base class as this fragment's layout id.
     */
    public DriveGridFragment() {
        super.setLayoutId(R.layout.fragment_action_overlay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without a parent container no view is built and null is returned, so the view fields
        // below stay unset.
        if (container == null) {
            return view;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        vpAction = (MultiViewPager) view.findViewById(R.id.vpAction);

        btnClose.setOnClickListener(this);

        List<ActionPageFragment> fragments = getFragments();
        // Uses the child fragment manager because the pages live inside this fragment.
        actionPagerAdapter = new ActionPagerAdapter(this.getChildFragmentManager(), fragments);
        vpAction.setAdapter(actionPagerAdapter);

        vpAction.setPageTransformer(true, new ZoomOutPageTransformer());
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (driveGridFragmentListener != null) {
                    driveGridFragmentListener.exitGridView();
                }
                break;
        }
    }

    public void setParameters(DriveFragment.ORIENTATION orientation, int index) {
        this.orientation = orientation;
        this.index = index;
    }

    private List<ActionPageFragment> getFragments(){
        List<ActionPageFragment> fragments = new ArrayList<ActionPageFragment>();
        // Pages 0 and 1, both of DRIVE type, take their portrait flag from orientation and report
        // picks to this fragment.
        ActionPageFragment actionPageFragment1 = ActionPageFragment.newInstance(orientation == DriveFragment.ORIENTATION.PORTRAIT, 0, ActionPageFragment.ACTION_TYPE.DRIVE);
        actionPageFragment1.setActionPageFragmentListener(this);
        ActionPageFragment actionPageFragment2 = ActionPageFragment.newInstance(orientation == DriveFragment.ORIENTATION.PORTRAIT, 1, ActionPageFragment.ACTION_TYPE.DRIVE);
        actionPageFragment2.setActionPageFragmentListener(this);
        fragments.add(actionPageFragment1);
        fragments.add(actionPageFragment2);
        return fragments;
    }

    /**
     * position comes from the page, and DriveFragment treats it as an index into its move arrays;
     * index is the slot set through setParameters.
     */
    @Override
    public void selectedAction(int position) {
        if (driveGridFragmentListener != null) {
            driveGridFragmentListener.updateActionButton(index, position);
        }
    }

    public void setDriveGridFragmentListener(DriveGridFragmentListener driveGridFragmentListener) {
        this.driveGridFragmentListener = driveGridFragmentListener;
    }

    public interface DriveGridFragmentListener {
        void exitGridView();
        void updateActionButton(int index, int actionIndex);
    }
}
