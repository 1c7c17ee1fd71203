package com.cyvetro.bluetoothrobotcontrollib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One record of a BLE advertisement: a length byte, a type byte and the payload.
 */
public class AdRecord {

    public static final int kTypeShortName = 0x08;
    public static final int kTypeCompleteName = 0x09;
    /**
     * 0xFF as a signed byte.
     */
    public static final int kTypeManufacturerData = -1;

    private int mType;
    private byte[] mData;

    public AdRecord(int pType, byte[] pData) {
        mType = pType;
        mData = pData;
    }

    /**
     * Splits the raw advertisement into records. It stops at the first zero length, which ends the
     * significant part of the data, or at a record that runs past the end.
     */
    public static List<AdRecord> parseScanRecord(byte[] pScanRecord) {
        List<AdRecord> records = new ArrayList<AdRecord>();
        int index = 0;
        while (pScanRecord != null && index < pScanRecord.length) {
            int length = pScanRecord[index] & 0xff;
            if (length == 0 || index + 1 + length > pScanRecord.length) {
                break;
            }
            byte[] data = new byte[length - 1];
            System.arraycopy(pScanRecord, index + 2, data, 0, length - 1);
            records.add(new AdRecord(pScanRecord[index + 1], data));
            index += length + 1;
        }
        return records;
    }

    /**
     * The record's payload, after the length and type bytes.
     */
    public static byte[] getRawData(AdRecord pRecord) {
        return pRecord.mData;
    }

    public int getType() {
        return mType;
    }

    public byte[] getmData() {
        return mData;
    }
}
