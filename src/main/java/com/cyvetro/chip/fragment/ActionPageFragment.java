/*
 * Shows one page of action buttons in a grid and reports the tapped position to a listener.
 * newInstance packs orientation, page number and type into the fragment arguments, and onCreate
 * reads them back. onCreateView then picks the column count, and the name and image arrays for the
 * type, from the static fields of DriveFragment, QuickActionGridFragment or
 * SmartbandCustomizeFragment. Taps come in through the adapter's selected callback and are passed
 * on to the ActionPageFragmentListener when one is set.
 */
package com.cyvetro.chip.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DriveActionAdapter;

public class ActionPageFragment extends Fragment implements DriveActionAdapter.DriveActionAdapterListener {

    public enum ACTION_TYPE {
        DRIVE, SMARTBAND, QUICK_ACTION
    }

    public static final String ORIENTATION = "ORIENTATION";
    public static final String PAGE = "PAGE";
    /**
     * Static and shared by every instance. Each newInstance call overwrites it; each page reads
     * its own type from its arguments.
     */
    public static ACTION_TYPE actionType;
    private static final String TYPE = "TYPE";

    private ACTION_TYPE pageType;
    private boolean isPortrait = true;
    private int page = 0;
    public View view;
    private GridView gridViewAction;
    private DriveActionAdapter driveActionAdapter;

    /**
     * The page's own settings go into the arguments Bundle, which the fragment framework keeps
     * across recreation. The static actionType keeps only the type of the most recently created
     * page.
     */
    public static final ActionPageFragment newInstance(boolean isPortrait, int page, ACTION_TYPE type) {
        ActionPageFragment f = new ActionPageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putBoolean(ORIENTATION, isPortrait);
        bundle.putInt(PAGE, page);
        bundle.putSerializable(TYPE, type);
        f.setArguments(bundle);
        actionType = type;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the defaults stay in place: portrait, page 0 and a null type. A null
        // type is later shown as the smartband grid.
        Bundle newarg = getArguments();
        if (newarg != null) {
            this.isPortrait = getArguments().getBoolean(ORIENTATION);
            this.page = getArguments().getInt(PAGE);
            this.pageType = (ACTION_TYPE) getArguments().getSerializable(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_action_gridview, container, false);
        gridViewAction = (GridView) view.findViewById(R.id.grid_view_action);
        // Quick actions always use 2 columns. Other pages use 3 columns in portrait and 4 in
        // landscape.
        if (pageType == ACTION_TYPE.QUICK_ACTION) {
            gridViewAction.setNumColumns(2);
        } else {
            gridViewAction.setNumColumns(isPortrait ? 3 : 4);
        }

        // Any type other than DRIVE or QUICK_ACTION, including null, gets the smartband content.
        if (pageType == ACTION_TYPE.DRIVE) {
            initDriveGridContent();
        } else if (pageType == ACTION_TYPE.QUICK_ACTION) {
            initQuickActionContent();
        } else {
            initSmartbandContent();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The drive and smartband grids share the fragment_action_item layout; only the quick-action
     * grid uses fragment_quick_action_item.
     */
    public void initDriveGridContent() {
        driveActionAdapter = new DriveActionAdapter(getActivity(),
                DriveFragment.actionNames,
                DriveFragment.actionImages,
                R.layout.fragment_action_item);
        driveActionAdapter.setDriveActionAdapterListener(this);
        gridViewAction.setAdapter(driveActionAdapter);
    }

    public void initQuickActionContent() {
        driveActionAdapter = new DriveActionAdapter(getActivity(),
                QuickActionGridFragment.actionNames,
                QuickActionGridFragment.actionImages,
                R.layout.fragment_quick_action_item);
        driveActionAdapter.setDriveActionAdapterListener(this);
        gridViewAction.setAdapter(driveActionAdapter);
    }

    public void initSmartbandContent() {
        // Takes its context from the inflated view, so it must run after inflation. onCreateView
        // calls it only after inflating the layout.
        driveActionAdapter = new DriveActionAdapter(view.getContext(),
                SmartbandCustomizeFragment.actionNames,
                SmartbandCustomizeFragment.actionImages,
                R.layout.fragment_action_item);
        driveActionAdapter.setDriveActionAdapterListener(this);
        gridViewAction.setAdapter(driveActionAdapter);
    }

    @Override
    public void selected(int position) {
        if (actionPageFragmentListener != null) {
            actionPageFragmentListener.selectedAction(position);
        }
    }

    public interface ActionPageFragmentListener {
        public void selectedAction(int position);
    }

    /**
     * A single listener, replaced on each set call; it may be null.
     */
    private ActionPageFragmentListener actionPageFragmentListener;

    public void setActionPageFragmentListener(ActionPageFragmentListener listener) {
        actionPageFragmentListener = listener;
    }
}
