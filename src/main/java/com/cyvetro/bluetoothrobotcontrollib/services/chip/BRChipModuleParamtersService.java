/*
 * Adds chip activation and reboot commands to the module parameters service. Incoming
 * notifications go to the parent handler first. Values from the activation characteristic then
 * replace the cached activationStatus and fire a change event with the old and new status as
 * strings. readChipProductActivationStatus and setActivationStatus both target that
 * characteristic, while rebootToMode writes a different one. Each method enables notifications
 * first when the characteristic supports them, and does nothing while mBluetoothService is null.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.chip;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class BRChipModuleParamtersService extends BRModuleParametersService{

	public static final String activationStatusKeyPathKVO = "chipActivationStatus";
	/**
	 * Holds -1 until the first activation value arrives, so the first event reports an old status
	 * of "-1".
	 */
	private int activationStatus = -1;

	public BRChipModuleParamtersService(BluetoothLeService pBluetoothLeService,PropertyChangeListener pListener,String pBluetoothDeviceAddress) {
		super(pBluetoothLeService,pListener,pBluetoothDeviceAddress);
	}

	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic){
		// Calling the parent first keeps inherited handling for every characteristic before the
		// activation check.
		super.notifyCharacteristicHandler(pCharacteristic);
		if(pCharacteristic.getUuid().toString().equals("0000ff9d-0000-1000-8000-00805f9b34fb")){
			byte[] val = pCharacteristic.getValue();
			// An empty value fires nothing.
			if(val.length>=1){
				// Java bytes are signed, so a received 0xFF becomes -1, which matches the unset
				// value.
				int firstByte = val[0];
				int oldStatus = this.activationStatus;
				this.activationStatus = firstByte;
				// Both statuses are passed as strings: for example, a first received value of 2
				// gives an old value of "-1" and a new value of "2".
				this.changes.fireIndexedPropertyChange(BRChipModuleParamtersService.activationStatusKeyPathKVO, 1, String.valueOf(oldStatus), String.valueOf(this.activationStatus));
				Log.d("BLE","BRProductionActivationService receive kProductActivationCharacteristicUUID: "+ oldStatus +" "+this.activationStatus);
			}
		}
	}

	public void readChipProductActivationStatus(){
		if (this.mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = this.mBluetoothService.getCharacteristic(UUID.fromString("0000FF9D-0000-1000-8000-00805f9b34fb"));
			if(characteristic == null){
				Log.e("BRChipModuleParamtersService","This device does not support readActivationStatus characteristic");
			}else{
				int charaProp = characteristic.getProperties();
				// Notifications are requested only when the characteristic advertises
				// PROPERTY_NOTIFY, and the read is issued either way.
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					this.mBluetoothLeService.setCharacteristicNotification(characteristic, this.mBluetoothDeviceAddress,true);
				}
				this.mBluetoothLeService.readCharacteristic(characteristic, this.mBluetoothDeviceAddress);
			}
		}
	}
	public void setActivationStatus(int activationType){
		if (this.mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = this.mBluetoothService.getCharacteristic(UUID.fromString("0000FF9D-0000-1000-8000-00805f9b34fb"));
			if(characteristic == null){
				Log.e("BRProductionActivationService","This device does not support writeActivationStatus characteristic");
			}else{
				int charaProp = characteristic.getProperties();
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					this.mBluetoothLeService.setCharacteristicNotification(characteristic, this.mBluetoothDeviceAddress,true);
				}
				byte[] value = new byte[1];
				// The cast keeps only the low 8 bits, so 258 is sent as 2 and -1 as 0xFF.
				value[0] = (byte) activationType;
				this.mBluetoothLeService.writeCharacteristic(characteristic,this.mBluetoothDeviceAddress,value);
			}
		}
	}

	/**
	 * Uses the same pattern as setActivationStatus on a different characteristic, and the mode is
	 * cut to one byte in the same way.
	 */
	public void rebootToMode(int mode){
		if (this.mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = this.mBluetoothService.getCharacteristic(UUID.fromString("0000FF94-0000-1000-8000-00805f9b34fb"));
			if(characteristic == null){
				Log.e("BRProductionActivationService","This device does not support writeActivationStatus characteristic");
			}else{
				int charaProp = characteristic.getProperties();
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					this.mBluetoothLeService.setCharacteristicNotification(characteristic, this.mBluetoothDeviceAddress,true);
				}
				byte[] value = new byte[1];
				value[0] = (byte) mode;
				this.mBluetoothLeService.writeCharacteristic(characteristic,this.mBluetoothDeviceAddress,value);
			}
		}
	}
}
