/*
 * Shows five shortcut buttons that each play a robot move and can each be reassigned to any of
 * eleven moves. Each slot holds an index into the parallel arrays actionImages and shortcutList.
 * These indices are saved in Settings under DRIVE_ACTION_1 to DRIVE_ACTION_5, with defaults 0 to
 * 4; initActionButtons loads them and updateActionButton rewrites them. A tap reads the slot's
 * saved index and plays the matching shortcut through ChipBodyconUtil. A long press opens
 * DriveGridFragment in the overlay container, which reports back through exitGridView or
 * updateActionButton; both close the overlay and clear isShowingGridView so taps work again.
 */
package com.cyvetro.chip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.Settings;

public class DriveFragment extends ChipRobotBaseFragment implements View.OnClickListener, View.OnLongClickListener, DriveGridFragment.DriveGridFragmentListener {

    // shortcut button actions icons & messages
    public static int[] actionNames = {
        R.string.shortcut_btn_standup,
        R.string.shortcut_btn_sit,
        R.string.shortcut_btn_liedown,
        R.string.shortcut_btn_bark1,
        R.string.shortcut_btn_bark2,
        R.string.shortcut_btn_spin,
        R.string.shortcut_btn_blink,
        R.string.shortcut_btn_pushup,
        R.string.shortcut_btn_shakehead,
        R.string.shortcut_btn_wigglebutt,
        R.string.shortcut_btn_wakeup
    };

    /**
     * Drawables in the same order as actionNames and the shortcutList built in initActionButtons,
     * so one index selects the icon, label and move together; every saved slot value must stay
     * within 0 to 10 to index these arrays.
     */
    public static int[] actionImages = {
        R.drawable.btn_drive_moves_standup,
        R.drawable.btn_drive_moves_sitdown,
        R.drawable.btn_drive_moves_liedown,
        R.drawable.btn_drive_moves_bark_1,
        R.drawable.btn_drive_moves_bark_2,
        R.drawable.btn_drive_moves_spin,
        R.drawable.btn_drive_moves_blink,
        R.drawable.btn_drive_moves_pushup,
        R.drawable.btn_drive_moves_shakehead,
        R.drawable.btn_drive_moves_wiggle,
        R.drawable.btn_drive_moves_wakeup
    };

    /**
     * Button views for slots 0 to 4, matched by view id in onClick and onLongClick and by position
     * in updateButton.
     */
    private ImageView btnAction1, btnAction2, btnAction3, btnAction4, btnAction5;
    /**
     * Move index currently shown on each slot; updateActionButton keeps these in step with the
     * Settings values that clickedAction reads.
     */
    int actionIndex1, actionIndex2, actionIndex3, actionIndex4, actionIndex5;
    /**
     * Set while the grid overlay is open so that taps on the slot buttons are ignored; cleared
     * when the overlay reports back.
     */
    private boolean isShowingGridView = false;


    /**
     * Move to play for each index; filled in initActionButtons, so clickedAction depends on
     * onCreateView having run first.
     */
    private ChipBodyconUtil.SHORTCUT_BTN_TYPE shortcutList[];
    /**
     * Passed to DriveGridFragment, which asks its pages for the portrait layout when the value is
     * PORTRAIT.
     */
    protected enum ORIENTATION {PORTRAIT, LANSCAPE};
    protected ORIENTATION orientation = ORIENTATION.PORTRAIT;

