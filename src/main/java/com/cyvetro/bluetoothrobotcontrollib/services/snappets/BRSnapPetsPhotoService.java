/*
 * Wraps a Bluetooth LE GATT service with UUID 0000ff00 for a photo-taking device. Command methods
 * look up a characteristic on mBluetoothService and either write a few bytes to it, read it, or
 * switch its notifications. notifyCharacteristicHandler dispatches incoming characteristic values
 * by UUID and republishes them as indexed property change events with index 1 under the string
 * labels below. Photo data arrives in two stages that share the fields bytesArray, dataSize and
 * capacitySize: the ff05 value announces the total size and allocates a buffer, then ff06 values
 * are appended until it is full. getPhoto, takePhotoAndSendNow and stopTransfer zero capacitySize
 * so the next size announcement starts a new buffer.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.snappets;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.nio.ByteBuffer;
import java.util.UUID;

public class BRSnapPetsPhotoService extends BRBaseService{
    //PropertyChange Labels
    public static final String buttonPressedNotificationChracteristicString = "buttonPressedNotification";
    public static final String newPhotoNotificationChracteristicString = "newPhotoNotification";
    public static final String photoFullNotificationChracteristicString = "photoFullNotification";
    public static final String getPhotosLengthChracteristicString = "getPhotosLength";
    /**
     * Fired once per accepted ff06 chunk, carrying that chunk's bytes as the new value.
     */
    public static final String photoBlobPartialBytesChracteristicString = "photoBlogBytes";
    /**
     * Fired once when a photo buffer is exactly full, carrying the whole assembled array.
     */
    public static final String photoBlobByteArrayChracteristicString = "photoBlogByteArray";
    public static final String listPhotosChracteristicString = "listPhotos";
    public static final String deletePhotosChracteristicString = "deletePhotos";
    public static final String takePhotosSTFChracteristicString = "takePhotosSaveToFlash";
    public static final String takePhotosSNChracteristicString = "takePhotosSendNow";
    public static final String getPhotosChracteristicString = "getPhotos";
    public static final String deleteAllPhotosChracteristicString = "deleteAllPhotos";
    public static final String stopTransferChracteristicString = "stopTransfer";

    public static final String photoBlobChracteristicString = "photoBlog";

    private ByteBuffer bytesData = null;
    /**
     * Buffer for the photo being received, sized from the ff05 value; a fresh array is allocated
     * for each accepted size announcement.
     */
    private byte[] bytesArray = null;
    /**
     * Count of bytes already copied into bytesArray; it is also the offset where the next chunk is
     * written.
     */
    int dataSize = 0;
    /**
     * Expected total photo size; zero means no transfer is in progress, which is the only state in
     * which a new size announcement is accepted.
     */
    int capacitySize = 0;

    /**
     * Registers the given listener so it receives every event this service fires.
     */
    public BRSnapPetsPhotoService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("photoService", UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    @Override
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
        // Branches match the full lowercase UUID string; characteristics with no branch here, such
        // as ff08, ff0a and ff0b, are ignored.
        if(pCharacteristic.getUuid().toString().equals("0000ff01-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            // The byte is signed, so a raw 0xC8 is reported as -56 rather than 200.
            int value = data[0];
            // Old value "0" and new value the first byte as a string, both at index 1.
            changes.fireIndexedPropertyChange(buttonPressedNotificationChracteristicString, 1, String.valueOf(0), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsButtonPressedNotificationChracteristicUUID: " + String.valueOf(0) + " "+String.valueOf(value));
        }else if(pCharacteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            int value = data[0];
            changes.fireIndexedPropertyChange(newPhotoNotificationChracteristicString, 1, String.valueOf(0), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsNewPhotoNotificationChracteristicUUID: " + String.valueOf(0) + " "+String.valueOf(value));
        } else if(pCharacteristic.getUuid().toString().equals("0000ff03-0000-1000-8000-00805f9b34fb")) {
            // The payload is never read here; any ff03 notification is reported as the value 1.
            int value = 1;
            changes.fireIndexedPropertyChange(photoFullNotificationChracteristicString, 1, String.valueOf(0), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsListPhotosChracteristicUUID: " + String.valueOf(0) + " "+String.valueOf(value));
        }else if(pCharacteristic.getUuid().toString().equals("0000ff04-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            int value = data[0];
            // Unlike the button and new-photo events, the old value passed here is "-1".
            changes.fireIndexedPropertyChange(listPhotosChracteristicString, 1, String.valueOf(-1), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsListPhotosChracteristicUUID: " + String.valueOf(-1) + " "+String.valueOf(value));
        } else if(pCharacteristic.getUuid().toString().equals("0000ff05-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 4) return;
            // Big-endian 32-bit photo size
            int thisSize = ((int)data[0] << 8*3) & 0xFF000000 | ((int)data[1] << 8*2) & 0xFF0000 | ((int)data[2] << 8) & 0xFF00 | ((int)data[3] << 8*0) & 0xFF;
            // A first byte of 0x80 or more makes the result negative, and such sizes are dropped.
            if (thisSize < 0) return;
            // A size announced while a transfer is already in progress is ignored, so the current
            // buffer and byte count stay intact.
            if (capacitySize == 0) {
                dataSize = 0;
                // A size of zero leaves capacitySize at zero, so no transfer is marked as running
                // and every later chunk is rejected.
                capacitySize = thisSize;
                bytesArray = new byte[capacitySize];
                // Old value 0 and new value the announced size, fired only when a buffer was
                // actually allocated.
                changes.fireIndexedPropertyChange(getPhotosLengthChracteristicString, 1, 0, thisSize);
            }
        }else if(pCharacteristic.getUuid().toString().equals("0000ff06-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            // A chunk is dropped whole when there is no buffer or it would overrun the remaining
            // space; with capacity 100000 and 99990 bytes received, a 20-byte chunk is discarded
            // rather than truncated. After capacitySize is reset to zero mid-transfer,
            // capacitySize - dataSize is zero or negative, so stray chunks are dropped until a new
            // size arrives.
            if (bytesArray == null || dataSize < 0 || data.length > capacitySize - dataSize) return;
            System.arraycopy(data,0,bytesArray,dataSize,data.length);
            dataSize = dataSize + data.length;
            changes.fireIndexedPropertyChange(photoBlobPartialBytesChracteristicString, 1, null, data);
            // Completion needs an exact match; the counters are reset before the full array goes
            // out, so the next ff05 value can start another photo.
            if (capacitySize == dataSize) {
                capacitySize = 0; //done, reset
                dataSize = 0;
                changes.fireIndexedPropertyChange(photoBlobByteArrayChracteristicString, 1, null, bytesArray);
            }
        }else if(pCharacteristic.getUuid().toString().equals("0000ff07-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            int value = data[0];
            changes.fireIndexedPropertyChange(deletePhotosChracteristicString, 1, String.valueOf(-1), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsDeletePhotosChracteristicUUID: " + String.valueOf(-1) + " "+String.valueOf(value));
        }else if(pCharacteristic.getUuid().toString().equals("0000ff09-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if (data == null) return;
            if (data.length < 1) return;
            int value = data[0];
            changes.fireIndexedPropertyChange(takePhotosSTFChracteristicString, 1, String.valueOf(0), String.valueOf(value));
            Log.d("BLE", "BRSnapPetsPhotoService receive kSnapPetsTakePhotosSTFChracteristicUUID: " + String.valueOf(0) + " "+String.valueOf(value));
        }
    }

    /**
     * Notifications are changed only when the characteristic advertises PROPERTY_NOTIFY; if it
     * does not, nothing happens and nothing is logged. The same pattern repeats in the four
     * methods below.
     */
    public void turnButtonPressedNotificationOn(boolean isTurnOn) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support turnButtonPressedNotificationOn characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, isTurnOn);
                }
            }
        }
    }

    public void turnNewPhotoNotificationOn(boolean isTurnOn) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support turnNewPhotoNotificationOn characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, isTurnOn);
                }
            }
        }
    }

    public void turnPhotoFullNotificationOn(boolean isTurnOn) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support turnPhotoFullNotificationOn characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, isTurnOn);
                }
            }
        }
    }

    /**
     * Enables notifications on ff05, the same characteristic getPhoto writes to, which carries the
     * 4-byte size announcement.
     */
    public void turnGetPhotoNotificationOn(boolean isTurnOn) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support turnGetPhotoNotificationOn characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, isTurnOn);
                }
            }
        }
    }

    /**
     * Enables notifications on ff06, whose values are the photo chunks appended in
     * notifyCharacteristicHandler.
     */
    public void turnPhotoBlobNotificationOn(boolean isTurnOn) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support turnPhotoBlobNotificationOn characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, isTurnOn);
                }
            }
        }
    }

    /**
     * Issues a read of ff04; the ff04 branch of notifyCharacteristicHandler is what turns that
     * characteristic's value into a listPhotos event.
     */
    public void readListPhotos() {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb"));
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support readListPhotos characteristic");
            } else {
                mBluetoothLeService.readCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress);
            }
        }
    }

    /**
     * Requests one stored photo. Notifications on ff05 are switched on first, then the calling
     * thread waits 500 ms, then the request is written, so the caller is blocked for that pause.
     */
    public void getPhoto(int photoID) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support getPhoto characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Zeroing capacitySize before the write abandons any partial transfer, so the size
                // announced for this photo is accepted and dataSize restarts at zero.
                capacitySize = 0;
                // The ID is sent twice as two bytes and cast to byte, so only its low eight bits
                // survive; photoID 300 is sent as 44, 44.
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{(byte)photoID, (byte)photoID});
            }
        }
    }

    /**
     * Writes the ID as a single byte to ff07, truncated the same way as in getPhoto; the ff07
     * branch of the handler reports the device's reply as a deletePhotos event.
     */
    public void deletePhoto(int photoID) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb"));
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support deletePhoto characteristic");
            } else {
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{(byte)photoID});
            }
        }
    }

    /**
     * Writes a single zero byte to ff08.
     */
    public void deleteAllPhoto() {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff08-0000-1000-8000-00805f9b34fb"));
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support deleteAllPhoto characteristic");
            } else {
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{0});
            }
        }
    }

    /**
     * Same sequence as getPhoto: enable ff09 notifications if supported, pause 500 ms on the
     * calling thread, then write a zero byte; the ff09 branch of the handler reports the reply.
     */
    public void takePhotoAndSaveToFlash() {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb"));
            // Check characteristic property
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support takePhotoAndSaveToFlash characteristic");
            } else {
                final int charaProp = bluetoothGattCharacteristic.getProperties();
                if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(bluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{0});
            }
        }
    }

    public void takePhotoAndSendNow() {
        // Defaults to resolution 1 and quality 100.
        takePhotoAndSendNow((byte)1, (byte)100);
    }
    /**
     * Both bytes are written to ff0a in the order resolution, quality. Unlike getPhoto, no
     * notifications are enabled and there is no pause, so for the photo to be assembled, ff05 and
     * ff06 notifications must already be on, for example through turnGetPhotoNotificationOn and
     * turnPhotoBlobNotificationOn.
     */
    public void takePhotoAndSendNow(byte resolution, byte quality) {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff0a-0000-1000-8000-00805f9b34fb"));
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support takePhotoAndSendNow characteristic");
            } else {
                // Resets the transfer state so the size announced for this capture starts a fresh
                // buffer.
                capacitySize = 0;
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{resolution, quality});
            }
        }
    }

    /**
     * Writes a zero byte to ff0b.
     */
    public void stopTransfer() {
        if(mBluetoothService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff0b-0000-1000-8000-00805f9b34fb"));
            if(bluetoothGattCharacteristic == null) {
                Log.e("BRSnapPetsPhotoService", "This device does not support stopTransfer characteristic");
            } else {
                // Zeroing capacitySize ends local assembly immediately: chunks still arriving are
                // rejected by the space check, and the next size announcement begins a new
                // transfer.
                capacitySize = 0;
                mBluetoothLeService.writeCharacteristic(bluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{0});
            }
        }
    }
}
