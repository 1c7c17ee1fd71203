/*
 * Drives one Bluetooth LE robot on top of BluetoothRobotPrivate. Public methods pack their
 * arguments into RobotCommand payloads and pass them to sendRobotCommand. Replies arrive through
 * didReceiveRobotCommand, and handleReceivedMiposaurCommand parses them into the public fields and
 * MiposaurRobotInterface callbacks. Connect and disconnect events also go to the
 * MiposaurRobotFinder singleton. When the link becomes ready, the class resets its position, sends
 * a fixed series of queries with short pauses, then reports readiness. Activation flags live in
 * one cached byte that each setter ORs into and resends whole.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk.MiposaurCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk.MiposaurRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk.MiposaurRobotSound;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *This class is MiposaurRobot class, this class extend BluetoothRobotPrivate, in this class ,we override method for miposaur robot
 */
public class MiposaurRobot extends BluetoothRobotPrivate{
    /**
     * Cached activation flag byte. It is overwritten by each activation-status reply and ORed into
     * by the set methods, so a setter called before any reply builds on zero or on whatever was
     * last stored.
     */
    private byte toyActivationStatus;
    /**
     * Last posture byte from a status reply; peripheralDidBecomeReady resets it to the on-back
     * value before any reply arrives.
     */
    public byte position;
    /**
     * Taken from byte 0 of a status reply; the stored Byte is sign-extended, so it holds the
     * signed value of that byte.
     */
    public int batteryLevel;