    /**
     * The layout comes from the base class, and both listeners go on every slot. initActionButtons
     * must run after the lookups because it sets the images on these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnAction1 = (ImageView) view.findViewById(R.id.btn_action1);
        btnAction2 = (ImageView) view.findViewById(R.id.btn_action2);
        btnAction3 = (ImageView) view.findViewById(R.id.btn_action3);
        btnAction4 = (ImageView) view.findViewById(R.id.btn_action4);
        btnAction5 = (ImageView) view.findViewById(R.id.btn_action5);
        
        btnAction1.setOnClickListener(this);
        btnAction2.setOnClickListener(this);
        btnAction3.setOnClickListener(this);
        btnAction4.setOnClickListener(this);
        btnAction5.setOnClickListener(this);

        btnAction1.setOnLongClickListener(this);
        btnAction2.setOnLongClickListener(this);
        btnAction3.setOnLongClickListener(this);
        btnAction4.setOnLongClickListener(this);
        btnAction5.setOnLongClickListener(this);

		initActionButtons();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	/**
	 * Maps the tapped button to its slot, 0 to 4, and plays the move saved for that slot.
	 */
	@Override
	public void onClick(View view) {
        // onLongClick returns false, so Android can still deliver a tap when the finger lifts
        // after a long press; the flag set in showGridOverlay makes that tap do nothing instead of
        // playing the move.
        if (!isShowingGridView) {
    		switch (view.getId()) {
    			case R.id.btn_action1:
    				clickedAction(0);
    				break;

    			case R.id.btn_action2:
    				clickedAction(1);
    				break;

    			case R.id.btn_action3:
    				clickedAction(2);
    				break;

    			case R.id.btn_action4:
    				clickedAction(3);
    				break;

    			case R.id.btn_action5:
    				clickedAction(4);
    				break;
    		}
        }
	}

    /**
     * Opens the move picker for the long-pressed slot.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action1:
                showGridOverlay(0);
                break;

            case R.id.btn_action2:
                showGridOverlay(1);
                break;

            case R.id.btn_action3:
                showGridOverlay(2);
                break;

            case R.id.btn_action4:
                showGridOverlay(3);
                break;

            case R.id.btn_action5:
                showGridOverlay(4);
                break;
        }
        // Returning false leaves the event unconsumed; see onClick for how the tap that follows is
        // absorbed.
        return false;
    }

	/**
	 * Builds shortcutList, loads each slot's saved move index with the five slots defaulting to
	 * moves 0 to 4, then shows the matching icons.
	 */
	private void initActionButtons() {

        // Same order as actionImages and actionNames: index 0 is stand up and index 10 is wake up.
        shortcutList = new ChipBodyconUtil.SHORTCUT_BTN_TYPE[]{
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_STANDUP,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SITDOWN,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_LIEDOWN,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BARK1,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BARK2,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SPIN,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BLINK,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_PUSHUP,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SHAKEHEAD,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_WIGGLE,
            ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_WAKEUP,
    	};

        actionIndex1 = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_1", 0);
        actionIndex2 = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_2", 1);
        actionIndex3 = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_3", 2);
        actionIndex4 = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_4", 3);
        actionIndex5 = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_5", 4);
        
        btnAction1.setImageResource(actionImages[actionIndex1]);
        btnAction2.setImageResource(actionImages[actionIndex2]);
        btnAction3.setImageResource(actionImages[actionIndex3]);
        btnAction4.setImageResource(actionImages[actionIndex4]);
        btnAction5.setImageResource(actionImages[actionIndex5]);
	}

    @Override
    public void onResume() {
        super.onResume();

        // keep track current page
        currentPage = ChipRobotBaseFragment.PAGE.DRIVE;

        // show tutorial
    	showTutorial(TutorialDialog.TutorialType.TUTORIAL_DRIVE);
    }

