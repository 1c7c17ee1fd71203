/*
 * Lets the user assign one of the robot's smartband actions to each of four positions (up, down,
 * left, right) and keeps those choices in step with a connected robot. On view creation the
 * fragment registers itself as the robot's callback and asks for the current assignments. The
 * reply arrives in chipDidReceiveSmartbandLayer2Function, which fills the four action fields and
 * substitutes a fixed default for any position the robot reports as unassigned. A long press on a
 * button opens a grid overlay for that position, and the pick comes back through
 * updateActionButton, which swaps actions when the pick already sits on another button. Every
 * assignment, including each one made while loading, goes through setBtn, which redraws the button
 * and also sends the position and function to the robot.
 */
package com.cyvetro.chip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;

/**
 * Acts as its own long-click listener for the four position buttons and as the listener of the
 * grid overlay, so opening the overlay, closing it and applying a pick are all handled in this
 * class.
 */
public class SmartbandCustomizeFragment extends ChipRobotBaseFragment implements View.OnLongClickListener, SmartbandCustomizeGridFragment.SmartbandGridFragmentListener
{

        /**
         * String resources for the grid labels: 13 entries, the same count as actionImages and
         * smartbandOrder.
         */
        public static int[] actionNames = new int[]{
            R.string.smartband_btn_1,
            R.string.smartband_btn_2,
            R.string.smartband_btn_3,
            R.string.smartband_btn_4,
            R.string.smartband_btn_5,
            R.string.smartband_btn_6,
            R.string.smartband_btn_7,
            R.string.smartband_btn_8,
            R.string.smartband_btn_9,
            R.string.smartband_btn_10,
            R.string.smartband_btn_11,
            R.string.smartband_btn_13,
            R.string.smartband_btn_14
                                                        };

        /**
         * Button images by grid position, in the same order as smartbandOrder. Index i holds the
         * drawable that setBtn uses for smartbandOrder[i]; for example, index 7 is
         * btn_smartband_ballchase, which setBtn uses for WANNA_PLAY. The btn_smartband_sicem
         * drawable that setBtn uses for SICKEM has no slot here.
         */
        public static int[] actionImages = new int[]{
            R.drawable.btn_smartband_curious,
            R.drawable.btn_smartband_spinmove,
            R.drawable.btn_smartband_howl,
            R.drawable.btn_smartband_kisses,
            R.drawable.btn_smartband_bark1,
            R.drawable.btn_smartband_yoga,
            R.drawable.btn_smartband_followme,
            R.drawable.btn_smartband_ballchase,
            R.drawable.btn_smartband_fetch,
            R.drawable.btn_smartband_soccer,
            R.drawable.btn_smartband_freeroam,
            R.drawable.btn_smartband_guarddog,
            R.drawable.btn_smartband_gotobed
                                                        };

        private View view;

        /**
         * Set true in showGridOverlay, and set false again in exitGridView and in
         * updateActionButton.
         */
        private boolean isShowingGridView = false;

        /**
         * The four position buttons, looked up in onCreateView. Each one gets its robot position
         * number as its tag (up 0, down 1, left 2, right 3), and setBtn reads that tag to decide
         * which position to send.
         */
        DimmableButton upBtn;
        DimmableButton leftBtn;
        DimmableButton rightBtn;
        DimmableButton downBtn;

        /**
         * Action currently shown on each button. These stay null until
         * chipDidReceiveSmartbandLayer2Function handles the robot's report. After that,
         * updateActionButton changes them, swapping two of them when a pick is already on another
         * button.
         */
        public SMARTBAND_LAYER2 upAction;
        public SMARTBAND_LAYER2 leftAction;
        public SMARTBAND_LAYER2 rightAction;
        public SMARTBAND_LAYER2 downAction;

