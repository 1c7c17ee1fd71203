package com.cyvetro.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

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
 * it, in the byte layouts that ChipRobot and the library decode. The dog also takes firmware: a
 * head-board image into its SPI flash cache and on to the IC (ff70), and, rebooted into its
 * bootloader (ff94 = 1), a BLE image over the legacy Nordic DFU service.
 */
public class StandInChip extends StandInRobot {

    public static final int DOG = 29, BAND = 31, BALL = 33, BED = 51;

    /** Every command frame written to the send data characteristic, in order. */
    public final List<byte[]> commands = new ArrayList<byte[]>();
    /** The payload of every good bodycon frame, between the frame's head and tail. */
    public final List<byte[]> bodycons = new ArrayList<byte[]>();
    /** Messages and broadcasts written to the S130 service. */
    public final List<byte[]> s130Messages = new ArrayList<byte[]>();
    /** How often the app asked for an accessory list. */
    public int accessoryListRequests;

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

    /** SPI flash upload (ff70): the cache as its header announced it, and the image of each firmware type on the IC. */
    public final ByteArrayOutputStream spiCache = new ByteArrayOutputStream();
    private byte[] spiCacheHeader;
    public final Map<Integer, byte[]> spiOnIC = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> spiOnICHeaders = new HashMap<Integer, byte[]>();
    private final ByteArrayOutputStream spiBatch = new ByteArrayOutputStream();
    private int spiBatchPackets;
    private int spiBatchChecksum;

