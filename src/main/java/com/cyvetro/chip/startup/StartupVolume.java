package com.cyvetro.chip.startup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.R;

public class StartupVolume implements SeekBar.OnSeekBarChangeListener {

    Context context;
    View view;
    ChipRobot chip;

    SeekBar volumeSeekbar;
    public StartupVolume(final View view, Context context, ChipRobot chip) {
        this.view = view;
        this.context = context;
        this.chip = chip;
        volumeSeekbar = (SeekBar)view.findViewById(R.id.seekbar_volume);
        if (chip != null) {
            // Seekbar position undoes setVolume: volume 2 or less is shifted down by 1, higher
            // values by 3, e.g. volume 7 gives 4. setMax(10) runs afterwards and clamps anything
            // above 10.
            if (chip.getVolume() <= 2) {
                volumeSeekbar.setProgress(chip.getVolume() - 1);
            } else {
                volumeSeekbar.setProgress(chip.getVolume() - 3);
            }
        }
        volumeSeekbar.setMax(10);
        volumeSeekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Volume is sent once, on release, rather than on every drag step.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar volumeSeekBar) {
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVolume(volumeSeekBar.getProgress());
            }
        });
    }

    /**
     * Shows the volume that the robot reports, placed on the seekbar as in the constructor.
     */
    public void setVolumeLevel(final byte volume) {
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volumeSeekbar.setProgress(volume <= 2 ? volume - 1 : volume - 3);
            }
        });
    }

    public void setVolume(int value) {
        if (chip == null) {
            return;
        }
        // Map the seekbar position to the robot's volume level
        int level = 0;
        if (value > 1) {
            // Positions 0 and 1 give levels 1 and 2. From 2 up the level jumps by 3, e.g. 2 gives
            // 5 and 10 gives 13.
            level = value + 3;
        } else {
            level = value + 1;
        }
        chip.chipSetVolumeLevel(level);
        // Plays a sound after the level change as audible feedback.
        chip.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_BARK_X1_ANGRY_A34);
    }
}