        // Order of the actions shown in the selection grid
        public SMARTBAND_LAYER2[] smartbandOrder = new SMARTBAND_LAYER2[]{
            SMARTBAND_LAYER2.CURIOUS,
            SMARTBAND_LAYER2.SPIN_MOVE,
            SMARTBAND_LAYER2.HOWL,
            SMARTBAND_LAYER2.KISSES,
            SMARTBAND_LAYER2.BARK1,
            SMARTBAND_LAYER2.YOGA,
            SMARTBAND_LAYER2.FOLLOW,
            SMARTBAND_LAYER2.WANNA_PLAY,
            SMARTBAND_LAYER2.FETCH,
            SMARTBAND_LAYER2.SOCCER,
            SMARTBAND_LAYER2.FREE_ROAM,
            SMARTBAND_LAYER2.GUARD_DOG,
            SMARTBAND_LAYER2.GO_TO_BED,
                                                        };

    /**
     * App-side list of the 14 smartband actions. Each index equals the constant's declared
     * position, 0 to 13. It is not the same as a position in smartbandOrder, which leaves out
     * SICKEM: from GUARD_DOG onward the grid position is one less than the index (GUARD_DOG is
     * grid position 11 but index 12).
     */
    public enum SMARTBAND_LAYER2 {
        CURIOUS(0),
        SPIN_MOVE(1),
        HOWL(2),
        KISSES(3),
        BARK1(4),
        YOGA(5),
        FOLLOW(6),
        WANNA_PLAY(7),
        FETCH(8),
        SOCCER(9),
        FREE_ROAM(10),
        SICKEM(11),
        GUARD_DOG(12),
        GO_TO_BED(13);

        int index;

        SMARTBAND_LAYER2(int index)
        {
            this.index = index;
        }

        public int getIndex()
        {
            return index;
        }

        /**
         * Linear search over all constants for the one whose index equals the argument. Any value
         * outside 0..13 returns null, so callers must check the result.
         */
        public static SMARTBAND_LAYER2 getParamWithValue(int phase)
        {
            for (SMARTBAND_LAYER2 layer : values())
            {
                if (layer.index == phase)
                {
                    return layer;
                }
            }
            return null;
        }
    }


