/*
 * Runs every robot's GATT link from one bound service. connect opens a BluetoothGatt per device
 * address and records it, with its robot, in two maps. The single BluetoothGattCallback finds the
 * robot for each event by device address and forwards the event through the robot's gatt...
 * methods. Reads, writes and notification changes become GattOperation objects in one FIFO list
 * shared by all devices. executeNextOperation starts the head only when nothing is outstanding,
 * and operationDone releases it after its callback, a failed start or a disconnect of that device,
 * then starts the next. Maps, list and current operation are guarded by the service's own lock,
 * and operations start and robot hooks run outside it.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Owns the GATT connections of all robots. GATT allows one read or write at a time, so reads,
 * writes and notification changes wait in one queue, and each starts when the one before it has
 * been answered.
 */
public class BluetoothLeService extends Service {

    /**
     * Descriptor whose value switches a characteristic's notifications on or off; execute writes
     * ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE to it.
     */
    private static final UUID kClientCharacteristicConfigUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Hands the bound client this same service object, so it works only for a client in the
     * service's own process.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Keyed by device address; an entry lives from a successful connectGatt until
     * STATE_DISCONNECTED is reported or the service is unbound.
     */
    private final HashMap<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    /**
     * Filled before connectGatt is called, so a callback for the address that arrives before the
     * gatt is stored still finds the robot.
     */
    private final HashMap<String, BluetoothRobot> mRobots = new HashMap<String, BluetoothRobot>();
    /**
     * One queue for all devices, so an operation on one robot waits behind those of every other
     * robot.
     */
    private final LinkedList<GattOperation> mOperations = new LinkedList<GattOperation>();
    /**
     * The operation started and not yet released by operationDone; null means nothing is
     * outstanding, and the next enqueue starts at once.
     */
    private GattOperation mCurrentOperation;

    /**
     * One queued read, write or notification change.
     */
    private class GattOperation {
        final String address;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;
        /**
         * execute picks the kind in this order: isRead gives a read, otherwise a non-null value
         * gives a write, otherwise it is a notification change using enableNotification.
         */
        final boolean isRead;
        final boolean enableNotification;

        GattOperation(String pAddress, BluetoothGattCharacteristic pCharacteristic, byte[] pValue, boolean pIsRead,
                boolean pEnableNotification) {
            address = pAddress;
            characteristic = pCharacteristic;
            value = pValue;
            isRead = pIsRead;
            enableNotification = pEnableNotification;
        }

        /**
         * Returns false when no GATT callback will follow.
         */
        boolean execute() {
            // An address with no open link yields false, so the queue moves on instead of waiting
            // for a callback that will not come.
            BluetoothGatt gatt = mGatts.get(address);
            if (gatt == null) {
                return false;
            }
            if (isRead) {
                return gatt.readCharacteristic(characteristic);
            }
            if (value != null) {
                characteristic.setValue(value);
                return gatt.writeCharacteristic(characteristic);
            }
            // The local switch only decides whether onCharacteristicChanged is delivered here; the
            // device itself starts or stops sending after the descriptor write below.
            gatt.setCharacteristicNotification(characteristic, enableNotification);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(kClientCharacteristicConfigUUID);
            // Without the descriptor no write is made and no onDescriptorWrite follows, so false
            // is returned; the local switch above stays changed.
            if (descriptor == null) {
                return false;
            }
            descriptor.setValue(enableNotification ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent pIntent) {
        LinkedList<BluetoothRobot> robots;
        // Links are closed and all state dropped under the lock, and queued operations are
        // discarded with no callback. The robots are copied out first so their gattDidDisconnect
        // hooks can run after the lock is released.
        synchronized (this) {
            for (BluetoothGatt gatt : mGatts.values()) {
                gatt.close();
            }
            robots = new LinkedList<BluetoothRobot>(mRobots.values());
            mGatts.clear();
            mRobots.clear();
            mOperations.clear();
            mCurrentOperation = null;
        }
        for (BluetoothRobot robot : robots) {
            robot.gattDidDisconnect();
        }
        return super.onUnbind(pIntent);
    }

    /**
     * The robot is told of the link through gattDidConnect and the other gatt... calls.
     */
    public boolean connect(BluetoothRobot pRobot) {
        String address = pRobot.getBluetoothDevice().getAddress();
        synchronized (this) {
            mRobots.put(address, pRobot);
        }
        // autoConnect false asks for a direct connection attempt rather than a background wait for
        // the device to appear.
        BluetoothGatt gatt = pRobot.getBluetoothDevice().connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            Log.e("BluetoothLeService", "connectGatt failed for " + address);
            return false;
        }
        synchronized (this) {
            mGatts.put(address, gatt);
        }
        return true;
    }

