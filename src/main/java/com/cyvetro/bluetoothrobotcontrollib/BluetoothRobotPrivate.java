/*
 * Adds calls on the robot's module services and decodes their property changes. Each request looks
 * up its service by UUID string with findService, checks the type, and silently does nothing when
 * the service is absent. Answers do not come back from these methods; they arrive later through
 * propertyChange, which matches the property name against each service's key, unpacks the value
 * and calls a didReceive... hook. The default hooks store the software version and system id in
 * public fields and otherwise do nothing. Unmatched names fall through to
 * BluetoothRobot.propertyChange for received data.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.firmwareupdate.FirmwareUpdateCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRRSSIReportService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRS130NetworkService;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The part of the robot base that robot classes build on: the module's device information,
 * activation, name and baud rate, the S130 accessory network, firmware commands, and the
 * didReceive... hooks that the services' property changes are turned into.
 */
public class BluetoothRobotPrivate extends BluetoothRobot implements PropertyChangeListener {

    /**
     * Activation bits kept on the robot.
     */
    public static byte kActivation_FactoryDefault = 0x00;
    /**
     * Each flag is its own bit, so flags combine with OR and are tested with AND: 0x01 | 0x04 is
     * 0x05, and 0x05 & 0x04 is nonzero.
     */
    public static byte kActivation_Activate = 0x01;
    public static byte kActivation_ActivationSentToFlurry = 0x02;
    public static byte kActivation_HackerUartUsed = 0x04;
    public static byte kActivation_HackerUartUsedSentToFlurry = 0x08;

    /**
     * These strings must match the keys of buildPeripheralServiceDict exactly, letter case
     * included, since findService is a plain map lookup.
     */
    private static final String kDeviceInformationServiceUUID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String kModuleParametersServiceUUID = "0000ff90-0000-1000-8000-00805f9b34fb";
    /**
     * The base buildPeripheralServiceDict has no entry under this key, so the accessory-network
     * methods do nothing unless a subclass's map adds one.
     */
    private static final String kS130NetworkServiceUUID = "0000ff50-0000-1000-8000-00805f9b34fb";

    public String bleModuleSoftwareVersion;
    public String bleSystemId;
    /**
     * Last activation byte received, set in propertyChange before the hook runs.
     */
    public byte toyActivationStatus;

    public BluetoothRobotPrivate(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords,
            BluetoothLeService pBluetoothLeService) {
        super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
    }

    public void debugLog() {
        Log.d("BluetoothRobot", "name " + getName() + " address " + mBluetoothDevice.getAddress() + " product id "
                + mProductId);
    }

    public void getBluetoothModuleSoftwareVersion() {
        // The version is not returned here; when it is reported, propertyChange calls
        // didReceiveDeviceSoftwareVersion. instanceof also covers an absent service, since null is
        // never an instance.
        BRBaseService service = findService(kDeviceInformationServiceUUID);
        if (service instanceof BRDeviceInformationService) {
            ((BRDeviceInformationService) service).readSoftwareVersion();
        }
    }

    public void getBluetoothModuleSystemID() {
        BRBaseService service = findService(kDeviceInformationServiceUUID);
        if (service instanceof BRDeviceInformationService) {
            ((BRDeviceInformationService) service).readSystemID();
        }
    }

    public void getProductActivationStatus() {
        BRModuleParametersService service = moduleParametersService();
        if (service != null) {
            service.readProductActivationStatus();
        }
    }

