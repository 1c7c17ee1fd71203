/*
 * Finds robots by running a Bluetooth LE scan in one of three ways: a single scan, a repeating
 * scan cycle driven by two runnables on a main-thread Handler, or a connected-broadcast scan that
 * can restart itself each second. Each advertisement goes from mLeScanCallback to
 * handleFoundBluetoothDevice, which decodes the product id. The flag
 * isScanningForConnectedBroadcastChip then sends the device either to a connected-broadcast intent
 * or to the found list. Robots report their own connects and disconnects through chipDidConnect
 * and chipDidDisconnect. This class does not set mBluetoothAdapter or mContext; scans start only
 * once the adapter is present and enabled.
 */
package com.cyvetro.bluetoothrobotcontrollib.chip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the dog and its accessories by the product id they advertise, keeps the found and the
 * connected robots, and broadcasts ChipRobotFinder_ChipFound (extra "BluetoothDevice") for each new
 * robot and ChipRobotFinder_ChipListCleared when the found list is emptied. A product id one above
 * a robot's own marks that robot in DFU mode.
 */
public class ChipRobotFinder extends BluetoothRobotFinder {
	public static final String ChipRobotFinder_ChipFound = "com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ChipFound";
	public static final String ChipRobotFinder_ChipListCleared = "com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ChipListCleared";
	/**
	 * Carries the same "BluetoothDevice" extra as ChipRobotFinder_ChipFound, and is sent only
	 * while the connected-broadcast scan runs.
	 */
	public static final String ChipRobotFinder_ConnectedBroadcastChipFound = "com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ConnectedBroadcastChipFound";

	/**
	 * Milliseconds of the continuous scan: scan, then pause, then scan again.
	 */
	private static final int SCAN_INTERVAL = 800;
	/**
	 * One continuous cycle lasts 1100 ms: 800 ms scanning, then 300 ms paused.
	 */
	private static final int STOP_INTERVAL = 300;
	/**
	 * In connected-broadcast mode with auto rescan, the scan is stopped and started again every
	 * 1000 ms.
	 */
	private static final int CONNECTED_BROADCAST_SCAN_INTERVAL = 1000;

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static ChipRobotFinder instance = null;

	/**
	 * Each BluetoothDevice appears here at most once, because handleFoundBluetoothDevice checks
	 * the list before it adds.
	 */
	private List<ChipRobot> mChipFound = new ArrayList<ChipRobot>();
	/**
	 * Holds the robots in the order they connected, with no duplicates.
	 */
	private List<ChipRobot> mChipRobotConnected = new ArrayList<ChipRobot>();
	/**
	 * Bound to the main looper, so every scan runnable runs on the main thread.
	 */
	private Handler mScanHandler = new Handler(Looper.getMainLooper());
	/**
	 * Picks where scan results go: true sends them to the connected broadcast, false adds them to
	 * the found list.
	 */
	private boolean isScanningForConnectedBroadcastChip;
	private boolean autoRescanConnectedBroadcast;

	/**
	 * startScanRunnable and stopScanRunnable post each other, so once posted the cycle repeats
	 * until stopScanForChipContinuous removes both.
	 */
	private Runnable startScanRunnable = new Runnable() {
		@Override
		public void run() {
			startScan();
			mScanHandler.postDelayed(stopScanRunnable, SCAN_INTERVAL);
		}
	};

	private Runnable stopScanRunnable = new Runnable() {
		@Override
		public void run() {
			stopScanForChip();
			mScanHandler.postDelayed(startScanRunnable, STOP_INTERVAL);
		}
	};

	private Runnable rescanConnectedBroadcastRunnable = new Runnable() {
		@Override
		public void run() {
			// Stopping first makes each period a fresh scan. If the mode has ended or auto rescan
			// has been turned off, the scan stays stopped and the runnable is not posted again.
			stopScanForChip();
			if (autoRescanConnectedBroadcast && isScanningForConnectedBroadcastChip) {
				startScan();
				mScanHandler.postDelayed(rescanConnectedBroadcastRunnable, CONNECTED_BROADCAST_SCAN_INTERVAL);
			}
		}
	};

	/**
	 * startLeScan and stopLeScan are given this same callback object, and stopLeScan can only stop
	 * the scan that was started with it.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			handleFoundBluetoothDevice(device, scanRecord, rssi);
		}
	};

	public static ChipRobotFinder getInstance() {
		if (ChipRobotFinder.instance == null) {
			ChipRobotFinder.instance = new ChipRobotFinder();
		}
		return ChipRobotFinder.instance;
	}

	public static IntentFilter getChipRobotFinderIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ChipRobotFinder_ChipFound);
		intentFilter.addAction(ChipRobotFinder_ChipListCleared);
		intentFilter.addAction(ChipRobotFinder_ConnectedBroadcastChipFound);
		return intentFilter;
	}

	/**
	 * Returns the list itself, so changes made to it change the finder's state.
	 */
	public List<ChipRobot> getChipFoundList() {
		return mChipFound;
	}

	public List<ChipRobot> getmChipRobotConnectedList() {
		return mChipRobotConnected;
	}

	/**
	 * The earliest connected robot still connected, or null.
	 */
	public ChipRobot firstConnectedChip() {
		return mChipRobotConnected.isEmpty() ? null : mChipRobotConnected.get(0);
	}

