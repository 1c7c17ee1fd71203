package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes one bootloader reply. It comes as Base64 ASCII of a 136-byte little-endian frame, like
 * a command: the 16-bit checksum of the command it answers (in the first four bytes, where a
 * command has its value), the packet number, then 128 bytes whose meaning depends on the command
 * answered.
 */
public class FirmwareUpdateResponse
{
	public static final int kFirmwareResponseEncodedCommandSize = FirmwareUpdateCommand.kFirmwareEncodedCommandSize;

	/**
	 * The command answered: the reply does not carry it.
	 */
	public FirmwareUpdateCommand.kISPCmdValue cmdValue;
	public int ackChecksum;
	public int packetNumber;
	/**
	 * Set when the data is not Base64 of a whole frame; the other fields are then not read.
	 */
	public boolean isRubbishData;

	public int deviceId;
	public int config0;
	public int config1;
	public int totalLengthChecksum;
	private int bootMode;

	public static FirmwareUpdateResponse responseWithBase64EncodedData(byte[] data, FirmwareUpdateCommand.kISPCmdValue cmdValue)
	{
		FirmwareUpdateResponse response = new FirmwareUpdateResponse();
		response.cmdValue = cmdValue;

		byte[] rawData = null;
		try {
			rawData = Base64.decode(data, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// not Base64
		}
		if (rawData == null || rawData.length != FirmwareUpdateCommand.kFirmwareDecodedCommandSize) {
			response.isRubbishData = true;
			return response;
		}

		ByteBuffer frame = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);
		response.ackChecksum = frame.getInt(0) & 0xffff;
		response.packetNumber = frame.getInt(4);

		// Payload: GetDeviceId gives the id, ReadConfig Config0 and Config1, GetFlashMode the
		// mode (kISPFlashModeValue), and the write commands the two-byte checksum of what the
		// bootloader has written.
		switch (cmdValue) {
			case kISPCmd_GetDeviceId:
				response.deviceId = frame.getInt(8);
				break;
			case kISPCmd_ReadConfig:
				response.config0 = frame.getInt(8);
				response.config1 = frame.getInt(12);
				break;
			case kISPCmd_GetFlashMode:
				response.bootMode = frame.getInt(8);
				break;
			case kISPCmd_UpdateAprom:
			case kISPCmd_UpdateDataFlash:
			case kISPCmd_ExtendedPacket:
			case kISPCmd_WriteChecksum:
				response.totalLengthChecksum = frame.getInt(8) & 0xffff;
				break;
			default:
				break;
		}
		return response;
	}

	public String bootModeString()
	{
		FirmwareUpdateCommand.kISPFlashModeValue mode = FirmwareUpdateCommand.kISPFlashModeValue.getParamWithValue(bootMode);
		if (mode == FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Aprom)
			return "APROM";
		if (mode == FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Ldrom)
			return "LDROM";
		return "Unknown (" + bootMode + ")";
	}

	@Override
	public String toString()
	{
		if (isRubbishData)
			return "FirmwareUpdateResponse { rubbish data for " + cmdValue + " }";
		return "FirmwareUpdateResponse { Type: " + cmdValue + ", PacketNumber: " + packetNumber + ", AckChecksum: " + ackChecksum + " }";
	}
}
