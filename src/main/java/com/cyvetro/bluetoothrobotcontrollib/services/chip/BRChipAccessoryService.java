/*
 * Chooses, from the accessory type, the key path name and service UUID handed to the base service.
 * Ball and watch each get their own pair, and any other value falls through to the base pair.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.chip;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.util.UUID;

public class BRChipAccessoryService extends BRBaseService{

	public static enum ChipAccessoryType{
		AccessoryBall,
		AccessoryWatch,
		AccessoryBase
	}
	
	public BRChipAccessoryService(BluetoothLeService pBluetoothLeService,String pBluetoothDeviceAddress,ChipAccessoryType accessoryType) {
		// A null accessoryType is unequal to both checked constants, so it also gets the chipBase
		// name and UUID instead of failing.
		super(accessoryType==ChipAccessoryType.AccessoryBall?"chipBall":accessoryType==ChipAccessoryType.AccessoryWatch?"chipWatch":"chipBase",
		
				UUID.fromString(accessoryType==ChipAccessoryType.AccessoryBall?"0000FE20-0000-1000-8000-00805f9b34fb":
								accessoryType==ChipAccessoryType.AccessoryWatch?"0000FE10-0000-1000-8000-00805f9b34fb":"0000FE30-0000-1000-8000-00805f9b34fb"),pBluetoothLeService,pBluetoothDeviceAddress);
		
	}
}