    public void disconnect(String pAddress) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = mGatts.get(pAddress);
        }
        // Only asks for the link to drop; maps, queue and robot are cleaned up when
        // onConnectionStateChange reports STATE_DISCONNECTED. An unknown address is ignored.
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic pCharacteristic, String pAddress) {
        enqueue(new GattOperation(pAddress, pCharacteristic, null, true, false));
    }

    public void writeCharacteristic(BluetoothGattCharacteristic pCharacteristic, String pAddress, byte[] pValue) {
        // A null value makes execute treat this as a notification change, since the write branch
        // needs a non-null value.
        enqueue(new GattOperation(pAddress, pCharacteristic, pValue, false, false));
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic pCharacteristic, String pAddress,
            boolean pEnabled) {
        if (pCharacteristic != null) {
            enqueue(new GattOperation(pAddress, pCharacteristic, null, false, pEnabled));
        }
    }

    private void enqueue(GattOperation pOperation) {
        // Operations without a characteristic are dropped silently and never enter the queue.
        if (pOperation.characteristic == null) {
            return;
        }
        synchronized (this) {
            mOperations.add(pOperation);
        }
        // If another operation is outstanding this returns at once, and the new one is started
        // later from operationDone.
        executeNextOperation();
    }

    private void executeNextOperation() {
        GattOperation operation;
        synchronized (this) {
            // Taking the head and marking it current happen in one locked step, so two threads
            // cannot both start an operation.
            if (mCurrentOperation != null || mOperations.isEmpty()) {
                return;
            }
            operation = mOperations.removeFirst();
            mCurrentOperation = operation;
        }
        // A false result means no callback will release the operation, so it is released here,
        // which starts the next. Example: with the queue holding a read on a closed address and
        // then a write, the read returns false and the write starts within this same call.
        if (!operation.execute()) {
            operationDone(operation);
        }
    }

    private void operationDone(GattOperation pOperation) {
        synchronized (this) {
            // Identity check: releasing an operation that is no longer current, such as a second
            // release after the disconnect path already did it, changes nothing.
            if (mCurrentOperation != pOperation) {
                return;
            }
            mCurrentOperation = null;
        }
        executeNextOperation();
    }

    private void operationDone(BluetoothGatt pGatt) {
        GattOperation operation;
        synchronized (this) {
            operation = mCurrentOperation;
        }
        // A callback names only the gatt, so the current operation is matched by device address; a
        // callback from another device leaves the queue alone.
        if (operation != null && operation.address.equals(pGatt.getDevice().getAddress())) {
            operationDone(operation);
        }
    }

    private BluetoothRobot robotFor(BluetoothGatt pGatt) {
        synchronized (this) {
            return mRobots.get(pGatt.getDevice().getAddress());
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt pGatt, int pStatus, int pNewState) {
            BluetoothRobot robot = robotFor(pGatt);
            // pStatus is not looked at, so a failed attempt ending in STATE_DISCONNECTED takes the
            // disconnect path; other states are ignored.
            if (pNewState == BluetoothProfile.STATE_CONNECTED) {
                if (robot != null) {
                    robot.gattDidConnect(pGatt);
                }
            } else if (pNewState == BluetoothProfile.STATE_DISCONNECTED) {
                String address = pGatt.getDevice().getAddress();
                GattOperation current;
                // Forgets the device and removes only its queued operations, keeping the order of
                // the rest.
                synchronized (BluetoothLeService.this) {
                    mGatts.remove(address);
                    mRobots.remove(address);
                    Iterator<GattOperation> iterator = mOperations.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().address.equals(address)) {
                            iterator.remove();
                        }
                    }
                    current = mCurrentOperation;
                }
                pGatt.close();
                // An outstanding operation on this device gets no callback after the disconnect,
                // so it is released here or the queue would stall for every device.
                if (current != null && current.address.equals(address)) {
                    operationDone(current);
                }
                if (robot != null) {
                    robot.gattDidDisconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt pGatt, int pStatus) {
            BluetoothRobot robot = robotFor(pGatt);
            // A failed discovery is not passed on, so the robot's gattDidDiscoverServices and
            // ready hook do not run.
            if (robot != null && pStatus == BluetoothGatt.GATT_SUCCESS) {
                robot.gattDidDiscoverServices(pGatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt pGatt, BluetoothGattCharacteristic pCharacteristic, int pStatus) {
            BluetoothRobot robot = robotFor(pGatt);
            // The robot sees the value only on success, but the queue advances either way.
            if (robot != null && pStatus == BluetoothGatt.GATT_SUCCESS) {
                robot.gattDidUpdateCharacteristic(pCharacteristic);
            }
            operationDone(pGatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt pGatt, BluetoothGattCharacteristic pCharacteristic, int pStatus) {
            // Status is ignored; a failed write still releases the queue.
            operationDone(pGatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt pGatt, BluetoothGattDescriptor pDescriptor, int pStatus) {
            // The robot hears of the descriptor write whatever pStatus says.
            BluetoothRobot robot = robotFor(pGatt);
            if (robot != null) {
                robot.gattDidWriteDescriptor(pDescriptor);
            }
            operationDone(pGatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt pGatt, BluetoothGattCharacteristic pCharacteristic) {
            // Notifications arrive unasked and are not queue operations, so operationDone is not
            // called.
            BluetoothRobot robot = robotFor(pGatt);
            if (robot != null) {
                robot.gattDidUpdateCharacteristic(pCharacteristic);
            }
        }
    };
}
