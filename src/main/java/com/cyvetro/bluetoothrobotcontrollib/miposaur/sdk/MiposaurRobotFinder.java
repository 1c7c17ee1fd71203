/*
 * A single shared finder runs Bluetooth LE scans, turns each newly seen device's advertising data
 * into a MiposaurRobot and keeps those that pass the scan-option mask in a found list. Each kept
 * robot is announced by a broadcast intent. Starting a scan also checks bonded devices and
 * broadcasts any LE ones whose name contains "mip". Connect and disconnect calls maintain a
 * separate connected list; disconnect removes a robot from both lists, and clearing the found list
 * keeps connected robots. The inherited adapter and context fields back every scan and broadcast.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.miposaur.MiposaurRobot;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Miposaur specific BLE scanner. Scans for Miposaur robots and returns a list of Miposaur objects
 */
public class MiposaurRobotFinder extends BluetoothRobotFinder {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static MiposaurRobotFinder instance = null;

    /**
     * The found intent carries the device under the "BluetoothDevice" extra; the paired intent
     * carries a device list under "PairedBluetoothDevices".
     */
    public static final String MiposaurRobotFinder_MipFound = "com.cyvetro.bluetoothrobotcontrollib.MiposaurRobotFinder_MipFound";
    public static final String MiposaurRobotFinder_MipListCleared = "com.cyvetro.bluetoothrobotcontrollib.MiposaurRobotFinder_MipListCleared";
    public static final String MiposaurRobotFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.MiposaurRobotFinder_BluetoothError";
    public static final String MiposaurRobotFinder_MipPairedFound = "com.cyvetro.bluetoothrobotcontrollib.MiposaurRobotFinder_MipPairedFound";
    /**
     * Rebuilt on each scan start that finds a non-empty bonded set.
     */
    private ArrayList<BluetoothDevice> pairedDeviceList;
    /**
     * Kept so a later timed scan can cancel the earlier pending stop.
     */
    private Handler mStopScanHandler;
    private Runnable mStopScanRunnable;

    /**
     * The same callback object goes to both startLeScan and stopLeScan, so the stop call matches
     * the running scan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            handleFoundBluetoothDevice(bluetoothDevice, bytes, rssi);
        }
    };

    /**
     * By default only product-id filtering applies.
     */
    private int mScanOptionsFlagMask = MRFScanOptionMask_FilterByProductId;

    private List<MiposaurRobot> mMiposaursFound = new ArrayList<MiposaurRobot>();
    private List<MiposaurRobot> mMiposaursConnected = new ArrayList<MiposaurRobot>();

    /**
     * Bits can be OR-ed: 1|4 = 5 needs product id 8 and "WW-MIP" in the name, while 0 clears every
     * bit so every new device is kept. FilterByServices is read only in startScan, where it
     * narrows the scan to advertised service UUIDs.
     */
    public static final int MRFScanOptionMask_FilterByProductId = 1 << 0;
    public static final int MRFScanOptionMask_FilterByServices   = 1 << 1;
    public static final int MRFScanOptionMask_FilterByDeviceName = 1 << 2;
    public static final int MRFScanOptionMask_ShowAllDevices = 0;

    protected MiposaurRobotFinder() {
    }

    public static MiposaurRobotFinder getInstance() {
        if (instance == null)
            instance = new MiposaurRobotFinder();
        return instance;
    }

