/*
 * Stores the view, context and robot passed in for the say-command startup step and does nothing
 * else with them.
 */
package com.cyvetro.chip.startup;

import android.content.Context;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;

public class StartupSayCommand {

    Context context;
    View view;
    ChipRobot chip;

    public StartupSayCommand(final View veiw, Context context, ChipRobot chip) {
        this.view = veiw;
        this.context = context;
        this.chip = chip;
    }
}
