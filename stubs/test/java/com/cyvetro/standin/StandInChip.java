package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the robot dog (product id 29) and its accessories (band 31, ball 33, bed 51). It
 * keeps the state that the app reads back (battery, volume, versions, name, alarm, speed, BLE data,
 * smartband functions, activation, S130 settings and accessories) and answers each command from
 * it, in the byte layouts that ChipRobot and the library decode.
 */
public class StandInChip extends StandInRobot {

    public static final int DOG = 29, BAND = 31, BALL = 33, BED = 51;

    /** Every command frame written to the send data characteristic, in order. */
    public final List<byte[]> commands = new ArrayList<byte[]>();
    /** The payload of every good bodycon frame, between the frame's head and tail. */
    public final List<byte[]> bodycons = new ArrayList<byte[]>();
    /** Messages and broadcasts written to the S130 service. */
    public final List<byte[]> s130Messages = new ArrayList<byte[]>();

    public float battery = 0.8f;
    /** How strongly the dog hears this accessory: the nearest is the strongest. */
    public int rssi = -50;
    public int charging = 0;
    public int volume = 5;
    public byte[] dogVersion = { 1, 1, 1, 1, 1, 10, 22, 1, 11, 1 };
    public int v10Version = 0x0c;
    public int tempVersion = 0;
    public int speed = 0;
    public int eyeBrightness = 5;
    public byte[] alarm = new byte[6];
    public byte[] clock = new byte[8];
    public byte[] smartbandFunctions = { 0, 0, 0, 0 };
    public final Map<Integer, Integer> bleData = new HashMap<Integer, Integer>();
    public int voiceTrainResult = 2;
    public int sw17Status = 1;
    public byte[] sw18Status = { 1, 0 };
    public int rebootMode = -1;
    public byte[] s130Settings = { 1, 0, 0, 1 };
    public boolean accessoriesEnabled = true;
    /** Accessories that the dog can reach, and those connected to it. */
    public final List<StandInChip> accessoriesInRange = new ArrayList<StandInChip>();
    public final List<StandInChip> accessoriesConnected = new ArrayList<StandInChip>();

    private final ByteArrayOutputStream bodyconFrame = new ByteArrayOutputStream();

