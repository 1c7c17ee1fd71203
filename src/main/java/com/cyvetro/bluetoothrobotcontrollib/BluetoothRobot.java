/*
 * Represents one advertised robot and turns the shared BluetoothLeService's GATT events into hooks
 * for subclasses. The constructor reads name and product id from the scan records. connect hands
 * the robot to a service it already has, or else binds the service once for all robots through
 * static fields and parks robots in a waiting list until onServiceConnected calls connect for each
 * again. Every connect rebuilds the map of BRBaseService objects keyed by UUID string, and after
 * discovery each mapped service the device offers gets its BluetoothGattService. Updates and
 * descriptor writes go to the owning service by UUID, and a received-data property change becomes
 * didReceiveRobotCommand.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A robot in range: its device, the name and product id it advertises, and its connection. The
 * GATT link goes through the shared BluetoothLeService, which is bound on the first connect.
 * Subclasses map the robot's GATT services and override the peripheralDid... and didReceive...
 * hooks.
 */
public class BluetoothRobot implements PropertyChangeListener {

    /**
     * connect sets Connecting, gattDidConnect Connected and gattDidDisconnect Disconnected, all in
     * the public field kBluetoothRobotState.
     */
    public static final int kBluetoothRobotStateDisconnected = 0;
    public static final int kBluetoothRobotStateConnected = 1;
    /**
     * The link is being set up. A disconnect in this state means the robot went away before it
     * connected.
     */
    public static final int kBluetoothRobotStateConnecting = 2;

    /**
     * Also the receive data service's key in buildPeripheralServiceDict, so the advertised UUID
     * and that map entry are the same string.
     */
    private static final String kReceiveDataServiceUUID = "0000ffe0-0000-1000-8000-00805f9b34fb";

    /**
     * Shared by every robot: set in onServiceConnected, cleared by onServiceDisconnected and
     * unbindBluetoothLeService.
     */
    private static BluetoothLeService sBluetoothLeService;
    /**
     * Non-null from the first bind until unbindBluetoothLeService; its presence keeps connect from
     * binding a second time.
     */
    private static ServiceConnection sServiceConnection;
    /**
     * Robots that asked to connect while no service was bound; guarded by its own monitor because
     * the binding callback and connect or disconnect all touch it.
     */
    private static final ArrayList<BluetoothRobot> sRobotsWaitingForService = new ArrayList<BluetoothRobot>();

    public BluetoothDevice mBluetoothDevice;
    public Context mContext;
    public int mProductId;
    public int kBluetoothRobotState = kBluetoothRobotStateDisconnected;
    /**
     * Lowercase UUID strings of services found in discovery; cleared on disconnect.
     */
    public ArrayList<String> mServicesReady = new ArrayList<String>();

    protected BluetoothLeService mBluetoothLeService;
    /**
     * True once the robot has taken the static service; each later connect re-reads
     * sBluetoothLeService, so the robot follows a rebind. A service passed to the constructor is
     * kept instead.
     */
    private boolean mUsesSharedService;
    private String mName;
    /**
     * Replaced on every connect that reaches a service, so service objects fetched earlier are not
     * the ones receiving events afterwards.
     */
    private HashMap<String, BRBaseService> mServices = new HashMap<String, BRBaseService>();

