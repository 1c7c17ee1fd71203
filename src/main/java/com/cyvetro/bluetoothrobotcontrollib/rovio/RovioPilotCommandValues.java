/*
 * Holds the byte codes for Rovio Pilot commands, drive speeds and tilt speeds as enum constants,
 * plus the product ID the finder filters on. Each constant narrows its int code to a byte stored
 * in the package-visible field value.
 */
package com.cyvetro.bluetoothrobotcontrollib.rovio;

public class RovioPilotCommandValues {

	/**
	 * 命令枚举
	 * 
	 *
	 */
	public static enum kRovioPilotCommand {
		kRovioPilotMuteSpeaker(0x05),		
		kRovioPilotPlaySound(0x06),		
		kRovioPilotDriveHome(0x08),		
		kRovioPilotGetCurrentMotorAngle(0x09),		
		kRovioPilotStopDrive(0x0A),		
		kRovioPilotTiltUpToAngle(0x0B), 	
		kRovioPilotTiltDownToAngle(0x0C),		
		kRovioPilotTiltUpByAngle(0x0E),		
		kRovioPilotTiltDownByAngle(0x0F),		
		/**
		 * Declared after 0x0E and 0x0F, so values() order does not follow code order.
		 */
		kRovioPilotSetLEDRgb(0x0D),		
		kRovioPilotForwardContinuousDrive(0x10),		
		kRovioPilotBackwardContinuousDrive(0x11),		
		kRovioPilotLeftContinuousDrive(0x12),	
		kRovioPilotRightContinuousDrive(0x13),		
		kRovioPilotForwardDriveByTime(0x14),		
		kRovioPilotBackwardDriveByTime(0x15),		
		kRovioPilotLeftDriveByTime(0x16),	
		kRovioPilotRightDriveByTime(0x17),	
		/**
		 * Narrowing 0x80 to a byte gives -128, because Java bytes are signed.
		 */
		kRovioPilotBatteryStatus(0x80);
		
		/**
		 * Package-private, so only classes in the rovio package can read the code.
		 */
		byte value;
		
		private kRovioPilotCommand(int labelIn) {
			this.value = (byte)labelIn;
		}
	}
	
	/**
	 * 马达转速枚举
	 *	
	 *
	 */
	public static enum kRovioPilotDriveSpeed{
		kRovioPilotDriveSpeed0(0x00),		
		kRovioPilotDriveSpeed1(0x1),		
		kRovioPilotDriveSpeed2(0x2),		
		kRovioPilotDriveSpeed3(0x3),		
		kRovioPilotDriveSpeed4(0x4),		
		kRovioPilotDriveSpeed5(0x5);
		
		byte value;
		
		private kRovioPilotDriveSpeed(int labelIn){
			this.value = (byte)labelIn;
		}
	}

	/**
	 * 马达转动speed type
	 *	
	 *
	 */
	public static enum kRovioPilotTiltSpeed{
		kRovioPilotTiltSpeed0(0x00),		
		kRovioPilotTiltSpeed1(0x01),		
		kRovioPilotTiltSpeed2(0x02),		
		kRovioPilotTiltSpeed3(0x03),		
		kRovioPilotTiltSpeed4(0x04),		
		kRovioPilotTiltSpeed5(0x05),		
		kRovioPilotTiltSpeed6(0x06),		
		kRovioPilotTiltSpeed7(0x07),		
		kRovioPilotTiltSpeed8(0x08),		
		kRovioPilotTiltSpeed9(0x09),		
		/**
		 * From speed 10 on, the hex digits repeat the decimal number in the name: 0x10 is 16 and
		 * 0x24 is 36, so codes jump from 9 to 16.
		 */
		kRovioPilotTiltSpeed10(0x10),		
		kRovioPilotTiltSpeed11(0x11),	
		kRovioPilotTiltSpeed12(0x12),		
		kRovioPilotTiltSpeed13(0x13),		
		kRovioPilotTiltSpeed14(0x14),		
		kRovioPilotTiltSpeed15(0x15),		
		kRovioPilotTiltSpeed16(0x16),		
		kRovioPilotTiltSpeed17(0x17),		
		kRovioPilotTiltSpeed18(0x18),		
		kRovioPilotTiltSpeed19(0x19),		
		kRovioPilotTiltSpeed20(0x20),		
		kRovioPilotTiltSpeed21(0x21),		
		kRovioPilotTiltSpeed22(0x22),		
		kRovioPilotTiltSpeed23(0x23),		
		kRovioPilotTiltSpeed24(0x24);	
		
		byte value;
		
		private kRovioPilotTiltSpeed(int labelIn) {
			this.value = (byte)labelIn;
	}
	}
	
	/**
	 * 0x0b is 11, one of the two product IDs the finder's product filter accepts.
	 */
	public static final int ROVIO_PILOT_BLUETOOTH_PRODUCT_ID = 0x0b;
}
