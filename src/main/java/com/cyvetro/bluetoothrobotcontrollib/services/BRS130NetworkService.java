/*
 * Drives a Bluetooth LE GATT service with UUID ...ff50 on one device address. Public methods look
 * up a characteristic in the discovered service, sometimes enable its notifications, and hand a
 * read or a packed byte payload to the shared BluetoothLeService. Incoming values come back
 * through notifyCharacteristicHandler. It either decodes the four-byte settings characteristic
 * (ff51) into public fields, or forwards raw bytes from ff53, ff54 and ff58 as indexed
 * property-change events. Every public method other than the handler does nothing while
 * mBluetoothService is null, and the command methods log an error when their characteristic is
 * absent.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BRS130NetworkService extends BRBaseService {

    //This class is for the S130 Bluetooth networking function

    public static final String s130bleNetworkStatusKVO = "s130bleNetworkStatus";
    /**
     * Last network status decoded from byte 0 of a four-byte ff51 notification. It stays null
     * until the first such notification arrives, and the next three fields come from bytes 1 to 3
     * of the same value.
     */
    public BluetoothRobotConstants.S130BleNetworkStatus s130bleNetworkStatus;

    public static final String s130AutoUpdateAccessoryConnectionInfoKVO = "s130AutoUpdateAccessoryConnectionInfo";
    public BluetoothRobotConstants.S130BleAutoUpdateAccessoryConnection s130AutoUpdateAccessoryConnectionInfo;

    public static final String s130RssiPairAccessoryKVO = "s130RssiPairAccessory";
    public BluetoothRobotConstants.S130RSSIPairAccessory s130RssiPairAccessory;

    public static final String s130ForcePairStatusKVO = "s130ForcePairStatus";
    public BluetoothRobotConstants.S130ForcePair s130ForcePairStatus;

    /**
     * Property names for the events that forward raw notification bytes from ff54, ff53 and ff58
     * respectively.
     */
    public static final String s130NetworkServiceConnectedAccessoryInfoKVO = "s130NetworkServiceConnectedAccessoryInfo";
    public static final String s130NetworkServiceAccessoryConnectionInfoKVO = "s130NetworkServiceAccessoryConnectionInfo";
    public static final String s130NetworkServiceReceiveMsgKVO = "s130NetworkServiceReceiveMsg";


    /**
     * Accessory kinds, each paired with the byte it stands for on the wire: 0, 1 and 2.
     */
    public enum S130AccessoryConnectionInfoAccessoryType
    {
        InfoWatch((byte)0x00),
        InfoBall((byte)0x01),
        InfoBed((byte)0x02);

        byte value;
        S130AccessoryConnectionInfoAccessoryType(byte value)
        {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Binds to the GATT service with UUID ...ff50 on the given device address. It then registers
     * the listener that receives this service's property-change events.
     */
    public BRS130NetworkService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress)
    {
        super("s130network", UUID.fromString("0000ff50-0000-1000-8000-00805f9b34fb"), pBluetoothLeService, pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }

    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic)
    {
        // Dispatch compares the characteristic's UUID string; a UUID matching none of the four
        // branches is ignored.
        if (pCharacteristic.getUuid().toString().equals("0000ff51-0000-1000-8000-00805f9b34fb"))
        {
            byte[] data = pCharacteristic.getValue();

            // Only a value of exactly four bytes is decoded. A null value or any other length
            // leaves the four fields at their previous values, and this branch fires no event in
            // any case.
            if (data != null && data.length == 4) {
                s130bleNetworkStatus = BluetoothRobotConstants.S130BleNetworkStatus.getParamWithValue(data[0]);
                s130AutoUpdateAccessoryConnectionInfo = BluetoothRobotConstants.S130BleAutoUpdateAccessoryConnection.getParamWithValue(data[1]);
                s130RssiPairAccessory = BluetoothRobotConstants.S130RSSIPairAccessory.getParamWithValue(data[2]);
                s130ForcePairStatus = BluetoothRobotConstants.S130ForcePair.getParamWithValue(data[3]);
            }
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff54-0000-1000-8000-00805f9b34fb"))
        {
            //s130NetworkServiceConnectedAccessoryInfo notification
            byte[] data = pCharacteristic.getValue();

            if (data != null && data.length > 0) {
                // Fires with index 1, the string "0" as the old value and the raw notification
                // bytes as the new value. Null or empty values are dropped without an event.
                changes.fireIndexedPropertyChange(s130NetworkServiceConnectedAccessoryInfoKVO, 1, String.valueOf(0), data);
            }

        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff53-0000-1000-8000-00805f9b34fb"))
        {
            //s130NetworkServiceAccessoryConnectionInfo notification
            byte[] data = pCharacteristic.getValue();

            if (data != null && data.length > 0) {
                // Same event shape as the ff54 branch, under the accessory-connection-info
                // property name.
                changes.fireIndexedPropertyChange(s130NetworkServiceAccessoryConnectionInfoKVO, 1, String.valueOf(0), data);
            }
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff58-0000-1000-8000-00805f9b34fb"))
        {
            //s130NetworkServiceReceiveMsg notification
            byte[] data = pCharacteristic.getValue();

            if (data != null && data.length > 0) {
                // Same event shape again, carrying received message bytes under the
                // receive-message property name.
                changes.fireIndexedPropertyChange(s130NetworkServiceReceiveMsgKVO, 1, String.valueOf(0), data);
            }
        }
    }

    /**
     * This API is to set the wireless network of the S130.
     * @param networkOnOff : The enumerate to turn on or off the bluetooth function
     * @param isAutoUpdateAccessoryConnection : The enumerate to turn on or off auto-update the connection information of the accessory
     * @param isRssiPairAccessory : The enumerate to turn on or off the RSSI to pair
     * @param isForcePair : The enumerate to turn on or off force pairing
     */
    public void setS130networkSetting(
            BluetoothRobotConstants.S130BleNetworkStatus networkOnOff,
            BluetoothRobotConstants.S130BleAutoUpdateAccessoryConnection isAutoUpdateAccessoryConnection,
            BluetoothRobotConstants.S130RSSIPairAccessory isRssiPairAccessory,
            BluetoothRobotConstants.S130ForcePair isForcePair
    ) {
        // Without a discovered service, nothing is written and nothing is logged.
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff51-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support setS130networkSetting characteristic");
            }
            else {
                int charaProp = characteristic.getProperties();
                // When the characteristic supports notify, notifications on ff51 are enabled
                // before the write. This lets settings come back through the four-byte branch of
                // notifyCharacteristicHandler.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }
                // Byte order matches the notification decode: status, auto-update, RSSI pairing,
                // force pairing. A null argument throws NullPointerException while the array is
                // built, before anything is written.
                mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] {
                        networkOnOff.getValue(),
                        isAutoUpdateAccessoryConnection.getValue(),
                        isRssiPairAccessory.getValue(),
                        isForcePair.getValue()
                });
            }
        }
    }

    /**
     * This API is to read the wireless network setting of the S130.
     */
    public void readS130NetworkSetting() {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff51-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support readS130NetworkSetting characteristic");
            }
            else {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }

                // The read is issued only after the optional notification enable, in the same
                // order used by setS130networkSetting.
                mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
            }
        }
    }

    /**
     * This API is to force to update the connected accessory list.
     * @param updateAccessory : The enumerate to control which accessory to be updated
     */
    public void updateConnectedAccessoryList(BluetoothRobotConstants.S130UpdateConnectedAccessoryInfo updateAccessory) {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff52-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support updateConnectedAccessoryList characteristic");
            }
            else {
                // The payload is the single command byte. Unlike the other commands, this one does
                // not enable notifications on its characteristic first.
                mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] {
                        updateAccessory.getValue()
                });
            }
        }
    }

    /**
     * This API is to actively connect with the one of specified accessory.
     * @param connectAccessory : The enumerate to control which accessory to be connected
     * @param macAddressString : The specific MAC address
     */
    public void connectWithAccessory(BluetoothRobotConstants.S130ConnectAccessory connectAccessory, String macAddressString) {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff55-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support connectWithAccessory characteristic");
            }
            else {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }

                // Stays null if UTF-8 encoding fails, which skips the write below.
                byte[] byteArrayValue = null;
                try {
                    // A null string or a null connectAccessory throws before anything is written.
                    byte[] macStringInUTF8 = macAddressString.getBytes("UTF-8");
                    // The payload is one accessory byte followed by the UTF-8 MAC text. For
                    // example, a 17-character MAC gives 1 + 17 = 18 bytes, and the commands on all
                    // accessories, with an empty MAC, the accessory byte alone.
                    byteArrayValue = new byte[1 + macStringInUTF8.length];

                    byte[] connectByteArray = new byte[] {
                            connectAccessory.getValue()
                    };

                    // The accessory byte goes at index 0, and the MAC text fills index 1 onward.
                    System.arraycopy(connectByteArray,0,byteArrayValue,0,1);
                    System.arraycopy(macStringInUTF8,0,byteArrayValue,1,macStringInUTF8.length);
                }
                catch(UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }

                if (byteArrayValue != null) {
                    mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, byteArrayValue);
                }
            }
        }
    }

    /**
     * This API is to send an message to certain accessory.
     * @param macAddressString : The MAC address of target accessory
     * @param messageData : The data of message
     */
    public void sendMessageToSingleTarget(String macAddressString, byte[] messageData) {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff56-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support connectWithAccessory characteristic");
            }
            else {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }

                byte[] dataToWrite = null;
                try {
                    // An empty MAC writes nothing. A null MAC, or a null messageData with a
                    // non-empty MAC, throws NullPointerException, which the catch below does not
                    // handle.
                    if (macAddressString.length() > 0) {
                        byte[] macStringInUTF8 = macAddressString.getBytes("UTF-8");
                        // The payload is the UTF-8 MAC text followed directly by the message, with
                        // no separator or length field. For example, a 17-character MAC and a
                        // 3-byte message give a 20-byte write.
                        dataToWrite = new byte[macStringInUTF8.length + messageData.length];

                        System.arraycopy(macStringInUTF8,0,dataToWrite,0,macStringInUTF8.length);
                        System.arraycopy(messageData,0,dataToWrite,macStringInUTF8.length,messageData.length);
                    }

                    if (dataToWrite != null) {
                        mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, dataToWrite);
                    }
                }
                catch(UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * This API is to send a broadcast message to one certain type of accessory.
     * @param accessoryType : The type value of the accessories to send the broadcast message to
     * @param messageData : The data of message
     */
    public void sendS130BroadcastMessage(int accessoryType, byte[] messageData) {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff57-0000-1000-8000-00805f9b34fb"));
            if(characteristic == null) {
                Log.e("BRS130NetworkService", "This device does not support connectWithAccessory characteristic");
            }
            else {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }

                byte[] byteArrayValue = null;

                // An empty message writes nothing, and a null messageData throws
                // NullPointerException.
                if (messageData.length > 0) {
                    // One type byte comes first, then the message, so a 2-byte message becomes a
                    // 3-byte write.
                    byteArrayValue = new byte[1 + messageData.length];

                    // The cast keeps only the low 8 bits of accessoryType, so 257 is sent as 1 and
                    // 255 becomes the signed byte -1.
                    byte[] typeByteArray = new byte[] {
                            (byte)accessoryType
                    };

                    System.arraycopy(typeByteArray,0,byteArrayValue,0,1);
                    System.arraycopy(messageData,0,byteArrayValue,1,messageData.length);
                }
                if (byteArrayValue != null) {
                    mBluetoothLeService.writeCharacteristic(characteristic,mBluetoothDeviceAddress,byteArrayValue);
                }
            }
        }
    }

    /**
     * This API is to turn off the notifications on this service.
     */
    public void turnOff() {
        // Blocks the caller for about one second because of the pauses in setNotifications.
        setNotifications(false);
    }

    /**
     * This API is to turn on the notifications on this service.
     */
    public void turnOn() {
        // Blocks the caller for about one second, like turnOff, and enables the three forwarding
        // notifications in the same order.
        setNotifications(true);
    }

    /**
     * Applies the same on/off value to the notifications of ff53, ff54 and ff58, in that order. It
     * pauses 500 ms after each of the first two, spacing the requests about half a second apart;
     * ff51 and ff55 to ff57 are not touched here.
     */
    private void setNotifications(boolean value) {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff53-0000-1000-8000-00805f9b34fb"));
            mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, value);
            try {
                // An interrupt only cuts this pause short: the stack trace is printed and the next
                // characteristic is still set.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff54-0000-1000-8000-00805f9b34fb"));
            mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, value);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff58-0000-1000-8000-00805f9b34fb"));
            mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, value);
        }
    }

}