	public void chipDidConnect(ChipRobot pChip) {
		if (pChip != null && !mChipRobotConnected.contains(pChip)) {
			mChipRobotConnected.add(pChip);
		}
	}

	/**
	 * The robot also leaves the found list, so a later scan finds and broadcasts it again.
	 */
	public void chipDidDisconnect(ChipRobot pChip) {
		mChipRobotConnected.remove(pChip);
		mChipFound.remove(pChip);
	}

	public void clearFoundChipList() {
		// The list is cleared even when there is no context; only the broadcast is skipped then.
		mChipFound.clear();
		if (mContext != null) {
			mContext.sendBroadcast(new Intent(ChipRobotFinder_ChipListCleared));
		}
	}

	public void scanForChip() {
		// Clearing the flag sends results to the found list. The scan keeps running until
		// stopScanForChip is called.
		isScanningForConnectedBroadcastChip = false;
		startScan();
	}

	public void stopScanForChip() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void scanForChipContinuous() {
		isScanningForConnectedBroadcastChip = false;
		// Posting the runnable, rather than running it here, starts the first scan on the main
		// thread.
		mScanHandler.post(startScanRunnable);
	}

	public void stopScanForChipContinuous() {
		// Both callbacks are removed, so the cycle stops in whichever phase it is in. The running
		// scan is then stopped.
		mScanHandler.removeCallbacks(startScanRunnable);
		mScanHandler.removeCallbacks(stopScanRunnable);
		stopScanForChip();
	}

	/**
	 * Reports robots in range, connected ones included, through
	 * ChipRobotFinder_ConnectedBroadcastChipFound, without touching the found list. With auto
	 * rescan the scan restarts every second until it is stopped.
	 */
	public void scanForConnectedBroadcastChip() {
		// The flag is set before the scan starts, so even the first results go to the connected
		// broadcast.
		isScanningForConnectedBroadcastChip = true;
		startScan();
		// Auto rescan is read only at this moment. Turning it on later has no effect until this
		// method is called again.
		if (autoRescanConnectedBroadcast) {
			mScanHandler.postDelayed(rescanConnectedBroadcastRunnable, CONNECTED_BROADCAST_SCAN_INTERVAL);
		}
	}

	public void stopScanForConnectedBroadcastChip() {
		isScanningForConnectedBroadcastChip = false;
		mScanHandler.removeCallbacks(rescanConnectedBroadcastRunnable);
		stopScanForChip();
	}

	public void setAutoRescanConnectedBroadcast(boolean pAutoRescan) {
		autoRescanConnectedBroadcast = pAutoRescan;
	}

	private void startScan() {
		if (mBluetoothAdapter != null) {
			// When the adapter is present but disabled, no scan starts and nothing is logged.
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
		}
	}

	/**
	 * A normal id and its DFU id give the same type. Any other id gives null, and
	 * handleFoundBluetoothDevice then drops the device.
	 */
	private ChipRobot.ChipType chipTypeForProductId(int pProductId) {
		switch (pProductId) {
		case ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_ID:
		case ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_DFU_ID:
			return ChipRobot.ChipType.CHIP;
		case ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID:
		case ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_DFU_ID:
			return ChipRobot.ChipType.WATCH;
		case ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID:
		case ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_DFU_ID:
			return ChipRobot.ChipType.BALL;
		case ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID:
		case ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_DFU_ID:
			return ChipRobot.ChipType.BASE;
		default:
			return null;
		}
	}

	/**
	 * Devices of other products are dropped. A robot already found only gets its RSSI refreshed.
	 */
	private void handleFoundBluetoothDevice(BluetoothDevice pDevice, byte[] pScanRecord, int pRssi) {
		List<AdRecord> ads = AdRecord.parseScanRecord(pScanRecord);
		// A ChipRobot is built for every advertisement, even ones later dropped or already found,
		// just to read the product id from the ad records.
		ChipRobot chip = new ChipRobot(pDevice, ads, null);
		chip.chipType = chipTypeForProductId(chip.getProductId());
		if (chip.chipType == null) {
			return;
		}
		// The found list is not checked here, so the same device is broadcast again for each
		// advertisement received.
		if (isScanningForConnectedBroadcastChip) {
			Intent intent = new Intent(ChipRobotFinder_ConnectedBroadcastChipFound);
			intent.putExtra("BluetoothDevice", pDevice);
			mContext.sendBroadcast(intent);
			return;
		}
		// Devices are matched with BluetoothDevice.equals. An existing entry keeps the type and
		// DFU flag from its first sighting and sends no new broadcast.
		for (ChipRobot found : mChipFound) {
			if (found.getBluetoothDevice().equals(pDevice)) {
				found.setRssi(pRssi);
				return;
			}
		}
		chip.setRssi(pRssi);
		chip.isDFUMode = chip.getProductId() == ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_DFU_ID
				|| chip.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_DFU_ID
				|| chip.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_DFU_ID
				|| chip.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_DFU_ID;
		mChipFound.add(chip);

		// The broadcast goes out after the add, so a receiver already finds the robot in
		// getChipFoundList.
		Intent intent = new Intent(ChipRobotFinder_ChipFound);
		intent.putExtra("BluetoothDevice", pDevice);
		mContext.sendBroadcast(intent);
	}
}
