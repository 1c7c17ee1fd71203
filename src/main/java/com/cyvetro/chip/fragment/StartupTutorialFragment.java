/*
 * Drives the robot's first-run tutorial as a sequence of eight steps, keyed by TUT_FLOW indices
 * held in currentFlowIndex. The Next, skip and back handlers change that index and call
 * showNextTutorial, which swaps the step's layout into the content area on the UI thread and
 * creates a helper for the steps that need one. Robot callbacks arrive here because the fragment
 * registers itself as the chip's callback interface. They are either forwarded to whichever helper
 * exists or advance the flow when the voice step hears the expected command. Moving past the last
 * step marks the sequence done, tells the robot, stores a flag and opens the home screen.
 */
package com.cyvetro.chip.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.R;
import com.cyvetro.chip.startup.StartupNameChip;
import com.cyvetro.chip.startup.StartupRecordHeyChip;
import com.cyvetro.chip.startup.StartupSpeed;
import com.cyvetro.chip.startup.StartupStepListener;
import com.cyvetro.chip.startup.StartupVolume;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.Settings;

public class StartupTutorialFragment extends ChipRobotBaseFragment implements View.OnClickListener {

	/**
	 * Equals the number of TUT_FLOW constants, which is eight. Index 7 (FINISH) is the last step
	 * shown, and clickedNext treats reaching 8 as completion.
	 */
	int totalFlow = TUT_FLOW.values().length;
	/**
	 * Current step, compared against TUT_FLOW indices. It starts at 0 (WELCOME) because int fields
	 * default to zero.
	 */
	int currentFlowIndex;
	View view;
	StartupRecordHeyChip startupRecordHeyChip;
	StartupNameChip startupNameChip;
	StartupVolume startupVolume;
	StartupSpeed startupSpeed;

	TextView finishText;
	DimmableButton  nextBtn, skipBtn;
	/**
	 * Holds the original Next background, which each step restores because the FINISH step
	 * replaces it with the confirm drawable.
	 */
	Drawable nextBtnBackground;
	RelativeLayout contentLayout;
	StartupStepListener listener;

	public StartupTutorialFragment() {
		super.setLayoutId(R.layout.fragment_startup_tutorial);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built, and the view fields stay null.
		if (container == null)
			return null;
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		finishText = (TextView) view.findViewById(R.id.tut_startup_finish);
		nextBtn = (DimmableButton) view.findViewById(R.id.tut_next);
		nextBtnBackground = nextBtn.getBackground();
		skipBtn = (DimmableButton) view.findViewById(R.id.tut_skip);
		contentLayout = (RelativeLayout) view.findViewById(R.id.tut_content);

		finishText.setVisibility(View.INVISIBLE);
		nextBtn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);

		// Routes robot callbacks, such as volume and speed reports, to this fragment's overrides.
		if (chip != null) chip.setCallbackInterface(this);

		hideBackButton();
		// Shows the step at currentFlowIndex, which is WELCOME on first creation.
		showNextTutorial();

