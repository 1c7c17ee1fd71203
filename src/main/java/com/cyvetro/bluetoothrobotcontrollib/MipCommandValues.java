package com.cyvetro.bluetoothrobotcontrollib;

/**
 * Command codes shared by the robots that run the ISP bootloader.
 */
public class MipCommandValues {
    /**
     * Asks whether the robot runs its bootloader; the same byte as kChipCheckBootloader.
     */
    public static byte kMipCheckBootmode = (byte) 0xFF;
}