    /**
     * Passes this screen's layout id to the base class before any view is created.
     */
    public SmartbandCustomizeFragment()
    {
        super.setLayoutId(R.layout.fragment_smartband_customize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container the fragment builds no view. None of the lookups, listeners or robot
        // requests below happen.
        if (container == null)
        {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.smartband_customize_page_title);

        // Only the first connected robot is used. With none connected, no request is sent, the
        // buttons keep their layout backgrounds and the four action fields stay null.
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();

        if (chip != null) {
            // The fragment registers itself as the callback before asking for the current
            // assignments, so the reply can be delivered to chipDidReceiveSmartbandLayer2Function.
            chip.setCallbackInterface(this);
            chip.getSmartbandLayer2Function();
        }

        upBtn = (DimmableButton) view.findViewById(R.id.smartband_customize_btn_up);
        leftBtn = (DimmableButton) view.findViewById(R.id.smartband_customize_btn_left);
        rightBtn = (DimmableButton) view.findViewById(R.id.smartband_customize_btn_right);
        downBtn = (DimmableButton) view.findViewById(R.id.smartband_customize_btn_down);
        // A long press, not a tap, opens the selection grid for a button.
        upBtn.setOnLongClickListener(this);
        leftBtn.setOnLongClickListener(this);
        rightBtn.setOnLongClickListener(this);
        downBtn.setOnLongClickListener(this);
        // Tags are the smartband layer2 positions: up, down, left, right
        upBtn.setTag(0);
        downBtn.setTag(1);
        leftBtn.setTag(2);
        rightBtn.setTag(3);

        showTutorial(TutorialDialog.TutorialType.TUTORIAL_SMARTBAND_CUSTOMIZE);

        return view;
    }

    /**
     * Maps the pressed button's view id to the same position number as its tag and opens the grid
     * for that position; for example, the left button opens position 2. Returning false leaves the
     * long press unconsumed under Android's long-click contract.
     */
    @Override
    public boolean onLongClick(View v)
    {

        switch (v.getId())
        {

            case R.id.smartband_customize_btn_up:
                showGridOverlay(0);
                break;
            case R.id.smartband_customize_btn_left:
                showGridOverlay(2);
                break;
            case R.id.smartband_customize_btn_right:
                showGridOverlay(3);
                break;
            case R.id.smartband_customize_btn_down:
                showGridOverlay(1);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Redraws the button with the action's image. When the button has a tag, it also sends that
     * position and the matching robot function to the robot. The tag becomes a library position
     * through kChipSmartbandLayer2Position.getParamWithValue, and the action becomes a function
     * through getSmartbandFunction. For example, the down button (tag 1) given FETCH sends the
     * down position's value together with the fetch function's value. Because every tagged call
     * sends a command, this method cannot be used just to redraw a button.
     */
    private void setBtn(final SMARTBAND_LAYER2 action, DimmableButton btn)
    {

        switch (action)
        {
            case CURIOUS:
                btn.setBackgroundResource(R.drawable.btn_smartband_curious);
                break;
            case SPIN_MOVE:
                btn.setBackgroundResource(R.drawable.btn_smartband_spinmove);
                break;
            case YOGA:
                btn.setBackgroundResource(R.drawable.btn_smartband_yoga);
                break;
            case HOWL:
                btn.setBackgroundResource(R.drawable.btn_smartband_howl);
                break;
            case KISSES:
                btn.setBackgroundResource(R.drawable.btn_smartband_kisses);
                break;
            case BARK1:
                btn.setBackgroundResource(R.drawable.btn_smartband_bark1);
                break;
            case SICKEM:
                btn.setBackgroundResource(R.drawable.btn_smartband_sicem);
                break;
            case GUARD_DOG:
                btn.setBackgroundResource(R.drawable.btn_smartband_guarddog);
                break;
            case WANNA_PLAY:
                btn.setBackgroundResource(R.drawable.btn_smartband_ballchase);
                break;
            case FREE_ROAM:
                btn.setBackgroundResource(R.drawable.btn_smartband_freeroam);
                break;
            case FOLLOW:
                btn.setBackgroundResource(R.drawable.btn_smartband_followme);
                break;
            case SOCCER:
                btn.setBackgroundResource(R.drawable.btn_smartband_soccer);
                break;
            case GO_TO_BED:
                btn.setBackgroundResource(R.drawable.btn_smartband_gotobed);
                break;
            case FETCH:
                btn.setBackgroundResource(R.drawable.btn_smartband_fetch);
                break;
        }
        // The tags are set in onCreateView, so after that every position button passes this check
        // and triggers a send.
        if (btn.getTag() != null) {
            int tag = (Integer) btn.getTag();
            ChipCommandValues.kChipSmartbandLayer2Position pos = ChipCommandValues.kChipSmartbandLayer2Position.getParamWithValue(tag);
            ChipCommandValues.kChipSmartbandLayer2Function fun = getSmartbandFunction(action);
            chipSetSmartbandLayer2Function(pos.getValue(), fun.getValue());
        }
    }

    /**
     * One-to-one map from the app action to the library's function constant; SICKEM maps to
     * kChipSmartbandLayer2FunctionStickem. Each of the 14 enum constants has its own case here.
     */
    private ChipCommandValues.kChipSmartbandLayer2Function getSmartbandFunction(final SMARTBAND_LAYER2 action)
    {
        ChipCommandValues.kChipSmartbandLayer2Function fun = null;
        switch (action)
        {
            case CURIOUS:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionCurious;
                break;
            case SPIN_MOVE:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionSpinMove;
                break;
            case YOGA:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionYoga;
                break;
            case HOWL:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionHowl;
                break;
            case KISSES:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionKisses;
                break;
            case BARK1:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionBark1;
                break;
            case SICKEM:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionStickem;
                break;
            case GUARD_DOG:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionGuardDog;
                break;
            case WANNA_PLAY:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionWannaPlay;
                break;
            case FREE_ROAM:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFreeRoam;
                break;
            case FOLLOW:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFollow;
                break;
            case SOCCER:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionSoccer;
                break;
            case GO_TO_BED:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionGoToBed;
                break;
            case FETCH:
                fun = ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFetch;
                break;
        }

        return fun;
    }

    /**
     * Inverse of getSmartbandFunction, compared by identity. It returns null for any function that
     * has no app action, including kChipSmartbandLayer2NoFunction.
     */
    private SMARTBAND_LAYER2 getSmartbandLayer2(ChipCommandValues.kChipSmartbandLayer2Function function)
    {
        if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionCurious)
        {
            return SMARTBAND_LAYER2.CURIOUS;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionSpinMove)
        {
            return SMARTBAND_LAYER2.SPIN_MOVE;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionYoga)
        {
            return SMARTBAND_LAYER2.YOGA;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionHowl)
        {
            return SMARTBAND_LAYER2.HOWL;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionKisses)
        {
            return SMARTBAND_LAYER2.KISSES;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionBark1)
        {
            return SMARTBAND_LAYER2.BARK1;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionStickem)
        {
            return SMARTBAND_LAYER2.SICKEM;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionGuardDog)
        {
            return SMARTBAND_LAYER2.GUARD_DOG;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionWannaPlay)
        {
            return SMARTBAND_LAYER2.WANNA_PLAY;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFreeRoam)
        {
            return SMARTBAND_LAYER2.FREE_ROAM;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFollow)
        {
            return SMARTBAND_LAYER2.FOLLOW;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionSoccer)
        {
            return SMARTBAND_LAYER2.SOCCER;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionGoToBed)
        {
            return SMARTBAND_LAYER2.GO_TO_BED;
        } else if (function == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2FunctionFetch)
        {
            return SMARTBAND_LAYER2.FETCH;
        }
        else {
            return null;
        }
    }

    /**
     * Opens the grid in the overlay container on top of this screen, with the orientation fixed to
     * portrait. It tells the grid which position (0 to 3) is being edited, and updateActionButton
     * reads its index with the same numbering.
     */
    private void showGridOverlay(int position) {
        isShowingGridView = true;
        SmartbandCustomizeGridFragment gridFrag = new SmartbandCustomizeGridFragment();
        DriveFragment.ORIENTATION orientation = DriveFragment.ORIENTATION.PORTRAIT;

        gridFrag.setParameters(orientation, position);
        gridFrag.setSmartbandGridFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), gridFrag, R.id.view_id_overlay, false);
    }


