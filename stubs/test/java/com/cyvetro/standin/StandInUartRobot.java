package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a robot whose board talks through its Bluetooth module's serial link: command
 * frames come on the send data service (ffe5/ffe9), answers go out on the receive data service
 * (ffe0/ffe4), and the module offers its device information (180a). Subclasses answer each frame
 * from their state in onCommand and add their own services.
 */
public abstract class StandInUartRobot extends StandInRobot {

    /** Every frame written to the send data characteristic, in order. */
    public final List<byte[]> commands = new ArrayList<byte[]>();

    protected StandInUartRobot(String address, String name, int productId) {
        super(address, name, productId);
        find(0x2a28).setValue("v1.0.2".getBytes(StandardCharsets.US_ASCII));
        find(0x2a23).setValue(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> result = new ArrayList<BluetoothGattService>(Arrays.asList(
                service(0xffe5, characteristic(0xffe9, WRITE)),
                service(0xffe0, characteristic(0xffe4, NOTIFY)),
                service(0x180a, characteristic(0x2a23, READ), characteristic(0x2a28, READ))));
        result.addAll(moreServices());
        return result;
    }

    /** Called from the constructor of StandInRobot: it may not use the subclass's fields. */
    protected abstract List<BluetoothGattService> moreServices();

    /** The module's parameters (ff90): name, baud rate and the activation byte (ff9d). */
    protected static BluetoothGattService moduleParameters() {
        return service(0xff90, characteristic(0xff91, WRITE), characteristic(0xff92, WRITE),
                characteristic(0xff9d, READ | WRITE | NOTIFY));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        int uuid16 = Integer.parseInt(characteristic.toString().substring(4, 8), 16);
        if (uuid16 == 0xffe9) {
            commands.add(value);
            onCommand(value);
        } else if (uuid16 == 0xff91) {
            setName(new String(value, StandardCharsets.UTF_8).replace("\0", ""));
        } else if (uuid16 == 0xff9d) {
            find(0xff9d).setValue(value);
        } else {
            onOtherWrite(uuid16, value);
        }
    }

    protected abstract void onCommand(byte[] frame);

    protected void onOtherWrite(int uuid16, byte[] value) {
    }

    /** The frames received with the given command byte. */
    public List<byte[]> commands(int commandByte) {
        List<byte[]> result = new ArrayList<byte[]>();
        for (byte[] command : commands) {
            if ((command[0] & 0xff) == commandByte) {
                result.add(command);
            }
        }
        return result;
    }

    /** Sends a frame, given as unsigned byte values, on the receive data characteristic. */
    protected void answer(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        notify(0xffe4, bytes);
    }

    protected void answer(int commandByte, byte[] data) {
        byte[] bytes = new byte[data.length + 1];
        bytes[0] = (byte) commandByte;
        System.arraycopy(data, 0, bytes, 1, data.length);
        notify(0xffe4, bytes);
    }
}
