/*
 * Scans for Bluetooth LE robots, keeps a found list and a connected list of SnapPets, and reports
 * changes through broadcast intents whose actions getSnapPetsFinderIntentFilter gathers. A scan
 * starts through startScan, either open-ended or with a timeout posted on a Handler that later
 * calls stopScanForSnapPetsRobots. Each scan result goes from the LE callback to
 * handleFoundBluetoothDevice, which skips devices already found, builds a SnapPets, applies the
 * filters set in scanOptionsFlagMask and, if it passes, stores and broadcasts it. Callers report
 * connections through robotDidConnect and robotDidDisconnect, and clearFoundSnapPetsRobotList
 * keeps only found entries whose address is in the connected list.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapPetsFinder extends BluetoothRobotFinder {

	/**
	 * Action strings for broadcasts sent through mContext.sendBroadcast; the found broadcast
	 * carries the device under the extra key "BluetoothDevice".
	 */
	public static final String SnapPetsFinder_SnapPetsFound = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_SnapPetsFound";
	public static final String SnapPetsFinder_SnapPetsListCleared = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_SnapPetsListCleared";
	
	public static final String SnapPetsFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_BluetoothError";
	public static final String SnapPetsFinder_BluetoothStoppedScanning = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_BluetoothStoppedScanning";

	/**
	 * Shared instance made lazily by getInstance; the public constructor can still make separate
	 * finders, each with its own lists.
	 */
	private static SnapPetsFinder instance = null;
	/**
	 * A CopyOnWriteArrayList, so loops over it in findSnapPetsRobot and isBluetoothDeviceExist
	 * iterate a snapshot and do not throw while the scan callback adds to it.
	 */
	private List<SnapPets> devicesFound;
	private List<SnapPets> devicesConnected;
	
	/*
	this is the scan option for Bluetooth scanning

	RPFScanOptionMask_ShowAllDevices
	+ Shows all devices, no filter is applied.
	RPFScanOptionMask_FilterByProductId
	+ Show only devices with a SnapPets product id.
	RPFScanOptionMask_FilterByServices
	+ Show only devices that are broadcasting specified services.
	RPFScanOptionMask_FilterByDeviceName
	+ Show only devices whose name contains "pets".
	 */
	public static final int	RPFScanOptionMask_ShowAllDevices = 0, 
					RPFScanOptionMask_FilterByProductId = 1, 
					RPFScanOptionMask_FilterByServices = 1 << 1, 
					RPFScanOptionMask_FilterByDeviceName = 1 << 2;
	/**
	 * Bit flags tested with & in startScan and handleFoundBluetoothDevice; the constructor sets 1
	 * | 2 = 3, the product id and service filters, and 0 turns every filter off.
	 */
	private int scanOptionsFlagMask;
	private Handler handlerSnapPetsScanTimeout = null;
	/**
	 * One Runnable object is reused so removeCallbacks in scanForSnapPetsRobotsForDuration can
	 * find and cancel a pending stop.
	 */
	private final Runnable snapPetsScanTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			stopScanForSnapPetsRobots();
		}
	};
	
    public static SnapPetsFinder getInstance() {
        if(instance == null)
            instance = new SnapPetsFinder();
        return instance;
    }

    public SnapPetsFinder()
    {
    	super();
    	scanOptionsFlagMask = RPFScanOptionMask_FilterByProductId | RPFScanOptionMask_FilterByServices;
        devicesFound = new CopyOnWriteArrayList<>();
        devicesConnected = new ArrayList<>();
    }

    public static IntentFilter getSnapPetsFinderIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		// Robot finder action listener
		intentFilter.addAction(SnapPetsFinder_SnapPetsFound);
		intentFilter.addAction(SnapPetsFinder_SnapPetsListCleared);

		intentFilter.addAction(SnapPetsFinder_BluetoothError);
		intentFilter.addAction(SnapPetsFinder_BluetoothStoppedScanning);
		return intentFilter;
	}
    
    /**
     * Adds the robot unless one with the same Bluetooth address is already listed, so a reconnect
     * does not create a duplicate; null is ignored.
     */
    public void robotDidConnect(SnapPets robot)
    {
    	if(robot!=null)
    	{
    		boolean isAdded = false;
			for(SnapPets conectedrobot : devicesConnected)
			{
				if(conectedrobot.getBluetoothDevice().getAddress().equals(robot.getBluetoothDevice().getAddress()))
				{
					isAdded = true;
					break;
				}
			}
    		if(!isAdded)
    			devicesConnected.add(robot);
    	}
    }
    /**
     * Removes by object equality through List.remove; a null robot is ignored.
     */
    public void robotDidDisconnect(SnapPets robot)
    {
    	if(robot!=null)
    	{
			devicesConnected.remove(robot);
    	}
    }
    /**
     * Returns the earliest connection still listed, or null when none is connected.
     */
    public SnapPets firstConnectedSnapPets()
    {
    	if(devicesConnected.size()>0)
    		return devicesConnected.get(0);
    	else
    		return null;
    }
    
    /**
     * pDuration is in seconds: 10 posts the stop 10000 ms later. A stop pending from an earlier
     * call is cancelled first, so only the latest duration ends the scan. new Handler() binds to
     * the calling thread's Looper, so this must run on a thread that has one.
     */
    public void scanForSnapPetsRobotsForDuration(int pDuration)
    {
    	startScan();
    	
    	if(handlerSnapPetsScanTimeout != null)
    		handlerSnapPetsScanTimeout.removeCallbacks(snapPetsScanTimeoutRunnable);
    	handlerSnapPetsScanTimeout = new Handler();
		handlerSnapPetsScanTimeout.postDelayed(snapPetsScanTimeoutRunnable, pDuration*1000); // stop scanning after the specified number of seconds

    }
    
    public void scanForSnapPetsRobots()
    {
    	startScan();
    }


	/**
	 * Collects the entries to drop first, then removes them. For example, with A, B and C found
	 * and B's address connected, A and C are removed. The cleared broadcast is sent even when
	 * nothing was removed.
	 */
	public void clearFoundSnapPetsRobotList()
	{
		List<SnapPets> robotsToRemove = new ArrayList<SnapPets>();
		for(SnapPets robot : devicesFound)
		{
			boolean isConnected = false;
			for(SnapPets conectedrobot : devicesConnected)
			{
				if(conectedrobot.getBluetoothDevice().getAddress().equals(robot.getBluetoothDevice().getAddress()))
				{
					isConnected = true;
					break;
				}
			}
			if(!isConnected)
				robotsToRemove.add(robot);
		}
		for(SnapPets toRemove:robotsToRemove)
		{
			devicesFound.remove(toRemove);
		}
		
		final Intent intent = new Intent(SnapPetsFinder_SnapPetsListCleared);
		mContext.sendBroadcast(intent);
	}
    public void startScan()
    {
        // code to manage Bluetooth LE (low energy)
        if (mBluetoothAdapter != null) {
			// With the service flag set, the adapter reports only devices advertising the UUIDs
			// from BluetoothRobot.getAdvertisedServiceUUIDs; without it every LE device reaches
			// the callback.
			boolean filterByServices = ((scanOptionsFlagMask & RPFScanOptionMask_FilterByServices)!=0);
			if(filterByServices)
			{
				UUID[] AdvertisedServices = BluetoothRobot.getAdvertisedServiceUUIDs();
				mBluetoothAdapter.startLeScan(AdvertisedServices, mLeScanCallback);
			}
			else
				mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        else
        {
            Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
        }
    }

	/**
	 * Runs for each advertisement received; repeated reports of one device are dropped in
	 * handleFoundBluetoothDevice.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			handleFoundBluetoothDevice(device, scanRecord, rssi);
		}
	};

    private void handleFoundBluetoothDevice(final BluetoothDevice device, byte[] scanRecord, int rssi)
	{
		// Matches by BluetoothDevice equality, so a device is stored and broadcast once until it
		// leaves the found list.
		if(!isBluetoothDeviceExist(device))
		{
			boolean shouldAdd = true;
			List<AdRecord> advRecord = AdRecord.parseScanRecord(scanRecord);
			// An empty record list is only logged; the SnapPets is still built and filtered.
			if (advRecord.size()==0) {
				Log.d("BLE", "Scan Record Empty");

			}
			int colorID = -1;
			for (AdRecord record : advRecord) {
				// Bytes 2 and 3 of a manufacturer-data record are OR'd, not combined as a 16-bit value. For
				// example, 0x01 and 0x02 give 3. colorID stays -1 with no such record or 3 bytes
				// or fewer, and the last matching record wins.
				if (record.getType() == AdRecord.kTypeManufacturerData) {
					byte newByte[] = AdRecord.getRawData(record);
					if (newByte != null && newByte.length > 3)
						colorID = (newByte[2] | newByte[3]);
				}
			}
			SnapPets foundRobot = new SnapPets(device,advRecord, null);
			foundRobot.setColorID(colorID);
			// With the product id flag, only ids 12 and 13 pass. With the name flag, the
			// lowercased name must contain "pets", so "Pets" or "PETS" also pass. With mask 3 and
			// id 12, the robot is kept.
			boolean filterByProductId = ((scanOptionsFlagMask & RPFScanOptionMask_FilterByProductId)!=0);
			if(filterByProductId && (foundRobot.getProductId()!=12 && foundRobot.getProductId()!=13))
				shouldAdd = false;
			
			boolean filterByDeviceName = ((scanOptionsFlagMask & RPFScanOptionMask_FilterByDeviceName)!=0);
			if(filterByDeviceName)
			{
				String name = foundRobot.getName();
				if(name.toLowerCase().contains("pets"))
				{}
				else
					shouldAdd = false;
			}
			
			if(shouldAdd)
			{
				// Runs after filtering, so with the product id filter off, any id other than 13 is
				// simply marked false.
				if(foundRobot.getProductId()==13)
					foundRobot.isDFUMode = true;
				else
					foundRobot.isDFUMode = false;
					
				devicesFound.add(foundRobot);

				final Intent intent = new Intent(SnapPetsFinder_SnapPetsFound);
				intent.putExtra("BluetoothDevice", foundRobot.getBluetoothDevice());
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	private boolean isBluetoothDeviceExist(BluetoothDevice pDevice)
	{
		for(SnapPets snappetrobot : devicesFound)
		{
			if(snappetrobot.getBluetoothDevice().equals(pDevice))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stops the LE scan when an adapter exists, and sends the stopped broadcast in every case,
	 * including when the timeout Runnable calls it.
	 */
	public void stopScanForSnapPetsRobots()
	{
		if(mBluetoothAdapter!=null&&mLeScanCallback!=null)
		{
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		
		final Intent intent = new Intent(SnapPetsFinder_BluetoothStoppedScanning);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Linear search by BluetoothDevice equality; returns null when the device was never found or
	 * has been cleared.
	 */
	public SnapPets findSnapPetsRobot(BluetoothDevice pDevice)
	{
		for(SnapPets snappetrobot : devicesFound)
		{
			if(snappetrobot.getBluetoothDevice().equals(pDevice))
				return snappetrobot;
		}
		return null;
	}

	/**
	 * Returns the live lists themselves, so changes made by callers change the finder's state.
	 */
	public List<SnapPets> getDevicesFound() {
		return devicesFound;
	}

	public List<SnapPets> getDevicesConnected() {
		return devicesConnected;
	}

	public int getScanOptionsFlagMask() {
		return scanOptionsFlagMask;
	}

	/**
	 * The service filter is read only when startScan runs, but the product id and name filters
	 * apply at once to results still arriving.
	 */
	public void setScanOptionsFlagMask(int scanOptionsFlagMask) {
		this.scanOptionsFlagMask = scanOptionsFlagMask;
	}
	
	
	
}
