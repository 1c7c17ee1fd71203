/*
 * Wraps one GATT service for exchanging byte messages with the device. turnOn and turnOff switch
 * notifications on one characteristic, and each one-byte value arriving there is fired to
 * listeners under the bodycon key. sendBodycon writes data of any length to a second
 * characteristic in chunks on a background thread. Every path needs mBluetoothService from the
 * base class, and calls made while it is null do nothing. The dataNextData flag is written both by
 * the notification handler and by the sender thread.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.chip;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class BRChipBodyconService extends BRBaseService{

	public static final String firmwareChipbodyconKeyPathKVO = "bodycon";
	/**
	 * Payload cap per write: for example, 45 bytes go out as chunks of 20, 20 and 5.
	 */
	private static final int sendMaxChunkSize = 20;
	/**
	 * False while the sender still has chunks left after the current one. It is set true at the
	 * start of a send, after the final chunk, and on every notification.
	 */
	private boolean dataNextData = true;
	
	public BRChipBodyconService(BluetoothLeService pBluetoothLeService,PropertyChangeListener pListener,String pBluetoothDeviceAddress) {
		super(firmwareChipbodyconKeyPathKVO,UUID.fromString("0000FF60-0000-1000-8000-00805f9b34fb"),pBluetoothLeService,pBluetoothDeviceAddress);
		this.addPropertyChangeListener(pListener);
	}
	
	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic){
		dataNextData = true;
		// UUID.toString yields lowercase hex, so the compared string must be lowercase.
		if(pCharacteristic.getUuid().toString().equals("0000ff62-0000-1000-8000-00805f9b34fb")){
			// 接收角色发来的数据
			
			byte[] data = pCharacteristic.getValue();
			// Only single-byte payloads are forwarded, and null or longer values are dropped. The
			// event's new value is the raw byte array, and its old value is the string "0".
			if(data != null && data.length == 1){
				changes.fireIndexedPropertyChange(firmwareChipbodyconKeyPathKVO, 1, String.valueOf(0),data);
			}
			
		}
	}
	
	public void turnOff(){
		this.setNotifications(false);
	}
	
	public void turnOn(){
		this.setNotifications(true);
	}

	/**
	 * The characteristic is looked up by UUID on each call, and whatever comes back is passed
	 * straight on.
	 */
	private void setNotifications(boolean value){
		if (this.mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = this.mBluetoothService.getCharacteristic(UUID.fromString("0000FF62-0000-1000-8000-00805f9b34fb"));
			this.mBluetoothLeService.setCharacteristicNotification(characteristic, this.mBluetoothDeviceAddress,value);
		}
		
	}
	
	public void sendBodycon(final byte[] data, final BRServiceAction writeCallback){
		if (this.mBluetoothService != null) {
			
			final BluetoothGattCharacteristic characteristic = this.mBluetoothService.getCharacteristic(UUID.fromString("0000FF61-0000-1000-8000-00805f9b34fb"));

			dataNextData = true;
			final BRChipBodyconService service = this;
			// The sleeps between chunks would otherwise block the caller. Locking on the service
			// keeps two concurrent sends from interleaving their chunks.
			Thread t = new Thread()
			{
				@Override
				public void run(){
					
					synchronized(service){
						int length = data.length;
						int index = 0;
						// A do-while makes one pass even for an empty array, so zero bytes still
						// produce one zero-length write.
						do {
							int chunkSize = sendMaxChunkSize;
							if (length-index > chunkSize) {
								chunkSize = sendMaxChunkSize;
							}
							else {
								chunkSize = length - index;
							}
							
							// form data chunk
							final byte[] dataChunk = new byte[chunkSize];
							System.arraycopy(data, index, dataChunk, 0, chunkSize);
							
							index += chunkSize;
							
							if(index<length){
								dataNextData = false;
							}else{
								dataNextData = true;
							}
							
							// transmit data chunk
							if (characteristic == null) {
			
								// A missing write characteristic ends the loop, but the callback
								// below still runs.
								break;
							}
							
							BRChipBodyconService.this.mBluetoothLeService.writeCharacteristic(characteristic, BRChipBodyconService.this.mBluetoothDeviceAddress, dataChunk);
							
							// The 100 ms pause happens only between chunks, never after the last
							// one.
							if(index<length){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}// wait while peripheral is ready for another chunk
							}
								
						} while (index<length);

						// The callback runs on the sender thread with a null argument, once the
						// last writeCharacteristic call has returned.
						if (writeCallback != null) {
							writeCallback.serviceActionCallback(null);
						}
					}
					
				}
			};
			t.start();
		}
	}

}