    public StandInChip(String address, String name, int productId) {
        super(address, name, productId);
        setSoftwareVersion("v0.22+SD8.0");
        find(0x2a23).setValue(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        setActivation(0);
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        return Arrays.asList(
                service(0xffe5, characteristic(0xffe9, WRITE)),
                service(0xffe0, characteristic(0xffe4, NOTIFY)),
                service(0x180a, characteristic(0x2a23, READ), characteristic(0x2a28, READ)),
                service(0xff60, characteristic(0xff61, WRITE), characteristic(0xff62, NOTIFY)),
                service(0xff90, characteristic(0xff91, WRITE), characteristic(0xff94, WRITE),
                        characteristic(0xff9d, READ | WRITE | NOTIFY)),
                service(0xff50, characteristic(0xff51, READ | WRITE | NOTIFY), characteristic(0xff52, WRITE),
                        characteristic(0xff53, NOTIFY), characteristic(0xff54, NOTIFY),
                        characteristic(0xff55, WRITE), characteristic(0xff56, WRITE), characteristic(0xff57, WRITE),
                        characteristic(0xff58, NOTIFY)),
                service(0xff70, characteristic(0xff71, WRITE), characteristic(0xff72, NOTIFY),
                        characteristic(0xff73, WRITE), characteristic(0xff74, WRITE), characteristic(0xff75, WRITE),
                        characteristic(0xff76, NOTIFY), characteristic(0xff77, WRITE), characteristic(0xff78, NOTIFY)));
    }

    public void setSoftwareVersion(String version) {
        find(0x2a28).setValue(version.getBytes(StandardCharsets.US_ASCII));
    }

    public void setActivation(int status) {
        find(0xff9d).setValue(new byte[] { (byte) status });
    }

    public int getActivation() {
        return find(0xff9d).getValue()[0];
    }

    /** The dog heard a voice command; it reports it to the app. */
    public void hearVoiceCommand(int command) {
        reply(0x4c, command);
    }

    /** The commands received with the given command byte. */
    public List<byte[]> commands(int commandByte) {
        List<byte[]> result = new ArrayList<byte[]>();
        for (byte[] command : commands) {
            if ((command[0] & 0xff) == commandByte) {
                result.add(command);
            }
        }
        return result;
    }

    private void reply(int commandByte, int... data) {
        byte[] frame = new byte[data.length + 1];
        frame[0] = (byte) commandByte;
        for (int i = 0; i < data.length; i++) {
            frame[i + 1] = (byte) data[i];
        }
        notify(0xffe4, frame);
    }

    private void replyBytes(int commandByte, byte[] data) {
        byte[] frame = new byte[data.length + 1];
        frame[0] = (byte) commandByte;
        System.arraycopy(data, 0, frame, 1, data.length);
        notify(0xffe4, frame);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        int uuid16 = Integer.parseInt(characteristic.toString().substring(4, 8), 16);
        switch (uuid16) {
            case 0xffe9:
                commands.add(value);
                onCommand(value);
                break;
            case 0xff61:
                onBodyconChunk(value);
                break;
            case 0xff91:
                setName(new String(value, StandardCharsets.UTF_8).replace("\0", ""));
                break;
            case 0xff94:
                rebootMode = value[0];
                break;
            case 0xff9d:
                setActivation(value[0]);
                notify(0xff9d, value);
                break;
            case 0xff51:
                s130Settings = value;
                find(0xff51).setValue(value);
                notify(0xff51, value);
                if (value[2] == 1) {
                    pairNearest();
                }
                break;
            case 0xff52:
                onAccessoryListRequest(value[0]);
                break;
            case 0xff55:
                onAccessoryConnect(value[0], new String(value, 1, value.length - 1, StandardCharsets.UTF_8));
                break;
            case 0xff56:
            case 0xff57:
                s130Messages.add(value);
                break;
            default:
                onOtherWrite(uuid16, value);
        }
    }

    /** Writes to characteristics that this class does not answer itself. */
    protected void onOtherWrite(int uuid16, byte[] value) {
    }

    private void onCommand(byte[] c) {
        int data1 = c.length > 1 ? c[1] & 0xff : 0;
        switch (c[0] & 0xff) {
            case 0x16: reply(0x16, volume); break;
            case 0x18: volume = data1; break;
            case 0x1c: reply(0x1c, charging, 0, 125 + Math.round(34 * battery)); break;
            case 0x14: replyBytes(0x14, dogVersion); break;
            case 0x24:
                reply(0x24, 1);
                reply(0x24, voiceTrainResult);
                break;
            case 0x3c: smartbandFunctions[data1] = c[2]; break;
            case 0x3d: replyBytes(0x3d, smartbandFunctions); break;
            case 0x3f: reply(0x3f, sw17Status); break;
            case 0x40: replyBytes(0x40, sw18Status); break;
            case 0x3e: reply(0x3e, 1, 1, 1); break;
            case 0x35: reply(0x35, tempVersion); break;
            case 0x36: tempVersion = data1; break;
            case 0x41: reply(0x41, v10Version); break;
            case 0x43: clock = Arrays.copyOfRange(c, 1, 9); break;
            case 0x3a: replyBytes(0x3a, clock); break;
            case 0x44: alarm = Arrays.copyOfRange(c, 1, 7); break;
            case 0x4a: replyBytes(0x4a, alarm); break;
            case 0x45:
                speed = data1;
                reply(0x45);
                break;
            case 0x46: reply(0x46, speed); break;
            case 0x48: eyeBrightness = data1; break;
            case 0x49: reply(0x49, eyeBrightness); break;
            case 0x4e:
                bleData.put(data1, c[2] & 0xff);
                reply(0x4e);
                break;
            case 0x4f: reply(0x4f, data1, bleData.containsKey(data1) ? bleData.get(data1) : 0, 0); break;
            default:
        }
    }

    /**
     * A frame is [checksum low, checksum high, head 8 bytes, payload, tail 8 bytes, FF FF FF FF];
     * the checksum is the 16-bit sum of head, payload and tail. Status 1 answers a good frame, 0 a
     * bad one.
     */
    private void onBodyconChunk(byte[] chunk) {
        bodyconFrame.write(chunk, 0, chunk.length);
        byte[] frame = bodyconFrame.toByteArray();
        int n = frame.length;
        if (n < 22 || (frame[n - 1] & frame[n - 2] & frame[n - 3] & frame[n - 4]) != (byte) 0xff) {
            return;
        }
        bodyconFrame.reset();
        int sum = 0;
        for (int i = 2; i < n - 4; i++) {
            sum += frame[i] & 0xff;
        }
        boolean good = (sum & 0xffff) == ((frame[0] & 0xff) | (frame[1] & 0xff) << 8);
        if (good) {
            bodycons.add(Arrays.copyOfRange(frame, 10, n - 12));
        }
        notify(0xff62, new byte[] { (byte) (good ? 1 : 0) });
    }

    /** The S130 device id of an accessory: 1 band, 2 ball, 3 bed. */
    private static int deviceId(StandInChip accessory) {
        return accessory.productId == BAND ? 1 : accessory.productId == BALL ? 2 : 3;
    }

    private void reportAccessory(int connectionInfo, StandInChip accessory) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(connectionInfo);
        out.write(deviceId(accessory));
        byte[] mac = accessory.device.getAddress().getBytes(StandardCharsets.US_ASCII);
        out.write(mac, 0, mac.length);
        byte[] accessoryName = accessory.name.getBytes(StandardCharsets.UTF_8);
        out.write(accessoryName, 0, accessoryName.length);
        notify(0xff53, out.toByteArray());
        if (connectionInfo == 1) {
            out.reset();
            out.write(mac, 0, mac.length);
            out.write(Math.round(accessory.battery * 100));
            byte[] firmware = accessory.find(0x2a28).getValue();
            out.write(firmware, 0, firmware.length);
            notify(0xff54, out.toByteArray());
        }
    }

