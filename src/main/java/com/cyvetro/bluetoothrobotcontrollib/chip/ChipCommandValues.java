/*
 * Defines the numeric vocabulary of a byte-based device protocol: int product ids, static byte
 * opcode fields, and nested enums that wrap parameter, mode and status codes. Every enum stores
 * its code through its constructor and returns it from getValue. Several also add a static
 * getParamWithValue that turns a received number back into a constant by scanning values(),
 * returning null when nothing matches. Apart from those scans nothing is computed at run time, no
 * instance state exists, and no method needs another to be called first. Codes above 0x7F that are
 * typed as byte are held as negative Java bytes, which matters whenever they are compared with
 * unsigned ints.
 */
package com.cyvetro.bluetoothrobotcontrollib.chip;

/**
 * Holds only static fields and nested enums, so callers reach everything through the class name;
 * the shown code never creates an instance of it.
 */
public class ChipCommandValues {

	/**
	 * Product ids are plain int constants, unlike the byte opcodes below, and each product's DFU
	 * id is exactly one above its normal id: 0x1D and 0x1E, 0x1F and 0x20, 0x21 and 0x22, 0x33 and
	 * 0x34.
	 */
	public static final int CHIP_BLUETOOTH_PRODUCT_ID = 0x1D;
	public static final int CHIP_BLUETOOTH_PRODUCT_DFU_ID = 0x1E;
	public static final int CHIP_WATCH_BLUETOOTH_PRODUCT_ID = 0x1F;
	public static final int CHIP_WATCH_BLUETOOTH_PRODUCT_DFU_ID = 0x20;

	public static final int CHIP_BALL_BLUETOOTH_PRODUCT_ID = 0x21;
	public static final int CHIP_BALL_BLUETOOTH_PRODUCT_DFU_ID = 0x22;

	public static final int CHIP_BASE_BLUETOOTH_PRODUCT_ID = 0x33;
	public static final int CHIP_BASE_BLUETOOTH_PRODUCT_DFU_ID = 0x34;

	/**
	 * The opcode fields from here on are static but not final, so they are not compile-time
	 * constants. They cannot be used as case labels in a switch and must be compared with ==. An
	 * assignment to one would change the byte every later user of this class sees.
	 */
	public static byte kChipDrive_Continuous = (byte) 0x78;
	
	/**
	 * The continuous-drive direction values are spaced 32 apart (0, 32, 64, 96, 128, 160). Right
	 * is 64 and Left is 96, so their declaration order does not follow numeric order.
	 */
	public static byte kChipDriveCont_FW_Speed1 = (byte) 0;
	public static byte kChipDriveCont_BW_Speed1 = (byte) 32;
	public static byte kChipDriveCont_Left_Speed1 = (byte) 96;
	public static byte kChipDriveCont_Right_Speed1 = (byte) 64;
	/**
	 * Java bytes are signed, so (byte) 160 is stored as -96 and (byte) 128 as -128. Before
	 * comparing against a byte read back as an unsigned int, mask it with 0xFF; for example, -96 &
	 * 0xFF gives 160.
	 */
	public static byte kChipDriveCont_SideWalkLeft_Speed1 = (byte) 160;
	public static byte kChipDriveCont_SideWalkRight_Speed1 = (byte) 128;

	public static byte kChipPlaySpiBodycon = (byte) 0x76; // play bodycon
	public static byte kChipPlaySound = (byte) 0x06; // play sound

	public static byte kChipGetRadarMode = (byte) 0x0d; // get radar mode
	public static byte kChipSetDetectionModeOrDetectionResponse = (byte) 0x0e;
	public static byte kChipGetDetectionMode = (byte) 0x0f;
	public static byte kChipOtherChipDetected = (byte) 0x04;
	public static byte kChipTriggerDetected = (byte) 0x0a;
	/**
	 * 0x8C is above 127, so this field holds -116. The receive opcode 0x03 on the next line stays
	 * positive, so only the transmit value needs masking when compared as an int.
	 */
	public static byte kChipTransmitIRCommand = (byte) 0x8C;
	public static byte kChipReceiveIRCommand = (byte) 0x03;
	
	public static byte kChipWriteSpiDataFlash = (byte) 0x12;
	public static byte kChipReadSpiDataFlash = (byte) 0x13; // read spi data
	public static byte kChipReadSpiFlashBlockData = (byte) 0x15;
	public static byte kChipStopCurrentModeAndBodyconImm = (byte) 0x77;
	/**
	 * These three opcodes wrap to negative bytes: 0xfa is -6, 0xfe is -2 and 0xff is -1.
	 */
	public static byte kChipSleep = (byte) 0xfa;
	public static byte kChipDisconnectAppMode = (byte) 0xfe;
	public static byte kChipGetDogVersion = (byte) 0x14;
	public static byte kChipCheckBootloader = (byte) 0xff;
	
	/**
	 * Set and get opcodes are not a fixed distance apart, so a get opcode cannot be derived from
	 * its set opcode. Volume is 0x18/0x16, low power 0x26/0x27, eye LED 0x23/0x1a and clock
	 * 0x43/0x3a.
	 */
	public static byte kChipSetVolumeLevel = (byte) 0x18;
	public static byte kChipGetVolumeLevel = (byte) 0x16;
	public static byte kChipSetLowPowerLevel = (byte) 0x26;
	public static byte kChipGetLowPowerLevel = (byte) 0x27;
	public static byte kChipPlayDefaultBodycon = (byte) 0x07;
	public static byte kChipSetBodyconNoSave = (byte) 0x32;
	public static byte kChipSetBodyconToSpiFlash = (byte) 0x33;
	
	public static byte kChipAccessorySituation = (byte) 0x19;

	public static byte kChipSetEyeRGBLed = (byte) 0x23;
	public static byte kChipGetEyeRGBLed = (byte) 0x1a;
	public static byte kChipGetVoiceRegSituation = (byte) 0x1b;
	public static byte kChipGetBatteryLevel = (byte) 0x1c;
	public static byte kChipSetGameMode = (byte) 0x1D;
	public static byte kChipGetAlarmList = (byte) 0x1f;
	public static byte kChipGetAlarmSetting = (byte) 0x20;
	public static byte kChipAlarmWakeUp = (byte) 0x21;
	
