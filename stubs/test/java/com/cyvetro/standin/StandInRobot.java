package com.cyvetro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE robot, played on Robolectric's Bluetooth shadows. While switched on
 * it advertises its name, service and product id to every running LE scan; it accepts a GATT
 * connection, offers the services that buildServices returns, hands each write to onWrite, and
 * answers through notifications, which arrive later on the main looper as a radio's would.
 */
public abstract class StandInRobot {

    public static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    public static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    public static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final UUID kClientCharacteristicConfigUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long kAdvertisingInterval = 500;

    public final BluetoothDevice device;
    protected String name;
    protected int productId;
    protected final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean switchedOn;
    private BluetoothGatt gatt;
    private BluetoothGattCallback libraryCallback;

    private final Runnable advertiseRunnable = new Runnable() {
        @Override
        public void run() {
            if (switchedOn && gatt == null) {
                advertise();
            }
            if (switchedOn) {
                mainHandler.postDelayed(this, kAdvertisingInterval);
            }
        }
    };

    protected StandInRobot(String address, String name, int productId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        this.device = adapter.getRemoteDevice(address);
        this.productId = productId;
        setName(name);
        services.addAll(buildServices());
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    protected abstract List<BluetoothGattService> buildServices();

    /**
     * A write from the app, in the order the writes were made.
     */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        shadowOf(device).setName(name);
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * In range: it advertises now and every half second while not connected.
     */
    public void switchOn() {
        if (!switchedOn) {
            switchedOn = true;
            mainHandler.post(advertiseRunnable);
        }
    }

    /**
     * Out of range: advertising stops and a connection drops.
     */
    public void switchOff() {
        switchedOn = false;
        mainHandler.removeCallbacks(advertiseRunnable);
        dropConnection();
    }

    protected void dropConnection() {
        BluetoothGatt connected = gatt;
        gatt = null;
        if (connected != null) {
            shadowOf(connected).notifyDisconnection(device.getAddress());
        }
    }

    /**
     * Flags, the complete name, the ffe0 service and the manufacturer data with the product id.
     */
    public byte[] advertisement() {
        // Unlike a real legacy LE advertisement, which holds at most 31 bytes, this one grows with
        // the name and manufacturer data and nothing trims or refuses it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 2, 0x01, 0x06 }, 0, 3);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(new byte[] { 3, 0x03, (byte) 0xe0, (byte) 0xff }, 0, 4);
        byte[] manufacturerData = manufacturerData();
        out.write(manufacturerData.length + 1);
        out.write(0xff);
        out.write(manufacturerData, 0, manufacturerData.length);
        return out.toByteArray();
    }

    protected byte[] manufacturerData() {
        return new byte[] { (byte) productId, 0 };
    }

    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, advertisement());
        }
    }

    public static BluetoothGattService service(int uuid16, BluetoothGattCharacteristic... characteristics) {
        return service(uuid(uuid16), characteristics);
    }

    public static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    public static BluetoothGattCharacteristic characteristic(int uuid16, int properties) {
        return characteristic(uuid(uuid16), properties);
    }

    public static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(kClientCharacteristicConfigUUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        characteristic.setValue(new byte[0]);
        return characteristic;
    }

    public static UUID uuid(int uuid16) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    public BluetoothGattCharacteristic find(int uuid16) {
        return find(uuid(uuid16));
    }

    public BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Sends a value on a characteristic later, on the main looper, if still connected then.
     */
    public void notify(int uuid16, byte[] value) {
        notify(uuid(uuid16), value);
    }

    public void notify(UUID uuid, byte[] value) {
        final BluetoothGattCharacteristic characteristic = find(uuid);
        final BluetoothGatt target = gatt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null && target == gatt) {
                    characteristic.setValue(value);
                    libraryCallback.onCharacteristicChanged(target, characteristic);
                }
            }
        });
    }

    private void accept(BluetoothGatt newGatt) {
        final BluetoothGattCallback callback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                    if (g == gatt) {
                        gatt = null;
                    }
                    // The end of the link reaches the app later, as a radio's would, not inside
                    // its own disconnect call.
                    mainHandler.post(() -> callback.onConnectionStateChange(g, status, newState));
                    return;
                }
                callback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                synchronized (StandInRobot.this) {
                    onWrite(c.getUuid(), value);
                }
                callback.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // The answer comes later, as a radio's does: a writer that waits for it must be
                // waiting by then.
                mainHandler.post(() -> callback.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                callback.onCharacteristicChanged(g, c);
            }
        });
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(characteristic);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (switchedOn) {
                    gatt = newGatt;
                    libraryCallback = callback;
                    shadowOf(newGatt).notifyConnection(device.getAddress());
                } else {
                    // Gone before the link was up: the connection attempt fails as a real one does.
                    callback.onConnectionStateChange(newGatt, 133, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }
}
