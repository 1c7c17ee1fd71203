/*
 * Enums that map settings and status codes for the accessory network, the module's UART baud rate
 * and the bootloader onto the numbers sent and received. Each constant holds its code in a
 * package-private value field, which getValue returns for outgoing messages. Enums used for
 * incoming data also have getParamWithValue, which scans values() in declaration order comparing
 * bytes. S130ConnectAccessory, S130UpdateConnectedAccessoryInfo and
 * kModuleParameterUARTBaudRateValues have no reverse lookup, and the baud-rate codes are ints
 * rather than bytes.
 */
package com.cyvetro.bluetoothrobotcontrollib;

/**
 * Wire values shared by the robots: the S130 accessory network, the module's UART baud rate and
 * the Nuvoton bootloader. Changing a value changes the bytes on the wire.
 */
public class BluetoothRobotConstants {

	/**
	 * Codes start at 1, so a received 0 decodes to null; getParamWithValue((byte) 2) gives
	 * S130AccessoryConnectionDisconnectedWithAccessory.
	 */
	public static enum S130AccessoryConnectionInfo {
		S130AccessoryConnectionConnectedWithAccessory((byte) 1),
		S130AccessoryConnectionDisconnectedWithAccessory((byte) 2),
		S130AccessoryConnectionSavedAccessoryInfo((byte) 3);

		byte value;

		private S130AccessoryConnectionInfo(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static S130AccessoryConnectionInfo getParamWithValue(byte value) {
			for (S130AccessoryConnectionInfo param : values()) {
				// The comparison is on signed bytes, so a received 0xFF arrives as -1 and matches
				// nothing here.
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	/**
	 * Off and On as 0 and 1; any other byte decodes to null.
	 */
	public static enum S130BleNetworkStatus {
		S130BleNetworkOff((byte) 0),
		S130BleNetworkOn((byte) 1);

		byte value;

		private S130BleNetworkStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static S130BleNetworkStatus getParamWithValue(byte value) {
			for (S130BleNetworkStatus param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	/**
	 * Same 0/1 pattern as S130BleNetworkStatus; set130NetworkSetting passes this and the next two
	 * enums along with the network status.
	 */
	public static enum S130BleAutoUpdateAccessoryConnection {
		S130BleAutoUpdateAccessoryConnectionOff((byte) 0),
		S130BleAutoUpdateAccessoryConnectionOn((byte) 1);

		byte value;

		private S130BleAutoUpdateAccessoryConnection(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static S130BleAutoUpdateAccessoryConnection getParamWithValue(byte value) {
			for (S130BleAutoUpdateAccessoryConnection param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	public static enum S130RSSIPairAccessory {
		S130RSSIPairAccessoryOff((byte) 0),
		S130RSSIPairAccessoryOn((byte) 1);

		byte value;

		private S130RSSIPairAccessory(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static S130RSSIPairAccessory getParamWithValue(byte value) {
			for (S130RSSIPairAccessory param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	public static enum S130ForcePair {
		S130ForcePairOff((byte) 0),
		S130ForcePairOn((byte) 1);

		byte value;

		private S130ForcePair(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static S130ForcePair getParamWithValue(byte value) {
			for (S130ForcePair param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	/**
	 * Codes 1 to 6 for s130connectWithAccessory; outgoing only, with no getParamWithValue.
	 */
	public static enum S130ConnectAccessory {
		S130ConnectAccessoryConnect((byte) 1),
		S130ConnectAccessoryDisconnectAndForget((byte) 2),
		S130ConnectAccessoryDisconnectAndForgetAll((byte) 3),
		S130ConnectAccessoryDisable((byte) 4),
		S130ConnectAccessoryDisableAll((byte) 5),
		S130ConnectAccessoryEnableAll((byte) 6);

		byte value;

		private S130ConnectAccessory(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Codes 0 to 2 for s130updateConnectedAccessoryList; outgoing only.
	 */
	public static enum S130UpdateConnectedAccessoryInfo {
		S130UpdateStopAccessoryList((byte) 0),
		S130UpdateConnectedAccessoryList((byte) 1),
		S130UpdateSavedAccessoryList((byte) 2);

		byte value;

		private S130UpdateConnectedAccessoryInfo(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * The value is a code, not the rate: 9600 is 0, each faster rate is one more, and 115200 is 4.
	 * setBluetoothUARTBuardRate sends getValue.
	 */
	public static enum kModuleParameterUARTBaudRateValues {
		kModuleParameterUARTBaudRate9600(0),
		kModuleParameterUARTBaudRate19200(1),
		kModuleParameterUARTBaudRate38400(2),
		kModuleParameterUARTBaudRate57600(3),
		kModuleParameterUARTBaudRate115200(4);

		int value;

		private kModuleParameterUARTBaudRateValues(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Two modes, 0 and 1; other bytes decode to null.
	 */
	public static enum nuvotonBootloaderMode {
		kNuvotonBootloaderMode_APROM((byte) 0),
		kNuvotonBootloaderMode_LDROM((byte) 1);

		byte value;

		private nuvotonBootloaderMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static nuvotonBootloaderMode getParamWithValue(byte value) {
			for (nuvotonBootloaderMode param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	/**
	 * Per-packet codes 0 to 5; propertyChange receives these as constants and passes them to
	 * didReceiveFirmwareDataStatus.
	 */
	public static enum nuvotonFirmwareStatus {
		kNuvotonFirmwareStatus_ready((byte) 0),
		kNuvotonFirmwareStatus_HeaderOK((byte) 1),
		kNuvotonFirmwareStatus_NextPacket((byte) 2),
		kNuvotonFirmwareStatus_DataOK((byte) 3),
		kNuvotonFirmwareStatus_BadChecksum((byte) 4),
		kNuvotonFirmwareStatus_BadData((byte) 5);

		byte value;

		private nuvotonFirmwareStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static nuvotonFirmwareStatus getParamWithValue(byte value) {
			for (nuvotonFirmwareStatus param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}

	/**
	 * Final result codes 0 to 3, passed on to didReceiveFirmwareCompleteStatus.
	 */
	public static enum nuvotonFirmwareCompleteStatus {
		kNuvotonFirmwareCompleteStatus_ready((byte) 0),
		kNuvotonFirmwareCompleteStatus_Success((byte) 1),
		kNuvotonFirmwareCompleteStatus_BadFirmwareData((byte) 2),
		kNuvotonFirmwareCompleteStatus_UpdateFailure((byte) 3);

		byte value;

		private nuvotonFirmwareCompleteStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Returns null for a value that names no constant.
		 */
		public static nuvotonFirmwareCompleteStatus getParamWithValue(byte value) {
			for (nuvotonFirmwareCompleteStatus param : values()) {
				if (param.value == value) {
					return param;
				}
			}
			return null;
		}
	}
}
