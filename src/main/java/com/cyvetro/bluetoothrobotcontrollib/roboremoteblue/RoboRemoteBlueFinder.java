/*
 * Keeps the connected Robosapien robots in one shared list.
 */
package com.cyvetro.bluetoothrobotcontrollib.roboremoteblue;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.robosapien.Robosapien;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Robosapien robots that are connected; each robot reports its connect and disconnect
 * here.
 */
public class RoboRemoteBlueFinder extends BluetoothRobotFinder {

    private static RoboRemoteBlueFinder instance = null;

    /**
     * Kept in the order the robots connected, with no duplicates.
     */
    private List<Robosapien> mRobotsConnected = new ArrayList<Robosapien>();

    public static RoboRemoteBlueFinder getInstance() {
        if (instance == null)
            instance = new RoboRemoteBlueFinder();
        return instance;
    }

    public void robotDidConnect(Robosapien robot) {
        if (robot != null && !mRobotsConnected.contains(robot)) {
            mRobotsConnected.add(robot);
        }
    }

    public void robotDidDisconnect(Robosapien robot) {
        // A null robot is ignored, and removing a robot that is not in the list changes nothing.
        if (robot != null) {
            mRobotsConnected.remove(robot);
        }
    }

    public List<Robosapien> getRobotsConnected() {
        // Returns the list itself, not a copy.
        return mRobotsConnected;
    }
}