    /** Nordic bootloader: each image it took and activated, in order; with dfuNoise the image bytes arrive damaged. */
    static final UUID kDfuControlPoint = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public final List<byte[]> dfuImages = new ArrayList<byte[]>();
    public boolean dfuNoise;
    public boolean inBootloader;
    private List<BluetoothGattService> otherServices = Arrays.asList(service(
            UUID.fromString("00001530-1212-efde-1523-785feabcd123"), characteristic(kDfuControlPoint, WRITE | NOTIFY),
            characteristic(UUID.fromString("00001532-1212-efde-1523-785feabcd123"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
    private final ByteArrayOutputStream dfuInit = new ByteArrayOutputStream();
    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private int dfuStep;
    private int dfuType;
    private int dfuSize;

    public StandInChip(String address, String name, int productId) {
        super(address, name, productId);
        setSoftwareVersion("v0.22+SD8.0");
        find(0x2a23).setValue(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        setActivation(0);
        setHeadBoardImageDate(16, 10, 27, 1);
    }

    /** The date of the head-board (Nuvoton) image on the IC, as ff72 reports it. */
    public void setHeadBoardImageDate(int... date) {
        byte[] header = new byte[18];
        for (int i = 0; i < 4; i++) {
            header[1 + i] = (byte) date[i];
        }
        spiOnICHeaders.put(0, header);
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
                restart(rebootMode == 1);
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
                accessoryListRequests++;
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
        switch (uuid16) {
            case 0xff71: onSpiVersionRequest(value); break;
            case 0xff73: onSpiHeader(value); break;
            case 0xff74: onSpiPacket(value); break;
            case 0xff75:
                spiBatch.reset();
                spiBatchPackets = 0;
                if (value[0] != 0) {
                    spiCache.reset();
                    spiCacheHeader = null;
                    notify(0xff76, new byte[] { 10 });
                }
                notify(0xff76, new byte[] { 11 });
                break;
            case 0xff77: onSpiCacheToIC(value[0]); break;
            case 0x1531: onDfuControl(value); break;
            case 0x1532: onDfuPacket(value); break;
            default:
        }
    }

    /**
     * The dog restarts, in its Nordic bootloader (legacy DFU service, product id one above its
     * own) or in its application, and advertises again as such.
     */
    private void restart(final boolean bootloader) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dropConnection();
            if (bootloader != inBootloader) {
                inBootloader = bootloader;
                productId += bootloader ? 1 : -1;
                List<BluetoothGattService> current = new ArrayList<BluetoothGattService>(services);
                services.clear();
                services.addAll(otherServices);
                otherServices = current;
            }
        });
    }

    private void dfuRespond(int opCode, int status) {
        notify(kDfuControlPoint, new byte[] { 0x10, (byte) opCode, (byte) status });
    }

    /** Legacy DFU op codes: 1 start (image sizes follow), 2 init packet, 3 image, 4 validate, 5 activate, 6 reset. */
    private void onDfuControl(byte[] value) {
        dfuStep = value[0];
        switch (value[0]) {
            case 1:
                dfuType = value.length > 1 ? value[1] : 4;
                break;
            case 2:
                if (value[1] == 0) {
                    dfuInit.reset();
                } else {
                    dfuRespond(2, 1);
                }
                break;
            case 3:
                dfuImage.reset();
                break;
            case 4:
                byte[] init = dfuInit.toByteArray();
                int crc = init.length < 2 ? -1 : (init[init.length - 2] & 0xff) | (init[init.length - 1] & 0xff) << 8;
                dfuRespond(4, crc16(dfuImage.toByteArray()) == crc ? 1 : 5);
                break;
            case 5:
                dfuImages.add(dfuImage.toByteArray());
                restart((dfuType & 4) == 0);
                break;
            case 6:
                restart(true);
                break;
            default:
        }
    }

    private void onDfuPacket(byte[] value) {
        if (dfuStep == 1) {
            dfuSize = 0;
            for (int i = 0; i < value.length; i += 4) {
                dfuSize += le(value, i);
            }
            dfuRespond(1, 1);
        } else if (dfuStep == 2) {
            dfuInit.write(value, 0, value.length);
        } else if (dfuStep == 3) {
            byte[] received = value.clone();
            received[0] ^= dfuNoise ? 1 : 0;
            dfuImage.write(received, 0, received.length);
            if (dfuImage.size() >= dfuSize) {
                dfuRespond(3, 1);
            }
        }
    }

    /** CRC-16-CCITT (start 0xffff), as the init packet's last two bytes carry it. */
    private static int crc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xffff;
            crc ^= b & 0xff;
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        return crc;
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void putLe(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static int sum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return sum;
    }

    /**
     * ff71 asks [type, date, size, checksum, position]; ff72 tells the type, date, size and
     * checksum of the image at that position (IC or cache), the bytes already in the cache when it
     * holds the asked image, and the position.
     */
    private void onSpiVersionRequest(byte[] request) {
        int position = request[13];
        byte[] header = position == 0 ? spiOnICHeaders.get((int) request[0])
                : spiCacheHeader != null && spiCacheHeader[0] == request[0] ? spiCacheHeader : null;
        byte[] reply = new byte[19];
        reply[0] = request[0];
        if (header != null) {
            System.arraycopy(header, 1, reply, 1, 12);
            if (position == 1 && Arrays.equals(Arrays.copyOfRange(header, 1, 13), Arrays.copyOfRange(request, 1, 13))) {
                putLe(reply, 13, spiCache.size());
            }
        }
        reply[18] = (byte) position;
        notify(0xff72, reply);
    }

    /** ff73: [type, date, size, checksum, offset, packets per batch]; the offset must be where the cache ends. */
    private void onSpiHeader(byte[] header) {
        if (le(header, 13) == 0) {
            spiCache.reset();
        }
        if (le(header, 13) != spiCache.size()) {
            notify(0xff76, new byte[] { 3 });
            return;
        }
        spiCacheHeader = header;
        spiBatch.reset();
        spiBatchPackets = 0;
        notify(0xff76, new byte[] { 0 });
    }

    /** A batch's first packet starts with the sum of the batch's bytes; each whole batch is answered. */
    private void onSpiPacket(byte[] packet) {
        int size = le(spiCacheHeader, 5);
        if (spiBatchPackets++ == 0) {
            spiBatchChecksum = le(packet, 0);
            spiBatch.write(packet, 4, packet.length - 4);
        } else {
            spiBatch.write(packet, 0, packet.length);
        }
        if (spiBatchPackets < (spiCacheHeader[17] & 0xff) && spiCache.size() + spiBatch.size() < size) {
            return;
        }
        byte[] batch = spiBatch.toByteArray();
        spiBatch.reset();
        spiBatchPackets = 0;
        if (sum(batch) != spiBatchChecksum) {
            notify(0xff76, new byte[] { 5 });
        } else {
            spiCache.write(batch, 0, batch.length);
            notify(0xff76, new byte[] { (byte) (spiCache.size() < size ? 4 : sum(spiCache.toByteArray()) == le(spiCacheHeader, 9) ? 7 : 8) });
        }
    }

    /** ff77: a whole, good cached image of the type goes to the IC; ff78 tells [type, status, done, total]. */
    private void onSpiCacheToIC(byte type) {
        byte[] image = spiCache.toByteArray();
        boolean good = spiCacheHeader != null && spiCacheHeader[0] == type && image.length == le(spiCacheHeader, 5)
                && sum(image) == le(spiCacheHeader, 9);
        for (int done = 1024; good && done < image.length; done += 1024) {
            notify(0xff78, spiProgress(type, 3, done, image.length));
        }
        if (good) {
            spiOnIC.put((int) type, image);
            spiOnICHeaders.put((int) type, spiCacheHeader);
        }
        notify(0xff78, spiProgress(type, good ? 0 : 1, good ? image.length : 0, image.length));
    }

    private static byte[] spiProgress(byte type, int status, int done, int total) {
        byte[] progress = new byte[10];
        progress[0] = type;
        progress[1] = (byte) status;
        putLe(progress, 2, done);
        putLe(progress, 6, total);
        return progress;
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
