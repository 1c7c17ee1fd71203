package com.cyvetro.bluetoothrobotcontrollib.services;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The robot's firmware update service (ff30). No call of it is made here.
 */
public class BRDFUService extends BRBaseService {

    public BRDFUService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener,
            String pBluetoothDeviceAddress) {
        super("dfu", UUID.fromString("0000ff30-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }
}