    /**
     * The name the robot advertises from now on.
     */
    public void setBluetoothDeviceName(String pName) {
        BRModuleParametersService service = moduleParametersService();
        if (service != null) {
            try {
                // Sent as UTF-8, so a non-ASCII character takes more than one byte, for example
                // "é" becomes two. Every Java platform supports UTF-8, so the catch is not reached
                // in practice.
                service.setDeviceName(pName.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBluetoothUARTBuardRate(BluetoothRobotConstants.kModuleParameterUARTBaudRateValues pBaudRate) {
        BRModuleParametersService service = moduleParametersService();
        if (service != null) {
            // Sends the enum's code, not the rate: kModuleParameterUARTBaudRate57600 sends 3.
            service.setUARTBaudRate(pBaudRate.getValue());
        }
    }

    private BRModuleParametersService moduleParametersService() {
        BRBaseService service = findService(kModuleParametersServiceUUID);
        return service instanceof BRModuleParametersService ? (BRModuleParametersService) service : null;
    }

    /**
     * The command's Base64 form goes out through the send data service.
     */
    public void sendFirmwareCommand(FirmwareUpdateCommand pCommand, BRBaseService.BRServiceAction pCallback) {
        // The ASCII Base64 bytes are sent as they are; the callback runs only if the send data
        // service exists.
        sendRawCommandData(pCommand.asciiBase64EncodedData, pCallback);
    }

    public void nordicRebootToMode(byte pMode) {
    }

    public void stopTransfer() {
    }

    // ----------- S130 accessory network -----------

    private BRS130NetworkService s130NetworkService() {
        BRBaseService service = findService(kS130NetworkServiceUUID);
        return service instanceof BRS130NetworkService ? (BRS130NetworkService) service : null;
    }

    public void set130NetworkSetting(BluetoothRobotConstants.S130BleNetworkStatus pNetworkOnOff,
            BluetoothRobotConstants.S130BleAutoUpdateAccessoryConnection pAutoUpdate,
            BluetoothRobotConstants.S130RSSIPairAccessory pRssiPair, BluetoothRobotConstants.S130ForcePair pForcePair) {
        // Like each accessory-network method below, this is a no-op when the service is absent.
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.setS130networkSetting(pNetworkOnOff, pAutoUpdate, pRssiPair, pForcePair);
        }
    }

    public void readS130NetworkSetting() {
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.readS130NetworkSetting();
        }
    }

    public void s130updateConnectedAccessoryList(BluetoothRobotConstants.S130UpdateConnectedAccessoryInfo pUpdate) {
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.updateConnectedAccessoryList(pUpdate);
        }
    }

    public void s130connectWithAccessory(BluetoothRobotConstants.S130ConnectAccessory pConnect, String pMacAddress) {
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.connectWithAccessory(pConnect, pMacAddress);
        }
    }