	public static byte kChipSetRadarOrGesture = (byte) 0x23;
	public static byte kChipSetVRTrain = (byte) 0x24;
	public static byte kChipDisableAllTrigger = (byte) 0x25;
	
	public static byte kChipClearAllTriggerLikeArray = (byte) 0x29;
	public static byte kChipLikeButtonTriggerNotify = (byte) 0x2A;
	public static byte kChipSaveAllTriggerLikeArray = (byte) 0x2B;
	public static byte kChipGetTriggerLikeArrayByTriggerId = (byte) 0x2C;
	public static byte kChipClearOneTriggerLikeArrayByTriggerId = (byte) 0x2D;
	
	public static byte kChipResetTriggerLikeArrayFromSpiFlash = (byte) 0x32;
	
	public static byte kChipSetEnableIdleModeRGBLED = (byte) 0x34;
	
	public static byte kChipDisableChargeWhenChipCharging = (byte) 0x37;
	public static byte kChipEnableChargeWhenChipCharging = (byte) 0x38;
	
	public static byte kChipSmartbandSetLayer2Function = (byte) 0x3c;
	public static byte kChipSmartbandGetLayer2Function = (byte) 0x3d;
	public static byte kChipWriteTempVersion = (byte) 0x36;
	public static byte kChipReadTempVersion = (byte) 0x35;
	
	public static byte kChipReadOldDogVR = (byte) 0x3E;
	public static byte kChipSW17Function = (byte) 0x3F;
	public static byte kChipSW18Function = (byte) 0x40;

	public static byte kChipCheckIsV10Version = (byte) 0x41;
	
	public static byte kChipTuneLegResetPosition = (byte) 0x42;
	/**
	 * The clock getter 0x3a sits apart from the run of consecutive opcodes 0x42 through 0x4A that
	 * the setter 0x43 belongs to.
	 */
	public static byte kChipGetCurrentClock = (byte) 0x3a;
	public static byte kChipSetCurrentClock = (byte) 0x43;
	public static byte kChipSetAlarm = (byte) 0x44;
	public static byte kChipSetAdultOrKidSpeed = (byte) 0x45;
	public static byte kChipGetAdultOrKidSpeed = (byte) 0x46;
	public static byte kChipSetIdleModeWhenConnectApp = (byte) 0x47;
	public static byte kChipSetEyeRGBBrightness = (byte) 0x48;
	public static byte kChipReadEyeRGBBrightness = (byte) 0x49;
	public static byte kChipGetCurrentAlarm = (byte) 0x4A;
	public static byte kChipGetVoiceCommandFromPlayers = (byte) 0x4C;
	public static byte kChipWriteDataToBLE = (byte) 0x4e;
	public static byte kChipReadBLEData = (byte) 0x4f;

	/**
	 * Sub-bodycon ids are ints whose numbering has gaps: nothing below 4, and no 10 or 29. A
	 * number is a valid id only if getParamWithValue finds a constant for it.
	 */
	public static enum kChipSubodyCon {
		Imm_DogResetBodyconWithFacedown(4),
		Imm_DogSitBodycon(5),
		Imm_DogFacedownBodycon(6),
		Imm_DogHeadMovingBodycon(7),
		Imm_DogResetBodyconWithoutFacedown(8),
		Imm_DogJumpBodycon(9),

		Imm_SeeRightObjBodycon(11),
		Imm_SeeLeftObjBodycon(12),
		Imm_SeeCenterObjBodycon(13),

		Imm_CuriousBodycon1(14),
		Imm_CuriousBodycon(15),
		Imm_SeeObjBodyconAsCurious(16),

		Imm_DogConnectWatch(17),
		Imm_DogConnectBall(18),

		Imm_DogWatchCloseRange(19),
		Imm_DogBallCloseRange(20),

		Imm_DogHappyOnFloor(21),
		Imm_DogSpin180Degree(22),
		Imm_DogCalm(23),

		Imm_DogBeforeCome(24),
		Imm_DoComeCloseRange(25),
		Imm_DoComeHeadCapTwoTwiceAfterClose(26),

		Imm_DogBeforeFetch(27),
		Imm_DogBeforeKick(28),

		Imm_DogIdleModeBodycon1(30),
		Imm_DogIdleModeBodycon2(31),
		Imm_DogIdleModeBodycon3(32),
		Imm_DogIdleModeBodycon4(33),
		Imm_DogIdleModeBodycon5(34),
		Imm_DogIdleModeBodycon6(35),
		Imm_DogIdleModeBodycon7(36),
		Imm_DogIdleModeBodycon8(37),

		Imm_DogBallCloseRangeFirstTime(38),

		Imm_DogStopBodcon(39),

		Imm_DogKickingAsBallAtFront(40),
		Imm_DogKickingAsBallAtLeft(41),
		Imm_DogKickingAsBallAtRight(42),

		Imm_DogDanceMode(43),
		Imm_DogSitByBackLegs(44),
		Imm_DogYogaBodcon(45),

		Imm_DogAllIdleBodycon(46),
		Imm_DogKickResetBodycon(47),
		Imm_FreeroamModeBodycon(48),
		Imm_DogSingASong(49),

		Imm_DogRightBackBrakeSpinLeft180(50),
		Imm_DogLeftBackBrakeSpinRight180(51),
		Imm_DogSpinLeft180(52),
		Imm_DogSpinRight180(53),

		Imm_DogKissBodycon(54),
		Imm_DogSeeWatchAgain(55),
		Imm_FindBaseSingle(56),
		Imm_DogXXX57(57),
		Imm_DogXXX58(58),
		Imm_DogKissBodycon2(59),

		Imm_HeadResetBodycon(60),
		Imm_FrontLegResetBodycon(61),
		Imm_BackLegResetBodycon(62);

		int value;

		/**
		 * Enum constructors run once per constant during class initialization, and the value
		 * passed in is the only state each constant carries.
		 */
		private kChipSubodyCon(int value) {
			this.value = value;
		}

