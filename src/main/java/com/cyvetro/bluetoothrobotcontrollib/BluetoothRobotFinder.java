package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Base of the robot finders: the adapter they scan with and the context they broadcast through.
 */
public class BluetoothRobotFinder {

	protected BluetoothAdapter mBluetoothAdapter;
	protected Context mContext;

	public void setBluetoothAdapter(BluetoothAdapter pBluetoothAdapter) {
		mBluetoothAdapter = pBluetoothAdapter;
	}

	public void setApplicationContext(Context pContext) {
		mContext = pContext;
	}
}