    public int miposaurHardwareVersion;
    /**
     * Band number derived from the raw voice byte of a hardware-version reply, not the raw byte
     * itself; 0 means the raw value fell outside every band.
     */
    public int miposaurVoiceFirmwareVersion;
    /**
     * Built from a software-version reply; null until such a reply has been parsed.
     */
    public Date miposaurFirmwareVersionDate;
    public int miposaurFirmwareVersionId;
    public int miposaurVolume;
    /**
     * Null until a boot-mode reply is handled; an empty reply sets it to the normal-ROM value.
     */
    public MiposaurCommandValues.kMiposaurPingResponse bootMode;
    /**
     * Events a client receives. Every call is guarded by a null check on callbackInterface, so
     * none is made when no callback is set.
     */
    public interface MiposaurRobotInterface{
        public abstract void miposaurDeviceReady(MiposaurRobot mip);
        public abstract void miposaurDeviceDisconnected(MiposaurRobot mip);
        public abstract void miposaurRobotIsCurrentlyInBootloader(MiposaurRobot mip, boolean willEnterBootloader);
        public abstract void miposaurRobotDidReceivePosition(MiposaurRobot mip, byte pos);
        public abstract void miposaurRobotDidReceiveWeightReading(byte weight, boolean stable);
        public abstract void miposaurRobotDidReceiveBatteryLevelReading(MiposaurRobot mip, int batteryLevel);
        public abstract void miposaurRobotDidReceiveToyActivationStatus(MiposaurRobot mip, boolean productActivated,
                                                                        boolean productUploaded, boolean hackerUartUsed,
                                                                        boolean hackerUartUploaded);
        public abstract void miposaurRobotDidReceiveVolumeLevel(int volume);
        public abstract void miposaurRobotDidReceiveHardwareVersion(int hardwareVersion, int voiceHardwareVersion);
        public abstract void miposaurRobotDidReceiveSoftwareVersion(Date firmwareVersionDate, int firmwareVersionID);
        public abstract void miposaurRobotDidReceiveIRCommand(ArrayList<Byte> dataArray, int dataLength);
        /**
         * Called first for every received command. Returning true skips the built-in parsing, but
         * only while disableReceivedCommandProcessing is also true.
         */
        public abstract boolean miposaurRobotBluetoothDidProcessedReceiveRobotCommand(MiposaurRobot mip, RobotCommand command);
        public abstract void miposaurRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode NuvotonChipstatus);
        public abstract void miposaurRobotFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus NuvotonFirmwareCompleteStatus);
        public abstract void miposaurRobotFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus FirmwareDataStatus);
        public abstract void miposaurRobotFirmwareSent(int sentdata);
        public abstract void miposaurRobotFirmwareToChip(int sentdata);
    }
    /**
     * A single listener; setting a new one replaces the old one, and passing null stops all
     * callbacks.
     */
    protected MiposaurRobotInterface callbackInterface = null;
    public void setCallbackInterface(MiposaurRobotInterface cb) {
        callbackInterface = cb;
    }
    /**
     * Has an effect only together with a callback that returns true from
     * miposaurRobotBluetoothDidProcessedReceiveRobotCommand.
     */
    public boolean disableReceivedCommandProcessing = false;


    public MiposaurRobot(BluetoothDevice pBluetoothDevice,List<AdRecord> pScanRecords,BluetoothLeService pBluetoothLeService){
        super(pBluetoothDevice,pScanRecords,pBluetoothLeService);

    }
    //Connected/Ready delegate methods


    @Override
    public void peripheralDidConnect() {
        // The base class runs first, so its connection state is set before the finder is told
        // about this robot.
        super.peripheralDidConnect();
        MiposaurRobotFinder.getInstance().miposaurRobotDidConnect(this);

        // Blocks the calling thread for half a second after the connect is reported.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void peripheralDidDisconnect() {
        // While connecting, the finder and callback are not notified
        if (kBluetoothRobotState == kBluetoothRobotStateConnecting) {
            super.peripheralDidDisconnect();
        }
        else {
            // Outside the connecting state, a drop is reported to both the finder and the callback
            // after the base class has handled it; during connecting only the base class sees it.
            super.peripheralDidDisconnect();
            MiposaurRobotFinder.getInstance().miposaurRobotDidDisconnect(this);
            if (callbackInterface != null) {
                callbackInterface.miposaurDeviceDisconnected(this);
            }
        }
    }

    @Override
    public void peripheralDidBecomeReady() {
        // Defaults are set after the base class marks the link ready, so a status reply can
        // overwrite position at any point afterwards.
        super.peripheralDidBecomeReady();

        // Set initial values
        initDefaultValues();

        // Inquiry robot status
        try {
            // Each of the seven queries below is preceded by a 100 ms pause, so this method blocks
            // for at least 800 ms in total before miposaurDeviceReady fires.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        readMiposaurFirmwareVersion();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        readMiposaurStatus();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getMiposaurVolumeLevel();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getBluetoothModuleSoftwareVersion();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getBluetoothModuleSystemID();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getMiposaurActivationStatus();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        readMiposaurHardwareVersion();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A missing callback is only logged; the robot stays connected either way.
        if (callbackInterface != null)  {
            callbackInterface.miposaurDeviceReady(this);
        } else {
            Log.e("MipRobot", hashCode() + " peripheralDidBecomeReady callbackInterface = null");
        }
    }


    //Inital values

    private void initDefaultValues() {
        // Start from the on-back posture until the first status reply reports the real one.
        position = MiposaurCommandValues.kMiposaurPositionValue.kMiposaurPositionOnBack.value;
    }

    ///////////
    //Commands to robot
    ///////////

    // Status
    public void readMiposaurStatus() {
        // The reply is parsed in handleReceivedMiposaurCommand, which expects four bytes and uses
        // byte 0 for battery and byte 1 for position.
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurGetStatus));
    }
    // Hardware
    public void readMiposaurHardwareVersion() {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurGetHardwareVersion));
    }

    // Readout timestamp
    public void readMiposaurFirmwareVersion() {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurGetSoftwareVersion));
    }

    public void getMiposaurVolumeLevel() {
        Log.d("getMipVolumeLevel", "start get");
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurGetVolumeLevel));
    }
    public void getMiposaurActivationStatus() {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurGetToyActivatedStatus));
    }

    public void resetMiposaurProductActivated() {
        // Replaces all cached flags rather than clearing a single bit, then sends the whole byte.
        toyActivationStatus = BluetoothRobotPrivate.kActivation_FactoryDefault;
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetToyActivatedStatus, toyActivationStatus));
    }
    public void setMiposaurProductActivated() {
        // ORs one flag into the cached byte and sends the full byte, so flags already set are
        // kept.
        toyActivationStatus |= BluetoothRobotPrivate.kActivation_Activate;
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetToyActivatedStatus, toyActivationStatus));
    }
    public void setMiposaurActivationProductUploaded() {
        toyActivationStatus |= BluetoothRobotPrivate.kActivation_ActivationSentToFlurry;
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetToyActivatedStatus, toyActivationStatus));
    }
    public void setMiposaurActivationHackerUploaded() {
        toyActivationStatus |= BluetoothRobotPrivate.kActivation_HackerUartUsedSentToFlurry;
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetToyActivatedStatus, toyActivationStatus));
    }

    public void setMiposaurVolumeLevel(byte volumeLevel) {
        // The round trip through a string yields the byte's signed numeric value, for example 10
        // gives 10 and a byte of 0xF0 gives -16. The cache is updated before the robot confirms
        // anything.
        miposaurVolume = Integer.parseInt(Byte.toString(volumeLevel));
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetVolumeLevel, volumeLevel));
    }

    public void miposaurRebootWriteFlash(boolean writeFlash, boolean writeIO) {
        // Needs work
    }

    // Movement
    public void miposaurDrive(float[] vector) {
        byte driveCommand = 0x00;
        byte turnCommand = 0x00;
        // Scales each axis from about -1..1 to -32..32, rounds, then clamps. For example, vector
        // {0.5, -0.25} gives x 16 and y -8, and 2.0 clamps to 32.
        int x = Math.max(Math.min(Math.round(vector[0] * 32), 32), -32);
        int y = Math.max(Math.min(Math.round(vector[1] * 32), 32), -32);
        // Exactly zero counts as neither forward nor right; the zero checks below then leave that
        // command byte at 0x00.
        boolean forward = y > 0 ? true : false;
        boolean right = x > 0 ? true : false;
        // After this, only magnitude remains; the direction is carried by choosing the
        // forward/backward or right/left base constant.
        x = Math.abs(x);
        y = Math.abs(y);
        // Each speed is the base constant plus the magnitude. In the example above, driveCommand
        // becomes the backward base plus 8 and turnCommand the right base plus 16.
        if (y != 0x00) {
            driveCommand = (byte) (forward ? MiposaurCommandValues.kMiposaurDriveCont_FW_Speed1 +
                    y : MiposaurCommandValues.kMiposaurDriveCont_BW_Speed1 + y);
        }
        // The turn byte is computed independently of drive, so both can be non-zero in one command
        // for curved motion.
        if (x != 0x00) {
            turnCommand = (byte) (right ? MiposaurCommandValues.kMiposaurDriveCont_Right_Speed1 +
                    x : MiposaurCommandValues.kMiposaurDriveCont_Left_Speed1 + x);
        }
        RobotCommand cmd = RobotCommand.create(MiposaurCommandValues.kMiposaurDrive_Continuous,
                driveCommand, turnCommand);
        sendRobotCommand(cmd);
    }

    public void miposaurDriveForwardForMilliseconds(int milliSeconds, int speed) {
        // Time is sent in 7 ms units capped at 255. For example, 700 ms gives 100 and 2000 ms
        // gives 285, which is capped to 255 and sent as byte 0xFF.
        byte time = (byte) Math.min(milliSeconds / 7, 255);
        // Speed is capped at 30 but not raised, so values below zero pass through into the byte.
        byte spd = (byte) Math.min(speed, 30);
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurDriveForwardWithTime,
                spd, time));
    }

    public void miposaurDriveBackwardForMilliseconds(int milliSeconds, int speed) {
        byte time = (byte) Math.min(milliSeconds / 7, 255);
        byte spd = (byte) Math.min(speed, 30);
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurDriveBackwardWithTime,
                spd, time));
    }

    public void miposaurPunchLeftWithSpeed(int speed) {
        miposaurTurnRightByDegrees(90, speed);
    }

    public void miposaurPunchRightWithSpeed(int speed) {
        miposaurTurnLeftByDegrees(90, speed);
    }

    public void miposaurTurnLeftByDegrees(int degrees, int speed) {
        // Angle is sent in 4-degree units after capping at 360, using integer division. For
        // example, 90 degrees gives 22 and 360 gives 90.
        byte angle = (byte) (Math.min(degrees, 360) / 4);
        // Turn speed is capped at 24, which is lower than the 30 cap used for timed driving.
        byte spd = (byte) Math.min(speed, 24);
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurTurnLeftByAngle,
                angle, spd));
    }

    public void miposaurTurnRightByDegrees(int degrees, int speed) {
        byte angle = (byte) (Math.min(degrees, 360) / 4);
        byte spd = (byte) Math.min(speed, 24);
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurTurnRightByAngle,
                angle, spd));
    }

    public void miposaurDriveDistanceByCm(int distanceInCm) {
        miposaurDriveDistanceByCm(distanceInCm, 0x00);
    }

    public void miposaurDriveDistanceByCm(int distanceInCm, int angleInDegrees) {
        // The sign of each argument picks a direction byte, and the magnitude is sent separately.
        // Distance keeps only its low 8 bits when cast, for example 300 cm is sent as 44.
        byte dir = MiposaurCommandValues.kMiposaurDrive_DriveDirectionForward;
        if (distanceInCm<0) {dir = MiposaurCommandValues.kMiposaurDrive_DriveDirectionBackward;}
        distanceInCm = Math.abs(distanceInCm);
        byte ang_dir = MiposaurCommandValues.kMiposaurDrive_TurnDirectionClockwise;
        if (angleInDegrees<0) {ang_dir = MiposaurCommandValues.kMiposaurDrive_TurnDirectionAnticlockwise;}
        angleInDegrees = Math.abs(angleInDegrees);
        // The angle goes high byte first. For example, 300 degrees gives ang1 1 and ang2 44, since
        // 1 times 256 plus 44 is 300.
        byte ang1 = (byte) (angleInDegrees >> 8);
        byte ang2 = (byte) (angleInDegrees & 0x000000FF);

        RobotCommand cmd = RobotCommand.create(MiposaurCommandValues.kMiposaurDrive_FixedDistance,
                dir, (byte)distanceInCm, ang_dir, ang1, ang2);
        sendRobotCommand(cmd);
    }

    public void miposaurFalloverWithStyle(byte type) {
        Log.d("MiposaurRobot", "miposaurFalloverWithStyle(byte position) " + type);
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurShouldFallover, type));
    }

    public void miposaurPing() {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurCheckBootmode));
    }

    // Head
    public void setMiposaurHeadLeds(MiposaurCommandValues.kMiposaurHeadLedValue led1,
                                    MiposaurCommandValues.kMiposaurHeadLedValue led2,
                                    MiposaurCommandValues.kMiposaurHeadLedValue led3,
                                    MiposaurCommandValues.kMiposaurHeadLedValue led4) {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetHeadLed, led1.getValue(), led2.getValue(),
                led3.getValue(), led4.getValue()));
    }

    public void setMiposaurChestRGBLedFlashingWithColor(byte red, byte green, byte blue,
                                                        byte timeOn, byte timeOff) {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurFlashChestRGBLed,
                red, green, blue, timeOn, timeOff));
    }

    public void setMiposaurChestRGBLedWithColor(byte red, byte green, byte blue, byte fadein) {
        sendRobotCommand(RobotCommand.create(MiposaurCommandValues.kMiposaurSetChestRGBLed, red, green, blue, fadein));
    }

    // IR Communication

    public void miposaurTransmitIRGameDataWithGameType(byte gameType, byte robotMonsterType, short data, byte distanceCm) {
        // Always sends all 32 bits. The short is split high byte then low byte, for example data
        // 0x1234 gives 0x12 and 0x34, after gameType and robotMonsterType.
        miposaurTransmitIRMipCommandOfBitLength((byte)32, gameType, robotMonsterType, (byte)(0x000000FF & (data >> 8)),
                (byte) (0x000000FF & data), distanceCm);
    }

    /**
     * transmit miposaurTransmitIRMipCommandOfBitLength
     * @param bitLength MUST be exactly between 1-32bits
     * @param distanceCm MUST be exactly between 1-120 (1-3m)
     */
    public void miposaurTransmitIRMipCommandOfBitLength(byte bitLength, byte h1, byte h2,
                                                        byte h3, byte h4, byte distanceCm) {
        // Out-of-range values are only logged; the command is still built and sent with them.
        if (bitLength < 1 || bitLength > 32) {Log.e("MipRobot", "Send IR bitLength must be 1-32 bits");}
        if (distanceCm < 1 || distanceCm > 120) {Log.e("MipRobot", "Send IR distance must be in the range of 1-120 (1-300cm)");}
        // Bytes beyond bitLength are zeroed and the order is reversed, so h1 goes last. For
        // example, bitLength 16 sends 0, 0, h2, h1.
        byte v1 = (bitLength >= 25) ? h4 : 0x00;
        byte v2 = (bitLength >= 17) ? h3 : 0x00;
        byte v3 = (bitLength >= 9) ? h2 : 0x00;
        byte v4 = h1;
        RobotCommand cmd = RobotCommand.create(MiposaurCommandValues.kMiposaurTransmitIRCommand,
                v1, v2, v3, v4, bitLength, distanceCm);
        sendRobotCommand(cmd);
    }

    // Sound
    public void miposaurPlaySound(MiposaurRobotSound mSound) {
        sendRobotCommand(mSound.robotCommand());
    }


    //Handle received RobotCommand
    /**
     * handleReceivedMiposaurCommand
     * @param robotCommand command received from the robot
     */
    public void handleReceivedMiposaurCommand(RobotCommand robotCommand) {

        // Allow custom Robot class to process some commands
        if (callbackInterface == null || !callbackInterface.miposaurRobotBluetoothDidProcessedReceiveRobotCommand(this, robotCommand)
                || !disableReceivedCommandProcessing) {
            // Reached when there is no callback, when the callback returns false, or when
            // disableReceivedCommandProcessing is false; the callback is asked before this null
            // check.
            if (robotCommand == null) {
                Log.d("MiposaurRobot", "handleReceivedMipCommand - RobotCommand is nil");
            } else {
                byte command = robotCommand.getCmdByte();
                ArrayList<Byte> dataArray = robotCommand.getDataArray();

                if (command == MiposaurCommandValues.kMiposaurGetStatus) {
                    Log.d("MiposaurRobot", "commandValue == MiposaurCommandValues.kMiposaurGetStatus " +
                            "dataArray.size()=" + dataArray.size());
                    for(int i=0; i<dataArray.size();i++){
                        Log.d("MiposaurRobot", "MiposaurCommandValues.kMiposaurGetStatus dataArray.get(i) (" + i + ")" + dataArray.get(i));
                    }
                    // Only an exact four-byte reply is used; bytes 2 and 3 are logged but ignored.
                    // The position callback fires on every reply, even when the value has not
                    // changed.
                    if (dataArray.size() == 4) {
                        byte newPosition = dataArray.get(1);
                        if (position != newPosition) {
                            position = newPosition;
                        }
                        Log.d("MiposaurRobot", " newPosition " + newPosition);
                        if (callbackInterface != null)  callbackInterface.miposaurRobotDidReceivePosition(this, position);
                        batteryLevel = dataArray.get(0);
                        if (callbackInterface != null) callbackInterface.miposaurRobotDidReceiveBatteryLevelReading(this, batteryLevel);
                    } else {
                        Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MipGetStatus command");
                    }
                } else if (command == MiposaurCommandValues.kMiposaurGetHardwareVersion) {
                    if (dataArray.size() == 2) {
                        // The raw voice byte is bucketed into bands of 8 starting at 6. For
                        // example, 6 to 13 gives 1 and 20 gives 2, while anything below 6 or from
                        // 102 up, including negative signed bytes, gives 0.
                        int voiceHardwareVersion = dataArray.get(0);
                        if (voiceHardwareVersion >= 6 && voiceHardwareVersion < 14) {
                            miposaurVoiceFirmwareVersion = 1;
                        } else if (voiceHardwareVersion >= 14 && voiceHardwareVersion < 22) {
                            miposaurVoiceFirmwareVersion = 2;
                        } else if (voiceHardwareVersion >= 22 && voiceHardwareVersion < 30) {
                            miposaurVoiceFirmwareVersion = 3;
                        } else if (voiceHardwareVersion >= 30 && voiceHardwareVersion < 38) {
                            miposaurVoiceFirmwareVersion = 4;
                        } else if (voiceHardwareVersion >= 38 && voiceHardwareVersion < 46) {
                            miposaurVoiceFirmwareVersion = 5;
                        } else if (voiceHardwareVersion >= 46 && voiceHardwareVersion < 54) {
                            miposaurVoiceFirmwareVersion = 6;
                        } else if (voiceHardwareVersion >= 54 && voiceHardwareVersion < 62) {
                            miposaurVoiceFirmwareVersion = 7;
                        } else if (voiceHardwareVersion >= 62 && voiceHardwareVersion < 70) {
                            miposaurVoiceFirmwareVersion = 8;
                        } else if (voiceHardwareVersion >= 70 && voiceHardwareVersion < 78) {
                            miposaurVoiceFirmwareVersion = 9;
                        } else if (voiceHardwareVersion >= 78 && voiceHardwareVersion < 86) {
                            miposaurVoiceFirmwareVersion = 10;
                        } else if (voiceHardwareVersion >= 86 && voiceHardwareVersion < 94) {
                            miposaurVoiceFirmwareVersion = 11;
                        } else if (voiceHardwareVersion >= 94 && voiceHardwareVersion < 102) {
                            miposaurVoiceFirmwareVersion =  12 ;
                        } else {
                            miposaurVoiceFirmwareVersion = 0;
                        }
                        miposaurHardwareVersion = dataArray.get(1);
                        if (callbackInterface != null) callbackInterface.miposaurRobotDidReceiveHardwareVersion(miposaurHardwareVersion, miposaurVoiceFirmwareVersion);
                    } else {
                        Log.e("MipRobot", "ERROR: Data array count incorrect for MipGetHardwareVersion command");
                    }
                } else if (command == MiposaurCommandValues.kMiposaurGetSoftwareVersion) {
                    if (dataArray.size() == 4) {
                        Calendar cal = Calendar.getInstance();
                        // The bytes are year offset, month and day: the year gets 2000 added and
                        // the 1-based month becomes Calendar's 0-based month, floored at 0, so
                        // month byte 3 becomes March. The time of day is left at the moment of
                        // parsing.
                        cal.set(dataArray.get(0) + 2000, Math.max(0, dataArray.get(1) - 1), dataArray.get(2));
                        miposaurFirmwareVersionId = dataArray.get(3);
                        miposaurFirmwareVersionDate = cal.getTime();
                        if (callbackInterface != null) callbackInterface.miposaurRobotDidReceiveSoftwareVersion(miposaurFirmwareVersionDate,miposaurFirmwareVersionId);

                        Log.e("MiposaurRobot","miposaurFirmwareVersionDate "+miposaurFirmwareVersionDate);

                    } else {
                        Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MiposaurGetSoftwareVersion command: " + robotCommand.description());
                    }
                }
                else if (command == MiposaurCommandValues.kMiposaurGetVolumeLevel){
                    Log.d("getMiposaurVolumeLevel", "return data");
                    if (dataArray.size() == 1) {
                        // Replaces the value that setMiposaurVolumeLevel stored locally with what
                        // the robot reports.
                        miposaurVolume = dataArray.get(0);
                        if (callbackInterface != null) callbackInterface.miposaurRobotDidReceiveVolumeLevel(miposaurVolume);

                    } else {
                        Log.e("MiposaurRobot", "Data array count incorrect for MiposaurGetVolumeLevel command");
                    }

                } else if(command == MiposaurCommandValues.kMiposaurGetToyActivatedStatus){
                    if (dataArray.size() == 1) {
                        toyActivationStatus = dataArray.get(0);
                        // If the activate bit is missing, it is set and sent right away. Because
                        // that also updates the cached byte, the callback below then reports
                        // productActivated as true.
                        if ((toyActivationStatus & BluetoothRobotPrivate.kActivation_Activate) == 0) {
                            setMiposaurProductActivated();
                        }
                        if (callbackInterface !=null) callbackInterface.miposaurRobotDidReceiveToyActivationStatus(this,(toyActivationStatus & BluetoothRobotPrivate.kActivation_Activate) != 0,
                                (toyActivationStatus & BluetoothRobotPrivate.kActivation_ActivationSentToFlurry) !=0,
                                (toyActivationStatus & BluetoothRobotPrivate.kActivation_HackerUartUsed) !=0,
                                (toyActivationStatus & BluetoothRobotPrivate.kActivation_HackerUartUsedSentToFlurry) !=0);
                    }else{
                        Log.e("MiposaurRobot", "ERROR: Data array count incorrect for kMipGetToyActivatedStatus command");
                    }
                } else if (command == MiposaurCommandValues.kMiposaurReceiveIRCommand) {
                    if (callbackInterface != null) {
                        callbackInterface.miposaurRobotDidReceiveIRCommand(dataArray, dataArray.size());
                    }
                } else if (command == MiposaurCommandValues.kMiposaurCheckBootmode) {
                    if (dataArray.size() == 1) {
                        // The single byte is mapped through kMiposaurPingResponse. Only the
                        // bootloader value reports true; every other mapping reports false.
                        bootMode = MiposaurCommandValues.kMiposaurPingResponse.getParamWithValue(dataArray.get(0));
                        if (callbackInterface != null) {
                            if (bootMode == MiposaurCommandValues.kMiposaurPingResponse.kMiposaurPingResponseBootloader) {
                                callbackInterface.miposaurRobotIsCurrentlyInBootloader(this, true);
                            } else {
                                callbackInterface.miposaurRobotIsCurrentlyInBootloader(this, false);
                            }
                        }
                    } else {
                        // An empty reply is treated as normal ROM without a bootloader.
                        if (dataArray.size() == 0) {
                            bootMode = MiposaurCommandValues.kMiposaurPingResponse.kMiposaurPingResponseNormalRomNoBootloader;
                            if (callbackInterface != null) callbackInterface.miposaurRobotIsCurrentlyInBootloader(this, false);
                        } else {
                            Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MiposaurGetUserData command");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void didReceiveBatteryUpdate(int batteryLevel) {
        Log.d("MiposaurRobot", "Received battery level: " + batteryLevel);
    }

    @Override
    public void didReceiveBluetoothRSSIUpdate(int rssi) {
        Log.d("MiposaurRobot", "Received RSSI: " + rssi);
    }

    @Override
    public void didReceiveRawCommandData(byte[] data) {

    }

    //Handle receives RobotCommand
    @Override
    public void didReceiveRobotCommand(RobotCommand robotCommand) {
        // The command is logged before it is handed to the parser, which then applies the callback
        // and disable rules.
        Log.d("MiposaurRobot", "didReceiveRobotCommand:: "+robotCommand.description());

        handleReceivedMiposaurCommand(robotCommand);
    }

    /**
     * Each of the firmware and chip status methods from here on only logs and forwards its
     * argument unchanged to the matching callback.
     */
    public void didReceiveNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode NuvotonChipstatus){
        Log.w("BluetoothRobotPrivate", "should override didReceiveNuvotonChipstatus "+NuvotonChipstatus+" - ");
        if (callbackInterface != null) callbackInterface.miposaurRobotNuvotonChipstatus(NuvotonChipstatus);
    }

    @Override
    public void didReceiveFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus NuvotonFirmwareCompleteStatus){
        Log.w("BluetoothRobotPrivate", "should override nuvotonFirmwareCompleteStatus "+NuvotonFirmwareCompleteStatus+" - ");
        if (callbackInterface != null) callbackInterface.miposaurRobotFirmwareCompleteStatus(NuvotonFirmwareCompleteStatus);
    }

    @Override
    public void didReceiveFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus FirmwareDataStatus){
        Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareDataStatus "+FirmwareDataStatus+" - ");
        if (callbackInterface != null) callbackInterface.miposaurRobotFirmwareDataStatus(FirmwareDataStatus);
    }

    @Override
    public void didReceiveFirmwareSentdata(int sentdata) {
        Log.d("MiposaurRobot", "didReceiveFirmwareSentdata call interface call back");
        if (callbackInterface != null) callbackInterface.miposaurRobotFirmwareSent(sentdata);
    }

    @Override
    public void didReceiveFirmwareToChip(int sentdata){
        Log.d("MiposaurRobot", "didReceiveFirmwareSentdata call interface call back");
        if (callbackInterface != null) callbackInterface.miposaurRobotFirmwareToChip(sentdata);
    }



}
