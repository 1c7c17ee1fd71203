/*
 * Keeps a local copy of a group of device settings that are exposed as GATT characteristics under
 * one service UUID, and turns incoming characteristic values into property-change events. The read
 * and write methods look up a characteristic by UUID in mBluetoothService and pass a read or a
 * write to mBluetoothLeService for the stored device address. Before writing, they enable
 * notifications when the characteristic supports them. notifyCharacteristicHandler picks a branch
 * by characteristic UUID, checks the payload length, stores the decoded byte or bytes in the
 * matching private field, and fires an indexed property change named by one of the public key
 * constants, with old and new values as decimal strings. The private fields are only read back as
 * the old value of the next event for the same setting, so their initial values are what the first
 * events report as old.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.snappets;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The listener given to the constructor is the one that receives every event fired from
 * notifyCharacteristicHandler; property names come from the constants below, and every event uses
 * index 1.
 */
public class BRSnapPetsSettingsService extends BRBaseService {
    /**
     * These strings are the property names carried by each event, so a listener that matches on
     * them stops seeing a setting if its text here is changed.
     */
    public static final String setLargeSizePhotoInfoKeyPathKVO = "setLargeSizePhotoInfo";
    public static final String appendPhotoHeaderKeyPathKVO = "appendPhotoHeader";
    public static final String overridePhotosOnFlashKeyPathKVO = "overridePhotosOnFlash";
    public static final String shorPressKeyPathKVO = "shortPress";
    public static final String enableLEDKeyPathKVO = "enableLED";
    public static final String activationStatusKeyPathKVO = "activationStatus";
    public static final String cmosSensorFrequencyKeyPathKVO = "cmosSensorFrequency";
    public static final String chargingStatusKeyPathKVO = "chargingStatus";
    public static final String timeoutSettingConnectModeKeyPathKVO = "timeoutSettingConnectMode";
    public static final String timeoutSettingCMOSPowerKeyPathKVO = "timeoutSettingCMOSPower";

    /**
     * Each field holds the last value decoded for one setting, stored from a signed byte, so it
     * stays within -128 to 127 once a notification has been handled.
     */
    private int typeLargeSizePhotoInfo = 0;
    private boolean isAppendPhotoHeader = false;
    private boolean isOverridePhotosOnFlash = false;
    private int typeShortPress = 0;
    private boolean isEnabledLED = false;
    /**
     * Starts at -1, which the first activation status event reports as its old value; a received
     * byte 0xFF also decodes to -1, so the two cannot be told apart from the old value alone.
     */
    private int activationStatus = -1;
    /**
     * Starts at 50, which the first CMOS frequency event reports as the old value before any value
     * has been received from the device.
     */
    private int cmosSensorFrequency = 50;
    private int chargingStatus = 0;
    /**
     * Both timeout fields are filled from one two-byte characteristic value, so they are always
     * updated together in the same handler call.
     */
    private int timeoutSettingConnectMode = 0;
    private int timeoutSettingCMOSPower = 0;
    public String authenicatePinCode = null;

