/*
 * Shows an overlay pager of smartband actions and reports the chosen one back to a listener. The
 * caller must call setParameters before the view is created, because getFragments reads the
 * orientation to build the page. The caller should also set the listener, since both the close
 * button and a chosen action go only through it. A picked action arrives in selectedAction and is
 * passed on with the slot index from setParameters, so the listener knows which button to update.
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

public class SmartbandCustomizeGridFragment extends ChipRobotBaseFragment implements View.OnClickListener,
        ActionPageFragment.ActionPageFragmentListener
{

    private View view;

    private ImageView btnClose;

    private MultiViewPager vpAction;
    private ActionPagerAdapter actionPagerAdapter;

    private SmartbandCustomizeGridFragment.SmartbandGridFragmentListener smartbandGridFragmentListener;

    /**
     * Slot index from setParameters, passed back unchanged in updateActionButton.
     */
    private int index;

    protected DriveFragment.ORIENTATION orientation;

    public interface SmartbandGridFragmentListener
    {
        public void exitGridView();
        public void updateActionButton( int index, int action );
    }

    public SmartbandCustomizeGridFragment()
    {
        super();
        super.setLayoutId(R.layout.fragment_action_overlay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null)
        {
            return null;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);

        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        vpAction = (MultiViewPager) view.findViewById(R.id.vpAction);
        // The fragment itself handles clicks, and onClick matches the close button by its id.
        btnClose.setOnClickListener(this);

        List<ActionPageFragment> fragments = getFragments();
        // The child fragment manager is used because the pages are nested inside this fragment.
        actionPagerAdapter = new ActionPagerAdapter(getChildFragmentManager(), fragments);
        vpAction.setAdapter(actionPagerAdapter);
        vpAction.setPageTransformer(true, new ZoomOutPageTransformer());

        return view;
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.btn_close:
            {
                // Without a listener, close taps do nothing.
                if (smartbandGridFragmentListener != null)
                {
                    smartbandGridFragmentListener.exitGridView();
                }
            }
            break;
        }
    }

    public void setParameters(DriveFragment.ORIENTATION orientation, int index)
    {
        this.orientation = orientation;
        this.index = index;
    }

    private List<ActionPageFragment> getFragments()
    {
        List<ActionPageFragment> fragments = new ArrayList<ActionPageFragment>();
        // Only one page is made, at index 0. A null or landscape orientation gives false for the
        // portrait flag.
        ActionPageFragment actionPageFragment1 = ActionPageFragment.newInstance(
        this.orientation == DriveFragment.ORIENTATION.PORTRAIT, 0, ActionPageFragment.ACTION_TYPE.SMARTBAND );
        actionPageFragment1.setActionPageFragmentListener( this );
        fragments.add(actionPageFragment1);

        return fragments;
    }

    @Override
    public void selectedAction(int action)
    {
        if ( smartbandGridFragmentListener != null )
        {
            smartbandGridFragmentListener.updateActionButton( index, action);
        }
    }

    public void setSmartbandGridFragmentListener(SmartbandCustomizeGridFragment.SmartbandGridFragmentListener smartbandGridFragmentListener)
    {
        this.smartbandGridFragmentListener = smartbandGridFragmentListener;
    }

}