    private void onAccessoryListRequest(int list) {
        if (list == 1) {
            for (StandInChip accessory : accessoriesConnected) {
                reportAccessory(1, accessory);
            }
        } else if (list == 2) {
            for (StandInChip accessory : accessoriesConnected) {
                reportAccessory(3, accessory);
            }
        }
    }

    /** RSSI pairing on: the nearest accessory in range that is not yet connected gets connected. */
    private void pairNearest() {
        StandInChip nearest = null;
        for (StandInChip accessory : accessoriesInRange) {
            if (!accessoriesConnected.contains(accessory) && (nearest == null || accessory.rssi > nearest.rssi)) {
                nearest = accessory;
            }
        }
        if (nearest != null) {
            accessoriesConnected.add(nearest);
            reportAccessory(1, nearest);
        }
    }

    private void onAccessoryConnect(int action, String mac) {
        switch (action) {
            case 1:
                for (StandInChip accessory : accessoriesInRange) {
                    if (accessory.device.getAddress().equals(mac) && !accessoriesConnected.contains(accessory)) {
                        accessoriesConnected.add(accessory);
                        reportAccessory(1, accessory);
                    }
                }
                break;
            case 2:
            case 3:
                for (StandInChip accessory : new ArrayList<StandInChip>(accessoriesConnected)) {
                    if (action == 3 || accessory.device.getAddress().equals(mac)) {
                        accessoriesConnected.remove(accessory);
                        reportAccessory(2, accessory);
                    }
                }
                break;
            case 5:
                accessoriesEnabled = false;
                break;
            case 6:
                accessoriesEnabled = true;
                break;
            default:
        }
    }
}
