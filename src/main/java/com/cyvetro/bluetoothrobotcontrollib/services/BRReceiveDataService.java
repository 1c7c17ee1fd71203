/*
 * Passes on what the robot sends: once ready it turns on notifications of ffe4, and each
 * notification with a non-null value is fired to the constructor's listener as a byte array under
 * kReceivedDataKVO.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * Data that the robot sends (service ffe0, characteristic ffe4), handed on as the
 * kReceivedDataKVO property.
 */
public class BRReceiveDataService extends BRBaseService {

    public static final String kReceivedDataKVO = "receivedData";
    private static final String kReceiveCharacteristicUUID = "0000ffe4-0000-1000-8000-00805f9b34fb";

    public BRReceiveDataService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("receiveData", UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }

    @Override
    public void serviceDidBecomeReady() {
        mBluetoothLeService.setCharacteristicNotification(getCharacteristic(kReceiveCharacteristicUUID),
                mBluetoothDeviceAddress, true);
    }

    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
        // Other characteristics are ignored, and an empty value is still fired as a zero-length
        // array.
        if (pCharacteristic.getUuid().toString().equals(kReceiveCharacteristicUUID)) {
            byte[] data = pCharacteristic.getValue();
            if (data != null) {
                // The clone gives listeners their own array, so later changes to the
                // characteristic's value array cannot alter what they hold.
                changes.firePropertyChange(kReceivedDataKVO, null, data.clone());
            }
        }
    }
}
