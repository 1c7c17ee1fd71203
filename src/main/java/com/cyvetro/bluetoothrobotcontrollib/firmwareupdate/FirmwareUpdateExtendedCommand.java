/*
 * Splits a firmware image or data-flash contents into a list of 136-byte frames. The first is a
 * start frame carrying the target address, the total length and the first 120 bytes, followed by
 * continuation frames of up to 128 bytes each. The start frame is a plain FirmwareUpdateCommand.
 * Each continuation is an instance of this subclass: its header code is kISPCmd_ExtendedPacket,
 * and its parentCommand records which update it belongs to without being encoded into the frame.
 * Every frame in a list carries the same two-byte checksum of the whole input in
 * totalLengthChecksum.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class FirmwareUpdateExtendedCommand extends FirmwareUpdateCommand
{
	/**
	 * 120 is the 128 payload bytes minus the 8-byte address/length prefix of the start frame, and
	 * 128 fills a continuation frame's whole payload. APROM input above 64 KB (65536 bytes) is cut
	 * to that size.
	 */
	public static final int kFirmwareAPRomFirstChunkSize =120;
	public static final int kFirmwareAPRomExtraChunkSize=128;
	public static final int kFirmwareMaxAPRomTotalSize=64*1024;//64 KB
	
	/**
	 * Position of a continuation frame in its list, starting at 2 because the start frame counts
	 * as 1; the start frame is a base-class object and has no such field.
	 */
	public int packetCount;
	public kISPCmdValue parentCommand;

	/**
	 * Builds a fresh frame from the source command's cmdValue, packetNumber and commandData, so
	 * the encoding is redone; totalLengthChecksum and parentCommand are not carried over.
	 */
	public static FirmwareUpdateExtendedCommand extendedCommandWithCommand(FirmwareUpdateCommand cmd) {
	    FirmwareUpdateExtendedCommand extCommand = new FirmwareUpdateExtendedCommand(cmd.cmdValue, cmd.packetNumber, cmd.commandData);
	    return extCommand;
	}
	
	/**
	 * The payload is the two little-endian ints followed by appendData, as built by the base-class
	 * factory.
	 */
	public static FirmwareUpdateExtendedCommand commandWithValue(kISPCmdValue command, kISPCmdValue parentCommand,int packetNumber, int with4bytes, int second4bytes,byte[] appendData) {
		FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(command, packetNumber,with4bytes, second4bytes,appendData);
		FirmwareUpdateExtendedCommand extCommand = FirmwareUpdateExtendedCommand.extendedCommandWithCommand(firmwareCommand);
		extCommand.parentCommand = parentCommand;
		return extCommand;
	}
	
	public static FirmwareUpdateExtendedCommand extendedCommandWithValue(kISPCmdValue command, kISPCmdValue parentCommand,int packetNumber,byte[] data) {
		FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(command, packetNumber,data);
		FirmwareUpdateExtendedCommand extCommand = FirmwareUpdateExtendedCommand.extendedCommandWithCommand(firmwareCommand);
		extCommand.parentCommand = parentCommand;
		return extCommand;
	}
	
	public FirmwareUpdateExtendedCommand(kISPCmdValue cmd, int pktnum, byte[] cmdData){
		super(cmd, pktnum, cmdData);
	}
	
	public boolean isExtendedCommand(){
		return true;
	}
	
	/**
	 * Input longer than 64 KB is truncated first, and the start frame's length field holds the
	 * truncated length. The packetNumber parameter is a local copy, so the caller's value is
	 * unchanged.
	 */
	public static ArrayList<FirmwareUpdateCommand> updateApromCommandArrayWithData(byte[] dataArray, int packetNumber, int startAddress)
	{
		byte[] data = dataArray;
		
		if (dataArray.length > kFirmwareMaxAPRomTotalSize) {
			ByteArrayBuffer truncDataBuffer = new ByteArrayBuffer(dataArray.length);
			truncDataBuffer.append(dataArray, 0, dataArray.length);
			truncDataBuffer.setLength(kFirmwareMaxAPRomTotalSize);
			data = truncDataBuffer.toByteArray();
		} 
		
		ArrayList<FirmwareUpdateCommand> queue = new ArrayList<FirmwareUpdateCommand>();
		
		int length = data.length;
		int localPacketCount = 1;
		
		// firstChunkSize is min(length, 120), and both branches below copy that many bytes.
		int firstChunkSize = (length > kFirmwareAPRomFirstChunkSize) ? kFirmwareAPRomFirstChunkSize :length;
		ByteArrayBuffer firstChunkDataBuffer = new ByteArrayBuffer(kFirmwareAPRomFirstChunkSize);
		if (length > kFirmwareAPRomFirstChunkSize)
			firstChunkDataBuffer.append(data, 0, firstChunkSize);
		else
			firstChunkDataBuffer.append(data, 0, length);
		byte[] firstChunkArray = firstChunkDataBuffer.toByteArray();
		
		//for debug
		StringBuilder sb = new StringBuilder();
        if(firstChunkArray != null){
            for(byte b:firstChunkArray) sb.append(String.format("%02X ", b));
        }
        String strRawData = sb.toString();
        Log.d("Bootloader", "First packet data: "+strRawData);
		
		Log.d("Bootloader", "startAddress = "+startAddress+", length = "+length);
		
		// Start frame payload is startAddress, then length, then up to 120 data bytes.
		FirmwareUpdateCommand firstPacketCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateAprom, packetNumber, startAddress,length, firstChunkDataBuffer.toByteArray());
				
		firstPacketCommand.totalLengthChecksum = FirmwareUpdateCommand.calculateChecksumForData(data, true);
		queue.add(firstPacketCommand);
		
		// Together with the two increments inside the loop, this makes packet numbers step by two:
		// the start frame is n, then the continuations are n+2, n+4 and so on.
		packetNumber++;
		
		int offset = kFirmwareAPRomFirstChunkSize;
		int chunkSize = kFirmwareAPRomExtraChunkSize;
		
		// Example: a length of 300 gives chunks at offset 120 (128 bytes) and offset 248 (52
		// bytes), so three frames in all. At 120 bytes or fewer, the loop doesn't run and only the
		// start frame is returned, even for empty input.
		while (offset < length)
		{
			packetNumber++;
			int possibleChunk = length - offset;
			if (possibleChunk > chunkSize)
				possibleChunk = chunkSize;
			
			
			ByteArrayBuffer chunkDataBuffer = new ByteArrayBuffer(possibleChunk);
			chunkDataBuffer.append(data, offset, possibleChunk);
			
			byte[] chunk = chunkDataBuffer.toByteArray();
			offset += possibleChunk;
			
			FirmwareUpdateExtendedCommand cmd = FirmwareUpdateExtendedCommand.extendedCommandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_ExtendedPacket, kISPCmdValue.kISPCmd_UpdateAprom, packetNumber, chunk);
			
			// Recomputed on each pass over the same data, so every frame carries the same value.
			cmd.totalLengthChecksum = FirmwareUpdateCommand.calculateChecksumForData(data, true);
			queue.add(cmd);
			
			localPacketCount++;
			cmd.packetCount = localPacketCount;
			packetNumber++;
		}
		
		return queue;
	}
	
	/**
	 * Uses the same framing as updateApromCommandArrayWithData, but with kISPCmd_UpdateDataFlash
	 * as the start and parent command and no 64 KB limit. Packet numbers again step by two from
	 * packetNumber.
	 */
	public static ArrayList<FirmwareUpdateCommand> updateFlashDataCommandArrayWithData(byte[] data,int packetNumber,int startAddress)
	{
		ArrayList<FirmwareUpdateCommand> queue = new ArrayList<FirmwareUpdateCommand>();
		
		int length = data.length;
	    int localPacketNumber = packetNumber;
	    int localPacketCount = 1;
	    final int firstChunkSize = kFirmwareAPRomFirstChunkSize;
	   
	    ByteArrayBuffer firstChunkDataBuffer = new ByteArrayBuffer(kFirmwareAPRomFirstChunkSize);
	    
	    if (length > kFirmwareAPRomFirstChunkSize)
			firstChunkDataBuffer.append(data, 0, firstChunkSize);
		else
			firstChunkDataBuffer.append(data, 0, length);
	    
	    FirmwareUpdateCommand firstPacketCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateDataFlash, packetNumber, startAddress,length, firstChunkDataBuffer.toByteArray());
	    
	    firstPacketCommand.totalLengthChecksum = FirmwareUpdateCommand.calculateChecksumForData(data, true);
	    queue.add(firstPacketCommand);
	    
	    localPacketNumber++;
	    
	    int offset = firstChunkSize;
	    int chunkSize = kFirmwareAPRomExtraChunkSize;
	    
	    while (offset < length)
	    {
	    	localPacketNumber++;
	        
	    	// Chunk size is min(128, remaining bytes); for example, 300 bytes of input at offset
	    	// 248 leave a final chunk of 52.
	    	int possibleChunk = (length - offset > chunkSize) ? chunkSize : length - offset;
	        
	    	ByteArrayBuffer chunkDataBuffer = new ByteArrayBuffer(possibleChunk);
		    chunkDataBuffer.append(data, offset, possibleChunk);
	        
	    	byte[] chunk = chunkDataBuffer.toByteArray();
	        offset += possibleChunk;
	        
	        FirmwareUpdateExtendedCommand cmd = FirmwareUpdateExtendedCommand.extendedCommandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_ExtendedPacket, kISPCmdValue.kISPCmd_UpdateDataFlash, localPacketNumber, chunk);
	        
	        cmd.totalLengthChecksum = FirmwareUpdateCommand.calculateChecksumForData(data, true);
	        
	        // Setting packetCount before queue.add changes nothing, since the list holds the same
	        // object; counts run 2, 3 and so on, as in the APROM builder.
	        localPacketCount++;
	        cmd.packetCount = localPacketCount;
	        
	        queue.add(cmd);
	        
	        localPacketNumber++;
	    }
	    
		return queue;
	}

}
