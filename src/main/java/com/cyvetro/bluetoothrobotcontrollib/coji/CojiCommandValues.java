/*
 * Defines the opcode bytes of the Coji command set, one integer product identifier, and two enums
 * whose constants each carry a fixed argument byte. Callers read the static fields directly, or
 * call getValue() on an enum constant, to get the byte for a message. Opcodes and enum bytes are
 * separate sets, so the same number can appear in both: 0x71 is both kCojiDriveForwardByTime and
 * the left-turn speed 11 argument.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

/**
 * Has only static members, so it is used without creating an instance.
 */
public class CojiCommandValues {
    /**
     * Declared as int rather than byte, and it is the only final field in the class, so it is a
     * compile-time constant; 0x2F is 47 decimal.
     */
    public static final int COJI_BLUETOOTH_PRODUCT_ID = 0x2F;

    /**
     * These opcode fields are not final, so they are not compile-time constants and cannot be used
     * as switch case labels. They are ordinary static fields that hold their initial values.
     */
    public static byte kCojiDriveForwardByTime = 0x71;
    public static byte kCojiDriveBackwardByTime = 0x72;
    public static byte kCojiTurnLeftByTime = 0x73;
    public static byte kCojiTurnRightByTime= 0x74;
    public static byte kCojiDrive_Continuous = 0x78;
    /**
     * Literals from 0x80 upward exceed the byte range of -128..127, so they need the (byte) cast
     * and are stored as negative numbers; 0x82 becomes -126, while the bit pattern written out
     * stays 0x82. Comparing such a field with an unsigned int, such as one from
     * InputStream.read(), needs & 0xFF on the byte first.
     */
    public static byte kCojiGetAnimationStatus = (byte) 0x82;
    public static byte kCojiPlayAnimation = (byte) 0x83;
    public static byte kCojiShowImage = (byte) 0x84;
    /**
     * 0x06 already fits in a byte, so this cast does not change the value.
     */
    public static byte kCojiPlaySound = (byte) 0x06;
    public static byte kCojiStop = (byte) 0x89;
    public static byte kCojiButtonPressed = (byte) 0x90;
    public static byte kCojiAccelerometerStatus = (byte) 0x92;
    public static byte kCojiBatteryStatus = (byte) 0xA0;
    public static byte kCojiChestLEDStatus = (byte) 0xB0;
    public static byte kCojiSetLEDColor = (byte) 0xB1;
    public static byte kCojiFlashLEDColor = (byte) 0xB2;
    public static byte kCojiSaveResource = (byte) 0xC1;
    public static byte kCojiDeleteFile = (byte) 0xC2;
    public static byte kCojiCreateDirectory = (byte) 0xC4;
    public static byte kCojiChangeDirectory = (byte) 0xC5;
    public static byte kCojiGetCurrentDirectory = (byte) 0xC6;
    public static byte kCojiFileExistCheck = (byte) 0xC7;
    public static byte kCojiUpdateChecksum = (byte) 0xC8;
    public static byte kCojiReboot = (byte) 0x31;
    public static byte kCojiPowerOff = (byte) 0x32;
    public static byte kCojiSetUserData = (byte) 0x12;
    public static byte kCojiGetUserData = (byte) 0x13;
    public static byte kCojiGetFirmwareVersion = (byte) 0x14;
    public static byte kCojiSetTimeBetweenIdleAnimation = (byte) 0x17;
    public static byte kCojiSetVolumeLevel = (byte) 0x21;
    public static byte kCojiGetVolumeSetting = (byte) 0x22;
    public static byte kCojiConnectionStatus = (byte) 0x23;
    public static byte kCojiLCDDisplayBackLight = (byte) 0x24;
    public static byte kCojiGetLCDDisplayBackLight = (byte) 0x25;
    public static byte kCojiGetPWM= (byte) 0x7D;
    public static byte kCojiSetPWM = (byte) 0x7F;

