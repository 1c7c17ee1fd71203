/*
 * Sends S130 accessory-network commands to the first connected CHIP robot and keeps an in-memory
 * list of accessories. Every command method looks up ChipRobotFinder's first connected chip and
 * does nothing when there is none. The four setting methods each write all four network flags in
 * one set130NetworkSetting call, so whichever setter ran last decides every flag.
 * handleReceiveS130AccessoryConnectionInfo takes incoming connection events, maps device ids to
 * product ids, and adds, updates or removes entries in connectedDeviceList, matched by MAC
 * address.
 */
package com.cyvetro.chip.utils;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130AccessoryConnectionInfo;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130BleAutoUpdateAccessoryConnection;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130BleNetworkStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130ConnectAccessory;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130ForcePair;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130RSSIPairAccessory;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.S130UpdateConnectedAccessoryInfo;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.fragment.ConnectedDeviceFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class S130NetworkManager {

    /**
     * Created lazily by getInstance on first use and then reused.
     */
    private static S130NetworkManager instance;

    /**
     * Shared list of accessories, found by MAC address. getConnectedDeviceList hands out this live
     * list rather than a copy, and setConnectedDeviceList replaces it outright.
     */
    ArrayList<ChipAccessory> connectedDeviceList = new ArrayList<>();

    public static S130NetworkManager getInstance() {
        if(instance == null) instance = new S130NetworkManager();
        return instance;
    }

    public ArrayList<ChipAccessory> getConnectedDeviceList() {
        return connectedDeviceList;
    }

    public void setConnectedDeviceList(ArrayList<ChipAccessory> connectedDeviceList) {
        this.connectedDeviceList = connectedDeviceList;
    }

    /**
     * Turning on enables the network and force pairing, and turning off disables both. Automatic
     * connection updates and RSSI pairing are set off in both cases.
     */
    public void set130Network(boolean isTurnOn) {
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.set130NetworkSetting(isTurnOn? S130BleNetworkStatus.S130BleNetworkOn : S130BleNetworkStatus.S130BleNetworkOff, S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOff, S130RSSIPairAccessory.S130RSSIPairAccessoryOff, (isTurnOn? S130ForcePair.S130ForcePairOn : S130ForcePair.S130ForcePairOff));
        }
    }

    /**
     * Only asks the chip to read its settings; nothing is returned from here.
     */
    public void getS130NetworkStatus(){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.readS130NetworkSetting();
        }
    }

    /**
     * Keeps the network and force pairing on and RSSI pairing off, and toggles only automatic
     * connection updates.
     */
    public void setUpdateConnectionInfoOnOff(boolean isUpdateConnectionInfo){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.set130NetworkSetting(S130BleNetworkStatus.S130BleNetworkOn, (isUpdateConnectionInfo? S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOn : S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOff), S130RSSIPairAccessory.S130RSSIPairAccessoryOff, S130ForcePair.S130ForcePairOn);
        }
    }

    /**
     * Toggles automatic connection updates and RSSI pairing together. Passing false therefore also
     * stops connection updates that setUpdateConnectionInfoOnOff may have turned on.
     */
    public void setRssiPairAccessoryOnOff(boolean isAutoPair){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.set130NetworkSetting(S130BleNetworkStatus.S130BleNetworkOn, (isAutoPair? S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOn : S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOff), (isAutoPair? S130RSSIPairAccessory.S130RSSIPairAccessoryOn : S130RSSIPairAccessory.S130RSSIPairAccessoryOff), S130ForcePair.S130ForcePairOn);
        }
    }

    /**
     * Automatic updates and RSSI pairing are forced on whatever the argument; only force pairing
     * follows isForcePair.
     */
    public void setForcePairAccessoryOnOff(boolean isForcePair){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.set130NetworkSetting(S130BleNetworkStatus.S130BleNetworkOn, S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOn, S130RSSIPairAccessory.S130RSSIPairAccessoryOn, (isForcePair? S130ForcePair.S130ForcePairOn : S130ForcePair.S130ForcePairOff));
        }
    }


    /**
     * Events with deviceId 0 or below are ignored. Connected and saved-info events both add or
     * refresh an entry. A disconnected event removes entries whose MAC and mapped product id both
     * match. Any other enum value matches no case and changes nothing.
     */
    public void handleReceiveS130AccessoryConnectionInfo(S130AccessoryConnectionInfo connectionInfo, int deviceId, String macAddress, String deviceName, ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE connectedDeviceType) {
        if(deviceId > 0){
            switch(connectionInfo){
                case S130AccessoryConnectionConnectedWithAccessory:
                    addConnectedAccessoryBaseInfo(getProductId(deviceId), macAddress, deviceName, connectedDeviceType);
                    break;
                case S130AccessoryConnectionDisconnectedWithAccessory:
                    removeConnectedAccessory(getProductId(deviceId), macAddress, deviceName);
                    break;
                case S130AccessoryConnectionSavedAccessoryInfo:
                    addConnectedAccessoryBaseInfo(getProductId(deviceId), macAddress, deviceName, connectedDeviceType);
                    break;
            }
        }
    }

    /**
     * Device id 1 gives 31, 2 gives 33 and 3 gives 51. Any other value gives 0, so an unknown
     * device id reaches the list with product id 0.
     */
    public int getProductId(int deviceId) {
        return (deviceId == 1? 31 : (deviceId == 2? 33 : (deviceId == 3? 51 : 0)));
    }

    /**
     * true requests the currently connected accessory list, false the saved list.
     */
    public void getConnectedAccessoryList(boolean isShowConnectedAccessory) {
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            if(isShowConnectedAccessory){
                chip.s130updateConnectedAccessoryList(S130UpdateConnectedAccessoryInfo.S130UpdateConnectedAccessoryList);
            } else {
                chip.s130updateConnectedAccessoryList(S130UpdateConnectedAccessoryInfo.S130UpdateSavedAccessoryList);
            }
        }
    }

    public void stopNotifyConnectedAccessoryList() {
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130updateConnectedAccessoryList(S130UpdateConnectedAccessoryInfo.S130UpdateStopAccessoryList);
        }
    }

    /**
     * An entry with the same MAC address is updated in place, whatever connectedDeviceType says. A
     * new entry is filled first and added only if the type filter accepts it. For example, a new
     * MAC with product id 31 under filter BALL is added only if 31 equals
     * CHIP_BALL_BLUETOOTH_PRODUCT_ID, while under ALL it is always added.
     */
    public void addConnectedAccessoryBaseInfo(int productId, String macAddress, String bleName, ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE connectedDeviceType) {
        boolean isExist = false;
        ChipAccessory accessory = null;

        //check exist
        for (ChipAccessory acc : connectedDeviceList) {
            // Each stored entry needs a non-null MAC address, since equals is called on it.
            if(acc.getMacAddress().equals(macAddress)){
                accessory = acc;
                isExist = true;
                break;
            }
        }

        if(!isExist) accessory = new ChipAccessory();

        accessory.setMacAddress(macAddress);
        accessory.setProductId(productId);
        accessory.setBleDeviceName(bleName);

        // if not exist add it
        if(!isExist &&(connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.ALL ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BALL && accessory.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID) ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.SMARTBAND && accessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID) ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BED && accessory.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID))){
            connectedDeviceList.add(accessory);
        }
    }

    public void addConnectedAccessoryFirmwareInfo(String macAddress, int batteryLevel, String firmwareVer) {
        addConnectedAccessoryFirmwareInfo(macAddress, batteryLevel, firmwareVer, ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.ALL);
    }

    /**
     * Same find-or-create flow as addConnectedAccessoryBaseInfo, but it sets battery level and
     * firmware version. Product id is not set here, so for a new entry the type filter compares
     * whatever product id a fresh ChipAccessory holds.
     */
    public void addConnectedAccessoryFirmwareInfo(String macAddress, int batteryLevel, String firmwareVer, ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE connectedDeviceType) {
        boolean isExist = false;
        ChipAccessory accessory = null;

        //check exist
        for (ChipAccessory acc : connectedDeviceList) {
            if(acc.getMacAddress().equals(macAddress)){
                accessory = acc;
                isExist = true;
                break;
            }
        }

        if(!isExist) accessory = new ChipAccessory();

        accessory.setMacAddress(macAddress);
        accessory.setBatteryLevel(batteryLevel);
        accessory.setFirmwareVer(firmwareVer);

        // if not exist add it
        if(!isExist &&(connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.ALL ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BALL && accessory.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID) ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.SMARTBAND && accessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID) ||
                (connectedDeviceType == ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BED && accessory.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID))){
            connectedDeviceList.add(accessory);
        }
    }

    /**
     * Removes each entry matching both MAC address and product id. An entry with the same MAC but
     * a different product id stays. Removing through the iterator keeps the loop from throwing
     * ConcurrentModificationException.
     */
    public void removeConnectedAccessory(int productId, String macAddress, String bleName){
        Iterator<ChipAccessory> iterator = connectedDeviceList.iterator();
        while(iterator.hasNext()){
            ChipAccessory accessory = iterator.next();
            if(accessory.getMacAddress().equals(macAddress) && accessory.productId == productId)
                iterator.remove();
        }
    }

    /**
     * Only sends the connect request to the chip; connectedDeviceList is not touched here.
     */
    public void pairAccessoryToChip(String macAddress){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryConnect, macAddress);
        }
    }

    /**
     * Tells the chip to disconnect and forget this accessory; the local list is not changed here.
     */
    public void unpairAccessoryToChip(String macAddress){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryDisconnectAndForget, macAddress);
        }
    }


    public void unpairAllAccessoryToChip(){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            // The forget-all command takes the fixed string "03" in the address argument instead
            // of a MAC address.
            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryDisconnectAndForgetAll, "03");
        }
    }

    /**
     * Sends the same Disable command as disableAccessoryToChipConnection.
     */
    public void disconnectAccessoryToChip(String macAddress){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryDisable, macAddress);
        }
    }

    public void disableAccessoryToChipConnection(String macAddress){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryDisable, macAddress);
        }
    }

    public void disableAllAccessoryToChipConnection(){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){


            // First rewrites the network flags with automatic updates and RSSI pairing off, then
            // sends the disable-all command with an empty address.
            chip.set130NetworkSetting(S130BleNetworkStatus.S130BleNetworkOn, S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOff, S130RSSIPairAccessory.S130RSSIPairAccessoryOff, S130ForcePair.S130ForcePairOn);
            try {
                // Blocks the calling thread for 500 ms between the two commands. If interrupted,
                // the trace is printed and the disable-all command is still sent.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryDisableAll, "");
        }
    }

    public void enableAllAccessoryToChipConnection(){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){

            // Mirror of disableAllAccessoryToChipConnection, but automatic updates are turned on
            // before the enable-all command.
            chip.set130NetworkSetting(S130BleNetworkStatus.S130BleNetworkOn, S130BleAutoUpdateAccessoryConnection.S130BleAutoUpdateAccessoryConnectionOn, S130RSSIPairAccessory.S130RSSIPairAccessoryOff, S130ForcePair.S130ForcePairOn);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            chip.s130connectWithAccessory(S130ConnectAccessory.S130ConnectAccessoryEnableAll, "");
        }
    }

    public void sendMessageToOneAccessory(String macAddress, byte[] data){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130sendMessageToSingleTarget(macAddress, data);
        }
    }

    /**
     * Broadcasts data to the accessories with the given product id, such as a value from
     * getProductId.
     */
    public void sendMessageToSameAccessoryType(int productId, byte[] data){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            chip.s130sendS130BroadcastMessage(productId, data);
        }
    }

    public void sendMessageToAllAccessory(byte[] data){
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if(chip != null){
            // Uses the same broadcast call as sendMessageToSameAccessoryType, with product id 0 in
            // place of a specific product.
            chip.s130sendS130BroadcastMessage(0, data);
        }
    }
}
