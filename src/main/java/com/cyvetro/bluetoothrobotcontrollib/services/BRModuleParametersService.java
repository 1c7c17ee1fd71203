/*
 * Reads the module's product activation status and writes its name and UART baud rate. Reads and
 * writes go through the shared BluetoothLeService for this device's address, and they are skipped
 * when the characteristic is not found. Only the activation status comes back, fired as
 * kProductActivationStatusKVO to the listener given to the constructor.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * Settings of the robot's Bluetooth module (service ff90): its advertised name (ff91), its UART
 * baud rate (ff92) and the product activation status (ff9d).
 */
public class BRModuleParametersService extends BRBaseService {

    public static final String kProductActivationStatusKVO = "productActivationStatus";
    private static final String kDeviceNameCharacteristicUUID = "0000ff91-0000-1000-8000-00805f9b34fb";
    private static final String kUARTBaudRateCharacteristicUUID = "0000ff92-0000-1000-8000-00805f9b34fb";
    private static final String kProductActivationCharacteristicUUID = "0000ff9d-0000-1000-8000-00805f9b34fb";

    public BRModuleParametersService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("moduleParameters", UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }

    public void readProductActivationStatus() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(kProductActivationCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
        }
    }

    /**
     * The bytes are written as given, with no length check.
     */
    public void setDeviceName(byte[] pName) {
        write(kDeviceNameCharacteristicUUID, pName);
    }

    public void setUARTBaudRate(int pBaudRate) {
        // Only the low 8 bits are sent: 3 becomes 0x03, while 9600 (0x2580) would become 0x80.
        write(kUARTBaudRateCharacteristicUUID, new byte[] { (byte) pBaudRate });
    }

    private void write(String pCharacteristicUUID, byte[] pValue) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(pCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, pValue);
        }
    }

    /**
     * Subclasses that report the activation status under their own name handle ff9d themselves.
     */
    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
        byte[] value = pCharacteristic.getValue();
        // The exact class test keeps subclasses from firing here, even when they call this method
        // through super.
        if (getClass() == BRModuleParametersService.class && value != null && value.length > 0
                && pCharacteristic.getUuid().toString().equals(kProductActivationCharacteristicUUID)) {
            // Fired as a boxed signed Byte, not an int like the battery level, so listeners must
            // cast to Byte.
            changes.firePropertyChange(kProductActivationStatusKVO, null, value[0]);
        }
    }
}
