package com.cyvetro.bluetoothrobotcontrollib;

import java.util.ArrayList;

/**
 * One command frame: a command byte followed by its data bytes, as sent to or received from a
 * robot. A frame made from a bare byte array has no command byte and is sent as given.
 */
public class RobotCommand {

    private byte mCmdByte;
    private boolean mHasCmdByte;
    private ArrayList<Byte> mDataArray;

    private RobotCommand(boolean pHasCmdByte, byte pCmdByte, byte[] pData) {
        mHasCmdByte = pHasCmdByte;
        mCmdByte = pCmdByte;
        mDataArray = new ArrayList<Byte>();
        for (byte b : pData) {
            mDataArray.add(b);
        }
    }

    public static RobotCommand create(byte pCmdByte, byte... pData) {
        return new RobotCommand(true, pCmdByte, pData);
    }

    public static RobotCommand create(byte[] pData) {
        return new RobotCommand(false, (byte) 0, pData);
    }

    public static RobotCommand create(byte pCmdByte, byte pData1, byte[] pTail) {
        return create(pCmdByte, concat(new byte[] { pData1 }, pTail));
    }

    public static RobotCommand create(byte pCmdByte, byte pData1, byte pData2, byte[] pTail) {
        return create(pCmdByte, concat(new byte[] { pData1, pData2 }, pTail));
    }

    public static RobotCommand create(byte pCmdByte, byte pData1, byte pData2, byte pData3, byte[] pTail) {
        return create(pCmdByte, concat(new byte[] { pData1, pData2, pData3 }, pTail));
    }

    public static RobotCommand create(byte pCmdByte, byte pData1, byte pData2, byte pData3, byte pData4,
            byte[] pTail) {
        return create(pCmdByte, concat(new byte[] { pData1, pData2, pData3, pData4 }, pTail));
    }

    /**
     * A received frame: the first byte is the command, the rest its data.
     */
    public static RobotCommand commandWithData(byte[] pData) {
        byte[] data = new byte[pData.length - 1];
        System.arraycopy(pData, 1, data, 0, data.length);
        return create(pData[0], data);
    }

    private static byte[] concat(byte[] pHead, byte[] pTail) {
        byte[] result = new byte[pHead.length + pTail.length];
        System.arraycopy(pHead, 0, result, 0, pHead.length);
        System.arraycopy(pTail, 0, result, pHead.length, pTail.length);
        return result;
    }

    /**
     * The bytes on the wire: the command byte, if any, then the data bytes.
     */
    public byte[] data() {
        int offset = mHasCmdByte ? 1 : 0;
        byte[] result = new byte[offset + mDataArray.size()];
        if (mHasCmdByte) {
            result[0] = mCmdByte;
        }
        for (int i = 0; i < mDataArray.size(); i++) {
            result[offset + i] = mDataArray.get(i);
        }
        return result;
    }

    public byte getCmdByte() {
        return mCmdByte;
    }

    public ArrayList<Byte> getDataArray() {
        return mDataArray;
    }

    public String description() {
        return "RobotCommand " + byteArrayToHexString(data());
    }

    /**
     * Two lowercase hex digits per byte, no separators: {0x01, 0xAB} gives "01ab".
     */
    public static String byteArrayToHexString(byte[] pBytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : pBytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
