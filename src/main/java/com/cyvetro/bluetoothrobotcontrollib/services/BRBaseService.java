package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

/**
 * One GATT service of a robot. mBluetoothService stays null until the robot's services have been
 * discovered; values that arrive for the service's characteristics come to
 * notifyCharacteristicHandler, and subclasses hand them on as property changes.
 */
public class BRBaseService {

    /**
     * Called when an action has been carried out; error is null on success.
     */
    public interface BRServiceAction {
        void serviceActionCallback(Error error);
    }

    public String mName;
    public UUID mServiceUUID;
    public BluetoothGattService mBluetoothService;
    public BluetoothLeService mBluetoothLeService;
    public String mBluetoothDeviceAddress;
    protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public BRBaseService(String pName, UUID pServiceUUID, BluetoothLeService pBluetoothLeService,
            String pBluetoothDeviceAddress) {
        mName = pName;
        mServiceUUID = pServiceUUID;
        mBluetoothLeService = pBluetoothLeService;
        mBluetoothDeviceAddress = pBluetoothDeviceAddress;
    }

    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        changes.addPropertyChangeListener(pListener);
    }

    /**
     * A notification or a read result for one of this service's characteristics.
     */
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
    }

    /**
     * A descriptor of one of this service's characteristics has been written.
     */
    public void descriptorHandler(BluetoothGattDescriptor pDescriptor) {
    }

    /**
     * The service has been found on the robot; mBluetoothService is set.
     */
    public void serviceDidBecomeReady() {
    }

    protected BluetoothGattCharacteristic getCharacteristic(String pUUID) {
        return mBluetoothService == null ? null : mBluetoothService.getCharacteristic(UUID.fromString(pUUID));
    }
}
