/*
 * Reports the signal strength measured by the robot: once the service is ready it turns on
 * notifications of ffa1, and each non-empty notification of it is fired to the constructor's
 * listener as kRSSIKVO.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The signal strength that the robot reports (service ffa0, characteristic ffa1), as a signed dBm byte.
 */
public class BRRSSIReportService extends BRBaseService {

    public static final String kRSSIKVO = "rssi";
    private static final String kCharacteristicUUID = "0000ffa1-0000-1000-8000-00805f9b34fb";

    public BRRSSIReportService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("rssi", UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }

    @Override
    public void serviceDidBecomeReady() {
        mBluetoothLeService.setCharacteristicNotification(getCharacteristic(kCharacteristicUUID),
                mBluetoothDeviceAddress, true);
    }

    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
        byte[] value = pCharacteristic.getValue();
        // The lowercase constant matches what UUID.toString produces.
        if (pCharacteristic.getUuid().toString().equals(kCharacteristicUUID) && value != null && value.length > 0) {
            // The cast keeps the sign, unlike the battery level's mask: byte 0xC4 gives -60 dBm,
            // and only the first byte is read.
            changes.firePropertyChange(kRSSIKVO, null, (int) value[0]);
        }
    }
}
