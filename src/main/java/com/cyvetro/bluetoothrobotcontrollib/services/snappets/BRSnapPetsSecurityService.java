/*
 * Drives the pin-code security service of a connected robot over Bluetooth LE: the public methods
 * look up characteristics of the service held by the base class and pass reads, writes and
 * notification requests to the shared BluetoothLeService for one device address. Replies come back
 * through notifyCharacteristicHandler, which turns the enabled flag, the pin-code write
 * acknowledgement and the authentication result into property-change events for the listener
 * registered in the constructor. Setting a pin takes two steps: writePinCode records the trimmed
 * code as pending, and it becomes pinCode only when the robot later notifies on the pin
 * characteristic. Each request method does nothing while mBluetoothService is null.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.snappets;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

public class BRSnapPetsSecurityService extends BRBaseService {
	/**
	 * The service UUID ff20 and the four characteristics ff21 to ff24 all sit in the standard
	 * Bluetooth base UUID.
	 */
	private final static UUID securityServiceUUID = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    private final static UUID asciiPinCodeEnabledUUID = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
	private final static UUID asciiPinCodeUUID = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    private final static UUID authenticateAsciiPinCodeUUID = UUID.fromString("0000ff23-0000-1000-8000-00805f9b34fb");
    private final static UUID resetAsciiPinCodeUUID = UUID.fromString("0000ff24-0000-1000-8000-00805f9b34fb");

	/**
	 * These strings are the property names carried by the change events, so listeners match on
	 * them to tell the three notifications apart.
	 */
	public final static String asciiPinCodeEnabledKeyPathKVO = "asciiPinCodeEnabled";
	public final static String asciiPinCodeKeyPathKVO = "asciiPinCode";
	public final static String authenticateAsciiPinCodeKeyPathKVO = "authenticateAsciiPinCode";

	/**
	 * Cached from the last enabled-flag notification; it only feeds the old value in the log line.
	 */
	private boolean isAsciiPinCodeEnabled = false;
	/**
	 * Pending pin and its flag are set together by writePinCode and cleared together when the
	 * robot confirms, so pinCode only changes after a confirmed write.
	 */
	private String pinCodeInProgress = null;
	private boolean isSettingsPinCode = false; 
	public String pinCode;
	/**
	 * Holds the last trimmed code sent for authentication; nothing in this class reads it back.
	 */
	public String authenicatePinCode;

	public BRSnapPetsSecurityService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
		
		super("securityService", securityServiceUUID, pBluetoothLeService, pBluetoothDeviceAddress);
		// The listener is registered right away, so it gets every event fired by
		// notifyCharacteristicHandler.
		addPropertyChangeListener(pListener);
		
	}

	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
		Log.d("BLE","notifyCharacteristicHandler");
		// Characteristics are told apart by comparing the string forms of their UUIDs.
		if (pCharacteristic.getUuid().toString().equals(asciiPinCodeEnabledUUID.toString())) {
			    final byte[] data = pCharacteristic.getValue();
				if (data != null && data.length > 0) {
					int oldValue = 0;
					boolean oldBoolean = isAsciiPinCodeEnabled;
					if (oldBoolean) {
						oldValue = 1;
					}
                    
					int newValue = 0;
					// A first byte of zero means disabled and any other value means enabled, so a
					// byte of 5 counts as enabled.
					if (data[0] == 0) {
						isAsciiPinCodeEnabled = false;
						newValue = 0;
					}
					else {
						isAsciiPinCodeEnabled = true;
						newValue = 1;
					}
					// Listeners get newValue - 1 as the old value and newValue as the new one,
					// both as strings, so enabled is reported as "0" to "1" and disabled as "-1"
					// to "0"; the tracked oldValue only goes to the log.
					this.changes.fireIndexedPropertyChange(BRSnapPetsSecurityService.asciiPinCodeEnabledKeyPathKVO, 1, String.valueOf(newValue - 1), String.valueOf(newValue));
					Log.d("BLE", "BRSnapPetsSecurityService receive asciiPinCodeEnabled: " + String.valueOf(oldValue) + " " + String.valueOf(newValue));
				}
		}
		else if (pCharacteristic.getUuid().toString().equals(asciiPinCodeUUID.toString())) {
			 final byte[] data = pCharacteristic.getValue();
					 // The payload is not read here: any notification on this characteristic while
					 // a write is pending commits pinCodeInProgress and clears the pending state.
					 if (isSettingsPinCode && pinCodeInProgress != null) {
						 String oldPinCode = pinCode;
						 pinCode = pinCodeInProgress;
						 pinCodeInProgress = null;
						 isSettingsPinCode = false;
						 this.changes.fireIndexedPropertyChange(BRSnapPetsSecurityService.asciiPinCodeKeyPathKVO, 1, oldPinCode, pinCode);
						 Log.d("BLE", "BRSnapPetsSecurityService receive new pin code");
					}
		}
		else if (pCharacteristic.getUuid().toString().equals(authenticateAsciiPinCodeUUID.toString())) {
			final byte[] data = pCharacteristic.getValue();
			// Only one-byte payloads are handled; a value of 1 means authenticated and any other
			// value means the code was rejected.
			if (data.length == 1) {
				boolean bool = false;
				
				if (data[0] == 1) {
					// Authenicated
					bool = true;
				}
				else {
					bool = false;
				}
				// The old value is always the opposite of the result, so a success is reported as
				// "false" to "true".
				this.changes.fireIndexedPropertyChange(BRSnapPetsSecurityService.authenticateAsciiPinCodeKeyPathKVO, 1, String.valueOf(!bool), String.valueOf(bool));
				Log.d("BLE", "BRSnapPetsSecurityService receive authenicated: " + String.valueOf(bool));
			}

		}
	}

	public void readAsciiPinCodeEnabled() {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic asciiPinCodeEnabledCharacteristic = mBluetoothService.getCharacteristic(asciiPinCodeEnabledUUID);
			if (asciiPinCodeEnabledCharacteristic == null) {
				// When the robot lacks the characteristic the request is only logged, with no
				// event or exception.
				Log.e("BRSnapPetsSecurityService", "This device does not support readAsciiPinCodeEnabled characteristic");
			}
			else {
				mBluetoothLeService.readCharacteristic(asciiPinCodeEnabledCharacteristic, mBluetoothDeviceAddress);
			}
		}
	}

	/**
	 * Turns the ascii pin code on or off, enabling notifications on its characteristic first.
	 *
	 * @param enabled
	 */
	public void setAsciiPinCodeEnabled(boolean enabled) {
        String enabledString = "0";
        if (enabled) {
                enabledString = "1";
        }
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic asciiPinCodeEnabledCharacteristic = mBluetoothService.getCharacteristic(asciiPinCodeEnabledUUID);
			if (asciiPinCodeEnabledCharacteristic == null) {
				Log.e("BRSnapPetsSecurityService", "This device does not support setAsciiPinCodeEnabled characteristic");
			}
			else {
                final int props = asciiPinCodeEnabledCharacteristic.getProperties();
                // Notifications are requested only when the characteristic supports them, so the
                // robot's update can reach notifyCharacteristicHandler before the write goes out.
                if((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                	mBluetoothLeService.setCharacteristicNotification(asciiPinCodeEnabledCharacteristic, mBluetoothDeviceAddress, true);
                }
                
                // Byte.valueOf parses the decimal string, so the single byte written is 0 for off
                // and 1 for on.
                mBluetoothLeService.writeCharacteristic(asciiPinCodeEnabledCharacteristic, mBluetoothDeviceAddress, new byte [] { Byte.valueOf(enabledString) });
                
			}
		}
	}

	/**
	 * Reset to factory default pin code!
	 */
	public void resetAsciiPinCodeAndEraseFlash() {
        // The reset characteristic is always written the single byte 1; local pinCode and the
        // pending state are left unchanged.
        String enabledString = "1";
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic resetAsciiPinCodeCharacteristic = mBluetoothService.getCharacteristic(resetAsciiPinCodeUUID);
			if (resetAsciiPinCodeCharacteristic == null) {
				Log.e("BRSnapPetsSecurityService", "This device does not support resetAsciiPinCodeAndEraseFlash characteristic");
			}
			else {
                final int props = resetAsciiPinCodeCharacteristic.getProperties();
                if((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                	mBluetoothLeService.setCharacteristicNotification(resetAsciiPinCodeCharacteristic, mBluetoothDeviceAddress, true);
                }
                
                mBluetoothLeService.writeCharacteristic(resetAsciiPinCodeCharacteristic, mBluetoothDeviceAddress, new byte [] { Byte.valueOf(enabledString) });
                
			}
		}

	}

	/**
	 * Enter a new pin code.
	 *
	 * @param name
	 */
	public void writePinCode(String name) {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic deviceNameCharacteristic = mBluetoothService.getCharacteristic(asciiPinCodeUUID);
			if (deviceNameCharacteristic == null) {
				Log.e("BRSnapPetsSecurityService", "This device does not support deviceName characteristic");
			}
			else {
				if (name == null) {
					Log.e("BRSnapPetsSecurityService", "Device name cannot be null");
				}
				else {
					// Pin codes are cut to four characters, so "123456" is sent as "1234" while
					// "12" is sent unchanged.
					int maxLength = 4;
					if (name.length() > maxLength) {
						Log.w("BRSnapPetsSecurityService", "Display Name cannot be longer than " + maxLength + " characters, trimming to fit");
					}
					String trimName = name.substring(0, Math.min(maxLength, name.length()));
					byte[] nameAsciiByte = null;
					try {
						// US-ASCII gives one byte per character, and Java's getBytes replaces
						// characters outside ASCII with '?'.
						nameAsciiByte = trimName.getBytes("US-ASCII");
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					 // The new pin code is committed once the robot notifies the write
					 if (trimName != null) {
						 // The pending state must be set before the write so that the confirming
						 // notification finds it and can commit the code.
						 isSettingsPinCode = true;
						 pinCodeInProgress = trimName;
						 int maxByteLength = 8;
						 maxByteLength = Math.min(maxByteLength, nameAsciiByte.length);
						 // The buffer's capacity equals the byte count, so the array it returns
						 // holds exactly the pin bytes with no padding.
						 ByteArrayBuffer byteBuffer = new ByteArrayBuffer(nameAsciiByte.length);
						 byteBuffer.append(nameAsciiByte, 0, nameAsciiByte.length);
						 mBluetoothLeService.writeCharacteristic(deviceNameCharacteristic, mBluetoothDeviceAddress, byteBuffer.buffer());
					 }
				 }
			 }
		}
	}

	/**
	 * Subscribe to pin code authentication changes.
	 *
	 * @param enabled
	 */
	public void setPinCodeNotifications(boolean enabled) {
		if (mBluetoothService != null) {
			// Notifications are set on the authenticate pin code characteristic
			BluetoothGattCharacteristic authenticateAsciiPinCodeCharacteristic = mBluetoothService.getCharacteristic(authenticateAsciiPinCodeUUID);
			// This only toggles notifications on the authenticate characteristic, whose replies
			// notifyCharacteristicHandler turns into authentication events.
			mBluetoothLeService.setCharacteristicNotification(authenticateAsciiPinCodeCharacteristic, mBluetoothDeviceAddress, enabled);
		}
	}

	/**
	 * Sends a pin attempt to the authenticate characteristic, trimmed and encoded the same way as
	 * writePinCode; the result arrives later as an authenticateAsciiPinCode event.
	 */
	public void authenticatePinCode(String aPinCode) {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic authenticatePinCodeCharacteristic = mBluetoothService.getCharacteristic(authenticateAsciiPinCodeUUID);
			 if (authenticatePinCodeCharacteristic == null) {
				 Log.e("BRSnapPetsSecurityService", "This device does not support authenticate pin code characteristic");
			 }
			 else {
				 if (aPinCode == null) {
					 Log.e("BRSnapPetsSecurityService", "Device name cannot be null");
				 }
				 else {
					 int maxLength = 4;
					 if (aPinCode.length() > maxLength) {
						 Log.w("BRSnapPetsSecurityService", "Display Name cannot be longer than " + maxLength + " characters, trimming to fit");
					 }
					 String trimName = aPinCode.substring(0, Math.min(maxLength, aPinCode.length()));
					 byte[] nameAsciiByte = null;
					 try {
						 nameAsciiByte = trimName.getBytes("US-ASCII");
					 }
					 catch (UnsupportedEncodingException e) {
						 e.printStackTrace();
					 }

					 authenicatePinCode = trimName;
					 if (trimName != null) {
						 int maxByteLength = 8;
						 // After the four-character trim the ASCII bytes number at most four, so
						 // the cap of eight leaves them unchanged; "abcd" gives four bytes and
						 // capacity four.
						 maxByteLength = Math.min(maxByteLength, nameAsciiByte.length);
						 ByteArrayBuffer byteBuffer = new ByteArrayBuffer(maxByteLength);
						 byteBuffer.append(nameAsciiByte, 0, maxByteLength);
	         			// Turn on notifications before writing
 		                int props = authenticatePinCodeCharacteristic.getProperties();
		                if((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
		                	mBluetoothLeService.setCharacteristicNotification(authenticatePinCodeCharacteristic, mBluetoothDeviceAddress,  true);
		                }
		                
					        try {
								// This blocks the calling thread for half a second between the
								// notification request and the write, giving the subscription time
								// to take effect before the robot answers.
								Thread.sleep(500L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                           
							 mBluetoothLeService.writeCharacteristic(authenticatePinCodeCharacteristic, mBluetoothDeviceAddress, byteBuffer.buffer());
						 }
					 }
				 }
			 }
	}
}