    /**
     * Closes the overlay without changing any action field and without sending anything to the
     * robot.
     */
    @Override
    public void exitGridView() {
        isShowingGridView = false;
        FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
    }

    /**
     * Applies a grid pick. index is the edited position (0 up, 1 down, 2 left, 3 right), and
     * actionIndex is a position in smartbandOrder, not an enum index. The work is posted to the UI
     * thread because it removes the overlay fragment and changes button backgrounds.
     */
    @Override
    public void updateActionButton(final int index, final int actionIndex) {
        isShowingGridView = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                // For example, actionIndex 11 picks GUARD_DOG, whose enum index is 12.
                SMARTBAND_LAYER2 action = SmartbandCustomizeFragment.this.smartbandOrder[actionIndex];
                SMARTBAND_LAYER2 tmp;
                // If the chosen action is already on another button, swap the two actions
                switch (index) {
                    // Worked case: with up FOLLOW, down FETCH, left GO_TO_BED and right SOCCER,
                    // picking FETCH for up sets upAction to FETCH and finds FETCH on down. FOLLOW
                    // moves to down and is sent first; after the pause, FETCH is sent for up. Only
                    // the first matching button is swapped. Picking the action already on this
                    // button changes nothing but still resends it.
                    case 0:
                        tmp = upAction;
                        upAction = action;
                        if (action == leftAction) {
                            leftAction = tmp;
                            setBtn(leftAction, leftBtn);
                        } else if (action == rightAction) {
                            rightAction = tmp;
                            setBtn(rightAction, rightBtn);
                        } else if (action == downAction) {
                            downAction = tmp;
                            setBtn(downAction, downBtn);
                        }
                        // The half-second pause runs on the UI thread, blocking it. It falls
                        // between the swapped button's command, if there is one, and this button's
                        // command, and it happens even when nothing was swapped.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setBtn(upAction, upBtn);
                        break;
                    // Same steps for the down position, checking left, right and up for the picked
                    // action.
                    case 1:
                        tmp = downAction;
                        downAction = action;
                        if (action == leftAction) {
                            leftAction = tmp;
                            setBtn(leftAction, leftBtn);
                        } else if (action == rightAction) {
                            rightAction = tmp;
                            setBtn(rightAction, rightBtn);
                        } else if (action == upAction) {
                            upAction = tmp;
                            setBtn(upAction, upBtn);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setBtn(downAction, downBtn);
                        break;
                    // Same steps for the left position, checking right, up and down for the picked
                    // action.
                    case 2:
                        tmp = leftAction;
                        leftAction = action;
                        if (action == rightAction) {
                            rightAction = tmp;
                            setBtn(rightAction, rightBtn);
                        } else if (action == upAction) {
                            upAction = tmp;
                            setBtn(upAction, upBtn);
                        } else if (action == downAction) {
                            downAction = tmp;
                            setBtn(downAction, downBtn);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setBtn(leftAction, leftBtn);
                        break;
                    // Same steps for the right position, checking up, down and left for the picked
                    // action.
                    case 3:
                        tmp = rightAction;
                        rightAction = action;
                        if (action == upAction) {
                            upAction = tmp;
                            setBtn(upAction, upBtn);
                        } else if (action == downAction) {
                            downAction = tmp;
                            setBtn(downAction, downBtn);
                        } else if (action == leftAction) {
                            leftAction = tmp;
                            setBtn(leftAction, leftBtn);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setBtn(rightAction, rightBtn);
                        break;
                }
            }
        });
    }


