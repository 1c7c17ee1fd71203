/*
 * Builds one fixed-size bootloader frame per command: a little-endian command code and packet
 * number, an optional payload, zero padding to 136 bytes, then a Base64 text form of those bytes
 * as ASCII. The static commandWithValue factories pack one to three ints, each little-endian, or
 * two ints plus extra bytes into the payload and hand it to the constructor. The constructor does
 * all the encoding at once, so changing cmdValue, packetNumber or commandData afterwards does not
 * re-encode rawData or the Base64 data. The two enums hold the command and flash mode codes, and
 * the checksum helpers that sum unsigned bytes are shared with the extended-command subclass.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.http.util.ByteArrayBuffer;

public class FirmwareUpdateCommand
{
	
	/**
	 * Command codes written as the first four bytes of each frame; kISPCmd_ExtendedPacket is 0, so
	 * continuation frames start with four zero bytes.
	 */
	public static enum kISPCmdValue
	{
		kISPCmd_Error(0x11111111),
		kISPCmd_ExtendedPacket(0x00000000),

		kISPCmd_PlaySound(0x4D),
		kISPCmd_Connect(0xAE),
		kISPCmd_Disconnect(0xAF),

		kISPCmd_UpdateAprom(0xA0),
		kISPCmd_ReadConfig(0xA2),
		kISPCmd_SyncPacketNumber(0xA4),
		kISPCmd_GetFirmwareVersion(0xA6),
		kISPCmd_GetDeviceId(0xB1),

		kISPCmd_UpdateDataFlash(0xC3),
		kISPCmd_RunAprom(0xAB),
		kISPCmd_RunLdrom(0xAC),
		kISPCmd_Reset(0xAD),
		kISPCmd_WriteChecksum(0xC9),
		kISPCmd_GetFlashMode(0xCA),
		kISPCmd_SetBaudRate(0xFE);
		
		int value;
		
		kISPCmdValue(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
		
	}
	
	public static enum kISPFlashModeValue
	{
		kISPFlashMode_Aprom(1),
		kISPFlashMode_Ldrom(2);
		
		int value;
		
		kISPFlashModeValue(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
		
		/**
		 * Linear lookup of a flash mode by its numeric code; any code other than 1 or 2 yields
		 * null, so callers must check the result before using it.
		 */
		public static kISPFlashModeValue getParamWithValue(int value)
		{
			for(kISPFlashModeValue param : values())
			{
				if(param.value == value)
					return param;
			}
			
			return null;
		}

	}
	
	/**
	 * Frame layout is 4 command bytes + 4 packet-number bytes + up to 128 payload bytes = 136.
	 * Base64 of 136 bytes needs ceil(136/3) = 46 groups of 4 characters, which is 184 characters,
	 * the encoded size.
	 */
	protected static final int kFirmwareDecodedCommandSize = 136;
	protected static final int kFirmwareEncodedCommandSize = 184;
	
	/**
	 * Inputs as given to the constructor; commandData is the payload before the header is added
	 * and padding is applied.
	 */
	public FirmwareUpdateCommand.kISPCmdValue cmdValue;
	public int packetNumber;
	public byte[] commandData;
	
	/**
	 * Encoded frame and its derived forms, all computed in the constructor; totalLengthChecksum
	 * stays 0 unless the subclass's queue builders set it, and toString hides it while it is 0.
	 */
	protected byte[] rawData;
	protected int commandChecksum;
	protected int totalLengthChecksum;	// use two byte checksum
	protected String base64String;
	public byte[] asciiBase64EncodedData;
	
	/**
	 * Leaves every field null or zero; toString copes with the null rawData, but no frame exists
	 * until the other constructor runs.
	 */
	public FirmwareUpdateCommand(){}
	
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber)
	{
		return new FirmwareUpdateCommand(command, packetNumber, null);
	}
	
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber, byte[] data)
	{
		return new FirmwareUpdateCommand(command, packetNumber, data);
	}
	
	/**
	 * Example: with4bytes 0x00001000 becomes the payload 00 10 00 00, because ByteBuffer writes
	 * big-endian and the loop copies its bytes backwards.
	 */
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber, int with4bytes)
	{
		ByteArrayBuffer data = new ByteArrayBuffer(4);
		
		// write as little-endian
	    byte[] with4bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
	    for (int i=with4bytesData.length-1; i >= 0; i-- ) {
	    	data.append(with4bytesData, i, 1);
	    }
		
		return new FirmwareUpdateCommand(command, packetNumber, data.toByteArray());
	}
	
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber, int with4bytes, int second4bytes)
	{
		ByteArrayBuffer data = new ByteArrayBuffer(8);
		
		// write as little-endian
	    byte[] with4bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
		for (int i=with4bytesData.length-1; i >= 0; i -- ) {
	    	data.append(with4bytesData, i, 1);
	    }
		
		byte[] second4bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
		for (int i=second4bytesData.length-1; i >= 0; i -- ) {
	    	data.append(second4bytesData, i, 1);
	    }
		
		return new FirmwareUpdateCommand(command, packetNumber, data.toByteArray());
	}
	
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber, int with4bytes, int second4bytes, int third4bytes)
	{
		ByteArrayBuffer data = new ByteArrayBuffer(12);
		
		// write as little-endian
	    byte[] with4bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
	    for (int i=with4bytesData.length-1; i >= 0; i-- ) {
	    	data.append(with4bytesData, i, 1);
	    }
		
		byte[] second4bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
		for (int i=second4bytesData.length-1; i >= 0; i -- ) {
	    	data.append(second4bytesData, i, 1);
	    }
		
		byte[] third4bytesData = ByteBuffer.allocate(4).putInt(third4bytes).array();
		for (int i=third4bytesData.length-1; i >= 0; i -- ) {
	    	data.append(third4bytesData, i, 1);
	    }
		
		return new FirmwareUpdateCommand(command, packetNumber, data.toByteArray());
	}
	
	/**
	 * Payload is two little-endian ints followed by cmdData; cmdData must not be null because its
	 * length is read. After the 8-byte prefix, only 120 bytes of cmdData fit in a frame's 128-byte
	 * payload room.
	 */
	public static FirmwareUpdateCommand commandWithValue(FirmwareUpdateCommand.kISPCmdValue command, int packetNumber, int with4bytes, int second4bytes, byte[] cmdData)
	{
		ByteArrayBuffer data = new ByteArrayBuffer(8+cmdData.length);
		
		// write as little-endian
	    byte[] with4bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
	    for (int i=with4bytesData.length-1; i >= 0; i-- ) {
	    	data.append(with4bytesData, i, 1);
	    }
		
		byte[] second4bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
		for (int i=second4bytesData.length-1; i >= 0; i -- ) {
	    	data.append(second4bytesData, i, 1);
	    }
		
		data.append(cmdData, 0, cmdData.length);
		
		return new FirmwareUpdateCommand(command, packetNumber, data.toByteArray());
	}
	
	protected int calculateChecksum()
	{
		return calculateChecksumForData(rawData);
	}
	
	public static int calculateChecksumForData(byte[] data)
	{
		return calculateChecksumForData(data, false);
	}
	
	/**
	 * Sums each byte as unsigned (0..255), so 0xFF adds 255 rather than -1. The int sum is left
	 * unreduced unless twoBytesOnly is set; for example, a sum of 70000 becomes 70000 & 0xFFFF =
	 * 4464.
	 */
	public static int calculateChecksumForData(byte[] data, boolean twoBytesOnly)
	{
		int commandChecksum = 0;
		
		for (int i = 0; i < data.length; i++) {
			commandChecksum += data[i] & 0xff;
		}
	
		if (twoBytesOnly) {
			commandChecksum &= 0xffff;	// just two byte please
		}
		
		return commandChecksum;
	}
	
	public FirmwareUpdateCommand(FirmwareUpdateCommand.kISPCmdValue cmd, int pktnum, byte[] cmdData)
	{ 
		cmdValue = cmd;
		packetNumber = pktnum;
		commandData = cmdData;
		
		Log.d("Bootloader", "Start process firmwareUpdateCommand");
	
		ByteArrayBuffer data = new ByteArrayBuffer(kFirmwareDecodedCommandSize);
		// write as little-endian
	    byte[] cmdValueData = ByteBuffer.allocate(4).putInt(cmdValue.getValue()).array();
	    for (int i=cmdValueData.length-1; i >= 0; i-- ) {
	    	data.append(cmdValueData, i, 1);
	    }
		
		// write as little-endian
	    byte[] pktNumValueData = ByteBuffer.allocate(4).putInt(packetNumber).array();
	    for (int i=pktNumValueData.length-1; i >= 0; i -- ) {
	    	data.append(pktNumValueData, i, 1);
	    }
		
		// A null or empty payload leaves just the 8-byte header before padding.
		if (cmdData!=null && cmdData.length>0 ) {
			data.append(cmdData, 0, cmdData.length);
		}
		
		//pad with zeros to kFirmwareDecodedCommandSize
		data.setLength(kFirmwareDecodedCommandSize);
	
		// The setLength call above fixes the frame at 136 bytes: shorter content is zero-filled,
		// and any payload beyond 128 bytes is dropped.
		rawData = data.toByteArray();
		
		// Must come after rawData is assigned, because calculateChecksum reads rawData; the sum
		// covers the header, payload and zero padding.
		commandChecksum = calculateChecksum();

		// NO_WRAP keeps all 184 characters on one line, with no line breaks added.
		base64String = Base64.encodeToString(rawData, Base64.NO_WRAP);
		try {
			// Java requires US-ASCII to be supported, so the catch is not expected to run; if it
			// did, asciiBase64EncodedData would be left null.
			asciiBase64EncodedData = base64String.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			asciiBase64EncodedData = null;
		}
	}

	/**
	 * Plain frames report false; FirmwareUpdateExtendedCommand overrides this to return true.
	 */
	public boolean isExtendedCommand(){
		return false;
	}
	
	@Override
    public String toString()
	{
		//rawData
		StringBuilder sb = new StringBuilder();
        // Hex dump such as "A0 00 00 00 ...", empty when the object was built with the no-argument
        // constructor.
        if(rawData != null){
            for(byte b:rawData) sb.append(String.format("%02X ", b));
        }
        String strRawData = sb.toString();
        
        String msg = ""
                + "FirmwareUpdateCommand\n"
                + "{\n"
                + "Type: " + cmdValue
                + "\nPacketNumber: " + packetNumber
                + "\nChecksum: " + commandChecksum
                + (totalLengthChecksum>0 ? "\ntotalLengthChecksum: " + totalLengthChecksum : "")
                + "\nraw data(" + (rawData != null ? rawData.length : 0) + " bytes): " + strRawData                
                + "\nBase64Data(" + (asciiBase64EncodedData != null ? asciiBase64EncodedData.length : 0) + " bytes): " + base64String
                + "\nasciiBase64EncodedData: "
                + "\n}";
        return msg;
	}
}
