/*
 * Dialog that walks the user through recording a new voice command on the first connected robot.
 * Tapping the record button sends the set-voice-command request and moves the local state to
 * Start. The robot's progress then arrives through didReceiveChangeVoiceCommandStatus, which
 * switches the view between recording (looping animation, button hidden) and a success or failure
 * result (tick or cross image, button shown again). After a result the state is Finish, so another
 * tap sends the request again.
 */
package com.cyvetro.chip.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;

public class ChangeVoiceRegDialog extends DialogFragment {

    View view;
    TextView contentTextView;
    TextView recordingTextView;
    ImageView voiceRegAnimImg;
    Button recordBtn;
    View recordingLayout;
    AnimationDrawable animation;
    /**
     * Starts at Init and is reset to Init each time the view is created; the success and fail
     * statuses set it to Finish.
     */
    VoiceCmdStatus voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateInit;

    enum VoiceCmdStatus {
        ChangeVoiceCommandStateInit,
        ChangeVoiceCommandStateStart,
        ChangeVoiceCommandStateWait,
        ChangeVoiceCommandStateFinish
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before the content view is set; the transparent background lets only the
        // inflated layout's own shapes show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view  = inflater.inflate(
                R.layout.chip_voice_reg_dialog, container );

        contentTextView = (TextView)view.findViewById(R.id.text_voice_content);
        voiceRegAnimImg = (ImageView)view.findViewById(R.id.voicerec_anim_img);
        recordingLayout = (View)view.findViewById(R.id.voicereg_recording_layout);
        recordingTextView = (TextView)view.findViewById(R.id.text_voice_recording);
        recordBtn = (Button)view.findViewById(R.id.voicereg_recording_btn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only from Init or Finish. Moving to Start first means further
                // taps before the robot replies send nothing.
                if(voiceCommandState == VoiceCmdStatus.ChangeVoiceCommandStateInit || voiceCommandState == VoiceCmdStatus.ChangeVoiceCommandStateFinish){
                    voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateStart;
                    // Uses whichever robot the finder reports as first connected.
                    ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                    chip.setVoiceCommand();
                }
                else if(voiceCommandState == VoiceCmdStatus.ChangeVoiceCommandStateFinish)
                {
                    dismiss();
                }
            }
        });
        ImageView btnClose = (ImageView)view.findViewById(R.id.btn_voicereg_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //start registeration mode
        voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateInit;
        contentTextView.setText(R.string.change_voice_cmd_content);
        // The recording area stays hidden until the robot reports that recording has started.
        recordingLayout.setVisibility(View.INVISIBLE);
        voiceRegAnimImg.setImageResource(R.drawable.voice_recording);

        // The looping drawable is prepared here but is only started when the Start status arrives.
        animation = (AnimationDrawable)voiceRegAnimImg.getDrawable();
        animation.setOneShot(false);

        return view;
    }

    public void didReceiveChangeVoiceCommandStatus(ChipRobot robot,byte status){
        final byte statusF;
        statusF =status;
        // All view changes are posted to the UI thread, so this method can be called from any
        // thread. The status is copied into a final local so the Runnable can read it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status bytes other than start, success and fail leave the view unchanged.
                if (statusF == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusStart.getValue()) {
                    contentTextView.setVisibility(View.INVISIBLE);
                    recordingLayout.setVisibility(View.VISIBLE);
                    recordingTextView.setText(R.string.change_voice_cmd_content_recording);
                    // The image is reset and its drawable fetched again, because an earlier result
                    // replaced it with the tick or cross image. The button is hidden so no new
                    // request can be sent while recording.
                    voiceRegAnimImg.setImageResource(R.drawable.voice_recording);
                    animation = (AnimationDrawable)voiceRegAnimImg.getDrawable();
                    animation.setOneShot(false);
                    animation.start();
                    recordBtn.setVisibility(View.INVISIBLE);
                }
                else if(statusF == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusSuccess.getValue()){
                    contentTextView.setVisibility(View.INVISIBLE);
                    recordingLayout.setVisibility(View.VISIBLE);
                    recordingTextView.setText(R.string.change_voice_cmd_content_sucess);
                    // Stops the animation the Start branch began, then shows the tick; Finish lets
                    // the re-shown button send a new request.
                    animation.stop();
                    voiceRegAnimImg.setImageResource(R.drawable.anime_voicerec_recording_tick);
                    voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateFinish;
                    recordBtn.setVisibility(View.VISIBLE);
                }
                else if(statusF == ChipCommandValues.kChipChangeVocieCmdStatus.kChipChangeVoiceCmdStatusFail.getValue()){
                    contentTextView.setVisibility(View.INVISIBLE);
                    recordingLayout.setVisibility(View.VISIBLE);
                    // Same steps as success but with the failure text and cross image, so the user
                    // can tap record to try again.
                    recordingTextView.setText(R.string.change_voice_cmd_content_fail);
                    animation.stop();
                    voiceRegAnimImg.setImageResource(R.drawable.anime_voicerec_recording_cross);
                    voiceCommandState = VoiceCmdStatus.ChangeVoiceCommandStateFinish;
                    recordBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
