/*
 * Runs a firmware update over a BLE GATT service with short UUID 0xff00. It enables status
 * notifications, reads chip and data status, and restarts the chip into a given mode. It splits an
 * image into 20-byte packets and sends a 9-byte header, then streams the packets as the device
 * reports status. Incoming values arrive in notifyCharacteristicHandler, which updates the status
 * fields, fires indexed property changes to the registered listener and drives the next step of
 * the transfer. The volatile counter bleReady tracks requests still waiting for a notification,
 * and the _im methods poll it before and after issuing a request.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public class BRNuvotonBootloaderService extends BRBaseService
{
    /**
     * Running byte total of packets passed to writeCharacteristic in the current transfer;
     * sendFirmwareDataToCache resets it to 0.
     */
    public int sentDataSize;
    /**
     * Published copy of sentDataSize; writeNextPackets fires it under firmwareSentDataKeyPathKVO
     * after each packet.
     */
    public int firmwareSentData;
    /**
     * Progress decoded from the 4-byte little-endian ff0a notification; it is set to 0 when that
     * payload has any other length.
     */
    public int firmwareToChip;

    public nuvotonBootloaderMode nuvotonChipStatus;
    public nuvotonFirmwareStatus firmwareDataStatus;
    public nuvotonFirmwareCompleteStatus firmwareCompleteStatus;

    /**
     * Index of the next packet to send. It is static, so every instance shares it, and any of the
     * three final outcomes on ff08 resets it to 0.
     */
    public static int packetIndex;
    /**
     * Packets built by sendFirmwareDataToCache and read by writeNextPackets, so the header send
     * must come before any packet send.
     */
    static ArrayList<byte[]> packetQueue;
    /**
     * Number of packets written per ff05 status notification; it is also sent as header byte 8, so
     * with 1 the device acknowledges each packet.
     */
    static int packetsNotificationInterval = 1;
    /**
     * Packet size in bytes; a 45-byte image becomes packets of 20, 20 and 5 bytes.
     */
    static int bootloaderSendMaxChunkSize = 20;
    static int bootloaderSendChunkInterval = 20;

    public boolean isNotifying;

    // number of pending BLE tasks waiting for a notification
    volatile int bleReady;

    /**
     * Property names used in the indexed change events this class fires; listeners match on them
     * to tell which value changed.
     */
    public static final String nuvotonChipStatusKeyPathKVO = "nuvotonChipStatus";
    public static final String firmwareDataStatusKeyPathKVO = "firmwareDataStatus";
    public static final String firmwareCompleteStatusKeyPathKVO = "firmwareCompleteStatus";
    public static final String firmwareSentDataKeyPathKVO = "firmwareSentData";
    public static final String firmwareToChipKeyPathKVO = "firmwareToChip";
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * nuvotonChipStatus stays null until the first ff01 notification arrives, while both firmware
     * statuses start at their ready values.
     */
    public BRNuvotonBootloaderService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        // The service UUID is the 16-bit value 0xff00 placed in the standard Bluetooth base UUID.
        super("nuvotonBootloader", UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"), pBluetoothLeService, pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);

        bleReady = 0;

        firmwareDataStatus = nuvotonFirmwareStatus.kNuvotonFirmwareStatus_ready;
        firmwareCompleteStatus = nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_ready;

        // Enables only the first of three notifications; the other two follow one per
        // descriptorHandler call.
        setNotifications(true);
    }

    /**
     * Each descriptor callback advances setNotification by one characteristic. Once notifyindex
     * reaches 3, further calls do nothing.
     */
    public void descriptorHandler(BluetoothGattDescriptor pdescriptor) {
        Log.d("BRNuvotonBootloaderService" , "descriptorHandler(BluetoothGattDescriptor pdescriptor)");
        this.setNotification();
    }

    /**
     * Dispatches by comparing UUID strings; UUID.toString yields lowercase hex, which matches the
     * literals. Branches that end a counted request call completebleTask so the polling in
     * checkbleReady can finish.
     */
    public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic)
    {
        Log.d("BRNuvotonBootloaderService" , "notifyCharacteristicHandler pCharacteristic " + pCharacteristic);
        Log.d("BRNuvotonBootloaderService" , "notifyCharacteristicHandler pCharacteristic " + pCharacteristic.getUuid().toString());
        if (pCharacteristic.getUuid().toString().equals("0000ff01-0000-1000-8000-00805f9b34fb"))
        {
            //bootloader mode
            byte[] data = pCharacteristic.getValue();
            // An empty or null payload is ignored without completing the task, so a waiting _im
            // call keeps polling until the checkbleReady timeout.
            if(data != null && data.length > 0)
            {
                // Only the first byte carries the mode; any further bytes are ignored.
                nuvotonBootloaderMode updatedstatus = nuvotonBootloaderMode.getParamWithValue(data[0]);
                nuvotonChipStatus = updatedstatus;
                completebleTask("kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID");
            }
        }

        else if (pCharacteristic.getUuid().toString().equals("0000ff06-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if(data != null && data.length > 0)
            {
                // Unlike the ff05 branch, this one fires no property change; the value reaches
                // callers only through the return of readFirmwareDataStatus_im.
                nuvotonFirmwareStatus updatedstatus = nuvotonFirmwareStatus.getParamWithValue(data[0]);
                firmwareDataStatus = updatedstatus;
                Log.d("BRNuvotonBootloaderService" , "TransferFirmwareStatus ReadFirmwareDataStatus " + firmwareDataStatus);
                completebleTask("kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID");
            }
        }
        //status in data stage
        else if (pCharacteristic.getUuid().toString().equals("0000ff05-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if(data != null && data.length > 0)
            {
                nuvotonFirmwareStatus updatedstatus = nuvotonFirmwareStatus.getParamWithValue(data[0]);
                nuvotonFirmwareStatus previousstatus = this.firmwareDataStatus;
                firmwareDataStatus = updatedstatus;
                Log.d("BRNuvotonBootloaderService" , "FirmwareSendStatus firmwareDataStatus " + firmwareDataStatus);
                // The event fires before the next step runs, so listeners see the status before
                // the progress events of the packets it triggers.
                changes.fireIndexedPropertyChange(firmwareDataStatusKeyPathKVO, 1, previousstatus, firmwareDataStatus );

                Log.d("BRNuvotonBootloaderService" , "TransferFirmwareStatus firmwareDataStatus " + firmwareDataStatus);
                // HeaderOK (after the ff03 header) and NextPacket (after a batch) both send the
                // next batch. DataOK means the whole image was accepted and starts the write via
                // ff07. Bad checksum or bad data is only logged, and nothing further is sent.
                if (firmwareDataStatus.equals(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_HeaderOK)) {
                    this.writeNextPackets();
                }
                else if (firmwareDataStatus.equals(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_NextPacket)) {
                    this.writeNextPackets();
                }
                else if (updatedstatus.equals(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK)) {
                    this.writeFirmwareToNuvoton();
                }

                else if (updatedstatus.equals(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_BadChecksum)) {
                    Log.d("BRNuvotonBootloaderService" , "ERROR: Bad checksum");
                }
                else if (updatedstatus.equals(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_BadData)) {
                    Log.d("BRNuvotonBootloaderService" , "ERROR: Bad data");
                }
            }
        }

        else if (pCharacteristic.getUuid().toString().equals("0000ff08-0000-1000-8000-00805f9b34fb")) {
            byte[] data = pCharacteristic.getValue();
            if(data != null && data.length > 0)
            {
                nuvotonFirmwareCompleteStatus updatedstatus = nuvotonFirmwareCompleteStatus.getParamWithValue(data[0]);
                nuvotonFirmwareCompleteStatus previousstatus = this.firmwareCompleteStatus;
                firmwareCompleteStatus = updatedstatus;
                Log.d("BRNuvotonBootloaderService" , "FirmwareCompleteStatus firmwareCompleteStatus " + firmwareCompleteStatus);
                changes.fireIndexedPropertyChange(firmwareCompleteStatusKeyPathKVO, 1, previousstatus, firmwareCompleteStatus );

                if (updatedstatus.equals(nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_Success)) {
                    Log.d("BRNuvotonBootloaderService" , "Firmware update completed!");
                    packetIndex = 0;
                }
                else if (updatedstatus.equals(nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_BadFirmwareData)) {
                    Log.d("BRNuvotonBootloaderService" , "Firmware update failed: Bad firmware data");
                    packetIndex = 0;
                }
                else if (updatedstatus.equals(nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_UpdateFailure)) {
                    Log.d("BRNuvotonBootloaderService" , "Firmware update failed: Update failure");
                    packetIndex = 0;
                }
            }
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff0a-0000-1000-8000-00805f9b34fb")) {
            Log.d("BRNuvotonBootloaderService" , "writeFirmwareToNuvotonProgress ");
            byte[] data = pCharacteristic.getValue();
            int updatedprogress = 0;
            // Little-endian decode: bytes {0x10, 0x27, 0x00, 0x00} give 0x00002710 = 10000.
            if(data.length == 4)
            {
                int value = 0;
                value |= (data[3] & 0xFF) << 24;
                value |= (data[2] & 0xFF) << 16;
                value |= (data[1] & 0xFF) << 8;
                value |= (data[0] & 0xFF) << 0;
                updatedprogress = value;
            }
            int previousprogress = this.firmwareToChip;
            firmwareToChip = updatedprogress;
            // Fired for every ff0a notification, including those with a wrong length, which report
            // 0.
            changes.fireIndexedPropertyChange(firmwareToChipKeyPathKVO, 1, previousprogress, this.firmwareToChip );
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb")) {
            Log.d("BRNuvotonBootloaderService" , "kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
            completebleTask("kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff07-0000-1000-8000-00805f9b34fb")) {
            Log.d("BRNuvotonBootloaderService" , "kDeviceNuvotonBootloader_WriteFirmwareToNuvotonCharacteristicUUID");
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff03-0000-1000-8000-00805f9b34fb")) {
            Log.d("BRNuvotonBootloaderService" , "kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
            completebleTask("kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff09-0000-1000-8000-00805f9b34fb")) {
            Log.d("BRNuvotonBootloaderService" , "kDeviceNuvotonBootloader_TransferFirmwareDataCharacteristicUUID");
        }
    }


    /**
     * Blocks the calling thread, waiting first for earlier requests and then for this read's
     * notification, with up to about 10 s for each wait. If the first wait times out, the counter
     * is reset and the read skipped, so the second check passes at once and returns the previous
     * value. It returns null only when the wait after the read times out.
     */
    public nuvotonBootloaderMode readNuvotonChipStatus_im()
    {
        Log.d("BRNuvotonBootloaderService" , "readNuvotonChipStatus_im");
        if (this.checkbleReady()) {
            readNuvotonChipStatus();
        }
        if (this.checkbleReady()) {
            Log.d("BRNuvotonBootloaderService" , "nuvotonChipStatus_readingdone OK " + nuvotonChipStatus);
            return nuvotonChipStatus;
        }
        else{
            Log.d("BRNuvotonBootloaderService" , "readNuvotonChipStatus_im null");
            return null;
        }
    }


    /**
     * Enables notification and counts a task only if the characteristic has the NOTIFY property.
     * Without it the counter stays unchanged, and the second check in the _im caller does not wait
     * for this read.
     */
    private void readNuvotonChipStatus()
    {
        Log.d("BRNuvotonBootloaderService" , "readNuvotonChipStatus");
        if (mBluetoothService != null)
        {
            Log.d("BRNuvotonBootloaderService" , "UUID.fromString(BluetoothRobotConstants.kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID " + UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.e("BRNuvotonBootloaderService", "This device does not support read NuvotonChipStatus");
            }
            else
            {
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    Log.d("BRNuvotonBootloaderService" , "charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 characteristic"+ mBluetoothGattCharacteristic);
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                    this.addbleTask("kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID");
                }
                mBluetoothLeService.readCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress);
            }
        }
    }


    /**
     * Same two-wait pattern as readNuvotonChipStatus_im, returning firmwareDataStatus as set by
     * the ff06 branch, or null if the second wait times out.
     */
    public nuvotonFirmwareStatus readFirmwareDataStatus_im()
    {
        Log.d("BRNuvotonBootloaderService" , "readFirmwareDataStatus_im");
        if (this.checkbleReady()) {
            this.readFirmwareDataStatus();
        }
        if (this.checkbleReady()) {
            Log.d("BRNuvotonBootloaderService" , "readFirmwareDataStatus_im OK");
            return firmwareDataStatus;
        }
        else return null;
    }


    /**
     * Mirrors readNuvotonChipStatus for ff06; the counted task is completed in the ff06 branch of
     * notifyCharacteristicHandler.
     */
    private void readFirmwareDataStatus()
    {
        Log.d("BRNuvotonBootloaderService" , "readFirmwareDataStatus");
        if (mBluetoothService != null)
        {
            Log.d("BRNuvotonBootloaderService" , "UUID.fromString(BluetoothRobotConstants.kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID " + UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.e("BRNuvotonBootloaderService", "This device does not support read FirmwareDataStatus");
            }
            else
            {
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    Log.d("BRNuvotonBootloaderService" , "charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 characteristic"+ mBluetoothGattCharacteristic);
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                    this.addbleTask("kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID");
                }
                mBluetoothLeService.readCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress);
            }
        }
    }

    /**
     * Writes the mode as a single byte to ff02 and returns without waiting. A later _im call waits
     * for the counted task until the ff02 notification completes it.
     */
    public void restartNuvotonChipToMode(nuvotonBootloaderMode value)
    {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.d("BRNuvotonBootloaderService", "This device does not support restartNuvotonChipToMode");
            }
            else
            {
                Log.d("BRNuvotonBootloaderService" , "value.getValue()" + value.getValue());
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    Log.d("BRNuvotonBootloaderService" , "kDeviceNuvotonBootloader_RestartChipCharacteristicUUID set");
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                    this.addbleTask("kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
                }
                mBluetoothLeService.writeCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{value.getValue()});

            }
        }
    }


    /**
     * If the wait for earlier requests times out, nothing is sent and the caller gets no
     * indication.
     */
    public void sendFirmwareDataToCache_im(byte[] data)
    {
        Log.d("BRNuvotonBootloaderService" , "sendFirmwareDataToCache_im");
        if (this.checkbleReady()) {
            this.sendFirmwareDataToCache(data);
        }
    }

    /**
     * Builds the packet queue, then writes only the header to ff03; packets go out later when the
     * device answers HeaderOK on ff05. Header layout is size in bytes 0-3, checksum in bytes 4-7
     * (both little-endian) and the interval in byte 8. Example: image {1, 2, 0xFF} gives size 03
     * 00 00 00 and checksum 258 as 02 01 00 00.
     */
    private void sendFirmwareDataToCache(byte[] data)
    {
        Log.d("BRNuvotonBootloaderService" , "sendFirmwareDataToCache(byte [] data)");
        int bytesperpacket = bootloaderSendMaxChunkSize;
        int nuvotonFirmwareSize = data.length;

        //separate data into packet
        packetIndex = 0;
        sentDataSize = 0;
        int offset = 0;
        packetQueue = new ArrayList<byte[]>();

        //reset UI data sent
        firmwareSentData = 0;
        firmwareToChip = 0;

        // The do-while runs at least once, so an empty image still queues one zero-length packet.
        do
        {
            int chunksize;
            // The last packet takes whatever remains: for 45 bytes the offsets are 0, 20 and 40,
            // with chunk sizes 20, 20 and 5.
            if (nuvotonFirmwareSize - offset > bytesperpacket)
            {
                chunksize = bytesperpacket;
            }
            else
            {
                chunksize = nuvotonFirmwareSize - offset;
            }

            // The wrapped buffer starts at offset, so get copies exactly chunksize bytes from that
            // position into a new array.
            ByteBuffer buf = ByteBuffer.wrap(data, offset, chunksize);
            byte[] bufarray = new byte[chunksize];
            buf.get(bufarray, 0, chunksize);
            packetQueue.add(bufarray);
            offset += chunksize;
        }
        while (offset < nuvotonFirmwareSize);

        byte[] byteArrayBuffer = new byte[9];

        //get firware size
        byte[] sizefirwareByte = toBytes(nuvotonFirmwareSize);
        System.arraycopy(sizefirwareByte, 0, byteArrayBuffer, 0, sizefirwareByte.length);

        //get checksum
        int checksuminteger = 0;
        // Sum of bytes read as unsigned values, so 0xFF adds 255 rather than -1; the int sum wraps
        // on overflow.
        for (int index = 0; index < nuvotonFirmwareSize; index++)
        {
            Byte databyte = new Byte(data[index]);
            int unsignedBitset = 0xFF & databyte;
            checksuminteger += unsignedBitset;
        }

        //put checksum
        byte[] checksumtemp = toBytes(checksuminteger);
        System.arraycopy(checksumtemp, 0, byteArrayBuffer, 4, checksumtemp.length);

        byte[] packetsNotificationIntervalTemp = new byte[1];
        // Only the low 8 bits of the interval fit in the header byte.
        packetsNotificationIntervalTemp[0] = (byte)(packetsNotificationInterval & 0xFF);
        System.arraycopy(packetsNotificationIntervalTemp, 0, byteArrayBuffer, 8, packetsNotificationIntervalTemp.length);

        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.d("BRNuvotonBootloaderService", "This device does not support write kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
            }
            else
            {
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                    this.addbleTask("kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
                }
                // The header task counted above is completed by the ff03 branch of
                // notifyCharacteristicHandler.
                mBluetoothLeService.writeCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, byteArrayBuffer);
            }
        }
    }


    /**
     * Sends packetsNotificationInterval packets starting at packetIndex, then waits for the next
     * ff05 status to be called again. Once packetIndex reaches the queue size, a call only logs.
     * No task is counted, so packet writes never hold up checkbleReady.
     */
    public void writeNextPackets()
    {
        Log.d("BRNuvotonBootloaderService" , "BRNuvotonBootloaderService.packetIndex " + packetIndex);
        Log.d("BRNuvotonBootloaderService","packetQueue.size()" + packetQueue.size());
        if (packetIndex < packetQueue.size())
        {
            for(int index = 0; index < this.packetsNotificationInterval; index++ )
            {
                byte[] data = packetQueue.get(packetIndex);
                // The byte total grows before the write is attempted, so progress counts the
                // packet even when mBluetoothService is null.
                sentDataSize += data.length;
                if (mBluetoothService != null)
                {
                    BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb"));
                    if (mBluetoothGattCharacteristic == null)
                    {
                        Log.d("BRNuvotonBootloaderService", "This device does not support Stop Transfer Characteristic");
                        // Returning here leaves packetIndex unchanged, so a later call retries the
                        // same packet.
                        return;
                    }
                    else
                    {
                        int charaProp = mBluetoothGattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                        {
                            mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                        }
                        mBluetoothLeService.writeCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, data);
                    }
                }
                int previousSentData = this.firmwareSentData;
                this.firmwareSentData = this.sentDataSize;
                // For 20-byte packets, the third packet fires old value 40 and new value 60.
                changes.fireIndexedPropertyChange(firmwareSentDataKeyPathKVO, 1, previousSentData, this.firmwareSentData);
                Log.d("BRNuvotonBootloaderService" , "changes.fireIndexedPropertyChange " + previousSentData + " " + this.firmwareSentData);
                packetIndex++;
                if (packetIndex >= packetQueue.size()) {
                    Log.d("BRNuvotonBootloaderService" ,"Firmware send to BLE completed");
                }
            }
        }
        Log.d("BRNuvotonBootloaderService" , "this.sentDataSize " + this.sentDataSize + " packetQueue.size()*20 " + packetQueue.size()*20);
    }

    /**
     * Writes byte 1 to ff04 and counts no task, so it never delays checkbleReady.
     */
    public void stopTransfer()
    {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.d("BRNuvotonBootloaderService", "This device does not support Stop Transfer Characteristic");
            }
            else
            {
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                }
                mBluetoothLeService.writeCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{1});
            }
        }
    }

    /**
     * Writes byte 1 to ff07. Progress then arrives on ff0a and the outcome on ff08, neither of
     * which touches the task counter.
     */
    public void writeFirmwareToNuvoton()
    {
        if (mBluetoothService != null)
        {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb"));
            if (mBluetoothGattCharacteristic == null)
            {
                Log.d("BRNuvotonBootloaderService", "This device does not support write Firmware To Nuvotonr Characteristic");
            }
            else
            {
                int charaProp = mBluetoothGattCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                {
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, true);
                }
                mBluetoothLeService.writeCharacteristic(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, new byte[]{1});
            }
        }
    }

    //private

    private byte[] toBytes(int i)
    {
        // Example: 258 (0x102) gives {0x02, 0x01, 0x00, 0x00}; negative values keep their
        // two's-complement bytes.
        byte[] result = new byte[4];

    /*
     * Converts an int into an array of bytes (little endian)
     */
        result[3] = (byte) ((i >> 24) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[0] = (byte) ((i >> 0) & 0xFF);
        return result;
    }

    /**
     * Adding 0x100 forces three hex digits, and dropping the first keeps two lowercase digits with
     * a leading zero; 0x0A becomes "10a", then "0a".
     */
    public static String bytesToHex(byte[] b) {
        String result = "";
        for (int i=0; i < b.length; i++) {
            result +=
                    Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }


    /**
     * Returns true at once when nothing is pending. Otherwise it sleeps 100 ms per try for up to
     * 100 tries, about 10 s. On timeout it forces the counter to 0, so later calls do not inherit
     * the stuck count, and returns false. An interrupt cuts a sleep short but still uses up one
     * try.
     */
    private boolean checkbleReady() {
        Log.d("BRNuvotonBootloaderService" , "hit bleReady");
        boolean result = true;
        int checklimit = 0;
        while (bleReady != 0) {
            checklimit++;
            if (checklimit<=100) {
                try
                {
                    Thread.sleep(100);
                    Log.d("BRNuvotonBootloaderService" , "Check bleReady" + bleReady);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else{
                bleReady = 0;
                Log.d("BRNuvotonBootloaderService" , "error bleReady");
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized with completebleTask so an increment and a decrement cannot interleave and lose
     * an update. The volatile field lets checkbleReady read the count without locking.
     */
    private synchronized void addbleTask(String taskname)
    {
        this.bleReady = this.bleReady + 1;
        Log.d("BRNuvotonBootloaderService", "addbleTask " + taskname + " current task " + bleReady);
    }

    /**
     * Called once per matching notification. A completion with no matching add leaves the counter
     * negative, which checkbleReady treats as pending until its timeout resets it.
     */
    private synchronized void completebleTask(String taskname)
    {
        this.bleReady = this.bleReady - 1;
        Log.d("BRNuvotonBootloaderService", "completebleTask " + taskname + " current task " + bleReady);
    }

    /**
     * Step of the enable chain: 0, 1 and 2 select ff0a, ff08 and ff05, and 3 or more ends the
     * chain.
     */
    private int notifyindex;
    /**
     * Enable flag applied to every characteristic in the chain.
     */
    private boolean notifyenabled;

    /**
     * Restarts the chain at its first step; descriptorHandler carries out the remaining steps.
     */
    private void setNotifications(boolean enabled)
    {
        notifyindex = 0;
        notifyenabled = enabled;
        this.setNotification();
    }

    // enables notifications one characteristic at a time; the next one follows from descriptorHandler
    private void setNotification()
    {
        BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;
        Log.d("BRNuvotonBootloaderService" , "private void setNotification() notifyindex " + notifyindex);
        // When mBluetoothService is null the index is not advanced, so the next descriptorHandler
        // call retries the same step.
        if (mBluetoothService != null)
        {
            // Order is ff0a progress, then ff08 final outcome, then ff05 data-stage status; each
            // step enables one and advances the index for the next callback.
            switch(notifyindex) {
                case 0:
                    mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString
                    ("0000ff0a-0000-1000-8000-00805f9b34fb"));
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, notifyenabled);
                    notifyindex++;
                    break;
                case 1:
                    mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString
                            ("0000ff08-0000-1000-8000-00805f9b34fb"));
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, notifyenabled);
                    notifyindex++;
                    break;
                case 2:
                    mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString
                            ("0000ff05-0000-1000-8000-00805f9b34fb"));
                    mBluetoothLeService.setCharacteristicNotification(mBluetoothGattCharacteristic, mBluetoothDeviceAddress, notifyenabled);
                    notifyindex++;
                    break;
                default:
                    return;
            }

        }
    }
}
