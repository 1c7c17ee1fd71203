/*
 * Runs the startup step that chooses between adult and kid speed on the robot. Pressing either
 * button disables both, marks the pressed one selected and, if a robot was given, sends the
 * matching speed command. The robot's answer comes back through setAdultOrKidSpeed, which
 * re-enables both buttons, selects the one matching the reported value and starts a looping
 * animation for it. Both paths post to the UI thread through the context, which must therefore be
 * a FragmentActivity.
 */
package com.cyvetro.chip.startup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.R;

public class StartupSpeed {

    Context context;
    View view;
    ChipRobot chip;
    ImageView tutHeadImg;

    Button btn_SpeedFast;
    Button btn_SpeedSlow;
    public StartupSpeed(final View view, Context context, ChipRobot chip) {
        this.view = view;
        this.context = context;
        this.chip = chip;

        tutHeadImg = (ImageView) view.findViewById(R.id.startup_sequence_img);

        btn_SpeedFast = (Button) view.findViewById(R.id.btn_adult_speed);
        btn_SpeedFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // btn_SpeedSlow is assigned later in the constructor, but clicks can only
                        // arrive after the constructor returns, so it is set by then. Both buttons
                        // stay disabled until setAdultOrKidSpeed re-enables them, and this also
                        // happens when no robot was given.
                        btn_SpeedFast.setEnabled(false);
                        btn_SpeedSlow.setEnabled(false);

                        btn_SpeedFast.setSelected(true);
                        btn_SpeedSlow.setSelected(false);

                        if (chip != null) {
                            chip.chipSetAdultOrKidSpeed(ChipCommandValues.kChipSpeed.kChipAdultSpeed);
                        }
                    }
                });
            }
        });
        btn_SpeedSlow = (Button) view.findViewById(R.id.btn_kid_speed);
        btn_SpeedSlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_SpeedFast.setEnabled(false);
                        btn_SpeedSlow.setEnabled(false);

                        btn_SpeedFast.setSelected(false);
                        btn_SpeedSlow.setSelected(true);

                        if (chip != null) {
                            chip.chipSetAdultOrKidSpeed(ChipCommandValues.kChipSpeed.kChipKidSpeed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any value other than the adult speed code, including unexpected ones, is shown as kid speed.
     */
    public void setAdultOrKidSpeed(byte speed) {
        final byte speedValue = speed;
        ((FragmentActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_SpeedFast.setEnabled(true);
                btn_SpeedSlow.setEnabled(true);

                if (speedValue == ChipCommandValues.kChipSpeed.kChipAdultSpeed.getValue()) {
                    btn_SpeedFast.setSelected(true);
                    btn_SpeedSlow.setSelected(false);

                    tutHeadImg.setImageResource(R.drawable.startupsequence_7_speed_fast);
                    AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
                    animation.setOneShot(false);
                    animation.start();
                } else {
                    btn_SpeedFast.setSelected(false);
                    btn_SpeedSlow.setSelected(true);

                    tutHeadImg.setImageResource(R.drawable.startupsequence_7_speed_slow);
                    AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
                    animation.setOneShot(false);
                    animation.start();
                }
            }
        });
    }
}
