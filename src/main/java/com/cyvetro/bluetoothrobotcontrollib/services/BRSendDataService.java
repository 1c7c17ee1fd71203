package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.util.UUID;

/**
 * Writes command data to the robot (service ffe5, characteristic ffe9).
 */
public class BRSendDataService extends BRBaseService {

    /**
     * A GATT write carries at most 20 bytes, so longer data goes out in pieces.
     */
    private static final int sendMaxChunkSize = 20;

    public BRSendDataService(BluetoothLeService pBluetoothLeService, String pBluetoothDeviceAddress) {
        super("sendData", UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"), pBluetoothLeService,
                pBluetoothDeviceAddress);
    }

    /**
     * The callback runs once every piece has been queued. Nothing is sent, and the callback is not
     * run, before the service has been discovered.
     */
    public void sendData(byte[] pData, BRServiceAction pCallback) {
        BluetoothGattCharacteristic characteristic = getCharacteristic("0000ffe9-0000-1000-8000-00805f9b34fb");
        if (characteristic == null) {
            Log.e("BRSendDataService", "This device does not support the send data characteristic");
            return;
        }
        for (int index = 0; index < pData.length; index += sendMaxChunkSize) {
            byte[] chunk = new byte[Math.min(sendMaxChunkSize, pData.length - index)];
            System.arraycopy(pData, index, chunk, 0, chunk.length);
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, chunk);
        }
        if (pCallback != null) {
            pCallback.serviceActionCallback(null);
        }
    }
}
