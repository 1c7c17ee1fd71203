/*
 * Discovers COJI robots and ramps over Bluetooth LE and reports them to the app through broadcast
 * intents, keeping lists of found and connected robots. Scans start through scanForCOJI,
 * scanForCOJIforDuration, scanForCOJIContinuous or scanForConnectedBroadcastCOJI; the last two
 * alternate start and stop runnables on a main-looper handler. Every advert reaches
 * handleFoundBluetoothDevice, which filters by the advertised flags and the scan option mask,
 * sorts robots into COJI or ramp lists and broadcasts found or updated actions. The
 * isScanningForConnectedBroadcastCOJI flag, set or cleared by the scan entry points, decides which
 * branch of that handler runs. Connection code must call cojiDidConnect and cojiDidDisconnect to
 * keep the connected lists current.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CojiRobotFinder extends BluetoothRobotFinder{
	/**
	 * Action strings sent as broadcasts by this finder; the COJI, ramp and connected-broadcast
	 * found and updated actions carry the robot's BluetoothDevice under the extra
	 * "BluetoothDevice", and the paired action carries a list under "PairedBluetoothDevices".
	 */
	public static final String COJIRobotFinder_COJIFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIFound";
	public static final String COJIRobotFinder_COJIListCleared = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIListCleared";
	public static final String COJIRobotFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_BluetoothError";
	public static final String COJIRobotFinder_COJIPairedFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIPairedFound";

    public static final String COJIRobotFinder_RAMPFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_RAMFound";

    /**
     * Sent in connected-broadcast mode: Found when a device joins or leaves
     * devicesWithConnectedBroadcast, Updated when a device already listed advertises again.
     */
    public static final String COJIRobotFinder_ConnectedBroadcastCOJIFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_ConnectedBroadcastCOJIFound";
    public static final String COJIRobotFinder_ConnectedBroadcastCOJIUpdated = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_ConnectedBroadcastCOJIUpdated";

	/** Options for scanForCOJI **/
	public static final int MRFScanOptionMask_ShowAllDevices = 0x00;
	/**
	 * Bit flags combined into mScanOptionsFlagMask; for example 0x01 | 0x04 = 0x05 keeps only
	 * adverts with product id 47 whose name contains "COJI", while 0x02 makes startScan pass the
	 * advertised service UUIDs to the adapter.
	 */
	public static final int MRFScanOptionMask_FilterByProductId = 0x01;
	public static final int MRFScanOptionMask_FilterByServices = 0x02;
	public static final int MRFScanOptionMask_FilterByDeviceName = 0x04;
	
	/**
	 * Milliseconds the continuous scan listens and then pauses, giving one full cycle every 1100
	 * ms.
	 */
	private static final int SCAN_INTERVAL = 800;
	private static final int STOP_INTERVAL = 300;
	
	private static CojiRobotFinder instance = null;
	/**
	 * Defaults to product-id filtering only, so handleFoundBluetoothDevice drops adverts whose
	 * product id is not 47.
	 */
	private int mScanOptionsFlagMask = (MRFScanOptionMask_FilterByProductId );

    /**
     * True while adverts should be handled as a connected-broadcast scan; set by
     * scanForConnectedBroadcastCOJI and stopScanForCOJIContinuous, cleared by the other scan entry
     * points.
     */
    private boolean isScanningForConnectedBroadcastCOJI;
    private boolean autoRescanConnectedBroadcast;

    /**
     * Both handlers are bound to the looper of the thread that builds the finder; list changes and
     * broadcasts posted to them run there in posting order.
     */
    private Handler rampFoundHandler;
    private Handler cojiFoundHandler;
    /**
     * Created by scanForCOJIforDuration; scanTimeoutRunnable stops the scan when its delay ends.
     */
    private Handler scanTimeoutHandler = null;
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanForCOJI();
        }
    };

	/**
	 * COJI robots seen in adverts and not yet removed; isBluetoothDeviceExist checks only this
	 * list to tell new devices from repeats.
	 */
	private List<CojiRobot> mCojiFound;
	private List<CojiRobot> mCojiRobotConnected;
    private List<CojiRobot> mRampFound;
    private List<CojiRobot> mRampConnected;
    /**
     * Devices currently counted as connected-broadcast devices; filled and emptied only in
     * connected-broadcast mode and cleared by stopScanForConnectedBroadcastCOJI.
     */
    private List<CojiRobot> devicesWithConnectedBroadcast;
    /**
     * Rebuilt by getPairedCOJI on each scan start.
     */
    private ArrayList<BluetoothDevice> pairedDeviceList;

	/**
	 * Bound to the main looper, so the scan cycle runnables run on the main thread whichever
	 * thread started the scan.
	 */
	private Handler mScanHandler;

	/**
	 * Scan phase of the continuous cycle: starts an LE scan and schedules the pause SCAN_INTERVAL
	 * ms later.
	 */
	private Runnable startScanRunnable = new Runnable() {
		
		@Override
		public void run()
		{
				startScan();
			mScanHandler.postDelayed( stopScanRunnable, SCAN_INTERVAL);
		}
	};
	
	/**
	 * Pause phase: stops the LE scan and schedules the next scan phase STOP_INTERVAL ms later; the
	 * cycle repeats until stopScanForCOJIContinuous removes both runnables.
	 */
	private Runnable stopScanRunnable = new Runnable() {
		
		@Override
		public void run() {
			try{
				if (mBluetoothAdapter!= null && mLeScanCallback != null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanHandler.postDelayed(startScanRunnable, STOP_INTERVAL);
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}
		}
	};

    /**
     * Connected-broadcast cycle: scans for 1000 ms, then the stop runnable stops the scan and
     * posts this runnable again at once, so the scan restarts about every second.
     */
    private Runnable startScanRunnableForConnectedBroadcastCOJI = new Runnable() {

        @Override
        public void run()
        {
            startScan();
            mScanHandler.postDelayed(stopScanRunnableForConnectedBroadcastCOJI, 1000);
        }
    };

    private Runnable stopScanRunnableForConnectedBroadcastCOJI = new Runnable() {

        @Override
        public void run() {
            try{
                if (mBluetoothAdapter.isEnabled() && mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if ((startScanRunnableForConnectedBroadcastCOJI != null) && (mScanHandler != null)) {
                    mScanHandler.post(startScanRunnableForConnectedBroadcastCOJI);
                }
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    };
	
	/**
	 * Every LE advert the adapter reports for any scan started here goes to
	 * handleFoundBluetoothDevice with its raw scan record and signal strength.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
		{
			handleFoundBluetoothDevice(device, scanRecord, rssi); 
		}
	};
	
	/**
	 * Creates the shared finder on the first call and returns that same object afterwards; the
	 * public constructor can still build separate instances.
	 */
	public static CojiRobotFinder getInstance()
	{
		if(CojiRobotFinder.instance == null)
		{
			CojiRobotFinder.instance = new CojiRobotFinder();
		}
		
		return CojiRobotFinder.instance;
	}
	
	/**
	 * Returns a filter holding all seven action strings above, so one receiver can get every
	 * finder broadcast.
	 */
	public static IntentFilter getCojiRobotFinderIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COJIRobotFinder_COJIFound);
		intentFilter.addAction(COJIRobotFinder_COJIListCleared);
		intentFilter.addAction(COJIRobotFinder_BluetoothError);
		intentFilter.addAction(COJIRobotFinder_COJIPairedFound);
        intentFilter.addAction(COJIRobotFinder_RAMPFound);
        intentFilter.addAction(COJIRobotFinder_ConnectedBroadcastCOJIFound);
        intentFilter.addAction(COJIRobotFinder_ConnectedBroadcastCOJIUpdated);
		
		return intentFilter;
	}
	
	public CojiRobotFinder()
	{
		this.mCojiFound = new ArrayList<CojiRobot>();
		this.mCojiRobotConnected = new ArrayList<CojiRobot>();
		this.mScanHandler = new Handler(Looper.getMainLooper());
        this.mRampFound = new ArrayList<CojiRobot>();
        this.mRampConnected = new ArrayList<CojiRobot>();
        this.devicesWithConnectedBroadcast = new ArrayList<CojiRobot>();

        rampFoundHandler = new Handler();
        cojiFoundHandler = new Handler();
	}
	
	/**
	 * Records a robot as connected: the COJI type goes to mCojiRobotConnected, every other type to
	 * mRampConnected. Null is ignored, and a robot already in its list is not added twice.
	 */
	public void cojiDidConnect(CojiRobot pCoji)
	{
		if(pCoji != null)
		{
			if(!mCojiRobotConnected.contains(pCoji))
			{
                if (pCoji.cojiType == CojiRobot.COJIType.COJI) {
				    mCojiRobotConnected.add(pCoji);
                } else if (!mRampConnected.contains(pCoji)) {
                    mRampConnected.add(pCoji);
                }
			}
		}
    }
	
	/**
	 * Removes the robot, by type, from its connected list and its found list, so the next advert
	 * for it is reported as found again.
	 */
	public void cojiDidDisconnect(CojiRobot pCoji)
	{
		if(pCoji != null)
		{
            if (pCoji.cojiType == CojiRobot.COJIType.COJI) {
			    mCojiRobotConnected.remove(pCoji);
            } else {
                mRampConnected.remove(pCoji);
            }

            if (pCoji.cojiType == CojiRobot.COJIType.COJI) {
                mCojiFound.remove(pCoji);
            } else {
                mRampFound.remove(pCoji);
            }
		}
	}
	
	/**
	 * Scan for the cyvetro robots continuously, alternating scan and pause intervals.
	 * See stopScanForCOJIContinuous() to stop it. 
	 */
	public void scanForCOJIContinuous()
	{
        isScanningForConnectedBroadcastCOJI = false;
		// Posting rather than calling starts the first scan phase on the main thread.
		mScanHandler.post( startScanRunnable );
	}
	
	public void stopScanForCOJIContinuous()
	{
        // After this, handleFoundBluetoothDevice treats callbacks as a connected-broadcast scan
        // until scanForCOJI, scanForCOJIContinuous or scanForCOJIforDuration clears the flag.
        isScanningForConnectedBroadcastCOJI = true;
		// Both runnables are removed because either phase may be pending when this is called.
		mScanHandler.removeCallbacks( startScanRunnable);
		mScanHandler.removeCallbacks( stopScanRunnable);
		this.stopScanForCOJI();
	}

	/**
	 * Starts one LE scan with no timeout; it runs until stopScanForCOJI is called.
	 */
	public void scanForCOJI()
	{
        isScanningForConnectedBroadcastCOJI = false;
		startScan();
	}
	
	/**
	 * Starts an LE scan with the current option mask and then reports paired COJI devices; the
	 * scan starts only when the adapter is enabled, but the paired lookup runs whenever the
	 * adapter is non-null.
	 */
	private void startScan()
	{
		if (mBluetoothAdapter != null) {
			boolean filterByServices = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByServices) != 0;
			if (filterByServices) {
				UUID[] mrfServices = BluetoothRobot.getAdvertisedServiceUUIDs();
				// Scan for devices advertising mrf GATT services.
                if (mBluetoothAdapter.isEnabled()) {
				    mBluetoothAdapter.startLeScan(mrfServices, mLeScanCallback);
                }
			}

			else {
				// Scan for all Bluetooth devices, regardless of if they have known service UUIDs we can use.
                if (mBluetoothAdapter.isEnabled()) {
				    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
			}

            // Called on every scan start, so in continuous mode the paired broadcast repeats each
            // 1100 ms cycle while a paired COJI exists.
            getPairedCOJI();
        }
		else {
			Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
		}
	}

    /**
     * Find and send broadcast of the paired COJI.
     */
    private void getPairedCOJI() {

        // Keeps bonded devices that have a name, are LE-only and contain "coji" in any letter
        // case, e.g. "My-Coji" matches; the broadcast is sent only if at least one device matches.
        if (mBluetoothAdapter != null) {
            //get all bonded devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices != null && pairedDevices.size() != 0) {
                //convert to an Arraylist
                ArrayList<BluetoothDevice> tempList = new ArrayList<BluetoothDevice>();
                tempList.addAll(pairedDevices);

                // A new list on each call, so the intent holds only this call's matches.
                pairedDeviceList = new ArrayList<BluetoothDevice>();
                for (BluetoothDevice bluetoothDevice : pairedDevices) {
                    //filter to make sure we are not getting devices that are not COJI
                    if (bluetoothDevice.getName() != null) {
                        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            if (bluetoothDevice.getName().toLowerCase().contains("COJI".toLowerCase())) {
                                pairedDeviceList.add(bluetoothDevice);
                            }
                        }
                    }
                }
                if (pairedDeviceList.size() > 0) {
                    Intent i = new Intent(COJIRobotFinder_COJIPairedFound);
                    //put paired bluetooth device (COJI usually) on an arraylist
                    i.putExtra("PairedBluetoothDevices", pairedDeviceList);
                    mContext.sendBroadcast(i);
                }
            }
        }
    }

    /**
     * @param pSeconds Number of seconds after which the scan is stopped.
     */
    public void scanForCOJIforDuration(int pSeconds)
    {
        isScanningForConnectedBroadcastCOJI = false;
        startScan();

        // stop the scan after the given number of seconds, cancelling a stop still pending from
        // an earlier call
        if (scanTimeoutHandler != null)
            scanTimeoutHandler.removeCallbacks(scanTimeoutRunnable);
        scanTimeoutHandler = new Handler();
        // pSeconds is turned into milliseconds, e.g. 10 gives 10000; the new handler is bound to
        // the calling thread's looper.
        scanTimeoutHandler.postDelayed(scanTimeoutRunnable, pSeconds * 1000);
    }

	/**
	 * Stops the LE scan started with mLeScanCallback; a NullPointerException from a missing
	 * adapter is caught and printed. It does not cancel the continuous or connected-broadcast
	 * cycles, which restart the scan on their next phase.
	 */
	public void stopScanForCOJI()
	{
		try {
            if (mBluetoothAdapter.isEnabled() && mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles one advert. A device not yet in mCojiFound goes through the flags, product id and
	 * name filters and is reported as found; a known device either gets its RSSI updated or, in
	 * connected-broadcast mode, has its connected-broadcast state refreshed.
	 */
	private void handleFoundBluetoothDevice(final BluetoothDevice pDevice, byte[] advertisingData, int rssi)
	{
        Log.d("BLE", "handleFoundBluetoothDevice: "+pDevice.getName());

        if(!isBluetoothDeviceExist(pDevice))
        {
            List<AdRecord> ads = AdRecord.parseScanRecord(advertisingData);

            boolean scanable = false;

            // look at the first byte of the flags record (type 1); values 5 or 6 count as connectable
            Iterator<AdRecord> itr = ads.iterator();
            while(itr.hasNext())
            {
                AdRecord ad = itr.next();
                if(ad.getType() == 1)
                {
                     int flag = ad.getmData()[0];

                    if(flag == 5 || flag == 6)
                    {
                        scanable = true;
                        break;
                    }
                }
            }

            //filter out non-connectable device
            if(!scanable && !isScanningForConnectedBroadcastCOJI)
                return;


            // Product id, name and type used below all come from this object built from the parsed
            // records.
            final CojiRobot coji = new CojiRobot(pDevice, ads, null);

            coji.debugLog();
            coji.setRssi(rssi);

            boolean filterByProductId = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByProductId) != 0;
            if(filterByProductId  && coji.getProductId() != 47)
            {
                return;
            }

            // filter out non COJI (check the name) unless it is turned off
            boolean filterByDeviceName = (mScanOptionsFlagMask & MRFScanOptionMask_FilterByDeviceName) != 0;
            if (filterByDeviceName  && !coji.getName().contains("COJI")) {
                return;
            }

            // mark the robot as COJI by its product id
            if (coji.getProductId() == 47)
            {
                coji.setCojiType(CojiRobot.COJIType.COJI);
            }

            // In connected-broadcast mode RAMP robots go to mRampFound and every other type to
            // both mCojiFound and devicesWithConnectedBroadcast; these adds happen when the posted
            // runnables run, so isBluetoothDeviceExist sees the robot only after that.
            if(isScanningForConnectedBroadcastCOJI) {

                if (coji.getCojiType() == CojiRobot.COJIType.RAMP) {

                    rampFoundHandler.post(new Runnable() {
                        public void run() {
                            mRampFound.add(coji);
                            Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_RAMPFound);
                            intent.putExtra("BluetoothDevice", coji.getBluetoothDevice());
                            mContext.sendBroadcast(intent);
                        }
                    });

                    return;
                }

                cojiFoundHandler.post(new Runnable() {
                    public void run() {
                        mCojiFound.add(coji);
                        devicesWithConnectedBroadcast.add(coji);
                        Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_ConnectedBroadcastCOJIFound);
                        intent.putExtra("BluetoothDevice", coji.getBluetoothDevice());
                        mContext.sendBroadcast(intent);
                    }
                });

                return;
            }

            // Outside connected-broadcast mode a COJI is added and broadcast at once on the
            // callback thread, while any other type goes to the ramp list through
            // rampFoundHandler.
            if(coji.getCojiType() == CojiRobot.COJIType.COJI) {

                mCojiFound.add(coji);

                Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_COJIFound);
                intent.putExtra("BluetoothDevice",coji.getBluetoothDevice());
                mContext.sendBroadcast(intent);

            } else {

                rampFoundHandler.post(new Runnable() {
                    public void run() {
                        // Ramps are never in mCojiFound, so every advert from a ramp reaches here;
                        // this check by BluetoothDevice keeps one entry and one broadcast per
                        // ramp.
                        for (CojiRobot ramp : mRampFound) {
                            if (pDevice.equals(ramp.getBluetoothDevice())) return;
                        }
                        mRampFound.add(coji);
                        Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_RAMPFound);
                        intent.putExtra("BluetoothDevice", coji.getBluetoothDevice());
                        mContext.sendBroadcast(intent);
                    }
                });

            }

        } else {

            // Known device in connected-broadcast mode: robots in mCojiRobotConnected are ignored;
            // others are matched against devicesWithConnectedBroadcast and reported according to
            // their current flags.
            if (isScanningForConnectedBroadcastCOJI) {

                boolean isIncluded = false;

                final CojiRobot original = findCOJI(pDevice);

                if (original != null && mCojiRobotConnected.contains(original)) {
                    return;
                } else {
                    CojiRobot newDevice = original;

                    // The loop has no break, so if several entries share the device the last one
                    // becomes newDevice; isIncluded later picks between the Updated and Found
                    // actions.
                    for (CojiRobot connectedBroadcastDevice : devicesWithConnectedBroadcast) {

                        if (connectedBroadcastDevice.getBluetoothDevice().equals(pDevice)) {
                            newDevice = connectedBroadcastDevice;
                            isIncluded = true;
                        }
                    }

                    List<AdRecord> ads = AdRecord.parseScanRecord(advertisingData);

                    // true when the flags record (type 1) starts with the value 5
                    boolean isDeviceWithBroadcastConnection = false;

                    Iterator<AdRecord> itr = ads.iterator();
                    while(itr.hasNext())
                    {
                        AdRecord ad = itr.next();
                        if(ad.getType() == 1)
                        {
                            int flag = ad.getmData()[0];

                            if(flag == 5)
                            {
                                isDeviceWithBroadcastConnection = true;
                                break;
                            }
                        }
                    }

                    // flag 5 present: drop it from the connected broadcast list
                    if (isDeviceWithBroadcastConnection) {

                        if (newDevice != null) {
                            final CojiRobot finalNewDevice = newDevice;

                            cojiFoundHandler.post(new Runnable() {
                                public void run() {
                                    // Runs on cojiFoundHandler so the removal stays ordered with
                                    // the adds posted there; the Found action is still sent
                                    // afterwards with the device as extra.
                                    if (devicesWithConnectedBroadcast.contains(finalNewDevice)) {
                                        devicesWithConnectedBroadcast.remove(finalNewDevice);
                                    }

                                    Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_ConnectedBroadcastCOJIFound);
                                    intent.putExtra("BluetoothDevice", finalNewDevice.getBluetoothDevice());
                                    mContext.sendBroadcast(intent);
                                }
                            });
                        }
                    } else {

                        if (newDevice != null) {

                            final CojiRobot finalNewDevice = newDevice;
                            final boolean fIncluded = isIncluded;

                            cojiFoundHandler.post(new Runnable() {
                                public void run() {

                                    Intent intent;

                                    // A device already listed gets Updated; otherwise it is added
                                    // and Found is sent, so each advert without flag 5 refreshes
                                    // receivers.
                                    if(fIncluded) {
                                        intent = new Intent(CojiRobotFinder.COJIRobotFinder_ConnectedBroadcastCOJIUpdated);
                                    } else {
                                        devicesWithConnectedBroadcast.add(finalNewDevice);
                                        intent = new Intent(CojiRobotFinder.COJIRobotFinder_ConnectedBroadcastCOJIFound);
                                    }

                                    intent.putExtra("BluetoothDevice", finalNewDevice.getBluetoothDevice());
                                    mContext.sendBroadcast(intent);
                                }
                            });
                        } else {

                            final CojiRobot rb = new CojiRobot(pDevice, ads, null);

                            cojiFoundHandler.post(new Runnable() {
                                public void run() {

                                    devicesWithConnectedBroadcast.add(rb);

                                    Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_ConnectedBroadcastCOJIFound);
                                    intent.putExtra("BluetoothDevice", rb.getBluetoothDevice());
                                    mContext.sendBroadcast(intent);
                                }
                            });
                        }
                    }
                }
            } else {
                // Outside connected-broadcast mode a known robot only has its stored RSSI replaced
                // with the new reading; nothing is broadcast.
                final CojiRobot original = findCOJI(pDevice);
                if (original != null) {
                    Log.d("BLE","Update RSSI: "+original.getName() + " : "+rssi);
                    original.rssi = rssi;
                }
            }
        }
	}
	
	/**
	 * Looks in mCojiRobotConnected first, then mCojiFound, comparing BluetoothDevice objects with
	 * equals; returns the first match, or null when neither list holds the device. Ramp lists are
	 * not searched.
	 */
	public CojiRobot findCOJI(BluetoothDevice pDevice)
	{
		CojiRobot coji = null;
		for(CojiRobot cojiRobot: mCojiRobotConnected)
		{
			if(cojiRobot.getBluetoothDevice() != null && cojiRobot.getBluetoothDevice().equals(pDevice))
			{
				coji = cojiRobot;
				break;
			}
		}
		
		if(coji == null)
		{
			for(CojiRobot cojiRobot: mCojiFound)
			{
				if(cojiRobot.getBluetoothDevice() != null && cojiRobot.getBluetoothDevice().equals(pDevice))
				{	
					coji = cojiRobot;
					break;
				}
			}
		}
		return coji;
	}
	
	/**
	 * Only mCojiFound is searched, so ramps and robots removed by clearFoundCOJIList or
	 * cojiDidDisconnect count as new on their next advert.
	 */
	private boolean isBluetoothDeviceExist(BluetoothDevice pDevice)
	{
		boolean bRet = false;
		// prevent the same bluetooth device such as coji from being discovered twice.
		
		for(CojiRobot coji:mCojiFound)
		{
			if(coji.getBluetoothDevice() !=null && coji.getBluetoothDevice().equals(pDevice))
			{
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}

	/**
	 * Removes every found robot that is not connected, keeping connected ones, then broadcasts
	 * COJIListCleared; ramp lists are left as they are.
	 */
	public void clearFoundCOJIList()
	{
		// Despite its name this list collects the robots that are not connected; removing them in
		// a second loop avoids changing mCojiFound while iterating it, which would throw
		// ConcurrentModificationException.
		List<CojiRobot> connectedCOJIs = new ArrayList<CojiRobot>();
		
		for(CojiRobot coji : mCojiFound) {
			if(!mCojiRobotConnected.contains(coji)) {
				connectedCOJIs.add(coji);
			}
		}
		
		for(CojiRobot coji : connectedCOJIs) {
			mCojiFound.remove(coji);
		}
		
		Intent intent = new Intent(CojiRobotFinder.COJIRobotFinder_COJIListCleared);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Bit mask of the MRFScanOptionMask values; the services bit takes effect at the next
	 * startScan, the product id and name bits on the next advert handled.
	 */
	public int getmScanOptionsFlagMask() {
		return mScanOptionsFlagMask;
	}
	public void setmScanOptionsFlagMask(int mScanOptionsFlagMask) {
		this.mScanOptionsFlagMask = mScanOptionsFlagMask;
	}
	
	
	public CojiRobot firstConnectedCOJI()
	{
		// Returns the earliest-added connected COJI, or null when none is connected.
		return mCojiRobotConnected.size() > 0?mCojiRobotConnected.get(0):null;
	}

	/**
	 * Returns the finder's own list, not a copy, as the other list getters do; changes made by the
	 * caller change the finder's state.
	 */
	public List<CojiRobot> getCojiFoundList() 
	{
		return mCojiFound;
	}

	public List<CojiRobot> getmCojiRobotConnectedList() {
		return mCojiRobotConnected;
	}

    public List<CojiRobot> getmRampFound() {
        return mRampFound;
    }

    /**
     * Replaces the list that later ramp adverts and disconnects work on.
     */
    public void setmRampFound(List<CojiRobot> mRampFound) {
        this.mRampFound = mRampFound;
    }

    public List<CojiRobot> getmRampConnected() {
        return mRampConnected;
    }

    public void setmRampConnected(List<CojiRobot> mRampConnected) {
        this.mRampConnected = mRampConnected;
    }

    public List<CojiRobot> getDevicesWithConnectedBroadcast() {
        return devicesWithConnectedBroadcast;
    }

    /**
     * Sets the mode flag before the first scan so its adverts take the connected-broadcast
     * branches; runs until stopScanForConnectedBroadcastCOJI.
     */
    public void scanForConnectedBroadcastCOJI() {
        isScanningForConnectedBroadcastCOJI = true;

        mScanHandler.post(startScanRunnableForConnectedBroadcastCOJI);
    }

    /**
     * isScanningForConnectedBroadcastCOJI stays true after this until another scan entry point
     * clears it.
     */
    public void stopScanForConnectedBroadcastCOJI() {
        mScanHandler.removeCallbacks(startScanRunnableForConnectedBroadcastCOJI);
        mScanHandler.removeCallbacks(stopScanRunnableForConnectedBroadcastCOJI);
        this.stopScanForCOJI();

        // Posting the clear to cojiFoundHandler queues it after any adds already posted there, so
        // those adds run first and do not survive the clear.
        cojiFoundHandler.post(new Runnable() {
            public void run() {

                if(devicesWithConnectedBroadcast != null) {
                    devicesWithConnectedBroadcast.clear();
                }
            }
        });
    }

    public boolean isAutoRescanConnectedBroadcast() {
        return autoRescanConnectedBroadcast;
    }

    public void setAutoRescanConnectedBroadcast(boolean autoRescanConnectedBroadcast) {
        this.autoRescanConnectedBroadcast = autoRescanConnectedBroadcast;
    }
}
