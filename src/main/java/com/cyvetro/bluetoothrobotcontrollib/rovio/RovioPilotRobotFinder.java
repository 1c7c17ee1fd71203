/*
 * Singleton Bluetooth LE scanner that finds Rovio robots and tracks which of them are connected.
 * startScan starts an adapter LE scan, optionally filtered by advertised service UUIDs, and each
 * result goes through handleFoundBluetoothDevice. That method skips devices already found, parses
 * the advertisement into a RovioRobot and applies the product ID and name filters. It then adds
 * the robot to devicesFound and broadcasts a found intent. Connected robots live in a separate
 * list fed by robotDidConnect and robotDidDisconnect, which clearFoundRovioList uses to decide
 * which found robots to keep. Broadcasts go through the inherited mContext, and scanning uses the
 * inherited mBluetoothAdapter.
 */
package com.cyvetro.bluetoothrobotcontrollib.rovio;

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

public class RovioPilotRobotFinder extends BluetoothRobotFinder {

	public static final String RovioPilotRobotFinder_BluetoothStoppedScanning = "com.cyvetro.bluetoothrobotcontrollib.RovioPilotRobotFinder_BluetoothStoppedScanning";
	public static final String RovioPilotRobotFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.RovioPilotRobotFinder_BluetoothError";
	public static final String RovioPilotRobotFinder_RovioFound = "com.cyvetro.bluetoothrobotcontrollib.RovioPilotRobotFinder_RovioFound";
	public static final String RovioPilotRobotFinder_RovioListCleared = "com.cyvetro.bluetoothrobotcontrollib.RovioPilotRobotFinder_RovioListCleared";
	
	public static final int	RPFScanOptionMask_ShowAllDevices = 0x00,
	RPFScanOptionMask_FilterByProductId = 0x01,
	RPFScanOptionMask_FilterByServices = 0x02,
	RPFScanOptionMask_FilterByDeviceName = 0x04;
	
	private static RovioPilotRobotFinder instance = null;
	/**
	 * The default is 0x03: product ID and service filters on, name filter off.
	 */
	private int scanOptionsFlagMask = RPFScanOptionMask_FilterByProductId | RPFScanOptionMask_FilterByServices;
	private List<RovioRobot> devicesFound = new ArrayList<RovioRobot> ();
	private List<RovioRobot> devicesConnected = new ArrayList<RovioRobot> ();
	/**
	 * Created again on every timed scan and kept so a later call can cancel the pending stop.
	 */
	private Handler scanTimeoutHandler = null;
	private final Runnable scanTimeoutRunnable = new Runnable() {
		public void run() {
			stopScanForRovios();
		}
	};
	
	/**
	 * Created on the first call; every later call returns the same finder and therefore the same
	 * lists.
	 */
	public static RovioPilotRobotFinder getInstance(){
		if(instance == null) {
			instance = new RovioPilotRobotFinder();
		}
		return instance;
	}
	
	/**
	 * Lists the four broadcast actions this finder sends, for registering a receiver.
	 */
	public static IntentFilter getRovioRobotFinderIntentFilter() {
		IntentFilter tIntentFilter = new IntentFilter();
		tIntentFilter.addAction(RovioPilotRobotFinder_RovioFound);
		tIntentFilter.addAction(RovioPilotRobotFinder_RovioListCleared);
		tIntentFilter.addAction(RovioPilotRobotFinder_BluetoothError);
		tIntentFilter.addAction(RovioPilotRobotFinder_BluetoothStoppedScanning);
		return tIntentFilter;
	}
	
	/**
	 * Matches by address string, so a second robot object with the same address is not added.
	 */
	public void robotDidConnect(RovioRobot pRobot) {
		if (pRobot != null) {
			boolean isAdded = false;
			for(RovioRobot tRobot : devicesConnected) {
				if (tRobot.getBluetoothDevice().getAddress().equals(pRobot.getBluetoothDevice().getAddress())) {
					isAdded = true;
					break;
				}
			}
			if (!isAdded)
				devicesConnected.add(pRobot);
		}
	}
	
	/**
	 * Uses List.remove, which matches with RovioRobot.equals rather than the address comparison
	 * robotDidConnect uses.
	 */
	public void robotDidDisconnect(RovioRobot pRobot) {
		if (pRobot != null) {
			devicesConnected.remove(pRobot);
		}
	}
	
	/**
	 * Returns the earliest still-connected robot in insertion order, or null when none is
	 * connected.
	 */
	public RovioRobot firstConnectedRovio() {
		return (devicesConnected.size() > 0 ? devicesConnected.get(0) : null);
	}
		
	
	@SuppressWarnings("deprecation")
	public void scanForRoviosForDuration(int pDuration) {
		// Uses the no-argument Handler, so the calling thread must have a Looper. pDuration is in
		// seconds: 5 becomes 5000 ms. A stop still pending from an earlier call is cancelled.
		startScan();
		if (scanTimeoutHandler != null)
			scanTimeoutHandler.removeCallbacks(scanTimeoutRunnable);
		scanTimeoutHandler = new Handler(); 
	    scanTimeoutHandler.postDelayed(scanTimeoutRunnable, (pDuration * 1000)); 
	}
	