    //  Subcommand of kCojiShowImage
    public enum kCojiShowImageDuration {
        /**
         * Each constant's byte equals its declaration position plus one, so kCojiDuration1 is 1
         * and kCojiDuration30 is 30. No constant gives 0 or any value above 30.
         */
        kCojiDuration1((byte) 1),
        kCojiDuration2((byte) 2),
        kCojiDuration3((byte) 3),
        kCojiDuration4((byte) 4),
        kCojiDuration5((byte) 5),
        kCojiDuration6((byte) 6),
        kCojiDuration7((byte) 7),
        kCojiDuration8((byte) 8),
        kCojiDuration9((byte) 9),
        kCojiDuration10((byte) 10),
        kCojiDuration11((byte) 11),
        kCojiDuration12((byte) 12),
        kCojiDuration13((byte) 13),
        kCojiDuration14((byte) 14),
        kCojiDuration15((byte) 15),
        kCojiDuration16((byte) 16),
        kCojiDuration17((byte) 17),
        kCojiDuration18((byte) 18),
        kCojiDuration19((byte) 19),
        kCojiDuration20((byte) 20),
        kCojiDuration21((byte) 21),
        kCojiDuration22((byte) 22),
        kCojiDuration23((byte) 23),
        kCojiDuration24((byte) 24),
        kCojiDuration25((byte) 25),
        kCojiDuration26((byte) 26),
        kCojiDuration27((byte) 27),
        kCojiDuration28((byte) 28),
        kCojiDuration29((byte) 29),
        kCojiDuration30((byte) 30);

        /**
         * Set once by the constructor below and exposed outside the package through getValue().
         */
        byte value;
        kCojiShowImageDuration(byte value) { this.value = value; }

        public byte getValue() {
            return this.value;
        }

    }

