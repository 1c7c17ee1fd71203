/*
 * Sends a one-byte reboot command to characteristic ff31 of GATT service ff30. The two overloads
 * differ only in whether the byte is given directly or parsed from a decimal string. Neither reads
 * a reply nor fires property events. Both do nothing when mBluetoothService is null or the
 * characteristic is missing, and they enable notifications before writing when the characteristic
 * supports them.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.snappets;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class BRSnapPetsModuleSettingsService extends BRBaseService
{

    
	public BRSnapPetsModuleSettingsService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress)
	{
        super("moduleSettingsService", UUID.fromString("0000ff30-0000-1000-8000-00805f9b34fb"), pBluetoothLeService, pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }
	
	
    /**
     * Byte.valueOf parses a signed decimal: "1" sends {0x01} and "-1" sends {0xFF}. Non-numeric
     * text or values outside -128..127 throw NumberFormatException when the write is built, after
     * notifications were already enabled, so nothing is written.
     */
    public void writeModuleSettingsReboot(String rebootType)
	{
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff31-0000-1000-8000-00805f9b34fb"));			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleSettingsService", "This device does not support setOrReadBroadcastPeriod characteristic");
				return;
			}
            
            
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[]{Byte.valueOf(rebootType)});
		}
	}
    /**
     * Writes the given byte unchanged, with no parsing step and so no parse failure.
     */
    public void writeModuleSettingsReboot(byte mode)
	{
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff31-0000-1000-8000-00805f9b34fb"));			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleSettingsService", "This device does not support setOrReadBroadcastPeriod characteristic");
				return;
			}
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[]{mode});
		}
	}

	 
	
}