    /**
     * Opens the picker for a slot (0 to 4). setParameters is called before switchFragment because
     * the picker reads orientation when it builds its pages.
     */
    private void showGridOverlay(int index) {
        // Set first so that taps arriving while the overlay opens are ignored.
        isShowingGridView = true;
        DriveGridFragment driveGridFragment = new DriveGridFragment();
        driveGridFragment.setParameters(orientation, index);
        // This fragment receives the result: updateActionButton with the slot and the chosen move,
        // or exitGridView when the picker is closed.
        driveGridFragment.setDriveGridFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), driveGridFragment, R.id.view_id_overlay, false);
    }

    /**
     * Reads the slot's move from Settings rather than from the actionIndex fields; both hold the
     * same value because updateActionButton writes every change to Settings. Example: after slot 2
     * is reassigned to move 5, a tap on it reads DRIVE_ACTION_3 as 5 and plays SHORTCUT_SPIN.
     */
    private void clickedAction(int index) {
        // Final so that the Runnable below can capture it.
        final int selected;
		switch (index) {
			case 0:
		        selected = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_1", 0);
				break;

			case 1:
		        selected = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_2", 1);
				break;

			case 2:
		        selected = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_3", 2);
				break;

			case 3:
		        selected = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_4", 3);
				break;

			case 4:
		        selected = Settings.getInteger(this.getActivity(), "DRIVE_ACTION_5", 4);
				break;

            // onClick passes only 0 to 4, so this case is not reached from it; the fallback is
            // move 0.
            default:
                selected = 0;
                break;
		}
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChipBodyconUtil.SHORTCUT_BTN_TYPE btnType = shortcutList[selected];
                ChipBodyconUtil.getInstance().playShortCut(btnType);
            }
        });
    }

    /**
     * Update each action button at position
     */
    private void updateButton(int position, final int index) {
        // Changes only the icon; callers keep the actionIndex fields and Settings in step
        // themselves. Positions outside 0 to 4 are ignored.
        switch (position) {
            case 0:
                btnAction1.setImageResource(actionImages[index]);
                break;

            case 1:
                btnAction2.setImageResource(actionImages[index]);
                break;

            case 2:
                btnAction3.setImageResource(actionImages[index]);
                break;

            case 3:
                btnAction4.setImageResource(actionImages[index]);
                break;

            case 4:
                btnAction5.setImageResource(actionImages[index]);
                break;
        }
    }

    /**
     * Closes without a choice: clears the flag and removes the overlay, leaving every slot
     * unchanged.
     */
    @Override
    public void exitGridView() {
        isShowingGridView = false;
        FragmentHelper.removeFragment(this.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
    }

    /**
     * Assigns move actionIndex to slot index. If another slot already holds that move, the two
     * slots swap, so that slot receives the move the edited slot had. Example: with slots holding
     * 0,1,2,3,4, choosing 3 for slot 0 gives 3,1,2,0,4 and saves both DRIVE_ACTION_1 and
     * DRIVE_ACTION_4. Choosing 7 for slot 0 gives 7,1,2,3,4 and saves only DRIVE_ACTION_1.
     */
    @Override
    public void updateActionButton(int index, int actionIndex) {
        // Cleared before the Runnable runs, so the next tap on a slot plays its move again.
        isShowingGridView = false;
        final int position = index;
        final int newActionIndex = actionIndex;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each case keeps the old value, checks the other four slots in turn and stops at
                // the first match. When the five slots hold distinct moves, at most one other slot
                // can match. Picking the slot's own current move matches no other slot and
                // rewrites the same value.
                switch (position) {
                    case 0:
                        // tmpIndex is declared here and reused by the later cases, because all
                        // cases of a switch share one scope.
                        int tmpIndex = actionIndex1;
                        actionIndex1 = newActionIndex;
                        if (actionIndex2 == newActionIndex) {
                            actionIndex2 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_2", actionIndex2);
                            updateButton(1, actionIndex2);
                        } else if (actionIndex3 == newActionIndex) {
                            actionIndex3 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_3", actionIndex3);
                            updateButton(2, actionIndex3);
                        } else if (actionIndex4 == newActionIndex) {
                            actionIndex4 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_4", actionIndex4);
                            updateButton(3, actionIndex4);
                        } else if (actionIndex5 == newActionIndex) {
                            actionIndex5 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_5", actionIndex5);
                            updateButton(4, actionIndex5);
                        }
                        // The edited slot's own key is written after any swap; its icon is set
                        // after the switch.
                        Settings.setInteger(getActivity(), "DRIVE_ACTION_1", actionIndex1);
                        break;

                    case 1:
                        tmpIndex = actionIndex2;
                        actionIndex2 = newActionIndex;
                        if (actionIndex1 == newActionIndex) {
                            actionIndex1 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_1", actionIndex1);
                            updateButton(0, actionIndex1);
                        } else if (actionIndex3 == newActionIndex) {
                            actionIndex3 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_3", actionIndex3);
                            updateButton(2, actionIndex3);
                        } else if (actionIndex4 == newActionIndex) {
                            actionIndex4 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_4", actionIndex4);
                            updateButton(3, actionIndex4);
                        } else if (actionIndex5 == newActionIndex) {
                            actionIndex5 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_5", actionIndex5);
                            updateButton(4, actionIndex5);
                        }
                        Settings.setInteger(getActivity(), "DRIVE_ACTION_2", actionIndex2);
                        break;

                    case 2:
                        tmpIndex = actionIndex3;
                        actionIndex3 = newActionIndex;
                        if (actionIndex2 == newActionIndex) {
                            actionIndex2 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_2", actionIndex2);
                            updateButton(1, actionIndex2);
                        } else if (actionIndex1 == newActionIndex) {
                            actionIndex1 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_1", actionIndex1);
                            updateButton(0, actionIndex1);
                        } else if (actionIndex4 == newActionIndex) {
                            actionIndex4 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_4", actionIndex4);
                            updateButton(3, actionIndex4);
                        } else if (actionIndex5 == newActionIndex) {
                            actionIndex5 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_5", actionIndex5);
                            updateButton(4, actionIndex5);
                        }
                        Settings.setInteger(getActivity(), "DRIVE_ACTION_3", actionIndex3);
                        break;

                    case 3:
                        tmpIndex = actionIndex4;
                        actionIndex4 = newActionIndex;
                        if (actionIndex2 == newActionIndex) {
                            actionIndex2 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_2", actionIndex2);
                            updateButton(1, actionIndex2);
                        } else if (actionIndex3 == newActionIndex) {
                            actionIndex3 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_3", actionIndex3);
                            updateButton(2, actionIndex3);
                        } else if (actionIndex1 == newActionIndex) {
                            actionIndex1 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_1", actionIndex1);
                            updateButton(0, actionIndex1);
                        } else if (actionIndex5 == newActionIndex) {
                            actionIndex5 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_5", actionIndex5);
                            updateButton(4, actionIndex5);
                        }
                        Settings.setInteger(getActivity(), "DRIVE_ACTION_4", actionIndex4);
                        break;

                    case 4:
                        tmpIndex = actionIndex5;
                        actionIndex5 = newActionIndex;
                        if (actionIndex2 == newActionIndex) {
                            actionIndex2 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_2", actionIndex2);
                            updateButton(1, actionIndex2);
                        } else if (actionIndex3 == newActionIndex) {
                            actionIndex3 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_3", actionIndex3);
                            updateButton(2, actionIndex3);
                        } else if (actionIndex4 == newActionIndex) {
                            actionIndex4 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_4", actionIndex4);
                            updateButton(3, actionIndex4);
                        } else if (actionIndex1 == newActionIndex) {
                            actionIndex1 = tmpIndex;
                            Settings.setInteger(getActivity(), "DRIVE_ACTION_1", actionIndex1);
                            updateButton(0, actionIndex1);
                        }
                        Settings.setInteger(getActivity(), "DRIVE_ACTION_5", actionIndex5);
                        break;
                }
                // Closes the overlay before the edited slot is redrawn.
                FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                // The edited slot's icon is set here for every case; the swapped slot, if any, was
                // redrawn inside the switch.
                updateButton(position, newActionIndex);
            }
        });
    }

    public void bodyconAction(int bodycon) {
    }
}
