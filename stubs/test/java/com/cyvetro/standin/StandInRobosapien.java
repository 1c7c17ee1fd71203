package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Robosapien on its Bluetooth module: it carries out each command frame it is sent
 * and reports it back when done, as the same frame; it keeps its activation byte (ff9d) and
 * offers the signal report (ffa0) and settings (ff10) services.
 */
public class StandInRobosapien extends StandInUartRobot {

    public StandInRobosapien(String address, String name, int productId) {
        super(address, name, productId);
        find(0xff9d).setValue(new byte[] { 1 });
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Arrays.asList(moduleParameters(), service(0xffa0, characteristic(0xffa1, NOTIFY)), service(0xff10));
    }

    @Override
    protected void onCommand(byte[] frame) {
        notify(0xffe4, frame);
    }
}