    //  Subcommand of kCojiDrive_Continuous
    public enum kCojiDriveContinuousValue {
        /**
         * Forward codes run from 0x01 to 0x20. Speeds 1–9 use 0x01–0x09, and from speed 10 up each
         * speed is its decimal number written as hex digits, so no constant produces 0x0A–0x0F.
         * For example, kCojiDriveCont_FW_Speed15 is 0x15, which is 21 decimal.
         */
        kCojiDriveCont_FW_Speed1((byte) 1),
        kCojiDriveCont_FW_Speed2((byte) 2),
        kCojiDriveCont_FW_Speed3((byte) 3),
        kCojiDriveCont_FW_Speed4((byte) 4),
        kCojiDriveCont_FW_Speed5((byte) 5),
        kCojiDriveCont_FW_Speed6((byte) 6),
        kCojiDriveCont_FW_Speed7((byte) 7),
        kCojiDriveCont_FW_Speed8((byte) 8),
        kCojiDriveCont_FW_Speed9((byte) 9),
        kCojiDriveCont_FW_Speed10((byte) 0x10),
        kCojiDriveCont_FW_Speed11((byte) 0x11),
        kCojiDriveCont_FW_Speed12((byte) 0x12),
        kCojiDriveCont_FW_Speed13((byte) 0x13),
        kCojiDriveCont_FW_Speed14((byte) 0x14),
        kCojiDriveCont_FW_Speed15((byte) 0x15),
        kCojiDriveCont_FW_Speed16((byte) 0x16),
        kCojiDriveCont_FW_Speed17((byte) 0x17),
        kCojiDriveCont_FW_Speed18((byte) 0x18),
        kCojiDriveCont_FW_Speed19((byte) 0x19),
        kCojiDriveCont_FW_Speed20((byte) 0x20),
        /**
         * Backward codes follow the same digit pattern within 0x21–0x40: speed 1 is 0x21 and speed
         * 10 is 0x30, so 0x2A–0x2F are not used.
         */
        kCojiDriveCont_BW_Speed1((byte) 0x21),
        kCojiDriveCont_BW_Speed2((byte) 0x22),
        kCojiDriveCont_BW_Speed3((byte) 0x23),
        kCojiDriveCont_BW_Speed4((byte) 0x24),
        kCojiDriveCont_BW_Speed5((byte) 0x25),
        kCojiDriveCont_BW_Speed6((byte) 0x26),
        kCojiDriveCont_BW_Speed7((byte) 0x27),
        kCojiDriveCont_BW_Speed8((byte) 0x28),
        kCojiDriveCont_BW_Speed9((byte) 0x29),
        kCojiDriveCont_BW_Speed10((byte) 0x30),
        kCojiDriveCont_BW_Speed11((byte) 0x31),
        kCojiDriveCont_BW_Speed12((byte) 0x32),
        kCojiDriveCont_BW_Speed13((byte) 0x33),
        kCojiDriveCont_BW_Speed14((byte) 0x34),
        kCojiDriveCont_BW_Speed15((byte) 0x35),
        kCojiDriveCont_BW_Speed16((byte) 0x36),
        kCojiDriveCont_BW_Speed17((byte) 0x37),
        kCojiDriveCont_BW_Speed18((byte) 0x38),
        kCojiDriveCont_BW_Speed19((byte) 0x39),
        kCojiDriveCont_BW_Speed20((byte) 0x40),
        /**
         * Right-turn codes fill 0x41–0x60 with the same layout: speed 9 is 0x49 and speed 10 is
         * 0x50.
         */
        kCojiDriveCont_Right_Speed1((byte) 0x41),
        kCojiDriveCont_Right_Speed2((byte) 0x42),
        kCojiDriveCont_Right_Speed3((byte) 0x43),
        kCojiDriveCont_Right_Speed4((byte) 0x44),
        kCojiDriveCont_Right_Speed5((byte) 0x45),
        kCojiDriveCont_Right_Speed6((byte) 0x46),
        kCojiDriveCont_Right_Speed7((byte) 0x47),
        kCojiDriveCont_Right_Speed8((byte) 0x48),
        kCojiDriveCont_Right_Speed9((byte) 0x49),
        kCojiDriveCont_Right_Speed10((byte) 0x50),
        kCojiDriveCont_Right_Speed11((byte) 0x51),
        kCojiDriveCont_Right_Speed12((byte) 0x52),
        kCojiDriveCont_Right_Speed13((byte) 0x53),
        kCojiDriveCont_Right_Speed14((byte) 0x54),
        kCojiDriveCont_Right_Speed15((byte) 0x55),
        kCojiDriveCont_Right_Speed16((byte) 0x56),
        kCojiDriveCont_Right_Speed17((byte) 0x57),
        kCojiDriveCont_Right_Speed18((byte) 0x58),
        kCojiDriveCont_Right_Speed19((byte) 0x59),
        kCojiDriveCont_Right_Speed20((byte) 0x60),
        /**
         * Left-turn codes fill 0x61–0x80 in the same way.
         */
        kCojiDriveCont_Left_Speed1((byte) 0x61),
        kCojiDriveCont_Left_Speed2((byte) 0x62),
        kCojiDriveCont_Left_Speed3((byte) 0x63),
        kCojiDriveCont_Left_Speed4((byte) 0x64),
        kCojiDriveCont_Left_Speed5((byte) 0x65),
        kCojiDriveCont_Left_Speed6((byte) 0x66),
        kCojiDriveCont_Left_Speed7((byte) 0x67),
        kCojiDriveCont_Left_Speed8((byte) 0x68),
        kCojiDriveCont_Left_Speed9((byte) 0x69),
        kCojiDriveCont_Left_Speed10((byte) 0x70),
        kCojiDriveCont_Left_Speed11((byte) 0x71),
        kCojiDriveCont_Left_Speed12((byte) 0x72),
        kCojiDriveCont_Left_Speed13((byte) 0x73),
        kCojiDriveCont_Left_Speed14((byte) 0x74),
        kCojiDriveCont_Left_Speed15((byte) 0x75),
        kCojiDriveCont_Left_Speed16((byte) 0x76),
        kCojiDriveCont_Left_Speed17((byte) 0x77),
        kCojiDriveCont_Left_Speed18((byte) 0x78),
        kCojiDriveCont_Left_Speed19((byte) 0x79),
        /**
         * 0x80 does not fit a signed byte, so this constant's value is -128; reading it as
         * unsigned takes & 0xFF, which gives 128.
         */
        kCojiDriveCont_Left_Speed20((byte) 0x80);

        byte value;
        kCojiDriveContinuousValue(byte value) { this.value = value; }

        public byte getValue() {
            return this.value;
        }

    }

}