    public void s130sendMessageToSingleTarget(String pMacAddress, byte[] pMessage) {
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.sendMessageToSingleTarget(pMacAddress, pMessage);
        }
    }

    public void s130sendS130BroadcastMessage(int pAccessoryType, byte[] pMessage) {
        BRS130NetworkService service = s130NetworkService();
        if (service != null) {
            service.sendS130BroadcastMessage(pAccessoryType, pMessage);
        }
    }

    // ----------- Hooks for subclasses -----------

    public void didReceiveDeviceSoftwareVersion(String pSoftwareVersion) {
        // Because the value is stored here, an override that skips super leaves
        // bleModuleSoftwareVersion unset.
        bleModuleSoftwareVersion = pSoftwareVersion;
    }

    public void didReceiveDeviceSystemID(String pSystemID) {
        bleSystemId = pSystemID;
    }

    public void didReceiveProductActivationStatus(byte pStatus) {
    }

    public void didReceiveBatteryUpdate(int pBatteryLevel) {
    }

    public void didReceiveBluetoothRSSIUpdate(int pRSSI) {
    }

    public void didReceiveS130AccessoryConnectionInfo(BluetoothRobotConstants.S130AccessoryConnectionInfo pConnectionResult,
            int pErrorCode, String pMAC, String pAccessoryName) {
    }

    public void didReceiveS130ConnectedAccessoryInfo(String pAccessoryName, int pBatteryLevel, String pFirmwareVersion) {
    }

    public void didReceiveS130Message(String pAccessoryName, String pMessage) {
    }

    public void didReceiveFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus pStatus) {
    }

    public void didReceiveFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus pStatus) {
    }

    public void didReceiveFirmwareSentdata(int pSentData) {
    }

    public void didReceiveFirmwareToChip(int pProgress) {
    }

    /**
     * S130 payloads: connection info is [state, device id, 17-character MAC, name]; accessory info
     * is [17-character MAC, battery, firmware version]; a message is [17-character MAC, text].
     */
    @Override
    public void propertyChange(PropertyChangeEvent pEvent) {
        String name = pEvent.getPropertyName();
        Object value = pEvent.getNewValue();
        if (BRDeviceInformationService.kSoftwareVersionKVO.equals(name)) {
            didReceiveDeviceSoftwareVersion((String) value);
        } else if (BRDeviceInformationService.kSystemIDKVO.equals(name)) {
            didReceiveDeviceSystemID((String) value);
        } else if (BRModuleParametersService.kProductActivationStatusKVO.equals(name)) {
            // Unboxed from Byte, so the value for this key must be a Byte.
            toyActivationStatus = (Byte) value;
            didReceiveProductActivationStatus(toyActivationStatus);
        } else if (BRBatteryLevelService.kBatteryLevelKVO.equals(name)) {
            didReceiveBatteryUpdate((Integer) value);
        } else if (BRRSSIReportService.kRSSIKVO.equals(name)) {
            didReceiveBluetoothRSSIUpdate((Integer) value);
        } else if (BRS130NetworkService.s130NetworkServiceAccessoryConnectionInfoKVO.equals(name)) {
            byte[] data = (byte[]) value;
            // 19 bytes cover the state, the second byte and the 17 MAC characters; shorter
            // payloads are dropped without a call. A 25-byte payload gives a 6-byte name, and
            // exactly 19 gives an empty name. The state can decode to null, and the second byte is
            // passed as pErrorCode in 0 to 255.
            if (data.length >= 19) {
                didReceiveS130AccessoryConnectionInfo(
                        BluetoothRobotConstants.S130AccessoryConnectionInfo.getParamWithValue(data[0]), data[1] & 0xff,
                        new String(data, 2, 17), new String(data, 19, data.length - 19));
            }
        } else if (BRS130NetworkService.s130NetworkServiceConnectedAccessoryInfoKVO.equals(name)) {
            byte[] data = (byte[]) value;
            // 17 MAC bytes plus the battery byte, masked unsigned so 0xC8 gives 200; a 22-byte
            // payload leaves 4 bytes of firmware version.
            if (data.length >= 18) {
                didReceiveS130ConnectedAccessoryInfo(new String(data, 0, 17), data[17] & 0xff,
                        new String(data, 18, data.length - 18));
            }
        } else if (BRS130NetworkService.s130NetworkServiceReceiveMsgKVO.equals(name)) {
            byte[] data = (byte[]) value;
            // Exactly 17 bytes gives an empty message; all these strings use the platform default
            // charset.
            if (data.length >= 17) {
                didReceiveS130Message(new String(data, 0, 17), new String(data, 17, data.length - 17));
            }
        } else if (BRNuvotonBootloaderService.firmwareDataStatusKeyPathKVO.equals(name)) {
            // Firmware values arrive already as enum constants or Integers, so nothing is decoded
            // here.
            didReceiveFirmwareDataStatus((BluetoothRobotConstants.nuvotonFirmwareStatus) value);
        } else if (BRNuvotonBootloaderService.firmwareCompleteStatusKeyPathKVO.equals(name)) {
            didReceiveFirmwareCompleteStatus((BluetoothRobotConstants.nuvotonFirmwareCompleteStatus) value);
        } else if (BRNuvotonBootloaderService.firmwareSentDataKeyPathKVO.equals(name)) {
            didReceiveFirmwareSentdata((Integer) value);
        } else if (BRNuvotonBootloaderService.firmwareToChipKeyPathKVO.equals(name)) {
            didReceiveFirmwareToChip((Integer) value);
        } else {
            // Anything unmatched, received robot data included, goes to the base class.
            super.propertyChange(pEvent);
        }
    }
}
