package com.cyvetro.bluetoothrobotcontrollib.chip;

/**
 * Values for the robot's Bluetooth module.
 */
public class ChipRobotConstants {

	/**
	 * The mode that nordicRebootToMode restarts the module in.
	 */
	public static enum kChipDFURebootMode {
		kChipDeviceNormalMode((byte) 0x00), kChipDeviceDFUMode((byte) 0x01);

		byte value;

		private kChipDFURebootMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
}
