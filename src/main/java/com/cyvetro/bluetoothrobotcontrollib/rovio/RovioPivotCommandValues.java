package com.cyvetro.bluetoothrobotcontrollib.rovio;

/**
 * Command codes of the Pivot. Where the Pilot has the same command (RovioPilotCommandValues) the
 * byte is the same; turning by or to an angle takes the Pilot's tilt bytes.
 */
public class RovioPivotCommandValues {

	public static byte kRovioPivotPowerControl = 0x01;
	public static byte kRovioPivotCapSensorControl = 0x02;
	public static byte kRovioPivotCapSensorPressStatus = 0x03;
	public static byte kRovioPivotCapSensorReleaseStatus = 0x04;
	public static byte kRovioPivotMuteSpeaker = 0x05;
	public static byte kRovioPivotPlaySound = 0x06;
	public static byte kRovioPivotIRRemoteButtonPressed = 0x07;
	public static byte kRovioPivotDriveHome = 0x08;
	public static byte kRovioPivotGetCurrentMotorAngle = 0x09;
	public static byte kRovioPivotStopDrive = 0x0A;
	public static byte kRovioPivotTurnLeftToAngle = 0x0B;
	public static byte kRovioPivotTurnRightToAngle = 0x0C;
	public static byte kRovioPivotSetLEDRgb = 0x0D;
	public static byte kRovioPivotTurnLeftByAngle = 0x0E;
	public static byte kRovioPivotTurnRightByAngle = 0x0F;
	public static byte kRovioPivotSetEEPROMData = 0x12;
	public static byte kRovioPivotGetEEPROMData = 0x13;
	public static byte kRovioPivotGetSoftwareVersion = 0x14;

	public static enum kRovioPivotPowerControlValue {
		kRovioPivotSimplePowerDown(0x01);

		public byte value;

		private kRovioPivotPowerControlValue(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	public static enum kRovioPivotCapSensorControlValue {
		kRovioPivotCapSensorControlDisabled(0x00),
		kRovioPivotCapSensorControlEnabled(0x01);

		public byte value;

		private kRovioPivotCapSensorControlValue(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	/**
	 * As on the Pilot, 1 mutes and 0 unmutes.
	 */
	public static enum kRovioPivotMuteSpeakerValue {
		kRovioPivotMuteSpeakerOff(0x00),
		kRovioPivotMuteSpeakerOn(0x01);

		public byte value;

		private kRovioPivotMuteSpeakerValue(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	/**
	 * Digits of the name are hex, as in kRovioPilotTiltSpeed: Speed12 is 0x12.
	 */
	public static enum kRovioPivotDriveSpeed {
		kRovioPivotDriveSpeed12(0x12);

		public byte value;

		private kRovioPivotDriveSpeed(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	public static enum kRovioPivotSetLEDRgbType {
		kRovioPivotSetLEDRgbSolid(0x00),
		kRovioPivotSetLEDRgbFlash(0x01);

		public byte value;

		private kRovioPivotSetLEDRgbType(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	public static enum kRovioPivotEEPROMAddress {
		kRovioPivotEEPROMLeftLimitPosition(0x01),
		kRovioPivotEEPROMRightLimitPosition(0x02),
		kRovioPivotEEPROMSoundVolume(0x03),
		kRovioPivotEEPROMPowerOnLEDRed(0x04),
		kRovioPivotEEPROMPowerOnLEDGreen(0x05),
		kRovioPivotEEPROMPowerOnLEDBlue(0x06);

		public byte value;

		private kRovioPivotEEPROMAddress(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	/**
	 * The action byte of a cap sensor packet; the same bytes as the remote's buttons.
	 */
	public static enum kRovioPivotCapSensorButtonValues {
		kRovioPivotCapSensorButtonRight(0x01),
		kRovioPivotCapSensorButtonLeft(0x02),
		kRovioPivotCapSensorButtonHome(0x03);

		public byte value;

		private kRovioPivotCapSensorButtonValues(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	/**
	 * RovioRobot accepts the action bytes from Right to Call, inclusive, so every button lies in
	 * that range.
	 */
	public static enum kRovioPivotIRRemoveButtonValues {
		kRovioPivotIRRemoveButtonRight(0x01),
		kRovioPivotIRRemoveButtonLeft(0x02),
		kRovioPivotIRRemoveButtonHome(0x03),
		kRovioPivotIRRemoveButtonMute(0x04),
		kRovioPivotIRRemoveButtonOnOff(0x05),
		kRovioPivotIRRemoveButtonCall(0x06);

		public byte value;

		private kRovioPivotIRRemoveButtonValues(int labelIn) {
			this.value = (byte)labelIn;
		}
	}

	public static enum kRovioPivotIRRemoveButtonState {
		kRovioPivotIRRemoveButtonReleased(0x00),
		kRovioPivotIRRemoveButtonPressed(0x01);

		public byte value;

		private kRovioPivotIRRemoveButtonState(int labelIn) {
			this.value = (byte)labelIn;
		}
	}
}
