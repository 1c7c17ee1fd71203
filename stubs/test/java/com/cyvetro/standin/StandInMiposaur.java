package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Miposaur (product id 8). It keeps its battery, position, volume, versions,
 * activation byte and boot mode, answers each command from them in the layouts that MiposaurRobot
 * decodes, and hands on IR codes it receives. Its Nuvoton bootloader service (ff00) takes a
 * firmware image: a header on ff03 (size, checksum, interval), asks for each packet on ff05
 * (HeaderOK, NextPacket), checks the image (DataOK or BadChecksum), and on the write to ff07
 * reports the progress on ff0a and the result on ff08.
 */
public class StandInMiposaur extends StandInUartRobot {

    public static final int MIPOSAUR = 8;

    public int battery = 77;
    public int position = 1;
    public int volume = 6;
    public int activation = 0;
    /** The raw voice chip version and the hardware version. */
    public int[] hardware = { 30, 2 };
    /** Year since 2000, month, day and revision of the firmware. */
    public int[] firmwareDate = { 16, 10, 27, 1 };
    public boolean inBootloader;
    /** The Nuvoton chip's mode (0 APROM, 1 LDROM) and the image it runs. */
    public int chipMode = 0;
    public byte[] chipFirmware = new byte[0];
    /** The bootloader header received, and whether the radio garbles the image's packets. */
    public byte[] header;
    public boolean garbled;

    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    public StandInMiposaur(String address, String name) {
        super(address, name, MIPOSAUR);
        find(0xff01).setValue(new byte[] { 0 });
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Arrays.asList(service(0xff00, characteristic(0xff01, READ | NOTIFY),
                characteristic(0xff02, WRITE | NOTIFY), characteristic(0xff03, WRITE | NOTIFY),
                characteristic(0xff04, WRITE), characteristic(0xff05, NOTIFY),
                characteristic(0xff06, READ | NOTIFY), characteristic(0xff07, WRITE | NOTIFY),
                characteristic(0xff08, NOTIFY), characteristic(0xff09, WRITE), characteristic(0xff0a, NOTIFY)));
    }

    /** The robot's IR eye received a code; it hands it on. */
    public void receiveIR(int... code) {
        int[] frame = new int[code.length + 1];
        frame[0] = 0x03;
        System.arraycopy(code, 0, frame, 1, code.length);
        answer(frame);
    }

    @Override
    protected void onCommand(byte[] c) {
        int data1 = c.length > 1 ? c[1] & 0xff : 0;
        switch (c[0] & 0xff) {
            case 0x79: answer(0x79, battery, position, 0, 0); break;
            case 0x19: answer(0x19, hardware[0], hardware[1]); break;
            case 0x14: answer(0x14, firmwareDate[0], firmwareDate[1], firmwareDate[2], firmwareDate[3]); break;
            case 0x16: answer(0x16, volume); break;
            case 0x18: volume = data1; break;
            case 0x1b: answer(0x1b, activation); break;
            case 0x1a: activation = data1; break;
            case 0xff: answer(0xff, inBootloader ? 1 : 0); break;
            default:
        }
    }

    @Override
    protected void onOtherWrite(int uuid16, byte[] value) {
        switch (uuid16) {
            case 0xff02:
                chipMode = value[0];
                find(0xff01).setValue(value);
                notify(0xff02, value);
                break;
            case 0xff03:
                header = value;
                image.reset();
                notify(0xff03, value);
                status(1);
                break;
            case 0xff04:
                image.reset();
                break;
            case 0xff09:
                image.write(garbled ? value[0] ^ 1 : value[0]);
                image.write(value, 1, value.length - 1);
                int size = little(header, 0);
                if (image.size() < size) {
                    status(2);
                } else {
                    int sum = 0;
                    for (byte b : image.toByteArray()) {
                        sum += b & 0xff;
                    }
                    status(image.size() == size && sum == little(header, 4) ? 3 : 4);
                }
                break;
            case 0xff07:
                byte[] data = image.toByteArray();
                for (int done = 0; done < data.length; done += 16) {
                    notify(0xff0a, little(done));
                }
                notify(0xff0a, little(data.length));
                chipFirmware = data;
                notify(0xff08, new byte[] { 1 });
                break;
            default:
        }
    }

    private static int little(byte[] bytes, int index) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(index);
    }

    private static byte[] little(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private void status(int status) {
        find(0xff06).setValue(new byte[] { (byte) status });
        notify(0xff05, new byte[] { (byte) status });
    }
}
