/*
 * Reports the robot's battery charge: once the service is ready it turns on notifications of the
 * level characteristic, and each notification of that characteristic with at least one byte is
 * fired to the listener given to the constructor as kBatteryLevelKVO, an int.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The standard battery service (180f): the battery level notifications (2a19), in percent.
 */
public class BRBatteryLevelService extends BRBaseService {

    public static final String kBatteryLevelKVO = "batteryLevel";
    private static final String kCharacteristicUUID = "00002a19-0000-1000-8000-00805f9b34fb";

    public BRBatteryLevelService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("batteryLevel", UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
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
        // UUID.toString gives lowercase hex, so the constant must stay lowercase to match; null or
        // empty values are dropped.
        if (pCharacteristic.getUuid().toString().equals(kCharacteristicUUID) && value != null && value.length > 0) {
            // Only the first byte counts, read unsigned: 0x64 gives 100 and 0xFF gives 255.
            changes.firePropertyChange(kBatteryLevelKVO, null, value[0] & 0xff);
        }
    }
}
