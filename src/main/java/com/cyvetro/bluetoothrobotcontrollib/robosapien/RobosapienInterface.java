package com.cyvetro.bluetoothrobotcontrollib.robosapien;

/**
 * Receives the connection events and the data that a Robosapien reports.
 */
public interface RobosapienInterface {
    void robosapienDeviceConnected(Robosapien robosapien);
    void robosapienDeviceReconnecting(Robosapien robosapien);
    void robosapienDeviceReady(Robosapien robosapien);
    void robosapienDeviceDisconnected(Robosapien robosapien, boolean isReconnecting);
    /**
     * data is the received command's bytes as a hex string.
     */
    void robosapienDeviceDidReceivedData(Robosapien robosapien, String data);
    void robosapienDeviceDidReceiveBRModuleParameters();
    void robosapienDeviceDidReceiveActivation(byte status);
}
