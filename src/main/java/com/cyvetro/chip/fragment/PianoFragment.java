/*
 * Turns eight on-screen keys into sing commands sent to every connected robot, and can record a
 * run of key presses with the gaps between them and replay it. onClick maps the pressed view to a
 * note and plays it, and while recording it also appends the note to soundRecordList. startRecord
 * turns recording on and off. playRecord turns playback on and off, and playback walks the list by
 * posting playRecordRunnable on playRecordHandler with each note's stored delay. The flags
 * isRecording and isPlayingRecord are shared by all three: starting a recording stops any
 * playback, and playback is refused while recording. A looping frame animation runs during
 * recording or playback, and after a free-play key press playAnimationRunnable stops it two
 * seconds later.
 */
package com.cyvetro.chip.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.DimmableImage;

import java.util.ArrayList;
import java.util.List;

public class PianoFragment extends ChipRobotBaseFragment implements View.OnClickListener {

	/**
	 * Constants are in key order, so btn_piano_1 maps to DO and btn_piano_8 maps to DO_2.
	 */
	private enum SOUND_NOTE {
		DO, RE, MI, FA, SO, LA, TI, DO_2
	}

	DimmableButton recordBtn, playBtn;
	DimmableImage pianoBtn1;
	/**
	 * Wall-clock time of the previous key press, or of the start of recording; onClick subtracts
	 * it to get the gap for each recorded note.
	 */
	long lastPressTime;
	/**
	 * Notes in press order, each paired with the milliseconds since the press before it;
	 * startRecord clears it at the start of every new recording.
	 */
	List<PianoRecord> soundRecordList;
	
	ImageView animImg;
	AnimationDrawable animation;
	Handler playRecordHandler, playAnimationHandler;
	Runnable playRecordRunnable, playAnimationRunnable;
	boolean isRecording, isPlayingRecord;
	/**
	 * Position in soundRecordList of the note playback will play next; set to 0 both when playback
	 * starts and when it stops.
	 */
	int currentNoteIndex;

