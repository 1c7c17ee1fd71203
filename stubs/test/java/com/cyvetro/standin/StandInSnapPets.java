package com.cyvetro.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the SnapPets camera (product id 12, 13 in DFU mode; its colour id in the
 * manufacturer data). It keeps its photos, PIN, settings and module info. Photos (ff00): a photo
 * taken to flash is reported on ff09 and ff02, the count is read on ff04, and a photo asked for on
 * ff05 comes as its length on ff05 and its bytes on ff06. The PIN (ff20) is set on ff22 and
 * checked on ff23. A write to ff31 reboots it. Any other setting or module info written is kept
 * and notified back, as the camera confirms it.
 */
public class StandInSnapPets extends StandInUartRobot {

    public static final int SNAPPETS = 12, SNAPPETS_DFU = 13;
    private static final int RWN = READ | WRITE | NOTIFY;

    public final List<byte[]> photos = new ArrayList<byte[]>();
    public String pin = "0000";
    public int colour;

    public StandInSnapPets(String address, String name, int productId, int colour) {
        super(address, name, productId);
        this.colour = colour;
        for (int uuid16 : new int[] { 0xff04, 0xff15, 0xff16, 0xff17, 0xff19, 0xff1b, 0xff1f, 0xff21 }) {
            find(uuid16).setValue(new byte[] { 0 });
        }
        find(0xff1c).setValue(new byte[] { 50 });
        find(0xff14).setValue(new byte[] { 100, 1 });
        find(0xff1d).setValue(new byte[] { 5, 30 });
        find(0xff91).setValue(name.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    protected List<BluetoothGattService> moreServices() {
        return Arrays.asList(service(0x180f, characteristic(0x2a19, READ | NOTIFY)),
                service(0xffa0, characteristic(0xffa1, NOTIFY)),
                service(0xff00, characteristic(0xff01, NOTIFY), characteristic(0xff02, NOTIFY),
                        characteristic(0xff03, NOTIFY), characteristic(0xff04, READ), characteristic(0xff05, WRITE | NOTIFY),
                        characteristic(0xff06, NOTIFY), characteristic(0xff07, WRITE | NOTIFY), characteristic(0xff08, WRITE),
                        characteristic(0xff09, WRITE | NOTIFY), characteristic(0xff0a, WRITE), characteristic(0xff0b, WRITE)),
                service(0xff10, characteristic(0xff14, RWN), characteristic(0xff15, RWN), characteristic(0xff16, RWN),
                        characteristic(0xff17, RWN), characteristic(0xff19, RWN), characteristic(0xff1b, RWN),
                        characteristic(0xff1c, RWN), characteristic(0xff1d, RWN), characteristic(0xff1f, RWN)),
                service(0xff20, characteristic(0xff21, RWN), characteristic(0xff22, WRITE | NOTIFY),
                        characteristic(0xff23, WRITE | NOTIFY), characteristic(0xff24, WRITE | NOTIFY)),
                service(0xff30, characteristic(0xff31, WRITE | NOTIFY)),
                service(0xff90, characteristic(0xff91, RWN), characteristic(0xff96, RWN),
                        characteristic(0xff98, RWN), characteristic(0xff9b, RWN)));
    }

    @Override
    protected byte[] manufacturerData() {
        return new byte[] { (byte) productId, 0, 0, (byte) colour };
    }

    @Override
    protected void onCommand(byte[] frame) {
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        super.onWrite(characteristic, value);
        if (characteristic.equals(uuid(0xff91))) {
            keep(0xff91, value);
        }
    }

    @Override
    protected void onOtherWrite(int uuid16, byte[] value) {
        switch (uuid16) {
            case 0xff09:
                byte[] photo = new byte[50];
                for (int i = 0; i < photo.length; i++) {
                    photo[i] = (byte) (photos.size() * 31 + i);
                }
                photos.add(photo);
                find(0xff04).setValue(new byte[] { (byte) photos.size() });
                notify(0xff09, new byte[] { 1 });
                notify(0xff02, new byte[] { (byte) photos.size() });
                break;
            case 0xff05:
                byte[] asked = photos.get(value[0] - 1);
                notify(0xff05, new byte[] { 0, 0, 0, (byte) asked.length });
                for (int i = 0; i < asked.length; i += 20) {
                    notify(0xff06, Arrays.copyOfRange(asked, i, Math.min(asked.length, i + 20)));
                }
                break;
            case 0xff22:
                pin = new String(value, StandardCharsets.US_ASCII);
                notify(0xff22, value);
                break;
            case 0xff23:
                notify(0xff23, new byte[] { (byte) (pin.equals(new String(value, StandardCharsets.US_ASCII)) ? 1 : 0) });
                break;
            case 0xff31:
                dropConnection();
                break;
            default:
                keep(uuid16, value);
        }
    }

    private void keep(int uuid16, byte[] value) {
        BluetoothGattCharacteristic characteristic = find(uuid16);
        characteristic.setValue(value);
        if ((characteristic.getProperties() & NOTIFY) != 0) {
            notify(uuid16, value);
        }
    }
}
