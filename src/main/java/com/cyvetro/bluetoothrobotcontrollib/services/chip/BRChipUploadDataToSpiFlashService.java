/*
 * Uploads a firmware image over a Bluetooth LE GATT service into a device's SPI flash cache, then
 * tells the device to move it from the cache into the chip. sendFirmwareVersionOnApp writes a
 * 14-byte version header. transferFirmwareDataToCacheHeader splits the image into 20-byte write
 * packets grouped in batches, queues them in the static packetQueue and writes an 18-byte transfer
 * header. Each HeaderOK or PacketOk status notification then starts writePackets on a new thread,
 * which sends the next batch and advances the static packetIndex. Status bytes, device data and
 * upload progress reach listeners as indexed property changes, and sentDataSize/totalDataSize give
 * the progress ratio.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.chip;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public class BRChipUploadDataToSpiFlashService extends BRBaseService {
	/**
	 * The characteristics used below, ff71 to ff78, are all looked up on mBluetoothService, which
	 * the base constructor is given this service UUID to find.
	 */
	static final String uploadToSpiServiceUUID = "0000ff70-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Upper bound for each packet written to the data characteristic, and the size of every full
	 * packet in packetQueue.
	 */
	private final int spiServiceSendMaxChunkSize = 20;

	/**
	 * Number of packets per batch: the device sends one status notification per batch, and that
	 * notification releases the next batch.
	 */
	private final int defaultSpiFlashPacketsNotificationInterval = 13;
	
	private boolean notifyenabled;
	private int notifyindex;
	
	public static final String firmwareVersionDataKeyPathKVO = "versionData";
	public static final String firmwareToCacheStatusKeyPathKVO = "firmwareToCacheStatus";
	public static final String cacheToICDataKeyPathKVO = "cacheToICData";
	public static final String firmwareSentDataKeyPathKVO = "nuvFirmwareSentData";

	/**
	 * Set to 13 by the constructor. It must keep the same value from
	 * transferFirmwareDataToCacheHeader through the last writePackets call, because batch
	 * boundaries, the checksum count and header byte 17 all come from it. Zero throws
	 * ArithmeticException at the modulo, and values above 255 are truncated when stored in the
	 * single header byte.
	 */
	public int packetsNotificationInterval;
	
	//for chip spi update
	public static int packetIndex = 0;
	/**
	 * Reset together with packetIndex when a new queue is built.
	 */
	public static int chipPacketIndex = 0;
	/**
	 * Total bytes of per-batch checksums that will travel with the data, four per batch. It is
	 * added into totalDataSize.
	 */
	public int checksumDataSize = 0;
	public int sentDataSize = 0;
	int totalDataSize = 0;
	/**
	 * Static, so every instance shares one queue and one packetIndex. Only
	 * transferFirmwareDataToCacheHeader creates it, and writePackets reads it in order.
	 */
	static ArrayList<byte[]> packetQueue;
	
	boolean canSendData;
	
	/**
	 * Registers the listener before enabling notifications, so events from the first status
	 * notification already reach it. The constructor blocks for about 1.5 s inside
	 * setNotification.
	 */
	public BRChipUploadDataToSpiFlashService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
		super("uploadDataToSpi", UUID.fromString(uploadToSpiServiceUUID), pBluetoothLeService, pBluetoothDeviceAddress);
		addPropertyChangeListener(pListener);
		packetsNotificationInterval = defaultSpiFlashPacketsNotificationInterval;

		setNotifications(true);
	}
	
	/**
	 * Stops the three status notifications. Like turnOn, it blocks the caller for about 1.5 s.
	 */
	public void turnOff() {
		setNotifications(false);
	}
	
	public void turnOn() {
		setNotifications(true); 
	}
	
	//switches notifications of the status characteristics on or off
	private void setNotifications(boolean enabled){
		// notifyindex is only reset here and printed in the log line below.
		notifyindex = 0;
		notifyenabled = enabled;
		
		setNotification();		
	}
	private void setNotification(){
		Log.d("BRNuvotonBootloaderService", "private void setNotification() notifyindex " + notifyindex);

		// If the service was not discovered, nothing is enabled and the call returns at once.
		if (mBluetoothService != null){
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff72-0000-1000-8000-00805f9b34fb"));
			mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, notifyenabled);
			
			// The three requests are spaced 500 ms apart. An interrupt only prints a stack trace,
			// and the next request is still issued.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {e.printStackTrace();}
			
			charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff76-0000-1000-8000-00805f9b34fb"));
			mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, notifyenabled);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {e.printStackTrace();}
			
			charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff78-0000-1000-8000-00805f9b34fb"));
			mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, notifyenabled);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {e.printStackTrace();}
			
		}
	}
	
	@Override
	public void notifyCharacteristicHandler(
			BluetoothGattCharacteristic pCharacteristic) {
		// Dispatches on the lowercase UUID string. UUID.toString yields lowercase, which matches
		// these literals.
		if (pCharacteristic.getUuid().toString().equals("0000ff72-0000-1000-8000-00805f9b34fb")) {
			byte[] data = pCharacteristic.getValue();
	    	// Reads bytes 13 to 16 as a little-endian unsigned count and overwrites sentDataSize,
	    	// so progress continues from the device's own figure. For example, bytes 08 02 00 00
	    	// give 520. Shorter or null values fire no event.
	    	if (data != null && data.length > 17) {
	    		sentDataSize = (data[16]&0xff)<<24 | (data[15]&0xff)<<16 | (data[14]&0xff)<<8 | (data[13]&0xff);
	    		changes.fireIndexedPropertyChange(firmwareVersionDataKeyPathKVO, 1, String.valueOf(0), data);
	    	}
		}
		else
		if (pCharacteristic.getUuid().toString().equals("0000ff76-0000-1000-8000-00805f9b34fb")) {
			byte[] data = pCharacteristic.getValue();
			// The raw status bytes are passed to listeners before any branch. Error and
			// bad-checksum codes produce only this event.
			changes.fireIndexedPropertyChange(firmwareToCacheStatusKeyPathKVO, 1, String.valueOf(0), data);
			
			int unsignedByte = data[0]&0xff;
	
			// HeaderOK follows the transfer header and PacketOk follows each batch. Both release
			// the next batch on a new thread, so this callback returns without waiting for up to
			// 13 writes.
			if ( unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusHeaderOK.getValue()
				  || unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusPacketOk.getValue())
			{
				if ( unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusHeaderOK.getValue()) {
					Log.d("Nuvoton Update", "Nuvoton Update kChipSpiFirmwareToCacheStatusHeaderOK");
				}
				Thread t = new Thread() {
					@Override
					public void run() { writePackets(); }
				};
				t.start();
			} else if ( unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusHeaderWrongVersion.getValue() ||
						unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusHeaderWrongStage.getValue() ||
						unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusHeaderWrongAddress.getValue() ||
						unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusBadData.getValue() ||
						unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusUpdatingFail.getValue() ||
						unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusBadPacketChecksum.getValue()	
					  )
			{//error
			} else if ( unsignedByte == ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusBadFirmwareChecksum.getValue()) {
			}
		}
		else
		if (pCharacteristic.getUuid().toString().equals("0000ff78-0000-1000-8000-00805f9b34fb")) {
			byte[] data = pCharacteristic.getValue();
			// Reports the cache-to-chip result bytes unchanged.
			changes.fireIndexedPropertyChange(cacheToICDataKeyPathKVO, 1, String.valueOf(0), data);
		}
	}
	
	//заголовок с версией прошивки: тип, дата, размер, чексумма, позиция
	public void sendFirmwareVersionOnApp(ChipCommandValues.kChipFirmwareType type, String firmwareDate, 
			byte[] firmwareData, ChipCommandValues.kChipFirmwareVerPositon position) {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff71-0000-1000-8000-00805f9b34fb"));
			if (charac == null) {
				Log.d("BRChipUploadDataToSpiFlashService", "This device does not support Stop Transfer Characteristic");
				return;
			}
			Log.d("CHiP bootloader", "sendFirmwareVersionOnApp");
			// Layout: byte 0 type, bytes 1 to 4 date, bytes 5 to 8 length, bytes 9 to 12 checksum,
			// byte 13 position. Multi-byte fields are little-endian.
			byte[] header = new byte[14];
			
			// This sets an initial denominator; transferFirmwareDataToCacheHeader replaces it
			// with one that includes checksum bytes.
			totalDataSize = firmwareData.length;
			
			// Sum of all unsigned bytes of the whole image, with no truncation.
			int chksum = calculateChecksumForData(firmwareData, false);
			
			byte[] firmwareTypeByte = {type.getValue()};
			System.arraycopy(firmwareTypeByte, 0, header, 0, firmwareTypeByte.length);
			
			//дата: каждые две цифры в один байт
			int offset = 1;
			// Each two-character pair is parsed as a decimal number and stored as one byte, so the
			// pair "17" becomes 0x11. Eight digits fill bytes 1 to 4. An odd length throws
			// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
			for (int i = 0; i < firmwareDate.length(); i+=2) {
				String str = firmwareDate.substring(i, i+2);
				int val = Integer.parseInt(str);
				byte[] b = new byte[]{(byte) val};
				System.arraycopy(b, 0, header, offset + i/2, b.length);
			}
			
			//размер
			System.arraycopy(toFourBytes(firmwareData.length), 0, header, 5, 4);
			
			//chksum
			System.arraycopy(toFourBytes(chksum), 0, header, 9, 4);
			
			//позиция
			byte[] positionByte = {position.getValue()};
			System.arraycopy(positionByte, 0, header, 13, 1);
			
			
			charac.getProperties();
			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress, header);
		}
	}
	
	//разбирает прошивку на пакеты и посылает заголовок передачи в кеш спи флеш
	public void transferFirmwareDataToCacheHeader(ChipCommandValues.kChipFirmwareType type, String firmwareDate, int fileOffset, byte[] firmwareData) {
		Log.d("Nuvoton Update", "Nuvoton Update transferFirmwareDataToCacheHeader");
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff73-0000-1000-8000-00805f9b34fb"));
			if (charac == null) {
				Log.d("BRChipUploadDataToSpiFlashService", "This device does not support Stop Transfer Characteristic");
				return;
			}
			
			// Starting a new transfer discards any unsent packets from an earlier queue.
			packetIndex = 0;
			chipPacketIndex = 0;
			packetQueue = new ArrayList<byte[]>();
			
			final int writePayloadLimit = spiServiceSendMaxChunkSize;
			int bufferLimit = writePayloadLimit;
			int curPosition = fileOffset;
			
			//сколько байт чексумм уйдёт вместе с данными
			if (firmwareData.length % (packetsNotificationInterval * writePayloadLimit - 4) == 0) {
				checksumDataSize = firmwareData.length / (packetsNotificationInterval * writePayloadLimit - 4) * 4;
			} else {
				checksumDataSize = (firmwareData.length / (packetsNotificationInterval * writePayloadLimit - 4) + 1) * 4;
			}
			
			totalDataSize = firmwareData.length + checksumDataSize;
			
			//устанавливаем сколько отдали
			sentDataSize = fileOffset / (packetsNotificationInterval * writePayloadLimit - 4) * 4 + fileOffset;
			
			// The loop starts at fileOffset, so the queue only covers the image from that point
			// on.
			while(curPosition < firmwareData.length) {
				
				
				if (curPosition != 0 ) {
					
					// A queue size that is not a multiple of the interval means the packet is
					// inside a batch. It gets up to 20 plain image bytes. At curPosition 0 the
					// first packet is always a batch head.
					if (packetQueue.size() % packetsNotificationInterval != 0) {
						
						int dataLengthToPutInBuffer = firmwareData.length - curPosition > bufferLimit? bufferLimit: firmwareData.length - curPosition;
						ByteBuffer buffer = ByteBuffer.wrap(firmwareData, curPosition, dataLengthToPutInBuffer);
						byte[] dst = new byte[dataLengthToPutInBuffer];
						buffer.get(dst, 0, dataLengthToPutInBuffer);

						packetQueue.add(dst);
						
						String str = "";
						for (int i = 0; i < dst.length; i++) {
							str += Integer.toString(256 + (dst[i]&0xff), 16).substring(1);
						}
						
						curPosition += dataLengthToPutInBuffer;
						continue;
					}
				}
				
				//первый пакет пачки: чексумма пачки и 16 байт данных
				int dataLengthToPutInBuffer = firmwareData.length - curPosition > 16? 16: firmwareData.length - curPosition;
				// The checksum covers the whole batch (up to 256 image bytes), not only the 16
				// bytes carried in the head packet. A final 232-byte batch is summed over all 232
				// bytes.
				int dataFirmwareLengthToPutInBuffer = firmwareData.length - curPosition > (packetsNotificationInterval * writePayloadLimit - 4)? 
															(packetsNotificationInterval * writePayloadLimit - 4): 
															firmwareData.length - curPosition;
				
				ByteBuffer buffer = ByteBuffer.wrap(firmwareData, curPosition, dataFirmwareLengthToPutInBuffer);
				byte[] firmwareBytes = new byte[dataFirmwareLengthToPutInBuffer];
				buffer.get(firmwareBytes, 0, dataFirmwareLengthToPutInBuffer);
				
				int chksum = calculateChecksumForData(firmwareBytes, false);
	
				// The head packet is the 4-byte little-endian checksum followed by up to 16 image
				// bytes, which is 20 bytes when full. That leaves 12 plain packets of 20 bytes to
				// complete 256.
				buffer = ByteBuffer.wrap(firmwareBytes, 0, dataLengthToPutInBuffer);
				byte[] dst = new byte[dataLengthToPutInBuffer];
				byte[] dstTmp = new byte[dataLengthToPutInBuffer+4];
				byte[] checkSumByte = toFourBytes(chksum);
				String str = "";
				for (int i = 0; i < checkSumByte.length; i++) {
					str += Integer.toString(256 + (checkSumByte[i]&0xff), 16).substring(1);
				}
				System.arraycopy(checkSumByte, 0, dstTmp, 0, 4);
				buffer.get(dst, 0, dataLengthToPutInBuffer);
				
				System.arraycopy(dst, 0, dstTmp, 4, dst.length);

				packetQueue.add(dstTmp);
				
				str = "";
				for (int i = 0; i < dstTmp.length; i++) {
					str += Integer.toString(256 + (dstTmp[i]&0xff), 16).substring(1);
				}

				// Only the 16 bytes placed in the head advance the position. The rest of the
				// checksummed range is queued by the following non-head packets.
				curPosition += dataLengthToPutInBuffer;
				
			}			
			
			// Layout: byte 0 type, bytes 1 to 4 date, bytes 5 to 8 full image length, bytes 9 to
			// 12 sum over the full image, bytes 13 to 16 fileOffset, byte 17 batch size. The
			// packets are queued before this write, so they are ready when the HeaderOK
			// notification triggers writePackets.
			byte[] header = new byte[18];
			
			byte[] firmwareTypeByte = {type.getValue()};
			System.arraycopy(firmwareTypeByte, 0, header, 0, firmwareTypeByte.length);
			
			//дата: каждые две цифры в один байт
			int offset = 1;
			for (int i = 0; i < firmwareDate.length(); i+=2) {
				String str = firmwareDate.substring(i, i+2);
				int val = Integer.parseInt(str);
				byte[] b = new byte[]{(byte) val};
				System.arraycopy(b, 0, header, offset + i/2, b.length);
			}
			
			//размер
			System.arraycopy(toFourBytes(firmwareData.length), 0, header, 5, 4);
			
			//chksum
			int chksum = calculateChecksumForData(firmwareData, false);
			System.arraycopy(toFourBytes(chksum), 0, header, 9, 4);
			
			//смещение
			System.arraycopy(toFourBytes(fileOffset), 0, header, 13, 4);
			
			System.arraycopy(new byte[]{(byte)packetsNotificationInterval}, 0, header, 17, 1);
			
			charac.getProperties();
			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress, header);
		}
	}
	
	//посылает очередную пачку пакетов; следующая уходит по нотификации 0000ff76
	public void writePackets() {
	
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff74-0000-1000-8000-00805f9b34fb"));
			if (charac == null) {
				Log.d("BRChipUploadDataToSpiFlashService", "This device does not support Stop Transfer Characteristic");
				return;
			}
			
			// Sends at most one batch, starting where the previous call stopped. Because queue
			// heads fall every packetsNotificationInterval packets, each call with an unchanged
			// interval sends exactly one checksum-headed batch.
			for (int k = 0; k < packetsNotificationInterval && packetIndex < packetQueue.size(); k++) {
				byte[] data = packetQueue.get(packetIndex);
				String str = "";
				for (int i = 0; i < data.length; i++) {
					str += Integer.toString(256 + (data[i]&0xff), 16).substring(1);
				}

				
				// The progress count includes checksum bytes, and so does totalDataSize as set in
				// transferFirmwareDataToCacheHeader.
				sentDataSize += data.length;
				
				charac.getProperties();
				mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress, data);

				// The new value is an {sent, total} pair. With the 1000-byte example, the first
				// full batch reports {260, 1016}.
				changes.fireIndexedPropertyChange(firmwareSentDataKeyPathKVO, 1, new int[]{0, 0}, new int[]{sentDataSize, totalDataSize});
				
				packetIndex++;
				// Once the last packet is sent the queue is emptied. Any later PacketOk then finds
				// packetIndex not below size 0 and writes nothing.
				if (packetIndex >= packetQueue.size()) {
					packetQueue.clear();
				}
			}
		}

	}
	
	
	//останавливает передачу прошивки в кеш
	public void transferFirmwareDataToCacheStop(ChipCommandValues.kChipStopTransferToCacheStatus type) {
		Log.d("Nuvoton Update", "Nuvoton Update transferFirmwareDataToCacheStop");
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff75-0000-1000-8000-00805f9b34fb"));
			if (charac == null) {
				Log.d("BRChipUploadDataToSpiFlashService", "This device does not support Stop Transfer Characteristic");
				return;
			}
			
			// Resets the progress count before the single-byte stop command is written.
			canSendData = false;
			sentDataSize = 0;
			
			byte[] typeData = {type.getValue()};

			charac.getProperties();
			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress, typeData);
		}
	}
	
	//переносит прошивку из кеша в чип
	public void transferFirmwareDataFromCacheToIC(ChipCommandValues.kChipCacheToICType type) {
		Log.d("Nuvoton Update", "Nuvoton Update transferFirmwareDataFromCacheToIC");
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff77-0000-1000-8000-00805f9b34fb"));
			if (charac == null) {
				Log.d("BRChipUploadDataToSpiFlashService", "This device does not support Stop Transfer Characteristic");
				return;
			}
			
			// Resets progress because the upload phase is over. The single byte written selects
			// the cache-to-chip operation, and its result arrives on the ff78 notification.
			canSendData = false;
			sentDataSize = 0;
			
			byte[] typeData = {type.getValue()};	
			
			charac.getProperties();
			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress, typeData);
			
			Log.d("Nuvoton Update", "Nuvoton Update transferFirmwareDataFromCacheToIC executed");
		}
	}

	/**
	 * Adds unsigned byte values, so {0xFF, 0x01} gives 256. With filterOnly2Bytes only the low 16
	 * bits are kept. Every caller here passes false. The int sum overflows only after more than
	 * about 8.4 million 0xFF bytes.
	 */
	private int calculateChecksumForData(byte[] data, boolean filterOnly2Bytes) {
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			int n = data[i]&0xff;
			sum += n;
		}
		if (filterOnly2Bytes) {
			return sum & 0xffff;
		}
		return sum;
	}
	

	/**
	 * Little-endian split, least significant byte first: 1000 (0x3E8) becomes {0xE8, 0x03, 0x00,
	 * 0x00}. Negative values keep their two's-complement bytes.
	 */
	private byte[] toFourBytes(int i) {
		byte[] result = new byte[4];

		  result[3] = (byte) ((i >> 24) & 0xFF); 
		  result[2] = (byte) ((i >> 16) & 0xFF);
		  result[1] = (byte) ((i >> 8) & 0xFF);
		  result[0] = (byte) ((i >> 0) & 0xFF);

		  return result;
	}
	
	/**
	 * Concatenates the two arrays in order, skipping null or empty ones. If both are skipped, the
	 * result is a zero-length array. On an IOException the array stays empty and the stack trace
	 * is printed.
	 */
	protected byte[] appendData(byte[] object, byte[] another) {
		         byte[] arr = new byte[0];
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        try {
		            if (object != null && object.length != 0)
		                out.write(object);

		            if (another != null && another.length != 0)
		                out.write(another);

		            arr = out.toByteArray();
		            out.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        return arr;
		    }
}
