/*
 * Controls one Bluetooth LE robot of the chip family. Most public methods turn a request (drive
 * vector, sound, clock, alarm, bodycon, firmware transfer) into command bytes for the inherited
 * sendRobotCommand. The others hand it to a service looked up by key in the map that
 * buildPeripheralServiceDict builds. Replies arrive by two paths: raw command packets through
 * didReceiveRawCommandData, which are dispatched in handleReceivedRawCommand, and property-change
 * events from the services through propertyChange. Both paths update public state fields such as
 * volume, batteryLevel and the chipVer fields, then notify the single ChipRobotInterface listener
 * if one is set. Lifecycle overrides report connect and disconnect to ChipRobotFinder, and
 * readiness starts a background round of status queries.
 */
package com.cyvetro.bluetoothrobotcontrollib.chip;

import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.*;

import android.bluetooth.BluetoothDevice;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRS130NetworkService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.chip.BRChipBodyconService;
import com.cyvetro.bluetoothrobotcontrollib.services.chip.BRChipModuleParamtersService;
import com.cyvetro.bluetoothrobotcontrollib.services.chip.BRChipUploadDataToSpiFlashService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChipRobot extends BluetoothRobotPrivate {

    /**
     * Fraction from 0 to 1 once a battery reply has been parsed; it stays at its default until the
     * first reply or a setBatteryLevel call.
     */
    public float                                    batteryLevel;
    /**
     * Written both when chipSetVolumeLevel sends a level and when a volume reply arrives with a
     * listener set, so it holds whichever happened last.
     */
    public int                                      volume;
    /**
     * Written only by a speed reply that arrives while a listener is set; no shown method reads it
     * back.
     */
    private kChipSpeed                              chipSpeed;
    public int                                      rssi;
    public ChipType                                 chipType;

    /**
     * The ten chipVer fields are filled from one ten-byte version reply, in payload order. They
     * are only written when a listener is set at that moment, and each byte widens to a signed
     * int.
     */
    public int                                      chipVerBodyHardwareVer;
    public int                                      chipVerHeadHardware;
    public int                                      chipVerMechanic;
    public int                                      chipVerBleSpiFlash;
    public int                                      chipVerNuvotonSpiFlash;
    public int                                      chipVerBleBootloader;
    public int                                      chipVerBleApromFirmware;
    public int                                      chipVerNuvotonBootloaderFirmware;
    public int                                      chipVerNuvotonApromFirmware;
    public int                                      chipVerNuvotonVR;

    /**
     * Set by didReceiveDeviceSoftwareVersion and exposed through getFirmwareVersion; null until
     * that reply arrives.
     */
    private String                                  firmwareVersion;

    /**
     * Single listener for every notification in this class; each delivery checks it for null
     * first, so leaving it unset silences callbacks without errors.
     */
    public ChipRobotInterface                       callbackInterface;

    public boolean                                  isDFUMode;

    /**
     * Only takes effect while a listener is set: with no listener, received commands are still
     * parsed, although most branches then skip both the state update and the callback.
     */
    public boolean                                  disableReceivedCommandProcessing = false;

    /**
     * Stored through setChipType and returned by getChipType; nothing in this class branches on
     * it.
     */
    public enum ChipType {
        CHIP, BALL, WATCH, BASE
    }

    /**
     * Callback contract for everything this robot reports. Methods are called on whichever thread
     * delivered the reply or event, and a payload whose size does not match its branch produces no
     * call at all.
     */
    public interface ChipRobotInterface {
        public void chipDidReceivedBatteryLevel(ChipRobot sender, float batteryLevel, byte isCharging,
                byte chargerType);

        public void chipDidReceiveVolumeLevel(ChipRobot sender, byte volume);

        public void chipDeviceReady(ChipRobot sender);

        public void chipDeviceDisconnected(ChipRobot sender);

        public void chipDidSendAdultOrKidSpeed();

        public void chipDidReceiveAdultOrKidSpeed(byte value);

        public void chipDidReceiveDeviceSoftwareVersion(ChipRobot sender, String softwareVersion);

        public void chipDidReceiveToyActivationStatus(ChipRobot sender, boolean isActivated,
                boolean isActivationSentToFlurry);

        public void chipDidReceiveChangeVoiceCommandStatus(ChipRobot sender, byte value);

        public void chipDidReceiveSmartbandLayer2Function(ChipRobot sender, byte status, byte byteValue,
                byte byteValue2, byte byteValue3);

        public void chipDidReceiveBodyconStatus(int status);

        public void chipDidReceiveFinishSW17WithStatus(ChipRobot sender, byte status);

        public void chipDidReceiveFinishSW18WithStatus(ChipRobot sender, byte x, byte y);

        public void chipDidReceiveSpiDataWithIndex(ChipRobot sender, byte index, byte value);

        public void chipDidReceiveTempVersion(ChipRobot sender, byte value);

        /**
         * Receives the same ten version bytes that handleReceivedRawCommand also copies into the
         * chipVer fields, in the same order.
         */
        public void chipDidReceiveDogVersionWithBodyHardware(int kChipVerBodyHardwareVet,
                int kChipVerHeadHardware, int kChipVerMechanic, int kChipVerBleSpiFlash,
                int kChipVerNuvotonSpiFlash, int kChipVerBleBootloader, int kChipVerBleApromFirmware,
                int kChipVerNuvotonBootloaderFirmware, int kChipVerNuvotonApromFirmware,
                int kChipVerNuvotonVR);

        public void chipDidReceiveCheckIsV10Version(ChipRobot sender, byte value);

        public void chipDidReceiveOldDogVRWithSW17Version(ChipRobot sender, byte sw1, byte sw2,
                byte sw3);

        public void chipDidReceiveVoiceCommandFromPlayers(byte value);

        public void chipDidWriteDataToBLE();

        public void chipDidReceiveBLEData(ChipRobot sender, byte address, byte value);

        public void chipDidReceiveEyeRGBBrightness(byte value);

        public void chipDidReceiveCurrentClock(int year, int month, int day, int hour,
                int minute, int second, int week);

        public void chipDidReceiveCurrentAlarm(int year, int month, int day, int hour,
                int minute);

        public void chipDidReceiveSpiServiceFirmwareFromCacheToID(byte[] data);

        public void chipDidReceiveSpiServiceFirmwareVersionOnChip(byte[] data);

        public void chipDidReceiveSpiServiceFirmwareToCacheStatus(byte[] data);

        /**
         * Fed from the "nuvFirmwareSentData" property event, whose value is an int pair of bytes
         * sent and total bytes.
         */
        public void chipDidReceiveSpiServiceSentDataSize(int sentDataSize, int totalDataSize);

        public void didReceiveS130AccessoryConnectionInfo(
                BluetoothRobotConstants.S130AccessoryConnectionInfo pConnectionResult, int pErrorCode, String pMAC,
                String pAccessoryName);

        public void didReceiveS130ConnectedAccessoryInfo(String pAccessoryName, int pBatteryLevel,
                String pFirmwareVersion);

        public void didReceiveS130Message(String pAccessoryName, String pMessage);
    }

    /**
     * Passes the device, scan records and service to the base class; all per-robot state here
     * starts at Java defaults.
     */
    public ChipRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords,
            BluetoothLeService pBluetoothLeService) {
        super(pBluetoothDevice, pScanRecords, pBluetoothLeService);

    }

    /**
     * Sound ids go out as two bytes, low byte first; for example 0x0102 is sent as 0x02 then 0x01.
     */
    public void chipPlaySound(kChipSoundFileValue soundValue) {
        sendRobotCommand(RobotCommand.create(kChipPlaySound,
                getIntLowByte(soundValue.getValue()),
                getIntHighByte(soundValue.getValue())));
    }

    /**
     * Drives in one step from a two-element vector of x (turn) and y (forward) in roughly -1..1.
     * Each axis is scaled by 32, rounded and clamped to -32..32, then split into a direction and a
     * magnitude added to a speed-1 base constant. Example: {0.5, -1.2} gives x = round(16) = 16
     * and y = round(-38.4) = -38, clamped to -32. That sends BW_Speed1 + 32 as the forward byte
     * and Right_Speed1 + 16 as the turn byte.
     */
    public void chipDrive(float[] vector) {
        int x = Math.max(Math.min(Math.round(vector[0] * 32), 32), -32);
        int y = Math.max(Math.min(Math.round(vector[1] * 32), 32), -32);

        // Direction is taken before abs() drops the sign; for y = 0 it reads as backward, but then
        // the forward byte stays 0 anyway.
        boolean xFwd = y > 0 ? true : false;
        boolean xRight = x > 0 ? true : false;

        x = Math.abs(x);
        y = Math.abs(y);

        byte cmd2 = 0;
        // A zero axis leaves its byte at 0 instead of adding to a base constant, so the robot sees
        // no motion request on that axis.
        if (y != 0) {
            cmd2 = (byte) (xFwd ? kChipDriveCont_FW_Speed1 + y : kChipDriveCont_BW_Speed1 + y);
        }

        byte cmd3 = 0;
        if (x != 0) {
            cmd3 = (byte) (xRight ? kChipDriveCont_Right_Speed1 + x : kChipDriveCont_Left_Speed1
                    + x);
        }

        sendRobotCommand(RobotCommand.create(kChipDrive_Continuous, cmd2, cmd3));
    }

    /**
     * Same scaling and clamping as the single-vector chipDrive, but x now selects sidewalk moves,
     * while spinVector[0] supplies the turn. Only the first element of spinVector is read.
     */
    public void chipDrive(float[] vector, float[] spinVector) {
        int x = Math.max(Math.min(Math.round(vector[0] * 32), 32), -32);
        int y = Math.max(Math.min(Math.round(vector[1] * 32), 32), -32);
        int spinX = Math.max(Math.min(Math.round(spinVector[0] * 32), 32), -32);

        boolean xFwd = y > 0 ? true : false;
        boolean xRight = x > 0 ? true : false;
        boolean xSpinRight = spinX > 0 ? true : false;

        x = Math.abs(x);
        y = Math.abs(y);
        spinX = Math.abs(spinX);

        byte cmd2 = 0;
        if (y != 0) {
            cmd2 = (byte) (xFwd ? kChipDriveCont_FW_Speed1 + y : kChipDriveCont_BW_Speed1 + y);
        }

        byte cmd3 = 0;
        if (x != 0) {
            cmd3 = (byte) (xRight ? kChipDriveCont_SideWalkRight_Speed1 + x
                    : kChipDriveCont_SideWalkLeft_Speed1 + x);
        }

        byte cmd4 = 0;
        if (spinX != 0) {
            cmd4 = (byte) (xSpinRight ? kChipDriveCont_Right_Speed1 + spinX
                    : kChipDriveCont_Left_Speed1 + spinX);
        }

        // Byte order after the command is forward, then spin, then sidewalk, which differs from
        // the order in which the bytes are built above.
        sendRobotCommand(RobotCommand.create(kChipDrive_Continuous, cmd2, cmd4, cmd3));
    }

    /**
     * The local volume is updated before the robot confirms anything, so it may differ from the
     * robot until a later volume reply.
     */
    public void chipSetVolumeLevel(int volumeLevel) {
        volume = volumeLevel;
        sendRobotCommand(RobotCommand.create(kChipSetVolumeLevel, (byte) volumeLevel));
    }

    public void chipGetVolume() {
        sendRobotCommand(RobotCommand.create(kChipGetVolumeLevel));
    }

    public void chipGetBatteryLevel() {
        sendRobotCommand(RobotCommand.create(kChipGetBatteryLevel));
    }

    public void readChipFirmwareVersion() {
        sendRobotCommand(RobotCommand.create(kChipGetDogVersion));
    }

    public void clearAllTriggerLikeArray() {
        sendRobotCommand(RobotCommand.create(kChipClearAllTriggerLikeArray));
    }

    public void resetTriggerLikeArrayFromSpiFlash() {
        sendRobotCommand(RobotCommand.create(kChipResetTriggerLikeArrayFromSpiFlash));
    }

    public void saveTriggerLikeArray() {
        sendRobotCommand(RobotCommand.create(kChipSaveAllTriggerLikeArray));
    }

    /**
     * Enable is encoded as 1 and disable as 2, not 0.
     */
    public void setEnableIdleModeRGBLED(boolean isEnable) {
        sendRobotCommand(RobotCommand.create(kChipSetEnableIdleModeRGBLED,
                isEnable ? (byte) 1 : (byte) 2));
    }

    public void setTemporaryDisableCharge(boolean isDisable) {
        if (isDisable) {
            sendRobotCommand(RobotCommand.create(kChipDisableChargeWhenChipCharging));
        } else {
            sendRobotCommand(RobotCommand.create(kChipEnableChargeWhenChipCharging));
        }
    }

    /**
     * Reads via the module-parameters service; the result comes back as a "chipActivationStatus"
     * property event handled in propertyChange. If that service is not in the map, the call does
     * nothing.
     */
    public void chipReadActivationStatus() {

        BRChipModuleParamtersService brChipModuleParamtersService = (BRChipModuleParamtersService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
        if (brChipModuleParamtersService != null)
            brChipModuleParamtersService.readChipProductActivationStatus();
    }

    /**
     * The inherited toyActivationStatus is updated locally before the write, even when the service
     * is missing and nothing is sent.
     */
    public void setActivationStatus(byte status) {

        toyActivationStatus = status;
        BRChipModuleParamtersService brChipModuleParamtersService = (BRChipModuleParamtersService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
        if (brChipModuleParamtersService != null)
            brChipModuleParamtersService.setActivationStatus(status);
    }

    public void setVoiceCommand() {
        sendRobotCommand(RobotCommand.create(kChipSetVRTrain));
    }

    /**
     * Reboot goes through the module-parameters service rather than the command channel, and is
     * skipped when that service is not registered.
     */
    @Override
    public void nordicRebootToMode(byte mode) {
        
        BRChipModuleParamtersService brChipModuleParamtersService = (BRChipModuleParamtersService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
        if (brChipModuleParamtersService != null)
        	brChipModuleParamtersService.rebootToMode(mode);
    }

    public void setSmartbandLayer2Function(byte postion, byte function) {
        sendRobotCommand(RobotCommand.create(kChipSmartbandSetLayer2Function, postion,
                function));
    }

    public void getSmartbandLayer2Function() {
        sendRobotCommand(RobotCommand.create(kChipSmartbandGetLayer2Function));
    }

    public void chipPlayBodycon(byte bodycon) {
        sendRobotCommand(RobotCommand.create(kChipPlayDefaultBodycon, bodycon));
    }

    /**
     * Bodycon ids are sent high byte first, unlike chipPlaySound: 0x0102 goes out as 0x01 then
     * 0x02.
     */
    public void chipPlaySpiBodycon(int id) {
        sendRobotCommand(RobotCommand.create(kChipPlaySpiBodycon, getIntHighByte(id),
                getIntLowByte(id)));
    }

    public void readTempVersion() {
        sendRobotCommand(RobotCommand.create(kChipReadTempVersion));
    }

    /**
     * Keeps bits 0–7 of value; together with getIntHighByte it only covers 16 bits, so higher bits
     * of an int are dropped.
     */
    private byte getIntLowByte(int value) {
        return (byte) (value & 0xff);
    }

    private byte getIntHighByte(int value) {
        return (byte) ((value >> 8) & 0xff);
    }

    /**
     * Builds one bodycon upload and hands it to the bodycon service. It concatenates the bytes of
     * every command in the list between a fixed head and tail, and sums that block into a 16-bit
     * checksum. The frame sent is the checksum (low byte first), then the block, then four 0xFF
     * bytes. An empty list still yields a frame holding just head and tail. Nothing is sent if the
     * bodycon service is absent; the callback is passed through untouched.
     */
    public void sendAndPlayBodycon(ArrayList<RobotCommand> robotCommandList,
            BRBaseService.BRServiceAction callback) {

        RobotCommand head = RobotCommand.create(kChipSetBodyconNoSave, (byte) 0x55,
                (byte) 0xAA, (byte) 0xEE, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x1D);
        RobotCommand tail = RobotCommand.create((byte) 0x00, (byte) 0x25, (byte) 0x00, (byte) 0x22,
                (byte) 0x00, (byte) 0x04, (byte) 0xFF, (byte) 0xFE);
        RobotCommand endCommand = RobotCommand.create((byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF);

        byte[] tmpData = new byte[0];
        for (RobotCommand command : robotCommandList) {
            tmpData = appendData(tmpData, command.data());
        }

        byte[] allData = new byte[0];
        allData = appendData(allData, head.data());
        allData = appendData(allData, tmpData);
        allData = appendData(allData, tail.data());

        // The checksum covers head, body and tail but not the checksum bytes themselves or the end
        // marker.
        int checkSum = calculateChecksumForData(allData, true);
        RobotCommand checkSumCommand = RobotCommand.create(getIntLowByte(checkSum),
                getIntHighByte(checkSum));

        byte[] sendAllData = new byte[0];
        sendAllData = appendData(sendAllData, checkSumCommand.data());
        sendAllData = appendData(sendAllData, allData);
        sendAllData = appendData(sendAllData, endCommand.data());
        
        BRChipBodyconService brChipBodyconService = (BRChipBodyconService) findService("0000ff60-0000-1000-8000-00805f9b34fb");
        if (brChipBodyconService != null)
        	brChipBodyconService.sendBodycon(sendAllData, callback);
    }

    /**
     * Returns a new array holding first then second. A null or empty part is skipped, so two nulls
     * give an empty array rather than null; if the write fails the empty array is returned.
     */
    protected byte[] appendData(byte[] first, byte[] second) {
        byte[] ret = new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (first != null && first.length != 0) {
                baos.write(first);
            }
            if (second != null && second.length != 0) {
                baos.write(second);
            }
            ret = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds each byte as an unsigned 0–255 value. Example: {0xFF, 0x01} sums to 256, and masking to
     * 16 bits keeps it at 256 (low byte 0x00, high 0x01). Without the mask, sums past 0xFFFF keep
     * growing in the int.
     */
    private int calculateChecksumForData(byte[] bytes, boolean justLastTwoBytes) {
        int ret = 0;
        for (int i = 0; i < bytes.length; i++) {
            ret += 0xff & bytes[i];
        }
        if (justLastTwoBytes) {
            ret = ret & 0xffff;
        }
        return ret;
    }

    /**
     * The two trailing bytes are fixed arguments of the sleep command.
     */
    public void chipForceSleep() {
        sendRobotCommand(RobotCommand.create(kChipSleep, (byte) 0x12, (byte) 0x34));
    }

    /**
     * The base class is updated first, then the version is cached locally and forwarded to the
     * listener.
     */
    @Override
    public void didReceiveDeviceSoftwareVersion(String softwareVersion) {
        super.didReceiveDeviceSoftwareVersion(softwareVersion);
        firmwareVersion = softwareVersion;
        if (callbackInterface != null)
            callbackInterface.chipDidReceiveDeviceSoftwareVersion(this, softwareVersion);
    }

    /**
     * Maps the three known status values onto activated and sent-to-Flurry flags. Any other
     * status, or a missing listener, produces no callback.
     */
    @Override
    public void didReceiveProductActivationStatus(byte status) {
        if (callbackInterface == null)
            return;
        if (status == kActivation_FactoryDefault)
            callbackInterface.chipDidReceiveToyActivationStatus(this, false, false);
        else if (status == kActivation_Activate)
            callbackInterface.chipDidReceiveToyActivationStatus(this, true, false);
        else if (status == kActivation_ActivationSentToFlurry)
            callbackInterface.chipDidReceiveToyActivationStatus(this, true, true);
    }

    /**
     * Expects a packet whose first byte is the command code and whose remaining bytes are its
     * payload; a null packet is ignored. Example: {cmd, 5} gives a one-element payload [5].
     */
    @Override
    public void didReceiveRawCommandData(byte[] rawDataBytes) {
        if (rawDataBytes != null) {
            byte commandValue = rawDataBytes[0];
            ArrayList<Byte> dataArray = new ArrayList<Byte>();
            for (int i = 1; i < rawDataBytes.length; i++) {
                dataArray.add(rawDataBytes[i]);
            }
            handleReceivedRawCommand(commandValue, dataArray);

        }
    }

    /**
     * Routes a reply by its command code and checks that the payload has the exact size that
     * command returns before reading it; a mismatched size or an unknown code is dropped silently.
     */
    public void handleReceivedRawCommand(byte commandValue, ArrayList<Byte> dataArray) {

        // Processing runs when no listener is set or when the disable flag is off; so the flag
        // only blocks processing while a listener exists.
        if (callbackInterface == null || disableReceivedCommandProcessing == false) {

            if (commandValue == kChipGetVolumeLevel) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        // The volume is stored only when a listener exists to be told about it.
                        volume = dataArray.get(0);
                        callbackInterface.chipDidReceiveVolumeLevel(this, dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipGetBatteryLevel) {
                if (dataArray.size() == 3) {
                    byte b1 = dataArray.get(0);
                    byte b2 = dataArray.get(1);
                    byte b3 = dataArray.get(2);
                    // Only the third byte carries the level; wrapping it and masking with 0xFF
                    // reads it as unsigned 0–255. The first two bytes are passed to the listener
                    // as the charging flag and charger type.
                    byte[] lists = { b3 };
                    ByteBuffer buf = ByteBuffer.wrap(lists);
                    int r = 0xFF & buf.get();
                    // Maps raw 125–159 linearly onto 0–1: 142 gives 17/34 = 0.5 and 159 gives 1.0.
                    // Anything at or below 125 is clamped to 0, and above 159 to 1.
                    batteryLevel = (r - 125) / 34.0f;
                    if (batteryLevel < 0)
                        batteryLevel = 0f;
                    else if (batteryLevel > 1.0f)
                        batteryLevel = 1.0f;
                    if (callbackInterface != null)
                        callbackInterface.chipDidReceivedBatteryLevel(this, batteryLevel, b1,
                                b2);
                }
            } else if (commandValue == kChipClearAllTriggerLikeArray) {
                // no action for this notification
            } else if (commandValue == kChipLikeButtonTriggerNotify) {
                // no action for this notification
            } else if (commandValue == kChipSetVRTrain) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        callbackInterface
                                .chipDidReceiveChangeVoiceCommandStatus(this, dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipSmartbandGetLayer2Function) {
                if (dataArray.size() == 4) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveSmartbandLayer2Function(this,
                                dataArray.get(0), dataArray.get(1), dataArray.get(2),
                                dataArray.get(3));
                    }
                }
            } else if (commandValue == kChipSW17Function) {
                // Unlike most branches, this accepts any non-empty payload and reports only its
                // first byte.
                if (dataArray.size() > 0) {
                    if (callbackInterface != null) {
                        callbackInterface
                                .chipDidReceiveFinishSW17WithStatus(this, dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipSW18Function) {
                if (dataArray.size() == 2) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveFinishSW18WithStatus(this,
                                dataArray.get(0), dataArray.get(1));
                    }
                }
            } else if (commandValue == kChipReadSpiDataFlash) {

                if (dataArray.size() == 2) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveSpiDataWithIndex(this, dataArray.get(0),
                                dataArray.get(1));
                    }
                }
            } else if (commandValue == kChipReadTempVersion) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveTempVersion(this, dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipReadOldDogVR) {
                if (dataArray.size() == 3) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveOldDogVRWithSW17Version(this,
                                dataArray.get(0), dataArray.get(1), dataArray.get(2));
                    }
                }
            } else if (commandValue == kChipCheckIsV10Version) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveCheckIsV10Version(this, dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipGetDogVersion) {
                // The ten fields are copied only inside the listener check, so without a listener
                // the reply is fully discarded.
                if (dataArray.size() == 10) {
                    if (callbackInterface != null) {

                        chipVerBodyHardwareVer = dataArray.get(0);
                        chipVerHeadHardware = dataArray.get(1);
                        chipVerMechanic = dataArray.get(2);
                        chipVerBleSpiFlash = dataArray.get(3);
                        chipVerNuvotonSpiFlash = dataArray.get(4);
                        chipVerBleBootloader = dataArray.get(5);
                        chipVerBleApromFirmware = dataArray.get(6);
                        chipVerNuvotonBootloaderFirmware = dataArray.get(7);
                        chipVerNuvotonApromFirmware = dataArray.get(8);
                        chipVerNuvotonVR = dataArray.get(9);

                        callbackInterface.chipDidReceiveDogVersionWithBodyHardware(
                                dataArray.get(0), dataArray.get(1), dataArray.get(2),
                                dataArray.get(3), dataArray.get(4), dataArray.get(5),
                                dataArray.get(6), dataArray.get(7), dataArray.get(8),
                                dataArray.get(9));
                    }
                }
            } else if (commandValue == kChipGetCurrentClock) {
                if (dataArray.size() == 8) {
                    if (callbackInterface != null) {

                        // The year comes as two bytes, high byte first; they are turned into a hex
                        // string and parsed in base 16 to get the number back. The remaining six
                        // bytes pass through as month, day, hour, minute, second and week.
                        byte[] yearByte = new byte[2];
                        yearByte[0] = dataArray.get(0);
                        yearByte[1] = dataArray.get(1);

                        String yearHSt = RobotCommand.byteArrayToHexString(yearByte);
                        int year = Integer.parseInt(yearHSt, 16);
                        callbackInterface.chipDidReceiveCurrentClock(year, dataArray.get(2),
                                dataArray.get(3), dataArray.get(4), dataArray.get(5),
                                dataArray.get(6), dataArray.get(7));
                    }
                }
            } else if (commandValue == kChipSetAdultOrKidSpeed) {
                if (callbackInterface != null) {
                    callbackInterface.chipDidSendAdultOrKidSpeed();
                }
            } else if (commandValue == kChipGetAdultOrKidSpeed) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        // A payload byte of 0 means adult speed; any other value is taken as kid
                        // speed.
                        chipSpeed = (dataArray.get(0) == 0) ? kChipSpeed.kChipAdultSpeed
                                : kChipSpeed.kChipKidSpeed;
                        callbackInterface.chipDidReceiveAdultOrKidSpeed(dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipReadEyeRGBBrightness) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveEyeRGBBrightness(dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipGetCurrentAlarm) {
                // Same two-byte, high-first year decoding as the clock reply, followed by four
                // bytes of month, day, hour and minute.
                if (dataArray.size() == 6) {
                    if (callbackInterface != null) {

                        byte[] yearByte = new byte[2];
                        yearByte[0] = dataArray.get(0);
                        yearByte[1] = dataArray.get(1);

                        String yearHSt = RobotCommand.byteArrayToHexString(yearByte);
                        int year = Integer.parseInt(yearHSt, 16);

                        callbackInterface.chipDidReceiveCurrentAlarm(year, dataArray.get(2),
                                dataArray.get(3), dataArray.get(4), dataArray.get(5));
                    }
                }
            } else if (commandValue == kChipGetVoiceCommandFromPlayers) {
                if (dataArray.size() == 1) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveVoiceCommandFromPlayers(dataArray.get(0));
                    }
                }
            } else if (commandValue == kChipWriteDataToBLE) {
                if (callbackInterface != null) {
                    callbackInterface.chipDidWriteDataToBLE();
                }
            } else if (commandValue == kChipReadBLEData) {
                // Requires three payload bytes but passes only the first two on as address and
                // value.
                if (dataArray.size() == 3) {
                    if (callbackInterface != null) {
                        callbackInterface.chipDidReceiveBLEData(this, dataArray.get(0),
                                dataArray.get(1));
                    }
                }
            }

        }
    }

    /**
     * S130 accessory events are relayed to the listener unchanged; these three overrides keep no
     * state.
     */
    @Override
    public void didReceiveS130AccessoryConnectionInfo(
            BluetoothRobotConstants.S130AccessoryConnectionInfo pConnectionResult, int pErrorCode, String pMAC,
            String pAccessoryName) {
        if (callbackInterface != null)
            callbackInterface.didReceiveS130AccessoryConnectionInfo(pConnectionResult, pErrorCode,
                    pMAC, pAccessoryName);
    }

    @Override
    public void didReceiveS130ConnectedAccessoryInfo(String pAccessoryName, int pBatteryLevel,
            String pFirmwareVersion) {
        if (callbackInterface != null)
            callbackInterface.didReceiveS130ConnectedAccessoryInfo(pAccessoryName, pBatteryLevel,
                    pFirmwareVersion);
    }

    @Override
    public void didReceiveS130Message(String pAccessoryName, String pMessage) {
        if (callbackInterface != null)
            callbackInterface.didReceiveS130Message(pAccessoryName, pMessage);
    }

    /**
     * Sends the fixed arguments 1, 2, 3; the outcome arrives as a kChipSW17Function reply.
     */
    public void setSW17Function() {
        sendRobotCommand(RobotCommand.create(kChipSW17Function, (byte) 1, (byte) 2, (byte) 3));
    }

    public void setSW18Function() {
        sendRobotCommand(RobotCommand.create(kChipSW18Function, (byte) 1, (byte) 2, (byte) 3));
    }

    public void readOldDogVR() {
        sendRobotCommand(RobotCommand.create(kChipReadOldDogVR));
    }

    public void chipCheckIsV10Version() {
        sendRobotCommand(RobotCommand.create(kChipCheckIsV10Version));
    }

    public void chipTuneLegResetPosition(kChipTuneLegResetPos pos, byte tuneValue) {
        sendRobotCommand(RobotCommand.create(kChipTuneLegResetPosition, pos.getValue(), tuneValue));
    }

    public void setTempVersion(byte data) {
        sendRobotCommand(RobotCommand.create(kChipWriteTempVersion, data));
    }

    public void chipGetCurrentClock() {
        sendRobotCommand(RobotCommand.create(kChipGetCurrentClock));
    }

    /**
     * Year is sent high byte first, matching how clock replies are decoded; for example year
     * 0x0102 goes out as 0x01, 0x02. Only the low 16 bits of year are kept.
     */
    public void chipSetCurrentClock(int year, byte month, byte day, byte hour, byte minute,
            byte second, byte week) {
        sendRobotCommand(RobotCommand.create(kChipSetCurrentClock, getIntHighByte(year),
                getIntLowByte(year), month, day, hour, minute, second, week));
    }

    public void chipSetAlarm(int year, byte month, byte day, byte hour, byte minute) {
        sendRobotCommand(RobotCommand.create(kChipSetAlarm, getIntHighByte(year),
                getIntLowByte(year), month, day, hour, minute));
    }

    /**
     * Cancelling reuses the set-alarm command with all six fields set to zero.
     */
    public void chipCancelAlarm() {
        sendRobotCommand(RobotCommand.create(kChipSetAlarm, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0));
    }

    public void chipGetAlarm() {
        sendRobotCommand(RobotCommand.create(kChipGetCurrentAlarm));
    }

    public void chipSetAdultOrKidSpeed(kChipSpeed speed) {
        sendRobotCommand(RobotCommand.create(kChipSetAdultOrKidSpeed, speed.getValue()));
    }

    public void chipGetAdultOrKidSpeed() {
        sendRobotCommand(RobotCommand.create(kChipGetAdultOrKidSpeed));
    }

    public void chipSetIdleModeWhenConnectApp(kChipIdleMode mode) {
        sendRobotCommand(RobotCommand.create(kChipSetIdleModeWhenConnectApp, mode.getValue()));
    }

    public void chipSetEyeRGBBrightness(byte luminance) {
        sendRobotCommand(RobotCommand.create(kChipSetEyeRGBBrightness, luminance));
    }

    public void chipGetEyeRGBBrightness() {
        sendRobotCommand(RobotCommand.create(kChipReadEyeRGBBrightness));
    }

    public void chipWriteDataToBLE(byte address, byte value) {
        sendRobotCommand(RobotCommand.create(kChipWriteDataToBLE, address, value));
    }

    public void chipReadBLEData(byte address) {
        sendRobotCommand(RobotCommand.create(kChipReadBLEData, address));
    }
    
    /**
     * All four firmware-transfer methods below just delegate to the SPI-flash upload service and
     * do nothing if it is not registered. Progress and status come back as the "versionData",
     * "firmwareToCacheStatus", "nuvFirmwareSentData" and "cacheToICData" property events.
     */
    public void sendFirmwareVersionOnApp(kChipFirmwareType firmwareType,
            String firmwareVersion, byte[] headFileData,
            kChipFirmwareVerPositon firmwareVersionPosition) {
        
        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = (BRChipUploadDataToSpiFlashService) findService("0000ff70-0000-1000-8000-00805f9b34fb");
        if (ChipUploadDataToSpiFlashService != null)
        	ChipUploadDataToSpiFlashService.sendFirmwareVersionOnApp(firmwareType, firmwareVersion, headFileData, firmwareVersionPosition);
    }

    public void transferFirmwareDataToCacheHeader(kChipFirmwareType firmwareType,
            String firmwareVersion, int firmwareSize, byte[] headFileData) {
        
        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = (BRChipUploadDataToSpiFlashService) findService("0000ff70-0000-1000-8000-00805f9b34fb");
        if (ChipUploadDataToSpiFlashService != null)
        	ChipUploadDataToSpiFlashService.transferFirmwareDataToCacheHeader(firmwareType, firmwareVersion, firmwareSize, headFileData);
    }

    public void transferFirmwareDataToCacheStop(kChipStopTransferToCacheStatus status) {
        
        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = (BRChipUploadDataToSpiFlashService) findService("0000ff70-0000-1000-8000-00805f9b34fb");
        if (ChipUploadDataToSpiFlashService != null)
        	ChipUploadDataToSpiFlashService.transferFirmwareDataToCacheStop(status);
    }

    public void transferFirmwareDataFromCacheToIC(kChipCacheToICType type) {
        
        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = (BRChipUploadDataToSpiFlashService) findService("0000ff70-0000-1000-8000-00805f9b34fb");
        if (ChipUploadDataToSpiFlashService != null)
        	ChipUploadDataToSpiFlashService.transferFirmwareDataFromCacheToIC(type);
    }

    /**
     * After the base class and the finder are told about the connection, the calling thread is
     * blocked for 500 ms before returning.
     */
    @Override
    public void peripheralDidConnect() {
        super.peripheralDidConnect();

        ChipRobotFinder.getInstance().chipDidConnect(this);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void peripheralDidDisconnect() {
        // While connecting, only the base disconnect handling runs. The finder is not told and
        // chipDeviceDisconnected is not fired.
        if (kBluetoothRobotState == kBluetoothRobotStateConnecting) {
            super.peripheralDidDisconnect();
        } else {
            // The finder is told before the base class tears the connection down, and the listener
            // only after it.
            ChipRobotFinder.getInstance().chipDidDisconnect(this);
            super.peripheralDidDisconnect();
            if (callbackInterface != null) {
                callbackInterface.chipDeviceDisconnected(this);
            }
        }
    }

    /**
     * The listener hears chipDeviceReady before any status has been queried, so volume and battery
     * are still at their defaults at that point.
     */
    @Override
    public void peripheralDidBecomeReady() {

        super.peripheralDidBecomeReady();

        if (callbackInterface != null) {
            callbackInterface.chipDeviceReady(this);
        }

        // Runs the queries on a new thread so this callback returns at once. The requests go out
        // in the order activation status, volume, battery, system ID; their answers arrive later
        // through propertyChange and handleReceivedRawCommand.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                chipReadActivationStatus();
                chipGetVolume();
                chipGetBatteryLevel();
                getBluetoothModuleSystemID();
            }
        });

        t.start();

    }

    /**
     * Turns on bodycon first, then waits 500 ms on the calling thread before turning on the upload
     * service and then the S130 accessory network's notifications. Each service is skipped if it
     * is not in the map.
     */
    public void turnOnService() {
        BRChipBodyconService brBodycon = (BRChipBodyconService) findService("0000ff60-0000-1000-8000-00805f9b34fb");
        if (brBodycon != null)
            brBodycon.turnOn();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = (BRChipUploadDataToSpiFlashService) findService("0000ff70-0000-1000-8000-00805f9b34fb");
        if (ChipUploadDataToSpiFlashService != null)
            ChipUploadDataToSpiFlashService.turnOn();

        BRS130NetworkService s130NetworkService = (BRS130NetworkService) findService("0000ff50-0000-1000-8000-00805f9b34fb");
        if (s130NetworkService != null)
            s130NetworkService.turnOn();
    }

    /**
     * Builds one service per key, each bound to this device's address. The keys used here are the
     * same strings passed to findService throughout the class, so changing one means changing
     * both. Most services also get this robot as a reference, while the send-data service does
     * not. A new map is built on every call.
     */
    @Override
    public HashMap<String, BRBaseService> buildPeripheralServiceDict(
            BluetoothLeService pBluetoothLeService) {
        HashMap<String, BRBaseService> result = new HashMap<String, BRBaseService>();

        // send data service ffe5
        result.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(pBluetoothLeService,
                mBluetoothDevice.getAddress()));

        // receive data service ffe0
        result.put("0000ffe0-0000-1000-8000-00805f9b34fb", new BRReceiveDataService(pBluetoothLeService,
                this, mBluetoothDevice.getAddress()));

        // device information
        result.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(pBluetoothLeService,
                this, mBluetoothDevice.getAddress()));

        // Chip Bodycon
        BRChipBodyconService BRChipBodyconService = new BRChipBodyconService(pBluetoothLeService,
                this, mBluetoothDevice.getAddress());
        result.put("0000ff60-0000-1000-8000-00805f9b34fb", BRChipBodyconService);
        
        // Chip control parameters
        BRChipModuleParamtersService ChipModuleParamtersService = new BRChipModuleParamtersService(pBluetoothLeService, this, mBluetoothDevice.getAddress());
        result.put("0000ff90-0000-1000-8000-00805f9b34fb",ChipModuleParamtersService);

        //S130
        BRS130NetworkService s130NetworkService = new BRS130NetworkService(
                pBluetoothLeService, this, mBluetoothDevice.getAddress());
        result.put("0000ff50-0000-1000-8000-00805f9b34fb", s130NetworkService);
        
        BRChipUploadDataToSpiFlashService ChipUploadDataToSpiFlashService = new BRChipUploadDataToSpiFlashService(pBluetoothLeService, this, mBluetoothDevice.getAddress());
        result.put("0000ff70-0000-1000-8000-00805f9b34fb",ChipUploadDataToSpiFlashService);
        return result;
    }

    // ----------- Properties ------------

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public ChipType getChipType() {
        return chipType;
    }

    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public ChipRobotInterface getCallbackInterface() {
        return callbackInterface;
    }

    public void setCallbackInterface(ChipRobotInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    // ----------- Property changes reported by the services -----------
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Handles only the six property names below; any other name falls straight through to the
        // base class, which is called for every event, handled or not.
        String propName = evt.getPropertyName();
    
        if (propName.equals("chipActivationStatus")) {
            // The activation status arrives as a decimal string and is parsed into the inherited
            // byte field; a non-numeric string would throw NumberFormatException.
            String strByte = (String) evt.getNewValue();
            toyActivationStatus = Integer.valueOf(strByte).byteValue();
            didReceiveProductActivationStatus(toyActivationStatus);
        }else if (propName.equals("cacheToICData")) {
            byte[] statusData = (byte[]) evt.getNewValue();
            if (callbackInterface != null)
                callbackInterface.chipDidReceiveSpiServiceFirmwareFromCacheToID(statusData);
        }else if (propName.equals("versionData")) {
            byte[] versionData = (byte[]) evt.getNewValue();
            if (callbackInterface != null)
                callbackInterface.chipDidReceiveSpiServiceFirmwareVersionOnChip(versionData);
        }else if (propName.equals("firmwareToCacheStatus")) {
            byte[] statusData = (byte[]) evt.getNewValue();
            if (callbackInterface != null)
                callbackInterface.chipDidReceiveSpiServiceFirmwareToCacheStatus(statusData);
        }else if (propName.equals("nuvFirmwareSentData")) {
            // The value is an int array of bytes sent, then total bytes; both elements must be
            // present.
            int[] statusData = (int[]) evt.getNewValue();
            int sentDataSize = statusData[0];
            int totalDataSize = statusData[1];
            if (callbackInterface != null)
                callbackInterface.chipDidReceiveSpiServiceSentDataSize(sentDataSize,totalDataSize);
        }else if (propName.equals("bodycon")) {
            // Only the first byte of the bodycon status is reported, widened to int.
            byte[] bodycon = (byte[]) evt.getNewValue();
            if (callbackInterface != null)
                callbackInterface.chipDidReceiveBodyconStatus(bodycon[0]);
        }
    
        super.propertyChange(evt);
    }
}