    /**
     * After the base constructor has stored the service name, service UUID, BLE service and device
     * address, pListener is registered through the inherited addPropertyChangeListener, so it is
     * in place before this instance fires any event.
     */
    public BRSnapPetsSettingsService(BluetoothLeService pBluetoothLeService,
            PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("settingsService",
                UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb"),pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    /**
     * Compares the characteristic's UUID string with each known setting UUID in turn. An unknown
     * UUID, or a payload whose length fails the branch's check, changes no state and fires
     * nothing. Bytes are widened to int with sign extension, so device values 0x80 to 0xFF arrive
     * as -128 to -1; for example, 0xC8 (200) is stored as -56.
     */
    @Override
    public void notifyCharacteristicHandler( final BluetoothGattCharacteristic characteristic )
    {
        // Shared old-value slot for the single-setting branches. The timeout branch uses two
        // locals of its own instead, because it reports two settings from one value.
        int oldValue=0;
        byte[] settingValues = null;

        Log.d("BLE", "notifyCharacteristicHandler: "+characteristic.getUuid().toString());

        // This branch needs exactly two bytes and stores only the second one as the large-size
        // photo setting; a payload of one or three bytes is ignored.
        if (characteristic.getUuid().toString().equals("0000ff14-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceSetLargeSizePhotoInfoChracteristicUUID
            settingValues = characteristic.getValue();
            if (settingValues != null && settingValues.length == 2 ) {
                byte photoId = settingValues[0];
                byte largePhotoSize = settingValues[1];

                oldValue = typeLargeSizePhotoInfo;
                typeLargeSizePhotoInfo = largePhotoSize;
                // Old and new values are sent as decimal strings. For example, a stored 0 followed
                // by a received 0x02 gives "0" and "2", with index 1.
                changes.fireIndexedPropertyChange(setLargeSizePhotoInfoKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf(typeLargeSizePhotoInfo));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceSetLargeSizePhotoInfoChracteristicUUID: " +
                        String.valueOf(oldValue)+" "+String.valueOf(typeLargeSizePhotoInfo));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff15-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceAppendPhotoHeaderChracteristicUUID
            settingValues = characteristic.getValue();
            // Exactly one byte is required here; an empty or longer payload leaves
            // isAppendPhotoHeader as it was.
            if (settingValues != null && settingValues.length == 1 ) {
                byte value = settingValues[0];

                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceAppendPhotoHeaderChracteristicUUID: "+
                        settingValues[0]);
                // Only the exact byte 0x01 counts as enabled; 0x00, 0x02 or any other byte decodes
                // to false.
                isAppendPhotoHeader = (value == (byte)0x01);
                // the reported old value is always the opposite of the new one, so the change always fires
                oldValue = (!isAppendPhotoHeader) ? 1 : 0;
                changes.fireIndexedPropertyChange(appendPhotoHeaderKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf((isAppendPhotoHeader) ? 1 : 0));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceAppendPhotoHeaderChracteristicUUID: " +
                        (String.valueOf(oldValue)+" "+String.valueOf( (isAppendPhotoHeader) ? 1 : 0 )));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff16-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceOverridePhotosOnFlashChracteristicUUID
            settingValues = characteristic.getValue();
            if (settingValues.length == 1 ) {
                byte value = settingValues[0];

                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceOverridePhotosOnFlashChracteristicUUID: "+
                        settingValues[0]);
                // Decoded the same way as the append-photo-header setting: 0x01 alone is true, and
                // the old value is derived from the new flag rather than from the field's previous
                // state.
                isOverridePhotosOnFlash = (value == (byte)0x01);
                oldValue = (!isOverridePhotosOnFlash) ? 1 : 0;
                changes.fireIndexedPropertyChange(overridePhotosOnFlashKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf((isOverridePhotosOnFlash) ? 1 : 0));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceOverridePhotosOnFlashChracteristicUUID: " +
                        (String.valueOf(oldValue)+" "+ String.valueOf( (isOverridePhotosOnFlash) ? 1 : 0 )));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff17-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceShortPressChracteristicUUID
            settingValues = characteristic.getValue();
            if (settingValues.length == 1 ) {
                byte value = settingValues[0];

                // Any single byte is accepted as the short-press type and stored signed, so 0x03
                // becomes 3 and 0xFE becomes -2.
                oldValue = typeShortPress;
                typeShortPress = value;
                changes.fireIndexedPropertyChange(shorPressKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf(typeShortPress));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceShortPressChracteristicUUID: " +
                        String.valueOf(oldValue)+" "+String.valueOf(typeShortPress));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff19-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceEnableLEDChracteristicUUID
            settingValues = characteristic.getValue();
            if (settingValues.length == 1 ) {
                byte value = settingValues[0];

                // The old value is computed inline as the opposite of the new flag, so the
                // previous LED state is not consulted when the event is built.
                isEnabledLED = (value == (byte)0x01);
                changes.fireIndexedPropertyChange( enableLEDKeyPathKVO, 1, String.valueOf((!isEnabledLED) ? 1 : 0),String.valueOf((isEnabledLED) ? 1 : 0) );
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceEnableLEDChracteristicUUID: " +
                        (String.valueOf((!isEnabledLED) ? 1 : 0)+" "+String.valueOf( (isEnabledLED) ? 1 : 0)));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff1b-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceActivationStatusChracteristicUUID
            settingValues = characteristic.getValue();
            // Unlike the exact-length branches, this accepts one or more bytes and decodes only
            // the first; any bytes after it are ignored.
            if (settingValues.length >= 1 ) {
                byte value = settingValues[0];
                oldValue = activationStatus;
                activationStatus = value;
                changes.fireIndexedPropertyChange(activationStatusKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf(activationStatus));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceActivationStatusChracteristicUUID: " +
                                String.valueOf(oldValue)+" "+String.valueOf(activationStatus));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff1c-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceCMOSSensorFrequecyChracteristicUUID
            settingValues = characteristic.getValue();
            // This also accepts longer payloads and keeps only byte 0. As a signed byte the
            // frequency covers -128 to 127, so a received 0x96 (150) is stored as -106.
            if (settingValues.length >= 1 ) {
                byte value = settingValues[0];
                oldValue = cmosSensorFrequency;
                cmosSensorFrequency = value;
                changes.fireIndexedPropertyChange(cmosSensorFrequencyKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf(cmosSensorFrequency));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceCMOSSensorFrequecyChracteristicUUID: " +
                        String.valueOf(oldValue)+" "+String.valueOf(cmosSensorFrequency));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff1f-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceChargingStatusChracteristicUUID
            settingValues = characteristic.getValue();
            // Exactly one byte is required. turnChargingStatusOn switches notifications for this
            // same UUID, so this branch handles both read results and notified values.
            if (settingValues.length == 1 ) {
                byte value = settingValues[0];
                oldValue = chargingStatus;
                chargingStatus = value;
                changes.fireIndexedPropertyChange(chargingStatusKeyPathKVO, 1, String.valueOf(oldValue),String.valueOf(chargingStatus));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceChargingStatusChracteristicUUID: " +
                        String.valueOf(oldValue)+" "+String.valueOf(chargingStatus));
            }
        }
        else if (characteristic.getUuid().toString().equals("0000ff1d-0000-1000-8000-00805f9b34fb")){//kSnapPetsDeviceTimeoutSettingChracteristicUUID
            settingValues = characteristic.getValue();
            // Byte 0 is the connect-mode timeout and byte 1 the CMOS power timeout, the same order
            // in which writeTimeoutSetting sends them; any length other than two is ignored.
            if (settingValues.length == 2 ) {
                byte valueConnectMode = settingValues[0];
                byte valueCMOSPower = settingValues[1];

                // Each old value is captured before its field is overwritten, so the two events
                // below report the values stored before this notification.
                int oldValueConnectMode = timeoutSettingConnectMode;

                timeoutSettingConnectMode = valueConnectMode;
                int oldValueCMOSPower = timeoutSettingCMOSPower;
                timeoutSettingCMOSPower = valueCMOSPower;

                // Two separate events are fired, connect mode first and then CMOS power, each with
                // its own old and new pair.
                changes.fireIndexedPropertyChange(timeoutSettingConnectModeKeyPathKVO, 1, String.valueOf(oldValueConnectMode),String.valueOf(timeoutSettingConnectMode));
                changes.fireIndexedPropertyChange(timeoutSettingCMOSPowerKeyPathKVO, 1, String.valueOf(oldValueCMOSPower),String.valueOf(timeoutSettingCMOSPower));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceTimeoutSettingChracteristicUUID: " +
                        String.valueOf(oldValueConnectMode)+" "+String.valueOf(timeoutSettingConnectMode));
                Log.d("BLE", "BRSnapPetsSettingsService receive kSnapPetsDeviceTimeoutSettingChracteristicUUID: " +
                        String.valueOf(oldValueCMOSPower)+" "+String.valueOf(timeoutSettingCMOSPower));
            }
        }
    }

    /**
     * Requests a read of the large-size photo characteristic and returns nothing; the value is
     * decoded by notifyCharacteristicHandler when it is delivered there. The call does nothing
     * while mBluetoothService is null, and logs and returns if the service lacks the
     * characteristic.
     */
    public void readLargeSizePhotoInfo() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff14-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readLargeSizePhotoInfo characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    /**
     * Writes the two-byte value {100, photoQualityType}. The first byte is always the constant
     * 100, so the caller sets only the second byte, which is the one the handler later stores.
     */
    public void writeLargeSizePhotoInfo(byte photoQualityType) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff14-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readLargeSizePhotoInfo characteristic");
                return;
            }
            // Notifications are turned on only when the characteristic has the PROPERTY_NOTIFY
            // bit, and this happens before the write is issued. The other setters below follow the
            // same order.
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)100, photoQualityType });
        }
    }

    public void readIsAppendPhotoHeaderEnabled() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff15-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readIsAppendPhotoHeaderEnabled characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    public void writeIsAppendPhotoHeaderEnabled(boolean isEnable) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff15-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeIsAppendPhotoHeaderEnabled characteristic");
                return;
            }
            // The flag goes out as a single byte, 0x01 or 0x00, which matches the handler's
            // decoding, where only 0x01 reads back as true.
            int value = isEnable ? 0x01 : 0x00;

            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)value });
        }
    }

    /**
     * Follows the same read-only pattern as the other read methods; nothing is written and
     * notifications are not changed.
     */
    public void readIsOverridePhotosOnFlashEnabled() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff16-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readIsAOverridePhotosOnFlashEnabled characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    public void writeIsOverridePhotosOnFlashEnabled(boolean isEnable) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff16-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeIsAppendPhotoHeaderEnabled characteristic");
                return;
            }
            // Uses the same 0x01/0x00 encoding as writeIsAppendPhotoHeaderEnabled, and only the
            // 0x01 byte reads back as enabled.
            int value = isEnable ? 0x01 : 0x00;

            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)value });
        }
    }

    public void readShortPressed() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readIsAOverridePhotosOnFlashEnabled characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    /**
     * The int is narrowed to one byte, keeping its low 8 bits: 3 is sent as 0x03, and 259 would
     * also be sent as 0x03.
     */
    public void writeShortPressed(int shortPressType) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readIsAOverridePhotosOnFlashEnabled characteristic");
                return;
            }
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)shortPressType });
        }
    }

    /**
     * The LED value returned by this read is decoded as a flag, where only the byte 0x01 means
     * enabled.
     */
    public void readIsLEDEnabled() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff19-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeLEDEnabled characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    public void writeLEDEnabled(boolean isEnable) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff19-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeLEDEnabled characteristic");
                return;
            }
            // true becomes 0x01 and false becomes 0x00, one byte, the same encoding the LED branch
            // of the handler decodes.
            int value = (isEnable) ? 0x01 : 0x00;
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)value });
        }
    }

    public void readActivationStatus() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1b-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readActivationStatus characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    /**
     * activationType is narrowed to a single byte, so -1 is sent as 0xFF, which the handler
     * decodes back to -1.
     */
    public void writeActivationStatus(int activationType) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1b-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeActivationStatus characteristic");
                return;
            }
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)activationType });
        }
    }

    /**
     * A read result for this UUID is accepted by the handler if it has at least one byte, and only
     * the first byte is used.
     */
    public void readCMOSSensorFrequency() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1c-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readCMOSSensorFrequency characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    /**
     * freq is cut to its low byte, so values above 255 wrap: 300 is sent as 0x2C (44), and a sent
     * 200 would be decoded by the handler as -56.
     */
    public void writeCMOSSensorFrequency(int freq) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1c-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeCMOSSensorFrequency characteristic");
                return;
            }
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)freq });
        }
    }

    /**
     * The charging status handler branch requires exactly one byte, so the value returned by this
     * read is reported only if it has that length.
     */
    public void readChargingStatus() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1f-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readChargingStatus characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    /**
     * Only turns notifications for the charging status characteristic on or off, depending on
     * isTurnOn; unlike the setters, no value is written.
     */
    public void turnChargingStatusOn(boolean isTurnOn) {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1f-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readChargingStatus characteristic");
                return;
            }
            mBluetoothLeService.setCharacteristicNotification(characteristic,mBluetoothDeviceAddress,isTurnOn);
        }
    }

    /**
     * A result from this read updates both timeout fields and fires two events, but only if the
     * value is exactly two bytes long.
     */
    public void readTimeoutSetting() {
        if ( mBluetoothService != null ) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1d-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support readCMOSSensorFrequency characteristic");
                return;
            }
            mBluetoothLeService.readCharacteristic(characteristic,mBluetoothDeviceAddress);
        }
    }

    //two bytes data
    public void writeTimeoutSetting(int connectionModeMinutes,int cmosPowerOffSeconds) {
        // Sends {connectionModeMinutes, cmosPowerOffSeconds} as two bytes in that order, each
        // truncated to its low 8 bits; for example, 5 and 30 give {0x05, 0x1E}, while 300 seconds
        // would go out as 0x2C.
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff1d-0000-1000-8000-00805f9b34fb"));
            if ( characteristic == null ) {
                Log.e("BRSnapPetsSecurityService","This device does not support writeTimeoutSetting characteristic");
                return;
            }
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress,true);
            }
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, new byte[] { (byte)connectionModeMinutes,(byte)cmosPowerOffSeconds });
        }
    }

}