		// Advances the flow when the recording helper reports its step finished and ignores other
		// step numbers. The recording helper receives this listener when it is constructed.
		listener = new StartupStepListener()
		{

			@Override
			public void finishStep(int stepNumber) {
				if (stepNumber == TUT_FLOW.RECORD_HEY_CHIP.getIndex())
				{
					clickedNext();
				}
			}

		};
		return view;
	}

	/**
	 * Step order. Each index matches its position, because showNextTutorial compares indices with
	 * currentFlowIndex and clickedNext counts up to the number of constants.
	 */
	enum TUT_FLOW {
		WELCOME(0),
		RECORD_HEY_CHIP(1),
		SAY_HEY_CHIP(2),
		SAY_COMMAND(3),
		NAME_CHIP(4),
		VOLUME(5),
		SPEED(6),
		FINISH(7);

		int index;

		private TUT_FLOW(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tut_skip:
					clickedSkip();
					break;
			case R.id.tut_next:
				clickedNext();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onBackPress()
	{
		if (chip != null)
		{
			// Only the CHIP robot type steps back through the tutorial; any other type disconnects
			// instead.
			if (chip.chipType == ChipRobot.ChipType.CHIP)
			{
				// Forwarded to the naming helper whenever it has been created, whichever step is
				// currently showing.
				if (startupNameChip != null)
					startupNameChip.onBackPress();

				// Stops at WELCOME, so pressing back there only reaches the naming helper call
				// above.
				if (currentFlowIndex > 0) {
					currentFlowIndex--;
					showNextTutorial();
				}
			} else chip.disconnect();
		}
	}

	private void clickedNext() {
		currentFlowIndex++;

		// Example: from FINISH (7) the index becomes 8, which equals totalFlow and takes the
		// completion branch.
		if (currentFlowIndex < totalFlow) {
			showNextTutorial();
		} else {
			// The app and the robot are told the startup sequence is done, and the flag is saved
			// under "STARTUP_TUT" before switching to the home screen.
			startsequenceStatus = STARTSEQUENCE_STATUS.DONE;
			if (chip != null)
				chip.chipWriteDataToBLE((byte) 0x01, ChipCommandValues.kChipBLEData.kChipStartupSequenceDone.getValue());
			Settings.setBoolean(getFragmentActivity(), "STARTUP_TUT", true);

			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new HomeFragment(), R.id.view_id_content, false);
			
			showTutorial();
		}
	}
	
	// Skipping the voice setup jumps straight to naming the robot
	private void clickedSkip() {
		// Sets index 4 directly, which passes over steps 1 to 3; a later clickedNext continues
		// from 5 (VOLUME).
		currentFlowIndex = TUT_FLOW.NAME_CHIP.getIndex();

		showNextTutorial();
	}

	public void showNextTutorial() {

		// The view changes run through runOnUiThread, so callers such as the robot callbacks below
		// can invoke this method.
		getFragmentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View child = null;
				LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Clears the previous step's layout before inflating the new one, so only one step
				// is shown at a time.
				contentLayout.removeAllViews();

				// Sets the default button state for every step; the branches below hide Next or
				// change its background as needed.
				nextBtn.setVisibility(View.VISIBLE);
				nextBtn.setBackgroundDrawable(nextBtnBackground);
				skipBtn.setVisibility(View.INVISIBLE);
				
				if (currentFlowIndex == TUT_FLOW.WELCOME.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_welcome, null);

					ImageView tutHeadImg = (ImageView) child.findViewById(R.id.startup_sequence_img);
					tutHeadImg.setImageResource(R.drawable.startupsequence_1_intro);
					AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
					animation.setOneShot(true); //false for infinite loop
					animation.start();

					setTitle(R.string.start_up_1_title);
				} else if (currentFlowIndex == TUT_FLOW.RECORD_HEY_CHIP.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_record_hey_chip, null);

					// Next stays hidden until the recording helper calls finishStep or the user
					// taps the skip link.
					nextBtn.setVisibility(View.INVISIBLE);
					
					ImageView tutHeadImg = (ImageView) child.findViewById(R.id.startup_sequence_img);
					tutHeadImg.setImageResource(R.drawable.startupsequence_2_vr_step_1);
					AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
					animation.setOneShot(false);
					animation.start();

					final TextView tvSkip = (TextView)child.findViewById(R.id.tv_skip);
					SpannableStringBuilder spanTxt = new SpannableStringBuilder();
					spanTxt.append(getResources().getText(R.string.start_up_2_skip));
					// The whole skip text is a single clickable span that jumps to the naming
					// step. LinkMovementMethod lets the span receive taps.
					spanTxt.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							clickedSkip();
						}
					}, 0, spanTxt.length(), 0);
					tvSkip.setMovementMethod(LinkMovementMethod.getInstance());
					tvSkip.setText(spanTxt, TextView.BufferType.SPANNABLE);
					
					setTitle(R.string.start_up_2_title);
					startupRecordHeyChip = new StartupRecordHeyChip(child, getFragmentActivity(), chip, TUT_FLOW.RECORD_HEY_CHIP.getIndex(), listener);
				} else if (currentFlowIndex == TUT_FLOW.SAY_HEY_CHIP.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_say_hey_chip, null);

					// Next stays hidden, so this step advances only through skip or through the
					// sit-down voice command handled in chipDidReceiveVoiceCommandFromPlayers.
					nextBtn.setVisibility(View.INVISIBLE);
					
					final TextView tvSkip = (TextView)child.findViewById(R.id.tv_skip);
					SpannableStringBuilder spanTxt = new SpannableStringBuilder();
					spanTxt.append(getResources().getText(R.string.start_up_3_skip));
					spanTxt.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							clickedSkip();
						}
					}, 0, spanTxt.length(), 0);
					tvSkip.setMovementMethod(LinkMovementMethod.getInstance());
					tvSkip.setText(spanTxt, TextView.BufferType.SPANNABLE);
					
					ImageView tutHeadImg = (ImageView) child.findViewById(R.id.startup_sequence_img);
					tutHeadImg.setImageResource(R.drawable.startupsequence_3_vr_step_2);
					AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
					animation.setOneShot(false);
					animation.start();

					setTitle(R.string.start_up_3_title);
				} else if (currentFlowIndex == TUT_FLOW.SAY_COMMAND.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_say_command, null);

					setTitle(R.string.start_up_4_title);
				} else if (currentFlowIndex == TUT_FLOW.NAME_CHIP.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_name, null);
					startupNameChip = new StartupNameChip(child, getFragmentActivity(), chip);
					setTitle(R.string.start_up_5_title);
				} else if (currentFlowIndex == TUT_FLOW.VOLUME.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_volume, null);
					if (chip != null) {
						// Re-registers as the callback before asking for the current volume, so
						// the reply reaches chipDidReceiveVolumeLevel, which hands it to
						// startupVolume.
						chip.setCallbackInterface(StartupTutorialFragment.this);
						chip.chipGetVolume();
						
						startupVolume = new StartupVolume(child, getFragmentActivity(), chip);
					}

					setTitle(R.string.start_up_6_title);
				} else if (currentFlowIndex == TUT_FLOW.SPEED.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_speed, null);
					if (chip != null){
						chip.setCallbackInterface(StartupTutorialFragment.this);
						// Requests the stored speed. The answer arrives through
						// chipDidReceiveAdultOrKidSpeed and is passed to startupSpeed.
						chip.chipGetAdultOrKidSpeed();
					}
					startupSpeed = new StartupSpeed(child, getFragmentActivity(), chip);
						
					setTitle(R.string.start_up_7_title);
				} else if (currentFlowIndex == TUT_FLOW.FINISH.getIndex()) {
					child = inflater.inflate(R.layout.tut_startup_finish, null);

					// Switches Next to the confirm look; pressing it on this step completes the
					// sequence in clickedNext.
					nextBtn.setBackgroundResource(R.drawable.btn_nav_ui_confirm);
					
					ImageView tutHeadImg = (ImageView) child.findViewById(R.id.startup_sequence_img);
					tutHeadImg.setImageResource(R.drawable.startupsequence_8_welldone);
					AnimationDrawable animation = (AnimationDrawable) tutHeadImg.getDrawable();
					animation.setOneShot(false);
					animation.start();
					
					setTitle(R.string.start_up_8_title);
				}

				// An index outside 0 to 7 leaves child null, so the content area stays empty.
				if (child != null) contentLayout.addView(child);
			}
		});
	}

	@Override
	public void chipDidSendAdultOrKidSpeed() {
		// When the robot reports that a speed was sent, the value is read back so the speed step
		// can show the robot's current setting.
		if (chip != null)
			chip.chipGetAdultOrKidSpeed();
	}

	@Override
	public void chipDidReceiveAdultOrKidSpeed(byte speed) {
		if (startupSpeed != null)
			startupSpeed.setAdultOrKidSpeed(speed);
	}
	
	@Override
	public void chipDidReceiveVolumeLevel(ChipRobot chip, byte value) {
		// This stays null until the volume step has been shown.
		if (startupVolume != null)
			startupVolume.setVolumeLevel(value);
	}
	
	@Override
	public void chipDidReceiveChangeVoiceCommandStatus(ChipRobot chip, byte value) {
		// Forwards voice-command status replies to the recording helper, which exists once the
		// recording step has been shown.
		if (startupRecordHeyChip != null)
			startupRecordHeyChip.didReceiveChangeVoiceCommandStatus(chip, value);
	}
	
	@Override
	public void chipDidReceiveVoiceCommandFromPlayers(byte value)
	{
		// The sit-down command advances the flow only during the SAY_HEY_CHIP step; other
		// commands, and any command on other steps, are ignored.
		if (currentFlowIndex == TUT_FLOW.SAY_HEY_CHIP.getIndex() 
			&& value == ChipCommandValues.kChipVoiceCommand.kChipVoiceCommandSitDown.getValue()) {
			clickedNext();
		}
	}
}