    /**
     * The name and product id come from the advertisement: the complete (or short) local name, and
     * the first byte of the manufacturer data.
     */
    public BluetoothRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords,
            BluetoothLeService pBluetoothLeService) {
        mBluetoothDevice = pBluetoothDevice;
        mBluetoothLeService = pBluetoothLeService;
        if (pScanRecords != null) {
            for (AdRecord record : pScanRecords) {
                byte[] data = record.getmData();
                if (record.getType() == AdRecord.kTypeManufacturerData && data.length > 0) {
                    // The mask keeps the byte unsigned: 0x9A gives 154, not -102. A later
                    // manufacturer record overwrites an earlier one.
                    mProductId = data[0] & 0xff;
                } else if (record.getType() == AdRecord.kTypeCompleteName
                        || (record.getType() == AdRecord.kTypeShortName && mName == null)) {
                    // A complete name overwrites whatever came before, and a short name is taken
                    // only while none is set: short "Bot" then complete "Robot" gives "Robot", and
                    // so does the reverse order. Bytes are decoded in the platform default
                    // charset.
                    mName = new String(data);
                }
            }
        }
    }

    /**
     * The services that robots advertise, for scans that filter by service.
     */
    public static UUID[] getAdvertisedServiceUUIDs() {
        return new UUID[] { UUID.fromString(kReceiveDataServiceUUID) };
    }

    public static void unbindBluetoothLeService(Context pContext) {
        if (sServiceConnection != null) {
            // Unbinds through the application context because connect bound with it; robots still
            // holding the old service keep that reference until their next connect.
            pContext.getApplicationContext().unbindService(sServiceConnection);
            sServiceConnection = null;
            sBluetoothLeService = null;
        }
    }

    public String getName() {
        // Falls back to the device's own name when the scan records had none; that can be null.
        return mName != null ? mName : mBluetoothDevice.getName();
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public int getProductId() {
        return mProductId;
    }

    public void connect(Context pContext) {
        // Kept because a connect without a service needs the context to bind one.
        mContext = pContext;
        connect();
    }

    /**
     * Binds the shared BluetoothLeService first if needed; the connection goes on once it is
     * bound. peripheralDidConnect and then peripheralDidBecomeReady follow.
     */
    public void connect() {
        kBluetoothRobotState = kBluetoothRobotStateConnecting;
        // A robot built with its own service keeps it; otherwise it takes the static one, which
        // may still be null.
        if (mBluetoothLeService == null || mUsesSharedService) {
            mBluetoothLeService = sBluetoothLeService;
            mUsesSharedService = true;
        }
        if (mBluetoothLeService != null) {
            // The map is built against the service actually used, before connecting, so discovery
            // fills the services tied to this link.
            mServices = buildPeripheralServiceDict(mBluetoothLeService);
            mBluetoothLeService.connect(this);
            return;
        }
        // Without a context the robot stays in Connecting and nothing further happens.
        if (mContext == null) {
            Log.e("BluetoothRobot", "connect: no context to bind the BluetoothLeService with");
            return;
        }
        synchronized (sRobotsWaitingForService) {
            sRobotsWaitingForService.add(this);
        }
        // Only the first waiting robot creates the connection and binds; later ones just join the
        // list. After onServiceDisconnected the connection object remains, so new robots wait for
        // onServiceConnected to run again.
        if (sServiceConnection == null) {
            sServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName pName, IBinder pService) {
                    sBluetoothLeService = ((BluetoothLeService.LocalBinder) pService).getService();
                    ArrayList<BluetoothRobot> robots;
                    synchronized (sRobotsWaitingForService) {
                        robots = new ArrayList<BluetoothRobot>(sRobotsWaitingForService);
                        sRobotsWaitingForService.clear();
                    }
                    for (BluetoothRobot robot : robots) {
                        // sBluetoothLeService is set by now, so this connect takes the direct
                        // branch.
                        robot.connect();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName pName) {
                    sBluetoothLeService = null;
                }
            };
            Context appContext = mContext.getApplicationContext();
            appContext.bindService(new Intent(appContext, BluetoothLeService.class), sServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        synchronized (sRobotsWaitingForService) {
            // A robot still waiting for the bind is taken off the list so it will not connect
            // later; the state changes only when gattDidDisconnect is called.
            sRobotsWaitingForService.remove(this);
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect(mBluetoothDevice.getAddress());
        }
    }

    /**
     * Keys are 16-bit service ids in the Bluetooth base UUID form, as findService takes them.
     */
    public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService pBluetoothLeService) {
        // Public so a subclass can override it and add entries; findService and event routing see
        // only services in this map.
        HashMap<String, BRBaseService> result = new HashMap<String, BRBaseService>();
        String address = mBluetoothDevice.getAddress();
        result.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(pBluetoothLeService, address));
        result.put(kReceiveDataServiceUUID, new BRReceiveDataService(pBluetoothLeService, this, address));
        result.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(pBluetoothLeService, this, address));
        result.put("0000ff90-0000-1000-8000-00805f9b34fb", new BRModuleParametersService(pBluetoothLeService, this, address));
        return result;
    }

    /**
     * Returns null when the robot offers no such service.
     */
    public BRBaseService findService(String pServiceUUID) {
        return mServices.get(pServiceUUID);
    }

    public void sendRobotCommand(RobotCommand pCommand) {
        sendRawCommandData(pCommand.data(), null);
    }

    /**
     * The callback is not run when the robot has no send data service.
     */
    public void sendRawCommandData(byte[] pData, BRBaseService.BRServiceAction pCallback) {
        // The entry under this key must be a BRSendDataService, or the cast throws.
        BRSendDataService sendDataService = (BRSendDataService) findService("0000ffe5-0000-1000-8000-00805f9b34fb");
        if (sendDataService != null) {
            sendDataService.sendData(pData, pCallback);
        } else {
            Log.d("BluetoothRobot", "This device does not support Send Data Service");
        }
    }

    // ----------- Hooks for subclasses -----------

    public void peripheralDidConnect() {
    }

    public void peripheralDidDisconnect() {
    }

    public void peripheralDidBecomeReady() {
    }

    /**
     * A frame from the robot. By default its bytes go on to didReceiveRawCommandData.
     */
    public void didReceiveRobotCommand(RobotCommand pRobotCommand) {
        didReceiveRawCommandData(pRobotCommand.data());
    }

    public void didReceiveRawCommandData(byte[] pData) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent pEvent) {
        // Only received-data changes are handled here, and an empty array is ignored.
        if (BRReceiveDataService.kReceivedDataKVO.equals(pEvent.getPropertyName())) {
            byte[] data = (byte[]) pEvent.getNewValue();
            if (data.length > 0) {
                didReceiveRobotCommand(RobotCommand.commandWithData(data));
            }
        }
    }

    // ----------- Calls from BluetoothLeService -----------

    void gattDidConnect(BluetoothGatt pGatt) {
        // The state is Connected before peripheralDidConnect runs, but no service has its
        // BluetoothGattService until discovery finishes.
        kBluetoothRobotState = kBluetoothRobotStateConnected;
        peripheralDidConnect();
        pGatt.discoverServices();
    }

    void gattDidDiscoverServices(BluetoothGatt pGatt) {
        // Services the device lacks keep a null mBluetoothService and stay out of mServicesReady;
        // peripheralDidBecomeReady runs however many were found.
        for (BRBaseService service : mServices.values()) {
            BluetoothGattService gattService = pGatt.getService(service.mServiceUUID);
            if (gattService != null) {
                service.mBluetoothService = gattService;
                mServicesReady.add(service.mServiceUUID.toString());
                service.serviceDidBecomeReady();
            }
        }
        peripheralDidBecomeReady();
    }

    void gattDidDisconnect() {
        // The hook runs before the state is reset, so it can still read whether the robot was
        // Connected or only Connecting.
        peripheralDidDisconnect();
        kBluetoothRobotState = kBluetoothRobotStateDisconnected;
        mServicesReady.clear();
        for (BRBaseService service : mServices.values()) {
            service.mBluetoothService = null;
        }
    }

    void gattDidUpdateCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        // Events for a service UUID not in the map are dropped.
        BRBaseService service = serviceWithUUID(pCharacteristic.getService().getUuid());
        if (service != null) {
            service.notifyCharacteristicHandler(pCharacteristic);
        }
    }

    void gattDidWriteDescriptor(BluetoothGattDescriptor pDescriptor) {
        BRBaseService service = serviceWithUUID(pDescriptor.getCharacteristic().getService().getUuid());
        if (service != null) {
            service.descriptorHandler(pDescriptor);
        }
    }

    private BRBaseService serviceWithUUID(UUID pUUID) {
        // Linear search by UUID object, since the map is keyed by string.
        for (BRBaseService service : mServices.values()) {
            if (service.mServiceUUID.equals(pUUID)) {
                return service;
            }
        }
        return null;
    }
}
