/*
 * Represents one Robosapien robot over Bluetooth LE. It builds the map from GATT service UUIDs to
 * service handlers, tracks whether the robot is connected and which firmware it reports, and
 * passes lifecycle events to an optional RobosapienInterface listener and to the
 * RoboRemoteBlueFinder singleton. Each connect, ready, disconnect and reply override calls the
 * superclass first and then adds its own work. Once the robot is ready, a background thread asks
 * for the module software version and system ID, and the reply handlers store them. Incoming robot
 * commands are flattened to bytes and handed to the listener as a hex string.
 */
package com.cyvetro.bluetoothrobotcontrollib.robosapien;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.roboremoteblue.RoboRemoteBlueFinder;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRRSSIReportService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSettingService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Robosapien extends BluetoothRobotPrivate {
    private static final String ROBOSAPIEN_CONNECTED_NOTIFICATION_NAME = "robosapienDidConnect";
    private static final String ROBOSAPIEN_DISCONNECTED_NOTIFICATION_NAME = "robosapienDidDisconnect";

    /**
     * Null until setCallbackInterface is called. The reconnect, connect, ready, disconnect and
     * command paths check it before each call.
     */
    protected RobosapienInterface callbackInterface=null;

    /**
     * Set true in peripheralDidConnect and false at the end of every peripheralDidDisconnect;
     * setConnected can overwrite it from outside.
     */
    private boolean isConnected;
    private String firmwareVersion;

    public Robosapien(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
        super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
        // Replaces the inherited mServicesReady with a new empty list once the superclass
        // constructor has run.
        mServicesReady = new ArrayList<String>();
    }

    public void setCallbackInterface(RobosapienInterface callbackInterface){
        this.callbackInterface = callbackInterface;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    /**
     * Each call builds a new map with six service objects, each bound to this device's address.
     * Each key is a 16-bit UUID (ffa0, ffe5, ffe0, ff90, 180a, ff10) written in the Bluetooth base
     * UUID form.
     */
    @Override
    public HashMap<String, BRBaseService> buildPeripheralServiceDict(
            BluetoothLeService pBluetoothLeService) {
        HashMap<String, BRBaseService> serviceDict = new HashMap<String, BRBaseService>();
        serviceDict.put("0000ffa0-0000-1000-8000-00805f9b34fb", new BRRSSIReportService(
                pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        // The send service is the only one built without a reference back to this robot.
        serviceDict.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(
                pBluetoothLeService, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ffe0-0000-1000-8000-00805f9b34fb", new BRReceiveDataService(
                pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff90-0000-1000-8000-00805f9b34fb",
                new BRModuleParametersService(pBluetoothLeService, this,
                        mBluetoothDevice.getAddress()));
        // 0x180A is the Bluetooth SIG Device Information service.
        serviceDict.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(
                pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff10-0000-1000-8000-00805f9b34fb", new BRSettingService(pBluetoothLeService, this,mBluetoothDevice.getAddress()));
        return serviceDict;
    }


    /**
     * The listener hears of the reconnect before the inherited connect starts.
     */
    public void reconnect(){
        // callbackInterface is optional and is told of the reconnect only when set.
        if(callbackInterface != null)
            callbackInterface.robosapienDeviceReconnecting(this);
        super.connect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Hands every property change to the superclass unchanged.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pEvt) {
        pEvt.getPropertyName();
        super.propertyChange(pEvt);
    }

    @Override
    public void peripheralDidConnect() {
        super.peripheralDidConnect();
        isConnected = true;
        // Adds this robot to the finder's connected list; the non-connecting branch of
        // peripheralDidDisconnect removes it again.
        RoboRemoteBlueFinder.getInstance().robotDidConnect(this);
        if(callbackInterface != null)
        	callbackInterface.robosapienDeviceConnected(this);
        // Blocks the thread that delivered the connect event for 500 ms after the listener has
        // been told. An interrupt ends the wait early and only prints the stack trace.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is told first. The version and system ID requests then run one after the other
     * on a new thread after a 1000 ms wait, so the calling thread is never blocked.
     */
    @Override
    public void peripheralDidBecomeReady() {
        super.peripheralDidBecomeReady();
        
        if(callbackInterface != null)
        	callbackInterface.robosapienDeviceReady(this);
        // Query module software version and system ID after a short delay
        Thread workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.i("Log", "peripheralDidBecomeReady-Start");
                getBluetoothModuleSoftwareVersion();
                getBluetoothModuleSystemID();
                Log.i("Log", "peripheralDidBecomeReady-End");
            }
        });
        workerThread.start();
    }

    @Override
    public void peripheralDidDisconnect() {
        // While connecting, only the base handling runs. The finder and the callback
        // are not told of the disconnect.
        if (kBluetoothRobotState == kBluetoothRobotStateConnecting)
            super.peripheralDidDisconnect();
        else {
            super.peripheralDidDisconnect();
            RoboRemoteBlueFinder.getInstance().robotDidDisconnect(this);
            if(callbackInterface != null)
                callbackInterface.robosapienDeviceDisconnected(this, true);
        }
        // Cleared in both branches, including a failed connect attempt.
        isConnected=false;
    }

    @Override
    public void didReceiveDeviceSystemID(String systemID) {
        super.didReceiveDeviceSystemID(systemID);
        // Overwrites the inherited bleSystemId after the base class has handled the reply.
        bleSystemId = systemID;
    }

    @Override
    public void didReceiveDeviceSoftwareVersion(String software) {
        super.didReceiveDeviceSoftwareVersion(software);
        // getFirmwareVersion returns null until this reply arrives.
        firmwareVersion = software;
    }

    /**
     * Builds the byte payload one of two ways. With a data list such as [0x01, 0x2A] it becomes
     * {1, 42}. Without a list it becomes the single command byte, for example {0x0A}. Either array
     * is then turned into a hex string for the listener.
     */
    @Override
    public void didReceiveRobotCommand(RobotCommand robotCommand) {
        super.didReceiveRobotCommand(robotCommand);
        byte[] cmdData = null;
        
        if(robotCommand.getDataArray() != null) {
	        cmdData = new byte[robotCommand.getDataArray().size()];
	        for(int i = 0 ; i < robotCommand.getDataArray().size() ; i++)
	        {
	        	// Each list element is unboxed as a Byte, so any other element type throws
	        	// ClassCastException and a null element throws NullPointerException.
	        	cmdData[i] = (Byte) robotCommand.getDataArray().get(i);
	        }
        } else {
        	cmdData = new byte[1];
        	cmdData[0] = robotCommand.getCmdByte();
        }
        
        String cmd = RobotCommand.byteArrayToHexString(cmdData);
        // callbackInterface is optional and receives the data only when set.
        if(callbackInterface != null)
            callbackInterface.robosapienDeviceDidReceivedData(this,cmd);

    }
    
    /**
     * Only logs; the raw bytes go nowhere and the superclass is not called.
     */
    @Override
    public void didReceiveRawCommandData(byte[] data) {
        Log.d("Robosapien", "didReceiveRawCommandData:");
    }

    /**
     * Tells the listener that module parameters arrived, without passing any payload.
     */
    public void didReceiveSnappetModuleInfo() {
        Log.d("Robosapien", "didReceiveSnappetModuleInfo");
        callbackInterface.robosapienDeviceDidReceiveBRModuleParameters();
    }

    @Override
    public void didReceiveProductActivationStatus(byte statusByte) {
        // Passes the status byte to the listener unchanged.
        callbackInterface.robosapienDeviceDidReceiveActivation(statusByte);
    }
}
