/*
 * Lazily created holder for a single ChipRobot. getInstance makes the instance on its first call,
 * and getPlayerChip returns null until setPlayerChip has stored a robot.
 */
package com.cyvetro.chip.utils;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;

// Singleton class for current singleplayer Chip
public class ChipPlayer {
    private ChipRobot playerChip = null;
    private static ChipPlayer instance = null;

    public static ChipPlayer getInstance() {
        if (instance == null) {
            instance = new ChipPlayer();
        }

        return instance;
    }

    public void setPlayerChip(ChipRobot playerChip) {
        this.playerChip = playerChip;
    }

    public ChipRobot getPlayerChip() {
        return playerChip;
    }
}