    /**
     * Register a receiver with this filter to get all four finder broadcasts.
     */
    public static IntentFilter getMiposaurRobotFinderIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MiposaurRobotFinder_MipFound);
        intentFilter.addAction(MiposaurRobotFinder_MipListCleared);
        intentFilter.addAction(MiposaurRobotFinder_BluetoothError);
        intentFilter.addAction(MiposaurRobotFinder_MipPairedFound);
        return intentFilter;
    }

    public void miposaurRobotDidConnect(MiposaurRobot miposaurRobotSDK) {
        // Null and already-listed robots are ignored, so each robot appears once as judged by
        // equals.
        if (miposaurRobotSDK != null && !mMiposaursConnected.contains(miposaurRobotSDK)) {
            mMiposaursConnected.add(miposaurRobotSDK);
        }
    }

    public void miposaurRobotDidDisconnect(MiposaurRobot mip) {
        if (mip != null) {
            mMiposaursConnected.remove(mip);
            // Dropping it from the found list lets a later scan report the device again, since
            // duplicate checks look only at that list.
            mMiposaursFound.remove(mip);
        }
    }

    /**
     * Start scanning for Miposaur robots. Use scanForMiposaursForDuration to stop the scan automatically.
     */
    @SuppressWarnings("deprecation")
    public void scanForMiposaurs() {
        startScan();
    }

    @SuppressWarnings("deprecation")
    public void scanForMiposaursForDuration(int pSeconds) {
        startScan();

        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one. A timer from an earlier call is cancelled before the new one is posted.
        if (mStopScanHandler != null) {
            mStopScanHandler.removeCallbacks(mStopScanRunnable);
        }
        Handler handler = new Handler();
        mStopScanRunnable = new Runnable() {
            @Override
            public void run() {
                stopScanForMiposaurs();
            }
        };
        mStopScanHandler = handler;
        // Seconds become milliseconds, e.g. 5 gives a stop after 5000 ms.
        handler.postDelayed(mStopScanRunnable, pSeconds * 1000);
    }

    @SuppressWarnings("deprecation")
    public void stopScanForMiposaurs() {

        // A null adapter means no scan could have started, so there is nothing to stop.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public MiposaurRobot firstConnectedMiposaur() {
        // The earliest robot still in the connected list, or null when none is.
        return mMiposaursConnected.size() > 0 ? mMiposaursConnected.get(0) : null;
    }
    public void clearFoundMiposaurList()
    {
        // Robots are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<MiposaurRobot> mipsToRemove = new ArrayList<MiposaurRobot>();
        for (MiposaurRobot mip : mMiposaursFound)
        {
            if (!mMiposaursConnected.contains(mip))
            {
                mipsToRemove.add(mip);
            }
        }
        for (MiposaurRobot mipToRemove : mipsToRemove)
        {
            mMiposaursFound.remove(mipToRemove);
        }

        // The cleared broadcast is sent even when nothing was removed.
        Intent intent = new Intent(MiposaurRobotFinder_MipListCleared);
        mContext.sendBroadcast(intent);
    }

    public MiposaurRobot findMip(BluetoothDevice pDevice)
    {
        for (MiposaurRobot robot : mMiposaursFound)
        {
            // BluetoothDevice.equals compares hardware addresses, so any object for the same
            // device matches.
            if (robot.getBluetoothDevice().equals(pDevice))
            {
                return robot;
            }
        }

        return null;
    }

    public List<MiposaurRobot> getMiposaursFoundList()
    {
        // Returns the live list, so changes by a caller affect the finder.
        return mMiposaursFound;
    }

    public List<MiposaurRobot> getMiposaursConnected()
    {
        return mMiposaursConnected;
    }

    private void startScan()
    {
        if(mBluetoothAdapter != null)
        {
            boolean filterByServices = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByServices) != 0;

            if(filterByServices)
            {
                UUID[] services = BluetoothRobot.getAdvertisedServiceUUIDs();
                mBluetoothAdapter.startLeScan(services, mLeScanCallback);
            }else
            {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
            // The bonded-device check runs right after the scan starts, on the calling thread.
            getPairedMiposaur();
        } else {
            Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
        }
    }
    private void getPairedMiposaur(){
        if(mBluetoothAdapter != null)
        {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            // An empty or null bonded set returns early, leaving the previous paired list as it
            // was.
            if(bondedDevices==null||bondedDevices.size()==0)
                return;
            ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
            deviceList.addAll(bondedDevices); // add all paired devices into this list
            pairedDeviceList = new ArrayList<BluetoothDevice>();
            for(BluetoothDevice bluetoothDevice : bondedDevices){
                // Only devices typed exactly as LE qualify, so dual-mode devices are skipped; the
                // name check ignores case, e.g. "MIP Robot" matches.
                if(bluetoothDevice.getName()!=null&&bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE&&bluetoothDevice.getName().toLowerCase().contains("mip")){
                    pairedDeviceList.add(bluetoothDevice);

                }

            }
            if(pairedDeviceList.size()>0){
                Intent intent = new Intent(MiposaurRobotFinder_MipPairedFound);
                intent.putExtra("PairedBluetoothDevices",pairedDeviceList);
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void handleFoundBluetoothDevice(BluetoothDevice device, byte[] advertisingData, int rssi) {
        // Devices already found are skipped, so each is broadcast once until removed; a rejected
        // device is parsed again on every advertisement.
        if(!isBluetoothDeviceExist(device))
        {
            Log.d("Miposaur","handleFoundBluetoothDevice device "+device.getName());
            List<AdRecord> records = AdRecord.parseScanRecord(advertisingData);
            MiposaurRobot mip = new MiposaurRobot(device, records, null);
            boolean mustBeMiposaur = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByProductId) != 0;
            boolean filterByDeviceName = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByDeviceName) != 0;
            // 8 is the Miposaur product id
            if ((!mustBeMiposaur || mip.getProductId() == 8) && (!filterByDeviceName || mip.getName().contains("WW-MIP"))) {
                mMiposaursFound.add(mip);
                Intent intent = new Intent(MiposaurRobotFinder_MipFound);
                // The intent carries the device, not the robot; receivers can pass it to findMip
                // to get the robot.
                intent.putExtra("BluetoothDevice", mip.getBluetoothDevice());
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Uses the same address match as findMip, stopping at the first hit.
     */
    private boolean isBluetoothDeviceExist(BluetoothDevice pDevice)
    {
        boolean result = false;

        for (MiposaurRobot mip : mMiposaursFound)
        {
            if (mip.getBluetoothDevice().equals(pDevice))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public int getmScanOptionsFlagMask() {
        return mScanOptionsFlagMask;
    }

    /**
     * Set how scanning should work. Use one or more of MRFScanOptionMask_* constants
     * @param mScanOptionsFlagMask bit mask of MRFScanOptionMask_* values
     */
    public void setmScanOptionsFlagMask(int mScanOptionsFlagMask) {
        // The service filter takes effect at the next startScan, while the product and name
        // filters apply to devices reported after this call, even during a running scan.
        this.mScanOptionsFlagMask = mScanOptionsFlagMask;
    }


}
