/*
 * Runs the startup step where the user records a voice command on the robot. A press of the record
 * button asks the first connected robot to start recording and disables the button. The robot's
 * status replies arrive in didReceiveChangeVoiceCommandStatus, which updates the screen on the UI
 * thread. A Start status shows a ten-second countdown, listening text and a looping animation;
 * Success marks the step finished and reports stepIndex to the listener; Fail resets the button,
 * shows failure text and reveals the skip link. The context must be a FragmentActivity, since the
 * callback casts it to one.
 */
package com.cyvetro.chip.startup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DimmableButton;

public class StartupRecordHeyChip {

    Context context;
    ChipRobot chip;
    StartupStepListener listener;
    int stepIndex;

    enum VoiceCmdStatus {
        ChangeVoiceCommandStateInit,
        ChangeVoiceCommandStateStart,
        ChangeVoiceCommandStateWait,
        ChangeVoiceCommandStateFinish
    }

    /**
     * Gates clickedRecord: a press is acted on only in Init or Finish, so taps while a recording
     * is under way are ignored.
     */
    VoiceCmdStatus voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateInit;

    TextView tvStartupTitle;
    TextView tvStartupMessage;
    TextView tvSkip;
    View view;
    DimmableButton recordBtn;
    CountDownTimer countDownTimer;

    public StartupRecordHeyChip(View view, Context context, ChipRobot chip, int stepIndex, StartupStepListener listener) {
        this.view = view;
        this.context = context;
        this.chip = chip;

        voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateInit;

        tvStartupTitle = (TextView) view.findViewById(R.id.tv_startup_title);
        tvStartupMessage = (TextView) view.findViewById(R.id.tv_startup_message);
        tvSkip = (TextView) view.findViewById(R.id.tv_skip);

        recordBtn = (DimmableButton) view.findViewById(R.id.voicereg_recording_btn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedRecord();
            }
        });
        this.listener = listener;
        this.stepIndex = stepIndex;
    }

    private void clickedRecord() {
        if (voiceCommandState == VoiceCmdStatus.ChangeVoiceCommandStateInit ||
                voiceCommandState == VoiceCmdStatus.ChangeVoiceCommandStateFinish) {
            // The state moves to Start and the button is disabled only when a robot is
            // connected. Only a status callback leaves Start.
            ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
            if (chip != null) {
                voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateStart;
                chip.setVoiceCommand();
                recordBtn.setEnabled(false);
            }
        }
    }


    /**
     * Can be called from any thread, since all view work is posted to the UI thread; status bytes
     * other than Start, Success and Fail change nothing, and the chip argument is not used.
     */
    public void didReceiveChangeVoiceCommandStatus(ChipRobot chip, byte status) {
        final byte statusValue = status;
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Start status leaves voiceCommandState at Start, so presses stay ignored
                // until Success or Fail arrives.
                if (statusValue == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusStart.getValue()) {
                    recordBtn.showBlackFliter();
                    // Counts down ten seconds in one-second ticks; integer division floors the
                    // remaining time, so 9400 ms shows as 9, and onFinish writes the final 0. The
                    // timer is kept in a field so the Fail branch can cancel it.
                    countDownTimer = new CountDownTimer(10000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            recordBtn.setText(String.valueOf(millisUntilFinished / 1000));
                        }

                        public void onFinish() {
                            recordBtn.setText("0");
                        }
                    }.start();

                    tvStartupTitle.setText(context.getResources().getString(R.string.start_up_2_listening_header));
                    tvStartupMessage.setText(context.getResources().getString(R.string.start_up_2_listening_body));
                    tvSkip.setVisibility(View.INVISIBLE);

                    ImageView tutHeadImg = (ImageView) view.findViewById(R.id.startup_sequence_img);
                    tutHeadImg.setImageResource(R.drawable.startupsequence_2_vr_step_1);
                    // The cast needs the drawable resource to be an animation list;
                    // setOneShot(false) makes it loop until the image is replaced.
                    AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
                    animation.setOneShot(false);
                    animation.start();

                } else if (statusValue == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusSuccess.getValue()) {
                    // Success sets Finish but does not re-enable the button, then hands control
                    // back through finishStep with the index given to the constructor.
                    voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateFinish;
                    recordBtn.initFilter();

                    if (listener != null) {
                        listener.finishStep(stepIndex);
                    }

                } else if (statusValue == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusFail.getValue()) {
                    voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateFinish;
                    recordBtn.initFilter();
                    // Re-enabling the button together with the Finish state lets the next press
                    // start a new recording; the countdown is stopped and its number cleared.
                    recordBtn.setEnabled(true);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    recordBtn.setText("");

                    tvStartupTitle.setText(context.getResources().getString(R.string.start_up_2_failed_header));
                    tvStartupMessage.setText(context.getResources().getString(R.string.start_up_2_failed_body));
                    tvSkip.setVisibility(View.VISIBLE);

                    ImageView tutHeadImg = (ImageView) view.findViewById(R.id.startup_sequence_img);
                    tutHeadImg.setImageResource(R.drawable.startupsequence_4_vr_step_3_fail);
                    AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
                    animation.setOneShot(false);
                    animation.start();
                }
            }
        });
    }
}
