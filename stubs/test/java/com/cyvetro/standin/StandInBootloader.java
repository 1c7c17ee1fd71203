package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a robot whose board runs its ISP bootloader behind the Bluetooth module's serial
 * link. A command comes as the Base64 text of a 136-byte little-endian frame (in 20-byte writes);
 * the answer goes back the same way (in 20-byte notifications): the 16-bit sum of the frame, the
 * bootloader's own packet number (set by Connect and Sync, one up for each frame and each answer)
 * and the command's result. It keeps the APROM and data flash written, the checksum and date, and
 * whether it runs the APROM. While not answering it takes frames and says nothing; while garbled
 * its serial link flips a bit of each frame.
 */
public class StandInBootloader extends StandInUartRobot {

    public int deviceId = 0x00235100;
    public int[] config = { 0xffffff7f, 0x0001f000 };
    /** The command value of every frame received, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    public byte[] aprom = new byte[0];
    public byte[] dataFlash = new byte[0];
    public int writtenLength;
    public int writtenChecksum;
    public byte[] date;
    public boolean running;
    public boolean answering = true;
    public boolean garbled;
    /** Frames whose packet number is not the one that the bootloader's own count expects. */
    public int outOfStep;

    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final ByteArrayOutputStream memory = new ByteArrayOutputStream();
    private int memoryLength;
    private boolean toDataFlash;
    private int next;

    public StandInBootloader(String address, String name) {
        super(address, name, 0);
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Collections.singletonList(moduleParameters());
    }

    @Override
    protected void onCommand(byte[] chunk) {
        text.write(chunk, 0, chunk.length);
        if (text.size() < 184) {
            return;
        }
        byte[] raw = Base64.decode(text.toByteArray(), Base64.NO_WRAP);
        text.reset();
        raw[135] ^= garbled ? 1 : 0;
        ByteBuffer frame = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int command = frame.getInt(0);
        received.add(command);
        if (!answering) {
            return;
        }
        ByteBuffer answer = ByteBuffer.allocate(136).order(ByteOrder.LITTLE_ENDIAN);
        next = command == 0xae ? frame.getInt(4) : command == 0xa4 ? frame.getInt(8) : next;
        outOfStep += frame.getInt(4) == next ? 0 : 1;
        switch (command) {
            case 0xb1: answer.putInt(8, deviceId); break;
            case 0xa2: answer.putInt(8, config[0]).putInt(12, config[1]); break;
            case 0xa0:
            case 0xc3:
                toDataFlash = command == 0xc3;
                memoryLength = frame.getInt(12);
                memory.reset();
                store(raw, 16, 120);
                answer.putInt(8, sum(memory.toByteArray()));
                break;
            case 0x00:
                store(raw, 8, 128);
                answer.putInt(8, sum(memory.toByteArray()));
                break;
            case 0xc9:
                writtenLength = frame.getInt(8);
                writtenChecksum = frame.getInt(12);
                date = Arrays.copyOfRange(raw, 16, 20);
                answer.putInt(8, sum(aprom));
                break;
            case 0xab: running = true; break;
            default:
        }
        answer.putInt(0, sum(raw)).putInt(4, next + 1);
        next += 2;
        byte[] encoded = Base64.encodeToString(answer.array(), Base64.NO_WRAP).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < encoded.length; i += 20) {
            notify(0xffe4, Arrays.copyOfRange(encoded, i, Math.min(encoded.length, i + 20)));
        }
    }

    private void store(byte[] raw, int offset, int most) {
        memory.write(raw, offset, Math.min(most, memoryLength - memory.size()));
        if (memory.size() == memoryLength) {
            if (toDataFlash) {
                dataFlash = memory.toByteArray();
            } else {
                aprom = memory.toByteArray();
            }
        }
    }

    private static int sum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        return sum & 0xffff;
    }
}
