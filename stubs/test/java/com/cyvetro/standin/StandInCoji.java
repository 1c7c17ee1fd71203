package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Coji robot (product id 47). It keeps its volume, battery reading, chest LED,
 * LCD backlight, firmware version, activation byte and files, and answers each command from them
 * in the byte layouts that CojiRobot decodes. While not connectable it advertises flags 0x04.
 */
public class StandInCoji extends StandInUartRobot {

    public static final int COJI = 47;

    public int volume = 4;
    /** The battery's 16-bit reading; CojiRobot reports reading * 0.00322 * 3 volts. */
    public int batteryReading = 450;
    public int[] chestLed = { 0, 0, 0 };
    public boolean backlight = true;
    public byte[] firmwareVersion = { 1, 2, 10 };
    /** File paths and their sizes. */
    public final Map<String, Integer> files = new HashMap<String, Integer>();
    public boolean connectable = true;

    public StandInCoji(String address, String name) {
        super(address, name, COJI);
        find(0xff9d).setValue(new byte[] { 0 });
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Arrays.asList(moduleParameters(), service(0xff10), service(0xff30));
    }

    @Override
    public byte[] advertisement() {
        byte[] advertisement = super.advertisement();
        advertisement[2] = (byte) (connectable ? 0x06 : 0x04);
        return advertisement;
    }

    @Override
    protected void onCommand(byte[] c) {
        int data1 = c.length > 1 ? c[1] & 0xff : 0;
        switch (c[0] & 0xff) {
            case 0xa0: answer(0xa0, batteryReading >> 8, batteryReading & 0xff); break;
            case 0xb1: chestLed = new int[] { data1, c[2] & 0xff, c[3] & 0xff }; break;
            case 0xb0: answer(0xb0, chestLed[0], chestLed[1], chestLed[2]); break;
            case 0x14: answer(0x14, firmwareVersion); break;
            case 0x21:
                volume = data1;
                answer(0x21, volume);
                break;
            case 0x22: answer(0x22, volume); break;
            case 0x24:
                backlight = data1 == 1;
                answer(0x24, 1);
                break;
            case 0x25: answer(0x25, backlight ? 1 : 0); break;
            case 0xc7:
                Integer size = files.get(new String(c, 2, data1));
                int s = size == null ? 0 : size;
                answer(0xc7, size == null ? 0 : 1, s >> 24, s >> 16, s >> 8, s);
                break;
            default:
        }
    }
}
