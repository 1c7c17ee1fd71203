package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Rovio Pivot (product id 10) or Pilot (11). It keeps its EEPROM bytes (limits,
 * volume, power-on LED), its motor position and its firmware version, answers each
 * command from them in the layouts that RovioRobot decodes, and reports its cap sensor, IR remote
 * and power button. A Pilot moves its motor position, in tens of degrees, by the tilt commands it
 * receives.
 */
public class StandInRovio extends StandInUartRobot {

    public static final int PIVOT = 10;
    public static final int PILOT = 11;

    /** EEPROM bytes by address (1 left limit, 2 right limit, 3 volume, 4-6 power-on LED). */
    public final int[] eeprom = { 0, 12, 12, 5, 0, 0, 0 };
    /** Tens of degrees from the centre; the angle reply carries it offset by 128. */
    public int motorPosition = 20;
    public int firmwareVersion = 3;

    public StandInRovio(String address, String name) {
        this(address, name, PIVOT);
    }

    public StandInRovio(String address, String name, int productId) {
        super(address, name, productId);
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Collections.singletonList(moduleParameters());
    }

    /** A pad of the cap sensor (1 right, 2 left, 3 home) is touched or let go. */
    public void touchPad(int pad, boolean touched) {
        answer(touched ? 0x03 : 0x04, pad);
    }

    /** A button of the IR remote (1 right ... 6 call) is pressed or released. */
    public void pressRemote(int button, boolean pressed) {
        answer(0x07, button, pressed ? 1 : 0);
    }

    @Override
    protected void onCommand(byte[] c) {
        int data1 = c.length > 1 ? c[1] & 0xff : 0;
        if (productId == PILOT) {
            switch (c[0] & 0xff) {
                case 0x0B: case 0x0C: motorPosition = data1; return;
                case 0x0E: motorPosition += data1; return;
                case 0x0F: motorPosition -= data1; return;
                default:
            }
        }
        switch (c[0] & 0xff) {
            case 0x13: answer(0x13, data1, eeprom[data1]); break;
            case 0x12:
                eeprom[data1] = c[2] & 0xff;
                answer(0x12);
                break;
            case 0x09: answer(0x09, 128 + motorPosition); break;
            case 0x14: answer(0x14, firmwareVersion); break;
            default:
        }
    }
}