    /**
     * Receives the robot's current function byte for each position and fills the four action
     * fields on the UI thread. A position reported as kChipSmartbandLayer2NoFunction gets a fixed
     * default: up FOLLOW, down FETCH, left GO_TO_BED, right SOCCER. Because setBtn sends whenever
     * a button has a tag, handling this report writes all four assignments back to the robot,
     * defaults included.
     */
    @Override
    public void chipDidReceiveSmartbandLayer2Function(ChipRobot chip, final byte up, final byte down, final byte left, final byte right) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unassigned positions fall back to a default action
                ChipCommandValues.kChipSmartbandLayer2Function fun = ChipCommandValues.kChipSmartbandLayer2Function.getParamWithValue(up);
                if (fun == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2NoFunction) {
                    upAction = SMARTBAND_LAYER2.FOLLOW;
                    setBtn(SMARTBAND_LAYER2.FOLLOW,upBtn);
                } else {
                    upAction = getSmartbandLayer2(fun);
                    setBtn(upAction, upBtn);
                }

                // fun is reused for each position in turn, handled in the order up, down, left,
                // right, matching the callback's parameters.
                fun = ChipCommandValues.kChipSmartbandLayer2Function.getParamWithValue(down);
                if (fun == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2NoFunction) {
                    downAction = SMARTBAND_LAYER2.FETCH;
                    setBtn(SMARTBAND_LAYER2.FETCH, downBtn);
                } else {
                    downAction = getSmartbandLayer2(fun);
                    setBtn(downAction, downBtn);
                }

                fun = ChipCommandValues.kChipSmartbandLayer2Function.getParamWithValue(left);
                if (fun == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2NoFunction) {
                    leftAction = SMARTBAND_LAYER2.GO_TO_BED;
                    setBtn(SMARTBAND_LAYER2.GO_TO_BED, leftBtn);
                } else {
                    leftAction = getSmartbandLayer2(fun);
                    setBtn(leftAction, leftBtn);
                }

                fun = ChipCommandValues.kChipSmartbandLayer2Function.getParamWithValue(right);
                if (fun == ChipCommandValues.kChipSmartbandLayer2Function.kChipSmartbandLayer2NoFunction) {
                    rightAction = SMARTBAND_LAYER2.SOCCER;
                    setBtn(SMARTBAND_LAYER2.SOCCER, rightBtn);
                } else {
                    rightAction = getSmartbandLayer2(fun);
                    setBtn(rightAction, rightBtn);
                }
            }
        });
    }
}
