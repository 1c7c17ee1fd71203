/*
 * Shows a dialog of four buttons that move the robot's front or back leg rest position forward or
 * backward, plus a close button. Each press looks up the first connected robot at that moment and
 * sends one tune command. With no robot connected, a press does nothing.
 */
package com.cyvetro.chip.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DimmableImage;

public class LegCalibrationDialog extends DialogFragment {
    /**
     * Root view inflated in onCreateView, where the four buttons are looked up.
     */
    View view;
    View btnFrontAdd;
    View btnFrontMinus;
    View btnBackAdd;
    View btnBackMinus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title

        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);//make the activity background transparency

        view = inflater.inflate(R.layout.chip_leg_calibration_dialog, container);

        // The layout must supply a DimmableImage for this id, or the cast throws.
        btnFrontAdd = (DimmableImage) view.findViewById(R.id.btn_front_add);
        btnFrontAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip == null) return;


                // The app keeps no count of presses; each press sends a single front-leg forward
                // command.
                chip.chipTuneLegResetPosition(
                        ChipCommandValues.kChipTuneLegResetPos.kChipTuneFrontLegResetPos,
                        ChipCommandValues.kChipTuneLegValue.kChipTuneLegFormward.getValue());
            }
        });

        // Same as the add button but with the backward value.
        btnFrontMinus = (DimmableImage) view.findViewById(R.id.btn_front_minus);
        btnFrontMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip == null) return;


                chip.chipTuneLegResetPosition(
                        ChipCommandValues.kChipTuneLegResetPos.kChipTuneFrontLegResetPos,
                        ChipCommandValues.kChipTuneLegValue.kChipTuneLegBackward.getValue());
            }
        });


        // Back leg, forward value.
        btnBackAdd = (DimmableImage) view.findViewById(R.id.btn_back_add);
        btnBackAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip == null) return;


                chip.chipTuneLegResetPosition(
                        ChipCommandValues.kChipTuneLegResetPos.kChipTuneBackLegResetPos,
                        ChipCommandValues.kChipTuneLegValue.kChipTuneLegFormward.getValue());
            }
        });

        // Back leg, backward value.
        btnBackMinus = (DimmableImage) view.findViewById(R.id.btn_back_minus);
        btnBackMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip == null) return;

                chip.chipTuneLegResetPosition(
                        ChipCommandValues.kChipTuneLegResetPos.kChipTuneBackLegResetPos,
                        ChipCommandValues.kChipTuneLegValue.kChipTuneLegBackward.getValue());
            }
        });

        // Closes the dialog; no command is sent to the robot.
        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

}
