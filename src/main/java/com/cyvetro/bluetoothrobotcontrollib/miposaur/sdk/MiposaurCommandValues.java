/*
 * Holds the byte values used to talk to a Miposaur: command codes, parameter bytes and reply
 * bytes. The command codes are static byte fields. Grouped values are enums, each holding its
 * byte. Only kMiposaurPingResponse can also map a received byte back to its constant.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk;

/**
 * Command codes of the Miposaur, for both MiposaurRobot classes. Where Chip or Coji has the same
 * command (ChipCommandValues, CojiCommandValues) the byte is the same.
 */
public class MiposaurCommandValues {

    /**
     * Command codes are single bytes, so codes above 0x7F, such as 0x8A or 0xFF, need the (byte)
     * cast and read as negative Java bytes.
     */
    public static byte kMiposaurReceiveIRCommand = (byte) 0x03;
    public static byte kMiposaurPlaySound = (byte) 0x06;
    public static byte kMiposaurShouldFallover = (byte) 0x08;
    public static byte kMiposaurGetSoftwareVersion = (byte) 0x14;
    public static byte kMiposaurGetVolumeLevel = (byte) 0x16;
    public static byte kMiposaurSetVolumeLevel = (byte) 0x18;
    public static byte kMiposaurGetHardwareVersion = (byte) 0x19;
    public static byte kMiposaurSetToyActivatedStatus = (byte) 0x1A;
    public static byte kMiposaurGetToyActivatedStatus = (byte) 0x1B;
    public static byte kMiposaurDrive_FixedDistance = (byte) 0x70;
    public static byte kMiposaurDriveForwardWithTime = (byte) 0x71;
    public static byte kMiposaurDriveBackwardWithTime = (byte) 0x72;
    public static byte kMiposaurTurnLeftByAngle = (byte) 0x73;
    public static byte kMiposaurTurnRightByAngle = (byte) 0x74;
    public static byte kMiposaurDrive_Continuous = (byte) 0x78;
    public static byte kMiposaurGetStatus = (byte) 0x79;
    public static byte kMiposaurSetHeadLed = (byte) 0x8A;
    public static byte kMiposaurTransmitIRCommand = (byte) 0x8C;
    public static byte kMiposaurSetChestRGBLed = (byte) 0xB1;
    public static byte kMiposaurFlashChestRGBLed = (byte) 0xB2;
    /**
     * The same 0xFF as MipCommandValues.kMipCheckBootmode. Its one-byte reply is decoded with
     * kMiposaurPingResponse.getParamWithValue.
     */
    public static byte kMiposaurCheckBootmode = (byte) 0xFF;

    /**
     * Bases of the continuous drive bytes; the speed 1..32 is added to them, as for Chip.
     */
    public static byte kMiposaurDriveCont_FW_Speed1 = (byte) 0;
    /**
     * Worked example: right at speed 10 gives 64 + 10 = 74. Left at speed 32 gives 96 + 32 = 128,
     * which does not fit a signed byte and is stored as -128 (0x80).
     */
    public static byte kMiposaurDriveCont_BW_Speed1 = (byte) 32;
    public static byte kMiposaurDriveCont_Right_Speed1 = (byte) 64;
    public static byte kMiposaurDriveCont_Left_Speed1 = (byte) 96;

    /**
     * Direction bytes of kMiposaurDrive_FixedDistance.
     */
    public static byte kMiposaurDrive_DriveDirectionForward = (byte) 0x00;
    /**
     * Drive direction and turn direction use the same two bytes; the command they go with decides
     * how they are read.
     */
    public static byte kMiposaurDrive_DriveDirectionBackward = (byte) 0x01;
    public static byte kMiposaurDrive_TurnDirectionClockwise = (byte) 0x00;
    public static byte kMiposaurDrive_TurnDirectionAnticlockwise = (byte) 0x01;

    /**
     * The one-byte reply to kMiposaurCheckBootmode.
     */
    public static enum kMiposaurPingResponse {
        kMiposaurPingResponseNormalRomNoBootloader((byte) 0x00),
        kMiposaurPingResponseBootloader((byte) 0x01);

        byte value;

        private kMiposaurPingResponse(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Returns null for a byte with no entry.
         */
        public static kMiposaurPingResponse getParamWithValue(byte value) {
            // Compares each constant's byte in declaration order and returns the first that
            // matches.
            for (kMiposaurPingResponse param : values()) {
                if (param.value == value)
                    return param;
            }
            // For example 0x02 has no entry and gives null, so callers must check for null.
            return null;
        }
    }

    /**
     * The position byte of the kMiposaurGetStatus reply.
     */
    public static enum kMiposaurPositionValue {
        /**
         * Only the on-back position has a constant; any other position byte has no entry here.
         */
        kMiposaurPositionOnBack((byte) 0x00);

        /**
         * Unlike the other enums here, the byte is public and has no getter.
         */
        public byte value;

        private kMiposaurPositionValue(byte value) {
            this.value = value;
        }
    }

    public static enum kMiposaurHeadLedValue {
        kMiposaurHeadLedOff((byte) 0x00),
        kMiposaurHeadLedOn((byte) 0x01);

        byte value;

        private kMiposaurHeadLedValue(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