		/**
		 * Returns the protocol id, not ordinal(). For example, Imm_DogResetBodyconWithFacedown has
		 * ordinal 0 but value 4, and Imm_SeeRightObjBodycon has ordinal 6 but value 11.
		 */
		public int getValue() {
			return value;
		}

		/**
		 * Reverse lookup: scans values() in declaration order and returns the first constant whose
		 * value equals the argument, or null if none does. For example, 30 yields
		 * Imm_DogIdleModeBodycon1 while 29 yields null. Callers must handle null. values() builds
		 * a new array on every call, so each lookup costs one array copy plus a linear scan.
		 */
		public static kChipSubodyCon getParamWithValue(int value) {
			kChipSubodyCon enumParam = null;
			kChipSubodyCon[] values = kChipSubodyCon.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipSubodyCon enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					// Breaking at the first match lets declaration order settle ties; since every
					// id in this enum is distinct, at most one constant can match.
					break;
				}
			}
			// Still null here when the loop found no constant with that value.
			return enumParam;
		}
	}

	/**
	 * Each wheel owns three adjacent bits, and its _Moving constant is their sum. LF uses 1, 2, 4
	 * (LF_Moving 7); RF uses 8, 16, 32 (56); LB uses 64, 128, 256 (448); RB uses 512, 1024, 2048
	 * (3584). The four Imm_ flags take bits 12 to 15 (4096 to 32768).
	 */
	public static enum kChipWheelsMove {
		LF_Moving(7), LF_BK(1), LF_FW(2), LF_BW(4), RF_Moving(56), RF_BK(8), RF_FW(16), RF_BW(32), LB_Moving(448), LB_BK(64), LB_FW(
				128), LB_BW(256), RB_Moving(3584), RB_BK(512), RB_FW(1024), RB_BW(2048), Imm_LFBK(4096), Imm_RFBK(8192), Imm_LBBK(16384), Imm_RBBK(
				32768);

		int value;

		private kChipWheelsMove(int value) {
			this.value = value;
		}

		/**
		 * Returns the bit pattern, not an ordinal, so values can be combined with | and tested
		 * with &. For example, LF_FW | RB_BW is 2 + 2048 = 2050, and 2050 & RF_Moving is 0,
		 * meaning no front-right bit is set.
		 */
		public int getValue() {
			return value;
		}
	}

	/**
	 * Every value is a single power of two, so constants combine with | and are tested with &. The
	 * R-prefixed constants reuse powers already taken by L-prefixed ones (LLB and RLR are both 4,
	 * LDR and RRG both 64), so a mask that mixes the two groups cannot be split back into one
	 * unique set of constants.
	 */
	public static enum kChipEyeColor {
		LLR(1), LLG(2), LLB(4), LRR(8), LRG(16), LRB(32), LDR(64), LDG(256), LDB(512), RLR(4), RLG(8), RLB(16), RRR(32), RRG(
				64), RRB(256), RDR(512), RDG(1024), RDB(2048);

		int value;

		private kChipEyeColor(int value) {
			this.value = value;
		}

		/**
		 * Returns the raw power of two. For example, LLR | LLG | LLB gives 1 + 2 + 4 = 7.
		 */
		public int getValue() {
			return value;
		}
	}

	// Head Vr In BodyCon
	public static enum kChipHeadVr {
		/**
		 * Each value is 4080 plus the digit in its name, so Vr7 is 4087 and Vr1 is 4081. The
		 * constants are declared from the highest value down.
		 */
		Imm_HeadVr7InBodyCon(4087), Imm_HeadVr6InBodyCon(4086), Imm_HeadVr5InBodyCon(4085), Imm_HeadVr4InBodyCon(4084), Imm_HeadVr3InBodyCon(
				4083), Imm_HeadVr2InBodyCon(4082), Imm_HeadVr1InBodyCon(4081);

		int value;

		kChipHeadVr(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	// Front Leg Vr In BodyCon
	public static enum kChipFrontLegVr {
		/**
		 * Uses exactly the same numbers as kChipHeadVr (4081 to 4087), so only the enum type, not
		 * the value, tells which part a value belongs to.
		 */
		Imm_FrontLegVr7InBodyCon(4087), Imm_FrontLegVr6InBodyCon(4086), Imm_FrontLegVr5InBodyCon(
				4085), Imm_FrontLegVr4InBodyCon(4084), Imm_FrontLegVr3InBodyCon(4083), Imm_FrontLegVr2InBodyCon(
						4082), Imm_FrontLegVr1InBodyCon(4081);

		int value;

		kChipFrontLegVr(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	// Back Leg Vr In BodyCon
	public static enum kChipBackLegVr {
		/**
		 * Has ten steps instead of seven: VrN is 4077 plus N, from 4087 for Vr10 down to 4078 for
		 * Vr1. Its top seven values therefore coincide with the head and front-leg ranges.
		 */
		Imm_BackLegVr10InBodyCon(4087), Imm_BackLegVr9InBodyCon(4086), Imm_BackLegVr8InBodyCon(
				4085), Imm_BackLegVr7InBodyCon(4084), Imm_BackLegVr6InBodyCon(4083), Imm_BackLegVr5InBodyCon(
						4082), Imm_BackLegVr4InBodyCon(4081), Imm_BackLegVr3InBodyCon(4080), Imm_BackLegVr2InBodyCon(
								4079), Imm_BackLegVr1InBodyCon(4078);

		int value;

		kChipBackLegVr(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	public static enum kChipBLEData
	{
		kChipStartupSequenceNotDone ((byte)0),
		kChipStartupSequenceDone((byte)1);
		
		/**
		 * The field initializer of 0 runs before the constructor body and is then replaced by the
		 * argument, so a constant never keeps that 0 unless it was passed 0.
		 */
		byte value = 0;
		private kChipBLEData(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}
	}

	/**
	 * Command-type bytes numbered 0 to 5, then 28 to 39, then 41 to 43, with no 40. There is no
	 * reverse lookup, so decoding a received byte means scanning values() and comparing
	 * getValue().
	 */
	public static enum kChipBodyCommandConType {
		ChipBodyConFinish((byte) 0), ChipSubBodyCon((byte) 1), ChipSetPlayVoice((byte) 2), ChipSetPlay2Voice(
				(byte) 3), ChipSetWaitVoiceFinish((byte) 4), ChipSetTimeDelay(
						(byte) 5), ChipSetBackLegByVr((byte) 28), ChipWaitBackLegMotorVrFinish(
								(byte) 29), ChipSetFrontLegByVr((byte) 30), ChipSetWaitFrontLegMotorVrFinish(
										(byte) 31), ChipSetHeadByVr((byte) 32), ChipSetWaitHeadMotorVrFinish(
												(byte) 33), ChipSetWaitAllMotorVrFinish(
														(byte) 34), ChipSetEyesPattern(
																(byte) 35), ChipSetWheelsMoving(
																		(byte) 36), ChipSetWaitWheelsMovingTimeFinish(
																				(byte) 37), ChipSetDogSpinLeftByAngle(
																						(byte) 38), ChipSetDogSpinRightByAngle(
																								(byte) 39), ChipSet_M5M6M7_internalBrake(
																										(byte) 41), ChipStopFrontLeg(
																												(byte) 42), ChipStopBackLeg(
																														(byte) 43);

		byte value = 0;

		private kChipBodyCommandConType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	/**
	 * Two selector values, 0 and 1. It is shaped like kChipReadSW18Version but is a separate type,
	 * so the compiler rejects passing one where the other is expected.
	 */
	public static enum kChipReadSW17Version
	{
		kChipSPIStoreVR((byte) 0),
		kChipBleStoreVR((byte) 1);

		byte value = 0;

		private kChipReadSW17Version(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	/**
	 * Fail is 0 and success is 1, so a zero byte reads as failure; kChipSW18Status below uses the
	 * same encoding.
	 */
	public static enum kChipSW17Status
	{
		kChipSW17StatusFail((byte) 0),
		kChipSW17StatusSuccess((byte) 1);

		byte value = 0;

		private kChipSW17Status(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	public static enum kChipSW18Status
	{
		kChipSW18StatusFail((byte) 0),
		kChipSW18StatusSuccess((byte) 1);

		byte value = 0;

		private kChipSW18Status(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public static enum kChipReadSW18Version
	{
		kChipSPIStoreGsensor((byte) 0),
		kChipBleStoreGsensor((byte) 1);

		byte value = 0;

		private kChipReadSW18Version(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	/**
	 * The polarity is the reverse of the status enums above: here 0 is the correct-data value and
	 * 1 the incorrect one, so a nonzero byte must not be treated as success.
	 */
	public static enum kChipSW18DataValue
	{
		kChipGsensorDataCorrect((byte) 0),
		kChipGsensorDataIncorrect((byte) 1);

		byte value = 0;

		private kChipSW18DataValue(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	/**
	 * The first two bytes match the numbers in their names, 0x0A being 10 and 0x0B being 11;
	 * kChipVersionNew takes the next value, 0x0C (12).
	 */
	public static enum kChipCheckIsV10VersionValue
	{
		kChipVersionV10 ((byte)0x0A),
		kChipVersionV11 ((byte)0x0B),
		kChipVersionNew ((byte)0x0c);
		
		byte value = 0;

		private kChipCheckIsV10VersionValue(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	

	/**
	 * kChipIdleMode and kChipSpeed declare identically named constants with identical bytes (0 and
	 * 1). They are still distinct types, so one cannot be passed where the other is expected even
	 * though their getValue results match.
	 */
	public static enum kChipIdleMode {
		kChipAdultSpeed((byte) 0), kChipKidSpeed((byte) 1);

		byte value;

		private kChipIdleMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Direction bytes start at 1 for both head and leg tuning, so a zero byte matches no constant
	 * in either enum.
	 */
	public static enum kChipTuneHeadValue {
		kChipTuneHeadLeft((byte) 1), kChipTuneHeadRight((byte) 2);

		byte value;

		private kChipTuneHeadValue(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public static enum kChipTuneLegValue {
		kChipTuneLegFormward((byte) 1), kChipTuneLegBackward((byte) 2);

		byte value;

		private kChipTuneLegValue(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public static enum kChipSpeed {
		kChipAdultSpeed((byte) 0), kChipKidSpeed((byte) 1);

		byte value;

		private kChipSpeed(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Covers the head as well as both legs, numbered 1 to 3; as with the other tune enums, 0 has
	 * no constant.
	 */
	public static enum kChipTuneLegResetPos {
		kChipTuneFrontLegResetPos((byte) 1), kChipTuneBackLegResetPos((byte) 2), kChipTuneHeadResetPos((byte) 3);

		byte value;

		private kChipTuneLegResetPos(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Sound ids are ints declared in ascending order from 0x01 to 0x8A, with no lookup method. Ids
	 * from 0x80 upward turn negative if cast to byte (0x8A becomes -118), so mask with 0xFF when
	 * comparing them against a byte taken from a packet.
	 */
	public static enum kChipSoundFileValue {

		kChipSoundFile_BARK_X1_ANGRY_A34(0x01),
		kChipSoundFile_BARK_X1_CURIOUS_PLAYFUL_HAPPY_A34(0x02),
		kChipSoundFile_BARK_X1_NEUTRAL_A34(0x03),
		kChipSoundFile_BARK_X1_SCARED_A34(0x04),

		kChipSoundFile_BARK_X2_ANGRY_A34(0x05),
		kChipSoundFile_BARK_X2_CURIOUS_PLAYFUL_HAPPY_A34(0x06),
		kChipSoundFile_BARK_X2_NEUTRAL_A34(0x07),
		kChipSoundFile_BARK_X2_SCARED_A34(0x08),

		kChipSoundFile_CRY_A34(0x09),
		kChipSoundFile_GROWL_A_A34(0x0A),
		kChipSoundFile_GROWL_B_A34(0x0B),
		kChipSoundFile_GROWL_C_A34(0x0C),
		kChipSoundFile_HUH_LONG_A34(0x0D),
		kChipSoundFile_HUH_SHORT_A34(0x0E),
		kChipSoundFile_LICK_1_A34(0x0F),
		kChipSoundFile_LICK_2_A34(0x10),
		kChipSoundFile_PANT_FAST_A34(0x11),
		kChipSoundFile_PANT_MEDIUM_A34(0x12),
		kChipSoundFile_PANT_SLOW_A34(0x13),
		kChipSoundFile_SNIFF_1_A34(0x14),
		kChipSoundFile_SNIFF_2_A34(0x15),
		kChipSoundFile_YAWN_A_A34(0x16),
		kChipSoundFile_YAWN_B_A34(0x17),

		kChipSoundFile_ONE_A34(0x18),
		kChipSoundFile_TWO_A34(0x19),
		kChipSoundFile_THREE_A34(0x1A),
		kChipSoundFile_FOUR_A34(0x1B),
		kChipSoundFile_FIVE_A34(0x1C),
		kChipSoundFile_SIX_A34(0x1D),
		kChipSoundFile_SEVEN_A34(0x1E),
		kChipSoundFile_EIGHT_A34(0x1F),
		kChipSoundFile_NIGHT_A34(0x20),
		kChipSoundFile_TEN_A34(0x21),
		kChipSoundFile_ZERO_A34(0x22),

		kChipSoundFile_CHIP_DOG_COUGH_2_A34(0x23),
		kChipSoundFile_CHIP_DOG_CRY_2_A34(0x24),
		kChipSoundFile_CHIP_DOG_CRY_3_A34(0x25),
		kChipSoundFile_CHIP_DOG_CRY_4_A34(0x26),
		kChipSoundFile_CHIP_DOG_CRY_5_A34(0x27),
		kChipSoundFile_CHIP_DOG_EMO_CURIOUS_1_A34(0x28),
		kChipSoundFile_CHIP_DOG_EMO_CURIOUS_2_A34(0x29),
		kChipSoundFile_CHIP_DOG_EMO_CURIOUS_3_A34(0x2A),
		kChipSoundFile_CHIP_DOG_EMO_EXCITED_1_A34(0x2B),
		kChipSoundFile_CHIP_DOG_EMO_EXCITED_2_A34(0x2C),
		kChipSoundFile_CHIP_DOG_EMO_EXCITED_3_A34(0x2d),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_1_A34(0x2e),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_2_A34(0x2F),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_3_A34(0x30),
		kChipSoundFile_CHIP_DOG_EMO_RESPONSE_1_A34(0x31),
		kChipSoundFile_CHIP_DOG_EMO_RESPONSE_2_A34(0x32),
		kChipSoundFile_CHIP_DOG_EMO_RESPONSE_3_A34(0x33),
		kChipSoundFile_CHIP_DOG_EMO_SCARED_YIP_2_A34(0x34),
		kChipSoundFile_CHIP_DOG_EMO_SCARED_YIP_3_A34(0x35),

		kChipSoundFile_CHIP_DOG_FART_1_A34(0x36),
		kChipSoundFile_CHIP_DOG_FART_2_A34(0x37),
		kChipSoundFile_CHIP_DOG_FART_3_A34(0x38),
		kChipSoundFile_CHIP_DOG_GROWL_1_A34(0x39),
		kChipSoundFile_CHIP_DOG_GROWL_2_A34(0x3a),
		kChipSoundFile_CHIP_DOG_GROWL_4_A34(0x3b),
		kChipSoundFile_CHIP_DOG_GROWL_5_A34(0x3c),
		kChipSoundFile_CHIP_DOG_HICCUP_1_A34(0x3d),
		kChipSoundFile_CHIP_DOG_HICCUP_2_A34(0x3e),
		kChipSoundFile_CHIP_DOG_HOWL_1_A34(0x3f),
		kChipSoundFile_CHIP_DOG_HOWL_2_A34(0x40),
		kChipSoundFile_CHIP_DOG_HOWL_3_A34(0x41),
		kChipSoundFile_CHIP_DOG_HOWL_4_A34(0x42),
		kChipSoundFile_CHIP_DOG_HOWL_5_A34(0x43),
		kChipSoundFile_CHIP_DOG_LICK_2_A34(0x44),
		kChipSoundFile_CHIP_DOG_LICK_3_A34(0x45),

		kChipSoundFile_CHIP_DOG_LOWBATTERY_1_A34(0x46),
		kChipSoundFile_CHIP_DOG_LOWBATTERY_2_A34(0x47),
		kChipSoundFile_CHIP_DOG_MUFFLE_1_A34(0x48),
		kChipSoundFile_CHIP_DOG_MUFFLE_2_A34(0x49),
		kChipSoundFile_CHIP_DOG_MUFFLE_3_A34(0x4a),
		kChipSoundFile_CHIP_DOG_PANT_1_A34(0x4b),
		kChipSoundFile_CHIP_DOG_PANT_2_A34(0x4c),
		kChipSoundFile_CHIP_DOG_PANT_3_A34(0x4d),
		kChipSoundFile_CHIP_DOG_PANT_4_A34(0x4e),
		kChipSoundFile_CHIP_DOG_PANT_5_L_A34(0x4f),
		kChipSoundFile_CHIP_DOG_SMOOCH_1_A34(0x50),
		kChipSoundFile_CHIP_DOG_SMOOCH_2_A34(0x51),
		kChipSoundFile_CHIP_DOG_SMOOCH_3_A34(0x52),
		kChipSoundFile_CHIP_DOG_SNEEZE_1_A34(0x53),
		kChipSoundFile_CHIP_DOG_SNEEZE_2_A34(0x54),
		kChipSoundFile_CHIP_DOG_SNEEZE_3_A34(0x55),
		kChipSoundFile_CHIP_DOG_SNIFF_1_A34(0x56),
		kChipSoundFile_CHIP_DOG_SNIFF_2_A34(0x57),
		kChipSoundFile_CHIP_DOG_SNIFF_4_A34(0x58),
		kChipSoundFile_CHIP_DOG_SNORE_1_A34(0x59),
		kChipSoundFile_CHIP_DOG_SNORE_2_A34(0x5a),
		kChipSoundFile_CHIP_DOG_SPECIAL_1_A34(0x5b),

		kChipSoundFile_CHIP_SING_DO1_SHORT_A34(0x5c),
		kChipSoundFile_CHIP_SING_DO2_SHORT_A34(0x5d),
		kChipSoundFile_CHIP_SING_FA_SHORT_A34(0x5e),
		kChipSoundFile_CHIP_SING_LA_SHORT_A34(0x5f),
		kChipSoundFile_CHIP_SING_MI_SHORT_A34(0x60),
		kChipSoundFile_CHIP_SING_RE_SHORT_A34(0x61),
		kChipSoundFile_CHIP_SING_SO_SHORT_A34(0x62),
		kChipSoundFile_CHIP_SING_TI_SHORT_A34(0x63),

		kChipSoundFile_CHIP_DOG_BARK_3_A34(0x64),
		kChipSoundFile_CHIP_DOG_BARK_4_A34(0x65),
		kChipSoundFile_CHIP_DOG_BARK_5_A34(0x66),
		kChipSoundFile_CHIP_DOG_BARK_MULTI_3_A34(0x67),
		kChipSoundFile_CHIP_DOG_BARK_MULTI_4_A34(0x68),
		kChipSoundFile_CHIP_DOG_BARK_MULTI_5_A34(0x69),
		kChipSoundFile_CHIP_DOG_BURP_1_A34(0x6a),
		kChipSoundFile_CHIP_DOG_BURP_2_A34(0x6b),
		kChipSoundFile_CHIP_DOG_COUGH_1_A34(0x6c),
		kChipSoundFile_CHIO_DOG_EMO_RESPONSE_3A(0x6d),

		kChipSoundFile_CHIP_DEMO_MUSIC_2(0x6e),
		kChipSoundFile_CHIP_DEMO_MUSIC_3(0x6f),
		kChipSoundFile_CHIP_DOG_BARK_1(0x70),
		kChipSoundFile_CHIP_DOG_BARK_2(0x71),
		kChipSoundFile_CHIP_DOG_BARK_MULTI_1(0x72),
		kChipSoundFile_CHIP_DOG_BARK_MULTI_2(0x73),
		kChipSoundFile_CHIP_DOG_CRY_1(0x74),
		kChipSoundFile_CHIP_DOG_EMO_CURIOUS_2A(0x75),
		kChipSoundFile_CHIP_DOG_EMO_EXCITED_3A(0x76),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_1A(0x77),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_2A(0x78),
		kChipSoundFile_CHIP_DOG_EMO_LAZY_3A(0x79),
		kChipSoundFile_CHIP_DOG_GROWL_3(0x7a),
		kChipSoundFile_CHIP_DOG_HOWL_1A(0x7b),
		kChipSoundFile_CHIP_DOG_HOWL_3A(0x7c),
		kChipSoundFile_CHIP_DOG_HOWL_4A(0x7d),
		kChipSoundFile_CHIP_DOG_HOWL_5A(0x7e),
		kChipSoundFile_CHIP_DOG_LICK_1(0x7f),
		kChipSoundFile_CHIP_DOG_LOWBATTERY_1A(0x80),
		kChipSoundFile_CHIP_DOG_LOWBATTERY_2A(0x81),
		kChipSoundFile_CHIP_DOG_MUFFLE_1A(0x82),
		kChipSoundFile_CHIP_DOG_SMOOCH_3A(0x83),
		kChipSoundFile_CHIP_DOG_SNEEZE_1A(0x84),
		kChipSoundFile_CHIP_DOG_SNIFF_3(0x85),
		kChipSoundFile_CHIP_DOG_SNIFF_4A(0x86),
		kChipSoundFile_CHIP_MUSIC_DEMO_1(0x87),
		kChipSoundFile_CHIO_DOG_EMO_RESPONSE_1A(0x88),
		kChipSoundFile_CHIO_DOG_EMO_RESPONSE_2A(0x89),
		kChipSoundFile_SHORT_MUTE_FOR_STOP(0x8A);

		int value;

		private kChipSoundFileValue(int value) {
			this.value = value;
		}

		/**
		 * Returns the id as an int without narrowing; a byte conversion, with its sign change
		 * above 0x7F, happens only if a caller casts.
		 */
		public int getValue() {
			return value;
		}
	}

	/**
	 * Voice commands are numbered 0 to 12 in declaration order, so getValue currently equals
	 * ordinal() for every constant. Inserting a constant anywhere but the end would break that
	 * match for anyone relying on it.
	 */
	public static enum kChipVoiceCommand {
		kChipVoiceCommandHeyChip((byte) 0), kChipVoiceCommandHelloChip((byte) 1), kChipVoiceCommandNewTrainingName(
				(byte) 2), kChipVoiceCommandSitDown((byte) 3), kChipVoiceCommandLieDown((byte) 4), kChipVoiceCommandLetsDance(
						(byte) 5), kChipVoiceCommandWannaPlay((byte) 6), kChipVoiceCommandFetch(
								(byte) 7), kChipVoiceCommandComeHere((byte) 8), kChipVoiceCommandLoveYou(
										(byte) 9), kChipVoiceCommandYoga((byte) 10), kChipVoiceCommandGoodDog(
												(byte) 11), kChipVoiceCommandNoResponse((byte) 12);

		byte value;

		private kChipVoiceCommand(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Status codes start at 1 (start, success, fail are 1, 2, 3), so a zero byte matches no
	 * constant.
	 */
	public static enum kChipChangeVocieCmdStatus {
		kChipChangeVoiceCmdStatusStart((byte) 1), kChipChangeVoiceCmdStatusSuccess(
				(byte) 2), kChipChangeVoiceCmdStatusFail((byte) 3);

		byte value;

		private kChipChangeVocieCmdStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public static enum kChipSmartbandLayer2Position {
		kChipSmartbandLayer2Up((byte) 0), kChipSmartbandLayer2Down((byte) 1), kChipSmartbandLayer2Left(
				(byte) 2), kChipSmartbandLayer2Right((byte) 3);

		byte value;

		private kChipSmartbandLayer2Position(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Takes an int but compares it against a byte, which Java sign-extends before the == test.
		 * For the values here, 0 to 3, both sides agree; for example, 2 yields
		 * kChipSmartbandLayer2Left and 4 yields null.
		 */
		public static kChipSmartbandLayer2Position getParamWithValue(int value) {
			kChipSmartbandLayer2Position enumParam = null;
			kChipSmartbandLayer2Position[] values = kChipSmartbandLayer2Position.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipSmartbandLayer2Position enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Function ids run 0 to 0x0c and then 0x0e and 0x0f. 0x0d has no constant, so
	 * getParamWithValue(13) returns null.
	 */
	public static enum kChipSmartbandLayer2Function {
		kChipSmartbandLayer2NoFunction((byte) 0), kChipSmartbandLayer2FunctionCurious((byte) 1), kChipSmartbandLayer2FunctionSpinMove(
				(byte) 2), kChipSmartbandLayer2FunctionYoga((byte) 3), kChipSmartbandLayer2FunctionHowl(
						(byte) 4), kChipSmartbandLayer2FunctionKisses((byte) 5), kChipSmartbandLayer2FunctionBark1(
								(byte) 6), kChipSmartbandLayer2FunctionStickem((byte) 7), kChipSmartbandLayer2FunctionGuardDog(
										(byte) 8), kChipSmartbandLayer2FunctionWannaPlay((byte) 9), kChipSmartbandLayer2FunctionFreeRoam(
												(byte) 0x0a), kChipSmartbandLayer2FunctionFollow(
														(byte) 0x0b), kChipSmartbandLayer2FunctionSoccer(
																(byte) 0x0c), kChipSmartbandLayer2FunctionGoToBed(
																		(byte) 0x0e), kChipSmartbandLayer2FunctionFetch((byte) 0x0f);

		byte value;

		private kChipSmartbandLayer2Function(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static kChipSmartbandLayer2Function getParamWithValue(int value) {
			kChipSmartbandLayer2Function enumParam = null;
			kChipSmartbandLayer2Function[] values = kChipSmartbandLayer2Function.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipSmartbandLayer2Function eNum = values[i];
				// The byte from getValue is widened to int before comparing; all ids here are
				// below 0x80, so no sign change occurs.
				if (eNum.getValue() == value) {
					enumParam = eNum;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Status codes 0 to 3, with 0 meaning success. Any other received number maps to null through
	 * getParamWithValue.
	 */
	public static enum kChipSpiFirmwareCacheToICStatus {
		kChipSpiFirmwareCacheToICStatusSuccess((byte) 0), kChipSpiFirmwareCacheToICStatusBadFirmwareData(
				(byte) 1), kChipSpiFirmwareCacheToICStatusUpdateFail(
						(byte) 2), kChipSpiFirmwareCacheToICStatusUploading((byte) 3);

		byte value;

		private kChipSpiFirmwareCacheToICStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static kChipSpiFirmwareCacheToICStatus getParamWithValue(int value) {
			kChipSpiFirmwareCacheToICStatus enumParam = null;
			kChipSpiFirmwareCacheToICStatus[] values = kChipSpiFirmwareCacheToICStatus.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipSpiFirmwareCacheToICStatus enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Header, packet and whole-firmware results share one code space from 0 to 12. A value outside
	 * it, such as 13, makes getParamWithValue return null, which callers must handle.
	 */
	public static enum kChipSpiFirmwareToCacheStatus {
		kChipSpiFirmwareToCacheStatusHeaderOK ((byte)0),
		kChipSpiFirmwareToCacheStatusHeaderWrongVersion ((byte)1),
		kChipSpiFirmwareToCacheStatusHeaderWrongStage ((byte)2),
		kChipSpiFirmwareToCacheStatusHeaderWrongAddress ((byte)3),
		kChipSpiFirmwareToCacheStatusPacketOk ((byte)4),
		kChipSpiFirmwareToCacheStatusBadPacketChecksum ((byte)5),
		kChipSpiFirmwareToCacheStatusBadData ((byte)6),
		kChipSpiFirmwareToCacheStatusFirmwareOk ((byte)7),
		kChipSpiFirmwareToCacheStatusBadFirmwareChecksum ((byte)8),
		kChipSpiFirmwareToCacheStatusUpdatingFail ((byte)9),
		kChipSpiFirmwareToCacheStatusStopAndWaitForErasingCache ((byte)10),
		kChipSpiFirmwareToCacheStatusStoppedSuccessfully ((byte)11),
		kChipSpiFirmwareToCacheStatusFirmwareSizeToLarge ((byte)12);

		byte value;

		private kChipSpiFirmwareToCacheStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static kChipSpiFirmwareToCacheStatus getParamWithValue(int value) {
			kChipSpiFirmwareToCacheStatus enumParam = null;
			kChipSpiFirmwareToCacheStatus[] values = kChipSpiFirmwareToCacheStatus.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipSpiFirmwareToCacheStatus enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Values 0 to 8 plus two high entries stored as bytes: 0xfe is -2 and 0xff is -1.
	 */
	public static enum kChipCacheToICType {
		kChipCacheToICTypeNuvoton((byte) 0), kChipCacheToICTypeNordic((byte) 1), kChipCacheToICTypeBodycon(
				(byte) 2), kChipCacheToICTypeVR((byte) 3), kChipCacheToICTypeTriggerTable(
						(byte) 4), kChipICToFactoryBackupNuvoton((byte) 5), kChipICToFacotryBackupNordic(
								(byte) 6), kChipICToFacotryBackupBodycon(
										(byte) 7), kChipICToFacotryBackupTriggerTable(
												(byte) 8), kChipCacheToICTypeFactoryReset((byte) 0xfe), kChipCacheToICTypeAll(
														(byte) 0xff);

		byte value;

		private kChipCacheToICType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * The byte is sign-extended before comparison, so the argument must be the signed value.
		 * Passing 255 returns null, while passing -1 or (byte) 0xff returns kChipCacheToICTypeAll.
		 */
		public static kChipCacheToICType getParamWithValue(int value) {
			kChipCacheToICType enumParam = null;
			kChipCacheToICType[] values = kChipCacheToICType.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipCacheToICType enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Three stop options, 0 to 2; there is no lookup method, so decode by scanning values().
	 */
	public static enum kChipStopTransferToCacheStatus {
		kChipStopTransfer((byte) 0), kChipStopTransferAndClearCurrentCache(
				(byte) 1), kChipStopTransferAndClearAllCache((byte) 2);

		byte value;

		private kChipStopTransferToCacheStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Ids 0 to 4 use the same numbers and order as the first five kChipCacheToICType constants,
	 * whose name suffixes match. The two enums are still separate types and are not
	 * interchangeable.
	 */
	public static enum kChipFirmwareType {
		kChipFirmwareTypeNuvoton((byte) 0), kChipFirmwareTypeNordic((byte) 1), kChipFirmwareTypeBodycon(
				(byte) 2), kChipFirmwareTypeVR((byte) 3), kChipFirmwareTypeBodyconTriggerTable(
						(byte) 4);

		byte value;

		private kChipFirmwareType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		public static kChipFirmwareType getParamWithValue(int value) {
			kChipFirmwareType enumParam = null;
			kChipFirmwareType[] values = kChipFirmwareType.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipFirmwareType enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	public static enum kChipFirmwareVerPositon {
		kChipFirmwareVerOnIC((byte) 0), kChipFirmwareVerOnCache((byte) 1), kChipFirmwareVerOnBackup(
				(byte) 2);

		byte value;

		private kChipFirmwareVerPositon(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Same scan as the other lookups; only 0, 1 and 2 return a constant, and anything else
		 * returns null.
		 */
		public static kChipFirmwareVerPositon getParamWithValue(int value) {
			kChipFirmwareVerPositon enumParam = null;
			kChipFirmwareVerPositon[] values = kChipFirmwareVerPositon.values();
			int length = values.length;
			for (int i = 0; i < length; i++) {
				kChipFirmwareVerPositon enumType = values[i];
				if (enumType.getValue() == value) {
					enumParam = enumType;
					break;
				}
			}
			return enumParam;
		}
	}

	/**
	 * Bodycon types run 1 to 20 without gaps. 0 matches no constant, and there is no reverse
	 * lookup.
	 */
	public static enum kChipBodyconType {
		kChipBodyconReset((byte) 1), kChipBodyconSit((byte) 2), kChipBodyconLieDown(
				(byte) 3), kChipBodyconAllIdleMode((byte) 4), kChipBodyconDance(
						(byte) 5), kChipBodyconVRTraining1((byte) 6), kChipBodyconVRTraining2(
								(byte) 7), kChipBodyconReset2((byte) 8), kChipBodyconJump((byte) 9), kChipBodyconYoga(
										(byte) 10), kChipBodyconWatchCome((byte) 11), kChipBodyconWatchFollow(
												(byte) 12), kChipBodyconWatchFetch(
														(byte) 13), kChipBodyconBallTracking(
																(byte) 14), kChipBodyconBallSoccer(
																		(byte) 15), kChipBodyconBase(
																				(byte) 16), kChipBodyconDanceBase(
																						(byte) 17), kChipBodyconStopOrStandFromBase(
																								(byte) 18), kChipBodyconGuardMode(
																										(byte) 19), kChipBodyconFreeRoam(
																												(byte) 20);

		byte value;

		private kChipBodyconType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Three states, 0 to 2, with no lookup method, so a received byte is decoded by comparing
	 * getValue() across values().
	 */
	public static enum kChipChargingStatus {
		kChipNotCharging((byte) 0), kChipCharging((byte) 1), kChipChargingFinish(
				(byte) 2);

		byte value;

		private kChipChargingStatus(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public static enum kChipChargerType {
		kChipChargerTypeDC((byte) 0), kChipChargerTypeBase((byte) 1);

		byte value;

		private kChipChargerType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Language codes are not consecutive: English is 0x01 and the others are multiples of 0x10
	 * from 0x10 to 0x40, so they cannot be derived from ordinal().
	 */
	public static enum CHiPVoiceRegLanguage {
		CHiPVoiceRegLanguage_En((byte) 0x01), CHiPVoiceRegLanguage_Ja(
				(byte) 0x10), CHiPVoiceRegLanguage_De((byte) 0x20), CHiPVoiceRegLanguage_Es(
						(byte) 0x30), CHiPVoiceRegLanguage_Fr((byte) 0x40);

		byte value = 0;

		private CHiPVoiceRegLanguage(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
	
	/**
	 * PWM_Speed_N equals 0x64 + N, from 0x65 for speed 1 up to 0x74 for speed 16. All of them fit
	 * in a signed byte (0x74 is 116), so a byte cast keeps them positive.
	 */
	public static enum kChipPWMSpeed {
		PWM_Speed_1(0x65),
		PWM_Speed_2(0x66),
		PWM_Speed_3(0x67),
		PWM_Speed_4(0x68),
		PWM_Speed_5(0x69),
		PWM_Speed_6(0x6a),
		PWM_Speed_7(0x6b),
		PWM_Speed_8(0x6c),
		PWM_Speed_9(0x6d),
		PWM_Speed_10(0x6e),
		PWM_Speed_11(0x6f),
		PWM_Speed_12(0x70),
		PWM_Speed_13(0x71),
		PWM_Speed_14(0x72),
		PWM_Speed_15(0x73),
		PWM_Speed_16(0x74);
		
		int value = 0;
		private kChipPWMSpeed (int value)
		{
			this.value = value;
		}
		
		/**
		 * Returns the stored int. Because the codes are consecutive, speed n from 1 to 16 can be
		 * checked against 0x64 + n; for example, PWM_Speed_10 gives 0x6e, which is 110.
		 */
		public int getValue()
		{
			return this.value;
		}
	}

}
