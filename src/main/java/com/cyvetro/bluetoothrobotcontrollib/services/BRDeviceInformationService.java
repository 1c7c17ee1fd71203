/*
 * Reads two fields of the module's device information on request and passes their values to the
 * constructor's listener. readSoftwareVersion and readSystemID only start a read and return
 * nothing; the values are fired solely from notifyCharacteristicHandler, the revision as a String
 * under kSoftwareVersionKVO and the system id as hex text under kSystemIDKVO.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The Bluetooth module's standard device information service (180a): its software revision and
 * its system id, read on request.
 */
public class BRDeviceInformationService extends BRBaseService {

    public static final String kSoftwareVersionKVO = "deviceSoftwareVersion";
    public static final String kSystemIDKVO = "deviceSystemID";
    private static final String kSystemIDCharacteristicUUID = "00002a23-0000-1000-8000-00805f9b34fb";
    private static final String kSoftwareRevisionCharacteristicUUID = "00002a28-0000-1000-8000-00805f9b34fb";

    public BRDeviceInformationService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("deviceInformation", UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }

    public void readSoftwareVersion() {
        read(kSoftwareRevisionCharacteristicUUID);
    }

    public void readSystemID() {
        read(kSystemIDCharacteristicUUID);
    }

    /**
     * When getCharacteristic gives null, no read is started and nothing reports it.
     */
    private void read(String pCharacteristicUUID) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(pCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
        }
    }

    /**
     * The software revision is text; the system id is reported as hex.
     */
    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
        String uuid = pCharacteristic.getUuid().toString();
        byte[] value = pCharacteristic.getValue();
        // A null value fires nothing, while an empty array still fires, as an empty string or as
        // the hex of no bytes.
        if (value == null) {
            return;
        }
        // Characteristics other than these two are ignored.
        if (uuid.equals(kSoftwareRevisionCharacteristicUUID)) {
            // Decoded with the platform's default charset.
            changes.firePropertyChange(kSoftwareVersionKVO, null, new String(value));
        } else if (uuid.equals(kSystemIDCharacteristicUUID)) {
            changes.firePropertyChange(kSystemIDKVO, null, RobotCommand.byteArrayToHexString(value));
        }
    }
}