	public PianoFragment() {
		super();
		super.setLayoutId(R.layout.piano_view);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing below runs, so the handlers and the list stay null.
		if (container == null) {
			return null;
		}

		View rV = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(R.string.paino_page_title);

		if (getActivity() != null) {
			// set orientation to landscape
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// setup listeners for piano
		pianoBtn1 = (DimmableImage) rV.findViewById(R.id.btn_piano_1);
		pianoBtn1.setOnClickListener(this);
		DimmableImage pianoBtn2 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_2);
		pianoBtn2.setOnClickListener(this);
		DimmableImage pianoBtn3 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_3);
		pianoBtn3.setOnClickListener(this);
		DimmableImage pianoBtn4 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_4);
		pianoBtn4.setOnClickListener(this);
		DimmableImage pianoBtn5 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_5);
		pianoBtn5.setOnClickListener(this);
		DimmableImage pianoBtn6 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_6);
		pianoBtn6.setOnClickListener(this);
		DimmableImage pianoBtn7 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_7);
		pianoBtn7.setOnClickListener(this);
		DimmableImage pianoBtn8 = (DimmableImage) rV
				.findViewById(R.id.btn_piano_8);
		pianoBtn8.setOnClickListener(this);

		playBtn = (DimmableButton) rV.findViewById(R.id.btn_piano_play);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playRecord();
			}
		});
		recordBtn = (DimmableButton) rV.findViewById(R.id.btn_piano_record);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startRecord();
			}
		});

		// set up simple frame animation
		animImg = (ImageView) rV.findViewById(R.id.piano_chip_img);
		animImg.setImageResource(R.drawable.paino_anim);
		animation = (AnimationDrawable) animImg.getDrawable();
		// Not one-shot, so the frames loop until animation.stop() is called by the timer,
		// startRecord or playRecord.
		animation.setOneShot(false);
		animation.start();

		// These objects exist only after onCreateView has run, and onClick, startRecord and
		// playRecord all depend on them.
		soundRecordList = new ArrayList<PianoRecord>();
		playRecordHandler = new Handler();
		playAnimationHandler = new Handler();
		// Posted after a free-play press to stop the animation; it hops to the UI thread before
		// calling stop.
		playAnimationRunnable = new Runnable() {
			public void run() {
				BaseViewFragment.getFragmentActivity().runOnUiThread(
						new Runnable() {
							public void run() {
								animation.stop();
							}
						});
			}
		};

		return rV;
	}

	/**
	 * One recorded key press: the note and the delay in milliseconds to wait before playing it on
	 * replay.
	 */
	class PianoRecord {
		SOUND_NOTE note;
		long time;

		public PianoRecord(SOUND_NOTE note, long time) {
			this.note = note;
			this.time = time;
		}

		public SOUND_NOTE getNote() {
			return note;
		}

		public void setNote(SOUND_NOTE note) {
			this.note = note;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

	@Override
	public void onClick(View view) {
		// Gap since the previous press; for example, presses at 1000 ms and 1750 ms give 750,
		// which becomes the wait before this note on replay.
		long curTime = System.currentTimeMillis() - lastPressTime;
		
		PianoRecord pianoRecord = null;
		// determines which note to send and add to soundRecordList
		switch (view.getId()) {
		case R.id.btn_piano_1:
			pianoRecord = new PianoRecord(SOUND_NOTE.DO, curTime);
			break;
		case R.id.btn_piano_2:
			pianoRecord = new PianoRecord(SOUND_NOTE.RE, curTime);
			break;
		case R.id.btn_piano_3:
			pianoRecord = new PianoRecord(SOUND_NOTE.MI, curTime);
			break;
		case R.id.btn_piano_4:
			pianoRecord = new PianoRecord(SOUND_NOTE.FA, curTime);
			break;
		case R.id.btn_piano_5:
			pianoRecord = new PianoRecord(SOUND_NOTE.SO, curTime);
			break;
		case R.id.btn_piano_6:
			pianoRecord = new PianoRecord(SOUND_NOTE.LA, curTime);
			break;
		case R.id.btn_piano_7:
			pianoRecord = new PianoRecord(SOUND_NOTE.TI, curTime);
			break;
		case R.id.btn_piano_8:
			pianoRecord = new PianoRecord(SOUND_NOTE.DO_2, curTime);
			break;
		}

		// In free play, pressing a key during playback calls playRecord, which sees
		// isPlayingRecord set and stops playback before this note sounds.
		if (!isRecording) {
			if (isPlayingRecord) {
				playRecord();
			}
			SOUND_NOTE note = pianoRecord.getNote();
			playSound(note);
		} else {
			
			soundRecordList.add(pianoRecord);
			
			SOUND_NOTE note = pianoRecord.getNote();
	
			playSound(note);
			
		}

		// play animation for a certain duration
		getFragmentActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The timer is touched only in free play, so the animation keeps running through a
				// recording or playback.
				if (!isPlayingRecord && !isRecording) {
					if (!animation.isRunning()) {
						animation.start();
					}
					// Removing the pending stop before reposting pushes it back on each press;
					// presses at t and t+1500 stop the animation at t+3500.
					playAnimationHandler.removeCallbacks(playAnimationRunnable);
					playAnimationHandler.postDelayed(playAnimationRunnable,
							2000);
				}
			}
		});
		// Updated on every press so that the next recorded note measures its gap from this one.
		lastPressTime = System.currentTimeMillis();
	}

	/**
	 * Sends the matching sing sound to each robot in the finder's connected list, so with no robot
	 * connected the loop does nothing.
	 */
	public void playSound(SOUND_NOTE note) {
		switch (note) {
		case DO:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_DO1_SHORT_A34);
			}
			break;
		case RE:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_RE_SHORT_A34);
			}
			break;
		case MI:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_MI_SHORT_A34);
			}
			break;
		case FA:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_FA_SHORT_A34);
			}
			break;
		case SO:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_SO_SHORT_A34);
			}
			break;
		case LA:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_LA_SHORT_A34);
			}
			break;
		case TI:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_TI_SHORT_A34);
			}
			break;
		case DO_2:
			for(ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()){
				chipRobot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_SING_DO2_SHORT_A34);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread and flips between starting and stopping a recording, updating the
	 * record button image to match.
	 */
	public void startRecord() {
		
		getFragmentActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (isRecording) {
					// stop record
					animation.stop();
					isRecording = false;
					recordBtn.setBackgroundResource(R.drawable.piano_btn_rec);
				} else {
					// start recording
					if (isPlayingRecord) {
						playRecord();
					}
					animation.start();
					
					// The previous recording is discarded, so stopping a new recording without
					// pressing any key leaves an empty list, and playRecord then does nothing.
					soundRecordList.clear();
					// Baseline for the first note's gap, which becomes that note's delay after
					// playback starts.
					lastPressTime = System.currentTimeMillis();
					isRecording = true;
					recordBtn.setBackgroundResource(R.drawable.piano_btn_stop);
				}
				// Cancels any pending free-play stop so that it cannot halt the animation during
				// the recording.
				playAnimationHandler.removeCallbacks(playAnimationRunnable);
			}
		});
	}

	/**
	 * Flips between starting and stopping playback of soundRecordList.
	 */
	public void playRecord() {
		// No effect while recording or when nothing has been recorded; the play button image is
		// then left unchanged.
		if (isRecording || soundRecordList.size() == 0)
			return;
		
		if (isPlayingRecord) {

			animation.stop();

			isPlayingRecord = false;
			currentNoteIndex = 0;

			getFragmentActivity().runOnUiThread(new Runnable() {
				public void run() {
					playBtn.setBackgroundResource(R.drawable.piano_btn_play);
				}
			});
			// Cancels the next scheduled note, so playback halts straight away.
			if (playRecordRunnable != null)
				playRecordHandler.removeCallbacks(playRecordRunnable);
		} else {
			animation.start();

			isPlayingRecord = true;
			currentNoteIndex = 0;
			
			if(playRecordRunnable != null)
				playRecordRunnable = null;
			
			if (soundRecordList.size() > 0
					&& currentNoteIndex < soundRecordList.size()) {
				// Plays the current note, advances the index and reposts itself after the next
				// note's stored gap; after the last note it calls playRecord, which stops playback
				// because isPlayingRecord is still set. Recording (DO,400),(RE,300),(MI,500) plays
				// DO at 400 ms, RE at 700 ms and MI at 1200 ms, then stops.
				playRecordRunnable = new Runnable() {
					public void run() {
						PianoRecord pRecord = soundRecordList
								.get(currentNoteIndex);
						SOUND_NOTE sNote = pRecord.getNote();
						playSound(sNote);

						currentNoteIndex++;

						if (currentNoteIndex < soundRecordList.size()) {
							playRecordHandler
									.postDelayed(
											playRecordRunnable,
											soundRecordList.get(currentNoteIndex)
													.getTime());
						} else {
							playRecord();
						}
					}
				};

				// The first note also waits for its own stored time, which is the pause between
				// starting the recording and the first press.
				PianoRecord pRecord = soundRecordList.get(currentNoteIndex);
				playRecordHandler.postDelayed(playRecordRunnable,
						pRecord.getTime());
			}
			getFragmentActivity().runOnUiThread(new Runnable() {
				public void run() {
					playBtn.setBackgroundResource(R.drawable.piano_btn_stop);
				}
			});
		}
		// Drops any pending free-play stop so that the timer does not end the animation while
		// playback runs.
		playAnimationHandler.removeCallbacks(playAnimationRunnable);
	}
}