	public void scanForRovios() {
		startScan();		
	}
	
	/**
	 * Collects first and removes afterwards, because removing from devicesFound while iterating it
	 * would throw ConcurrentModificationException. Found robots whose address is in the connected
	 * list stay. The cleared broadcast is sent even when nothing was removed.
	 */
	public void clearFoundRovioList() {
		List<RovioRobot> roviosToRemove = new ArrayList<RovioRobot>();
		for(RovioRobot itemPilot : devicesFound) {
			boolean isConnect = false;
			for (RovioRobot itemPilotC : devicesConnected) {
				if (itemPilotC.getBluetoothDevice().getAddress().equals(itemPilot.getBluetoothDevice().getAddress())) {
					isConnect = true;
					break;
				}
			}
			if (!isConnect) {
				roviosToRemove.add(itemPilot);
			}
		}
		
		for (RovioRobot itemPilot : roviosToRemove) {
			devicesFound.remove(itemPilot);			
		}
		Intent intent = new Intent(RovioPilotRobotFinder_RovioListCleared);
		mContext.sendBroadcast(intent);
	}
	
	public void startScan() {
		if (mBluetoothAdapter != null) {
			// With the default mask, 0x03 & 0x02 is nonzero, so only devices advertising the robot
			// service UUIDs are reported.
			boolean filterByServices = (scanOptionsFlagMask & RPFScanOptionMask_FilterByServices) != 0;
			if (filterByServices) {
				UUID[] services = BluetoothRobot.getAdvertisedServiceUUIDs();
				mBluetoothAdapter.startLeScan(services, mLeScanCallback);
			} else {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		}
		else {
			Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
		}			
	}
	
	/**
	 * A single callback object, so stopLeScan can stop the same scan that startLeScan began.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			handleFoundBluetoothDevice(device, scanRecord, rssi);
		}
	};
	
	private void handleFoundBluetoothDevice(BluetoothDevice pBluetoothDevice, byte[] scanRecord, int rssi) {
		// BluetoothDevice.equals compares addresses, so repeated advertisements from one device
		// are dropped after the first.
		if (isBluetoothDeviceExist(pBluetoothDevice))
			return;
		List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);
		RovioRobot findRobot = new RovioRobot(pBluetoothDevice, records, null);	
		// Example: with mask 0x05 both checks below apply, so a device with product ID 12 is
		// rejected, as is one with ID 11 whose name lacks "WW-ROVIO".
		boolean productIdFilter = (scanOptionsFlagMask & RPFScanOptionMask_FilterByProductId) != 0;
		boolean nameFilter = (scanOptionsFlagMask & RPFScanOptionMask_FilterByDeviceName) != 0;		
		// Product id 10 or 11 passes this filter. The robot keeps the id it advertises, and
		// setProductId types it from that id.
		if ((!productIdFilter || (findRobot.getProductId() == 10 || findRobot.getProductId() == 11)) &&
				(!nameFilter || findRobot.getName().contains("WW-ROVIO"))) {
			findRobot.setProductId(findRobot.getProductId());
			devicesFound.add(findRobot);
			Intent intent = new Intent(RovioPilotRobotFinder_RovioFound);
            // Receivers can pass this device to findRovioPilot to get the stored robot.
            intent.putExtra("BluetoothDevice", findRobot.getBluetoothDevice());
            mContext.sendBroadcast(intent);
		}
		
	}
	
	private boolean isBluetoothDeviceExist(BluetoothDevice pDevice) {
		for (RovioRobot rRobot : devicesFound) {
			if (rRobot.getBluetoothDevice().equals(pDevice)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Also run by scanTimeoutRunnable after a timed scan. The stopped broadcast is sent even when
	 * the adapter is null.
	 */
	public void stopScanForRovios() {
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		Intent tIntent = new Intent(RovioPilotRobotFinder_BluetoothStoppedScanning);
		mContext.sendBroadcast(tIntent);
	}
	
	/**
	 * Searches only found robots, by device equality; returns null when there is no match.
	 */
	public RovioRobot findRovioPilot(BluetoothDevice pBluetoothDevice) {
		for (RovioRobot findRobot : devicesFound) {
			if (findRobot.getBluetoothDevice().equals(pBluetoothDevice)) {
				return findRobot;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list, so changes made by callers change the finder's state.
	 */
	public List<RovioRobot> getDevicesFound() {
		return devicesFound;
	}
	
	public List<RovioRobot> getDevicesConnected() {
		return devicesConnected;
	}
	
	public int getScanOptionsFlagMask() {
		return scanOptionsFlagMask;
	}
	/**
	 * The product ID and name bits are read for each found device, so changes apply during a
	 * running scan. The service bit is read only when startScan runs.
	 */
	public void setScanOptionsFlagMask(int scanOptionsFlagMask) {
		this.scanOptionsFlagMask = scanOptionsFlagMask;
	}
	
}
