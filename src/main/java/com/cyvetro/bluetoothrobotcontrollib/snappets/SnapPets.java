/*
 * Controls a SnapPets camera over Bluetooth LE on top of BluetoothRobotPrivate. Outgoing requests
 * are plain methods that look up a service object by its UUID string with findService, forward the
 * call, and only log when the device lacks that service. Answers come back asynchronously as
 * PropertyChangeEvents. propertyChange caches them in the fields below and forwards them to the
 * SnapPetsInterfaces callback. Connect and disconnect hooks broadcast an Intent, flip isConnected,
 * tell the SnapPetsFinder singleton, and then notify the callback. The callback must be set before
 * traffic starts, because most forwarders call it without a null check.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRRSSIReportService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.snappets.BRSnapPetsModuleInfoService;
import com.cyvetro.bluetoothrobotcontrollib.services.snappets.BRSnapPetsModuleSettingsService;
import com.cyvetro.bluetoothrobotcontrollib.services.snappets.BRSnapPetsPhotoService;
import com.cyvetro.bluetoothrobotcontrollib.services.snappets.BRSnapPetsSecurityService;
import com.cyvetro.bluetoothrobotcontrollib.services.snappets.BRSnapPetsSettingsService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every read or write method returns before the device answers, so the getters only ever show the
 * last value a device event reported, or a field default.
 */
public class SnapPets extends BluetoothRobotPrivate {
	
	// -------------------------- CONST string notification --------------------------- //
	private static final String SNAPPETS_CONNECTED_NOTIFICATION_NAME = "snappetsDidConnect";
	private static final String SNAPPETS_DISCONNECTED_NOTIFICATION_NAME = "snappetsDidDisconnect";
	
	// local declaration
	protected SnapPetsInterfaces callbackInterface = null;
	
	/**
	 * These five flags record the last requested notification state. The turn...NotificationOn
	 * methods set them before the device is contacted, so they are not confirmation from the
	 * device.
	 */
	private boolean isTurnButtonPressedNotificationOn = false;
	private boolean isTurnNewPhotoNotificationOn = false;
	private boolean isTurnPhotoFullNotificationOn = false;
	private boolean isTurnGetPhotoNotificationOn = false;
	private boolean isTurnPhotoBlobNotificationOn = false;
	
	
	/**
	 * This is filled from customBoardcast events or the setter. It stays null until one of them
	 * runs.
	 */
	private String customBoardcast;
	
	/**
	 * The settings fields below keep these defaults until the matching device event arrives
	 * through propertyChange.
	 */
	private int typeLargeSizePhoto = 0;
	private boolean isAppendPhotoHeader = false;
	private boolean isOverridePhotosOnFlash = false;
	private int shortPress = 0;
	private boolean isEnableLED = false;
	private int activationStatus = 0;
	/**
	 * This stays at 50 until a cmosSensorFrequency event replaces it. Writing a new frequency does
	 * not change it by itself.
	 */
	private int cmosSensorFrequency = 50;
	/**
	 * This is -1 until the first chargingStatus event, which lets callers tell "not yet reported"
	 * apart from any parsed value.
	 */
	private int chargingStatus = -1;
	/**
	 * Only turnChargingStatusOn changes this. It has a getter but no setter.
	 */
	private boolean chargingNotificationEnabled = false;
	private int timeoutSettingConnectMode = 0;
	private int timeoutSettingCMOSMode = 0;
		
	/**
	 * peripheralDidConnect and peripheralDidDisconnect overwrite this, so a value set through
	 * setConnected lasts only until the next connection change.
	 */
	private boolean isConnected;			
	private boolean isAsciiPinCodeEnable;
	private int colorID;
	private String productID;
	private String nameSnapPets;
	private String usernameSnapPets;
	private String firmwareVersion;
	
	public boolean isDFUMode;
	
	/**
	 * The superclass constructor runs first with the device, scan records and service. After that,
	 * the inherited service-ready list is replaced by a new empty list.
	 */
	public SnapPets(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
		super(pBluetoothDevice,pScanRecords, pBluetoothLeService);
		
		// set default value
		mServicesReady = new ArrayList<String>();
		// The user device name stays null until a userDeviceName event or setUserDeviceName
		// supplies one.
		usernameSnapPets = null;
	}
	
	/**
	 * Set this before connecting. reconnect, peripheralDidBecomeReady and every didReceive...
	 * forwarder call it without a null check and would throw NullPointerException if it were still
	 * null.
	 */
	public void setCallbackInterface(SnapPetsInterfaces callbackInterface) {
		this.callbackInterface = callbackInterface;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean getIsTurnButtonPressedNotificationOn() {
		return isTurnButtonPressedNotificationOn;
	}
	
	public boolean getIsTurnNewPhotoNotificationOn() {
		return isTurnNewPhotoNotificationOn;
	}
	
	public boolean getIsTurnPhotoFullNotificationOn() {
		return isTurnPhotoFullNotificationOn;
	}
	
	public boolean getIsTurnGetPhotoNotificationOn() {
		return isTurnGetPhotoNotificationOn;
	}
	
	public boolean getIsTurnPhotoBlobNotificationOn() {
		return isTurnPhotoBlobNotificationOn;
	}
	
	/**
	 * These setters only change the local flags. The turn...NotificationOn methods further down
	 * also send the change to the device.
	 */
	public void setIsTurnButtonPressedNotificationOn(boolean isTurnOn) {
		isTurnButtonPressedNotificationOn = isTurnOn;
	}
	
	public void setIsTurnNewPhotoNotificationOn(boolean isTurnOn) {
		isTurnNewPhotoNotificationOn = isTurnOn;
	}
	
	public void setIsTurnPhotoFullNotificationOn(boolean isTurnOn) {
		isTurnPhotoFullNotificationOn = isTurnOn;
	}
	
	public void setIsTurnGetPhotoNotificationOn(boolean isTurnOn) {
		isTurnGetPhotoNotificationOn = isTurnOn;
	}
	
	public void setIsTurnPhotoBlobNotificationOn(boolean isTurnOn) {
		isTurnPhotoBlobNotificationOn = isTurnOn;
	}
	
	/**
	 * This only changes the local copy. writeLargeSizePhotoInfo sends a value to the device, and a
	 * setLargeSizePhotoInfo event overwrites this field.
	 */
	public void setTypeLargeSizePhoto(int type) {
		typeLargeSizePhoto = type;
	}
	
	public int getTypeLargeSizePhoto() {
		return typeLargeSizePhoto;
	}
	
	public void setIsAppendPhotoHeader(boolean isAppendPhotoHeader) {
		this.isAppendPhotoHeader = isAppendPhotoHeader;
	}
	
	public boolean isAppendPhotoHeader() {
		return isAppendPhotoHeader;
	}
	
	public void setIsOverridePhotosOnFlash(boolean isOverridePhotosOnFlash) {
		this.isOverridePhotosOnFlash = isOverridePhotosOnFlash;
	}
	
	public boolean isOverridePhotosOnFlash() {
		return isOverridePhotosOnFlash;
	}
	
	public void setShortPress(int shortPress) {
		this.shortPress = shortPress;
	}
	
	public int getShortPress() {
		return shortPress;
	}
	
	public void setIsEnableLED(boolean isEnableLED) {
		this.isEnableLED = isEnableLED;
	}
	
	public boolean isEnableLED() {
		return isEnableLED;
	}
	
	public void setActivationStatus(int activationStatus) {
		this.activationStatus = activationStatus;
	}
	
	public int getActivationStatus() {
		return activationStatus;
	}
	
	public void setCMOSSensorFrequency(int cmosSensorFrequency) {
		this.cmosSensorFrequency = cmosSensorFrequency;
	}
	
	public int getCMOSSensorFrequency() {
		return cmosSensorFrequency;
	}
	
	/**
	 * This reflects the last value passed to turnChargingStatusOn, not anything the device
	 * reported.
	 */
	public boolean getChargingNotificationEnabled() {
		return chargingNotificationEnabled;
	}
	
	public void setChargingStatus(int chargingStatus) {
		this.chargingStatus = chargingStatus;
	}
	
	public int getChargingStatus() {
		return chargingStatus;
	}
	
	public void setTimeoutSettingConnectMode(int timeoutSettingConnectMode) {
		this.timeoutSettingConnectMode = timeoutSettingConnectMode;
	}
	
	public int getTimeoutSettingConnectMode() {
		return timeoutSettingConnectMode;
	}
	
	/**
	 * The value is stored in timeoutSettingCMOSMode, which propertyChange fills from
	 * timeoutSettingCMOSPower events.
	 */
	public void setTimeoutSettingCMOSPowerOff(int timeoutSettingCMOSMode) {
		this.timeoutSettingCMOSMode = timeoutSettingCMOSMode;
	}
	
	public int getTimeoutSettingCMOSPowerOff() {
		return timeoutSettingCMOSMode;
	}
	
	public void setSnapPetsAsciiPinCodeEnabled(boolean isEnabled) {
		isAsciiPinCodeEnable = isEnabled;
	}
	
	public boolean isSnapPetsAsciiPinCodeEnabled() {
		return isAsciiPinCodeEnable;
	}
	
	/**
	 * The display name, product ID, user device name and custom broadcast are all module-info
	 * values. Their events share one callback, snapPetsDeviceDidReceiveBRModuleParameters.
	 */
	public void setSnapPetsDisplayName(String displayName) {
		nameSnapPets = displayName;
	}
	
	public String getSnapPetsDisplayName() {
		return nameSnapPets;
	}
	
	public String getProductID() {
		return productID;
	}

	public void setProductID(String aProductID) {
		this.productID = aProductID;
	}
	
	public void setUserDeviceName(String displayName) {
		usernameSnapPets = displayName;
	}
	
	public String getUserDeviceName() {
		return usernameSnapPets;
	}
	
	public void setCustomBoardcast(String aCustomBoardcast) {
		this.customBoardcast = aCustomBoardcast;
	}

	public String getCustomBoardcast() {
		return customBoardcast;
	}
	
	public void setColorID(int colorid) {
		this.colorID = colorid;
	}

	public int getColorID() {
		return colorID;
	}
	
	@Override
	public HashMap<String, BRBaseService>  buildPeripheralServiceDict(BluetoothLeService pBluetoothLeService) {
		// Keys are lowercase 128-bit UUID strings. The findService lookups in this class use the
		// same literals, so a key changed here must also change everywhere it is looked up. Each
		// call builds new service objects bound to this device's address. All of them except
		// BRSendDataService are also given this robot.
		HashMap<String, BRBaseService> serviceDict = new HashMap<String, BRBaseService>();
		
		// Put key-BRBatteryLevelService
		serviceDict.put("0000180f-0000-1000-8000-00805f9b34fb", new BRBatteryLevelService(pBluetoothLeService, this,  mBluetoothDevice.getAddress()));
		
		// Put key-BRRSSIReportService
		serviceDict.put("0000ffa0-0000-1000-8000-00805f9b34fb", new BRRSSIReportService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRSendDataService
		serviceDict.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(pBluetoothLeService, mBluetoothDevice.getAddress()));
		
		// Put key-BRReceiveDataService
		serviceDict.put("0000ffe0-0000-1000-8000-00805f9b34fb", new BRReceiveDataService( pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRModuleParametersService
		serviceDict.put("0000ff90-0000-1000-8000-00805f9b34fb", new BRModuleParametersService( pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRDeviceInformationService
		serviceDict.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		//Put key-BRSnapPetsModuleSettingsService
		serviceDict.put("0000ff30-0000-1000-8000-00805f9b34fb", new BRSnapPetsModuleSettingsService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRSnapPetsModuleInfoService
		serviceDict.put("0000ff90-0000-1000-8000-00805f9b34fb", new BRSnapPetsModuleInfoService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRSnapPetsSecurityService
		serviceDict.put("0000ff20-0000-1000-8000-00805f9b34fb", new BRSnapPetsSecurityService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRSnapPetsSettingsService
		serviceDict.put("0000ff10-0000-1000-8000-00805f9b34fb", new BRSnapPetsSettingsService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		// Put key-BRSnapPetsPhotoService
		serviceDict.put("0000ff00-0000-1000-8000-00805f9b34fb", new BRSnapPetsPhotoService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
	
		// findService with the 0000ff90 key is cast to BRSnapPetsModuleInfoService by the
		// module-info methods. That service is the last one put under that key above.
		return serviceDict;
		
	}
	
	/**
	 * The callback hears about the reconnect before super.connect starts. callbackInterface must
	 * therefore already be set, or this throws before any connection attempt.
	 */
	public void reconnect() {
		callbackInterface.snapPetsDeviceReconnecting(this);
		super.connect();
	}
	
	/**
	 * This adds nothing to the superclass disconnect. Disconnect handling happens later in
	 * peripheralDidDisconnect.
	 */
	@Override
	public void disconnect() {
		super.disconnect();
		
	}
	
	/**
	 * This returns the inherited bleModuleSoftwareVersion, not the local firmwareVersion field. It
	 * is the same value that didReceiveDeviceSoftwareVersion stores.
	 */
	public String getFirmwareVersion() {
		return this.bleModuleSoftwareVersion;
	}
	
	/**
	 * This writes the inherited field, so the next didReceiveDeviceSoftwareVersion call replaces
	 * whatever was set here.
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.bleModuleSoftwareVersion = firmwareVersion;
	}
	
	
	/**
	 * Property change notification
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		// Events are matched by exact, case-sensitive name. A null property name, which
		// PropertyChangeEvent allows, would throw NullPointerException at the first equals.
		String propertyName = event.getPropertyName();
		if(propertyName.equals("buttonPressedNotification")) {
			
			// Most payloads arrive as decimal Strings and are parsed with Integer.valueOf. For
			// example, "3" becomes 3, while a non-numeric string throws NumberFormatException out
			// of propertyChange.
			String value = (String) event.getNewValue();
			didReceivedButtonPressedNotification(Integer.valueOf(value));
		} else if(propertyName.equals("newPhotoNotification")) {
			
			String value = (String) event.getNewValue();
			didReceivedNewPhotoNotification(Integer.valueOf(value));
		} else if(propertyName.equals("photoFullNotification")) {
			
			didReceivedPhotoFullNotification();
		} else if(propertyName.equals("listPhotos")) {
			
			String value = (String) event.getNewValue();
			didReceivedListPhotos(Integer.valueOf(value));
		} else if(propertyName.equals("deletePhotos")) {
			
			String value = (String) event.getNewValue();
			didReceivedDeletePhoto(Integer.valueOf(value));
		} else if(propertyName.equals("getPhotosLength")) {
			
			// Unlike the other numeric events, getPhotosLength carries an Integer object. A String
			// payload here would throw ClassCastException.
			int value = (Integer) event.getNewValue();
			didReceivedPhotoLength(value);
		} else if(propertyName.equals("photoBlogBytes")) {
			
			byte[] value = (byte[]) event.getNewValue();
			// Partial chunks are forwarded one by one as they arrive. The complete photo comes
			// through the photoBlog event as a ByteBuffer or through photoBlogByteArray as a byte
			// array.
			didReceivePhotoPartialBytes(value);
		} else if(propertyName.equals("photoBlog")) {
			
			ByteBuffer value = (ByteBuffer) event.getNewValue();
			didReceivedPhoto(value);
		} else if(propertyName.equals("photoBlogByteArray")) {
			
			byte[] value = (byte[]) event.getNewValue();
			didReceivedPhotoInByteArray(value);
		} else if(propertyName.equals("takePhotosSaveToFlash")) {
			
			String value = (String) event.getNewValue();
			didReceivedTakenPhoto(Integer.valueOf(value));
		} else if(propertyName.equals("setLargeSizePhotoInfo")) {
			
			String value = (String) event.getNewValue();
			// The new value is stored before the callback fires, so a listener reading
			// getTypeLargeSizePhoto inside snapPetsDeviceDidReceiveSettings sees the updated
			// value. Every settings branch below follows this same order.
			setTypeLargeSizePhoto(Integer.valueOf(value));
			didReceiveSnappetSettings();
			
		} else if(propertyName.equals("appendPhotoHeader")) {
			
			// Flags are true only for the exact string "1". Any other string, including "0" or
			// "true", gives false, and a null payload throws NullPointerException.
			setIsAppendPhotoHeader(((String) event.getNewValue()).equals("1"));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("overridePhotosOnFlash")) {	
			
			setIsOverridePhotosOnFlash(((String) event.getNewValue()).equals("1"));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("shortPress")) {
			
			String value = (String) event.getNewValue();
			setShortPress(Integer.valueOf(value));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("enableLED")) {
			
			setIsEnableLED(((String) event.getNewValue()).equals("1"));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("activationStatus")) {
			
			// return byte for activation status here but working with String
			String value = (String) event.getNewValue();
			// The same string is parsed twice: first as an int to store, then as a byte for the
			// callback. "5" yields 5 in both places. "200" is stored as 200, but Byte.valueOf then
			// throws NumberFormatException because a byte only reaches 127, so the callback is
			// never called.
			setActivationStatus(Integer.valueOf(value));
			didReceiveProductActivationStatus(Byte.valueOf(value));
		} else if(propertyName.equals("cmosSensorFrequency")) {
			
			String value = (String) event.getNewValue();
			setCMOSSensorFrequency(Integer.valueOf(value));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("chargingStatus")) {
			
			String value = (String) event.getNewValue();
			// The first chargingStatus event replaces the -1 default.
			setChargingStatus(Integer.valueOf(value));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("timeoutSettingConnectMode")) {
			
			String value = (String) event.getNewValue();
			setTimeoutSettingConnectMode(Integer.valueOf(value));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("timeoutSettingCMOSPower")) {
			
			String value = (String) event.getNewValue();
			// The timeoutSettingCMOSPower event feeds the field behind
			// getTimeoutSettingCMOSPowerOff.
			setTimeoutSettingCMOSPowerOff(Integer.valueOf(value));
			didReceiveSnappetSettings();
		} else if(propertyName.equals("asciiPinCodeEnabled")) {
			
			setSnapPetsAsciiPinCodeEnabled(((String) event.getNewValue()).equals("1"));
			didReceiveSnappetSecurity();
		} else if(propertyName.equals("authenticateAsciiPinCode")) {
			
			// Unlike the other flags, this one is compared with "true" rather than "1". The result
			// is passed straight to the callback and not stored.
			boolean isEnabled = ((String) event.getNewValue()).equals("true");
			didReceiveSnappetPinCodeAuthentication(isEnabled);
		} else if(propertyName.equals("displayName")) {	
			
			String snappetName = (String) event.getNewValue();
			// All four module-info branches fire the same callback. A listener cannot tell which
			// value changed and must read the getters.
			setSnapPetsDisplayName(snappetName);
			didReceiveSnappetModuleInfo();
		} else if(propertyName.equals("productID")) {
			
			String productID = (String) event.getNewValue();
			setProductID(productID);
			didReceiveSnappetModuleInfo();
		} else if(propertyName.equals("userDeviceName")) {
			
			String snappetName = (String) event.getNewValue();
			setUserDeviceName(snappetName);
			didReceiveSnappetModuleInfo();
		} else if(propertyName.equals("customBoardcast")) {
			
			String aCustomBoardcast = (String) event.getNewValue();
			setCustomBoardcast(aCustomBoardcast);
			didReceiveSnappetModuleInfo();
		}
		else {
			// Any name not matched above is handled by BluetoothRobotPrivate. A new SnapPets event
			// therefore needs its own branch before this else, or the superclass will receive it.
			super.propertyChange(event);
		}
	}
	
	/**
	 * Turns button pressed notifications on or off.
	 */
	public void turnButtonPressedNotificationOn(boolean isTurnOn) {
		Log.d("SnapPets","turnButtonPressedNotificationOn");
		
		// The flag is recorded before the service lookup, so it changes even when the device lacks
		// the photo service and nothing is sent.
		setIsTurnButtonPressedNotificationOn(isTurnOn);
		
		// findService returns null when the device lacks this UUID. The cast assumes the key maps
		// to a BRSnapPetsPhotoService, which buildPeripheralServiceDict guarantees for 0000ff00.
		BRSnapPetsPhotoService service  = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			
			service.turnButtonPressedNotificationOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support BRSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Turns new photo notifications on or off.
	 */
	public void turnNewPhotoNotificationOn(boolean isTurnOn) {
		Log.d("SnapPets","turnNewPhotoNotificationOn");
		
		// The same set-then-send order is used as in the button notification, so a missing service
		// still leaves the local flag changed.
		setIsTurnNewPhotoNotificationOn(isTurnOn);
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service!= null) {		
			service.turnNewPhotoNotificationOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support BRSnapPetsPhotoService"); 
		}
	}
	
	public void turnPhotoFullNotificationOn(boolean isTurnOn) {
		Log.d("SnapPets","turnPhotoFullNotificationOn");
		
		// This follows the same set-then-send order as the other photo notification toggles.
		setIsTurnPhotoFullNotificationOn(isTurnOn);
		
		BRSnapPetsPhotoService service  = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			
			service.turnPhotoFullNotificationOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support BRSnapPetsPhotoService"); 
		}
	}
	
	public void turnGetPhotoNotificationOn(boolean isTurnOn) {
		Log.d("SnapPets","turnGetPhotoNotificationOn");
		
		// This follows the same set-then-send order as the other photo notification toggles.
		setIsTurnGetPhotoNotificationOn(isTurnOn);
		
		BRSnapPetsPhotoService service  = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			
			service.turnGetPhotoNotificationOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support BRSnapPetsPhotoService"); 
		}
	}
	
	public void turnPhotoBlobNotificationOn(boolean isTurnOn) {
		Log.d("SnapPets","turnPhotoBlobNotificationOn");
		
		// This follows the same set-then-send order as the other photo notification toggles.
		setIsTurnPhotoBlobNotificationOn(isTurnOn);
		
		BRSnapPetsPhotoService service  = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			
			service.turnPhotoBlobNotificationOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support BRSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Gets the photo count
	 */
	public void readPhotoCount() {
		Log.d("SnapPets","readPhotoCount");
		
		// Nothing is returned here. Any count the device reports reaches this object later through
		// propertyChange.
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readListPhotos();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Deletes a photo.
	 */
	public void deletePhotoID(int id) {
		Log.d("SnapPets","deletePhotoID");
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The id is passed through unchanged. This method does no range check of its own.
			service.deletePhoto(id);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
		
	}
	
	public void deleteAllPhoto() {
		Log.d("SnapPets","deleteAllPhoto");
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.deleteAllPhoto();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Gets a photo.
	 */
	public void getPhotoID(int id) {
		Log.d("SnapPets","getPhotoID");
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// Only the request is sent. Photo data comes back later through the photo events
			// handled in propertyChange, as length, partial bytes and whole buffers.
			service.getPhoto(id);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Takes a photo and sends it to flash.
	 */
	public void takePhotoAndSendToFlash() {
		Log.d("SnapPets","takePhotoAndSendToFlash");
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// Unlike takePhotoAndSendNow, this takes no resolution or quality arguments.
			service.takePhotoAndSaveToFlash();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Takes a photo and sends it via bluetooth
	 */
	public void takePhotoAndSendNow() {
		// The defaults are 0x01 for resolution and 0x64, which is 100 in decimal, for quality.
		takePhotoAndSendNow((byte) 0x01,(byte) 0x64);
	}
	
	/**
	 * Takes a photo and sends it via bluetooth
	 */
	public void takePhotoAndSendNow(byte resolution, byte quality) {
			
		Log.d("SnapPets","takePhotoAndSendNow");
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// Both bytes are forwarded as given, with no validation here.
			service.takePhotoAndSendNow(resolution,quality);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	/**
	 * Stops photo transfers. 
	 */
	@Override
	public void stopTransfer() {
		// This overrides the superclass stop and routes it to the photo service. Without that
		// service it only logs.
		Log.d("SnapPets","stopTransfer");
		
		BRSnapPetsPhotoService service = (BRSnapPetsPhotoService) findService("0000ff00-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.stopTransfer();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support kSnapPetsPhotoService"); 
		}
	}
	
	
	/**
	 * Reads the type of the currently selected photo (large size) from the device.
	 */	
	public void readLargeSizePhotoInfo() {
		Log.d("SnapPets","readLargeSizePhotoInfo");
		
		// All settings methods use the 0000ff10 key, which buildPeripheralServiceDict maps to
		// BRSnapPetsSettingsService.
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readLargeSizePhotoInfo();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readLargeSizePhotoInfo"); 
		}
	}
	
	/**
	 * Changes type of the large size photo on the device.
	 */
	public void writeLargeSizePhotoInfo(byte photoQualityType) {
		Log.d("SnapPets","writeLargeSizePhotoInfo");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The local typeLargeSizePhoto keeps its old value until the device reports back with
			// a setLargeSizePhotoInfo event.
			service.writeLargeSizePhotoInfo(photoQualityType);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeLargeSizePhotoInfo"); 
		}
	}
	
	/**
	 * Checks if photo header is appended to photo data.
	 */
	public void readIsAppendPhotoHeaderEnabled() {
		Log.d("SnapPets","readIsAppendPhotoHeaderEnabled");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readIsAppendPhotoHeaderEnabled();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readIsAppendPhotoHeaderEnabled"); 
		}
	}
	
	public void writeIsAppendPhotoHeader(boolean isEnable) {
		Log.d("SnapPets","writeIsAppendPhotoHeader");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The boolean goes to the device only. isAppendPhotoHeader changes when an
			// appendPhotoHeader event arrives.
			service.writeIsAppendPhotoHeaderEnabled(isEnable);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeIsAppendPhotoHeader"); 
		}
	}
	
	/**
	 * Checks if photos saved to flash memory override old photos when the memory is full. 
	 */
	public void readIsOverridePhotosOnFlash() {
		Log.d("SnapPets","readIsOverridePhotosOnFlash");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readIsOverridePhotosOnFlashEnabled();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readIsOverridePhotosOnFlash"); 
		}
	}
	
	/**
	 * Sets up whether or not photos saved to flash should override older photos when the memory is full. 
	 */
	public void writeIsOverridePhotoOnFlash(boolean isEnable) {
		Log.d("SnapPets","writeIsOverridePhotoOnFlash");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The local isOverridePhotosOnFlash field is updated only by an overridePhotosOnFlash
			// event, not by this write.
			service.writeIsOverridePhotosOnFlashEnabled(isEnable);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeIsOverridePhotoOnFlash"); 
		}
	}
	
	public void readShortPressed() {
		Log.d("SnapPets","readShortPressed");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readShortPressed();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readIsLEDEnabled"); 
		}
	}
	
	/**
	 * Sets the short press type. 
	 */	
	public void writeShortPressed(int shortPressType) {
		Log.d("SnapPets","writeShortPressed");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The int is forwarded unchanged. getShortPress reflects it only after a shortPress
			// event.
			service.writeShortPressed(shortPressType);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeIsOverridePhotoOnFlash"); 
		}
	}
	
	/**
	 * Checks whether LED is on or off.
	 */
	public void readIsLEDEnabled() {
		Log.d("SnapPets","readIsLEDEnabled");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readIsLEDEnabled();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readIsLEDEnabled"); 
		}
	}
	
	/**
	 * Sets LED on or off. 
	 */	
	public void writeIsLED(boolean isEnable) {
		Log.d("SnapPets","writeIsLED");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The local isEnableLED changes only after an enableLED event arrives.
			service.writeLEDEnabled(isEnable);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeIsLED"); 
		}
	}
	
	/**
	 * Checks the activation status.
	 */
	public void readActivationStatus() {
		Log.d("SnapPets","readActivationStatus");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readActivationStatus();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readActivationStatus"); 
		}
	}
	
	/** 
	 * Sets the activation status.
	 */	
	public void writeActivationStatus(int activationStatus) {
		Log.d("SnapPets","writeActivationStatus");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The device reply arrives as an activationStatus string, which propertyChange parses
			// both as an int and as a byte.
			service.writeActivationStatus(activationStatus);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeActivationStatus"); 
		}
	}
	
	public void readCMOSSensorFrequency() {
		Log.d("SnapPets","readCMOSSensorFreqency");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readCMOSSensorFrequency();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readCMOSSensorFreqency"); 
		}
	}
	
	public void writeCMOSSensorFrequency(int freqType) {
		Log.d("SnapPets","writeCMOSSensorFrequency");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// freqType is forwarded unchanged. getCMOSSensorFrequency keeps the old value, 50 by
			// default, until a cmosSensorFrequency event arrives.
			service.writeCMOSSensorFrequency(freqType);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeCMOSSensorFrequency"); 
		}
	}
	
	public void turnChargingStatusOn(boolean isTurnOn) {
		Log.d("SnapPets","turnChargingStatusOn");
		
		// The field is updated before the lookup, so it reflects the request even when the
		// settings service is absent.
		chargingNotificationEnabled = isTurnOn;
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.turnChargingStatusOn(isTurnOn);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support turnChargingStatusOn"); 
		}
	}
	
	public void readChargingStatus() {
		Log.d("SnapPets","readChargingStatus");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The reply replaces the -1 default of chargingStatus when it arrives as a
			// chargingStatus event.
			service.readChargingStatus();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readChargingStatus"); 
		}
	}
	
	public void readTimeoutSetting() {
		Log.d("SnapPets","readTimeoutSetting");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readTimeoutSetting();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readTimeoutSetting"); 
		}
	}
	
	public void writeTimeoutSetting(int connectionModeMinutes, int cmosPowerOffSeconds) {
		Log.d("SnapPets","writeTimeoutSetting");
		
		BRSnapPetsSettingsService service = (BRSnapPetsSettingsService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// Both values travel in one call. They come back as two separate events that fill
			// timeoutSettingConnectMode and timeoutSettingCMOSMode.
			service.writeTimeoutSetting(connectionModeMinutes, cmosPowerOffSeconds);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeTimeoutSetting"); 
		}
	}
	
	public void readIsSnapPetsAsciiPinCodeEnabled() {
		Log.d("SnapPets","readIsSnapPetsAsciiPinCodeEnabled");
		
		// The security methods use the 0000ff20 key, which maps to BRSnapPetsSecurityService. An
		// asciiPinCodeEnabled reply triggers snapPetsDeviceDidReceiveSecurity.
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readAsciiPinCodeEnabled();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readIsSnapPetsAsciiPinCodeEnabled"); 
		}
	}
	
	/**
	 * Enables or disables asciiPinCode. 
	 */
	public void enableSnapPetsAsciiPinCode(boolean isEnable) {
		Log.d("SnapPets","enableSnapPetsAsciiPinCode");
		
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// isAsciiPinCodeEnable is not touched here. It follows the device's
			// asciiPinCodeEnabled event.
			service.setAsciiPinCodeEnabled(isEnable);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support resetAsciiPinCodeAndEraseFlash"); 
		}
	}
	
	public void writePinCode(String aPinCode) {
		Log.d("SnapPets","writePinCode");
		
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The PIN string is passed on as given. No length or character check is made here.
			service.writePinCode(aPinCode);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support aPinCode"); 
		}
	}
	
	public void authenticatePinCode(String aPinCode) {
		// Unlike its neighbours, this method logs nothing before the lookup. An
		// authenticateAsciiPinCode event in propertyChange delivers a true or false result to the
		// callback.
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.authenticatePinCode(aPinCode);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support aPinCode"); 
		}
	}
	
	public void setPinCodeNotifications(boolean isValue) {
		Log.d("SnapPets","setPinCodeNotifications");
		
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.setPinCodeNotifications(isValue);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support aPinCode"); 
		}
	}
	
	/**
	 *  Reset ASCII PIN Code and Erase Flash. 
	 */
	public void resetAsciiPinCodeAndEraseFlash() {
		Log.d("SnapPets","resetAsciiPinCodeAndEraseFlash");
		
		BRSnapPetsSecurityService service = (BRSnapPetsSecurityService) findService("0000ff20-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// This only forwards the request to the security service. No local field is cleared
			// here.
			service.resetAsciiPinCodeAndEraseFlash();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support resetAsciiPinCodeAndEraseFlash"); 
		}
	}
	
	/**
	 *  Write module settings reboot 
	 */
	public void writeModuleSettingsReboot(int value) {
		Log.d("SnapPets","writeModuleSettingsReboot");
		
		BRSnapPetsModuleSettingsService service = (BRSnapPetsModuleSettingsService) findService("0000ff30-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The int is converted to its decimal string before sending, so 1 becomes "1" and -1
			// becomes "-1".
			service.writeModuleSettingsReboot(String.valueOf(value));
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 *  Read module info snappet name. 
	 *
	 */
	public void readModuleInfoSnappetDisplayName() {
		Log.d("SnapPets","readModuleInfoSnappetDisplayName");
		
		// The cast works because the 0000ff90 key resolves to BRSnapPetsModuleInfoService, the
		// last service put under that key in buildPeripheralServiceDict.
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readModuleInfoSnappetDisplayName();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 *  Write module info snappet name. 
	 *
	 */
	public void writeModuleInfoSnappetDisplayName(String aName) {
		Log.d("SnapPets","readModuleInfoSnappetDisplayName");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The name is sent as given. getSnapPetsDisplayName changes only after a displayName
			// event.
			service.writeModuleInfoSnappetDisplayName(aName);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 *  Read module info product ID. 
	 */
	public void readModuleInfoProductID() {
		Log.d("SnapPets","readModuleInfoProductID");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readModuleInfoProductID();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 *  Write module info product ID. 
	 */
	public void writeModuleInfoProductID(String aProductID) {
		Log.d("SnapPets","writeModuleInfoProductID");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The local productID changes only when a productID event arrives.
			service.writeModuleInfoProductID(aProductID);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 *  Read module Info Custom Broadcast Data.  
	 */
	public void readModuleInfoCustomBroadcastData() {
		Log.d("SnapPets","readModuleInfoCustomBroadcastData");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readModuleInfoCustomBroadcastData();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readModuleInfoCustomBroadcastData"); 
		}
	}
	
	/**
	 * Write module Info Custom Broadcast Data.
	 */
	public void writeModuleInfoCustomBroadcastData(String aName) {
		Log.d("SnapPets","readModuleInfoUserDeviceName");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// The local customBoardcast changes only when a customBoardcast event arrives.
			service.writeModuleInfoCustomBroadcastData(aName);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeModuleInfoSnappetDisplayName"); 
		}
	}
	
	public void readModuleInfoUserDeviceName() {
		Log.d("SnapPets","readModuleInfoUserDeviceName");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			service.readModuleInfoUserDeviceName();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support readModuleInfoUserDeviceName"); 
		}
	}
	
	/**
	 * Writing Module_Info_User_Device_Name.
	 */
	public void writeModuleInfoUserDeviceName(String aName) {
		Log.d("SnapPets","readModuleInfoUserDeviceName");
		
		BRSnapPetsModuleInfoService service = (BRSnapPetsModuleInfoService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
		if(service != null) {
			// usernameSnapPets stays null or keeps its old value until a userDeviceName event
			// arrives.
			service.writeModuleInfoUserDeviceName(aName);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support writeModuleInfoSnappetDisplayName"); 
		}
	}
	
	/**
	 * ========================= Callback from BluetoothRobotPrivate ===========================  
	 */
	@Override
	public void peripheralDidConnect() {
		// Calls the post notification and device connect
		Intent intent = new Intent(SNAPPETS_CONNECTED_NOTIFICATION_NAME);
		// Without a context no broadcast is sent, but the connection state, the finder and the
		// callback are still updated.
		if(mContext!=null) {
			mContext.sendBroadcast(intent);
		}
		
		// isConnected is set before the finder and the callback run, so both already see a
		// connected device.
		isConnected = true;
		// The shared SnapPetsFinder is told about the connection before the app callback.
		SnapPetsFinder.getInstance().robotDidConnect(this);
		// This is one of the few places that checks callbackInterface for null before calling it.
		if(callbackInterface != null)
			callbackInterface.snapPetsDeviceConnected(this);
		
	}

	@Override
	public void peripheralDidBecomeReady() {
		// The superclass ready handling runs first, then the app is told the device is ready.
		super.peripheralDidBecomeReady();
		callbackInterface.snapPetsDeviceReady(this);
		
		try {
			// This sleep blocks whichever thread delivered the ready callback for half a second.
			// An interruption is only printed, not rethrown.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// mContext must be an Activity here, because it is cast before runOnUiThread. Any other
		// Context throws ClassCastException.
		if(mContext!=null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void peripheralDidDisconnect() {
		// The superclass runs first here, while peripheralDidConnect does not call super at all.
		super.peripheralDidDisconnect();
		
		// Calls the post notification and device disconnect
		Intent intent = new Intent(SNAPPETS_DISCONNECTED_NOTIFICATION_NAME);
		if(mContext!=null) {
			mContext.sendBroadcast(intent);
		}	
		
		// isConnected is cleared before the finder and callback run, so both see a disconnected
		// device.
		isConnected = false;
		SnapPetsFinder.getInstance().robotDidDisconnect(this);
		// The second argument is always true in this path. The call is skipped when no callback is
		// set.
		if(callbackInterface!= null)
			callbackInterface.snapPetsDeviceDisconnected(this, true);
		
	}
	
	@Override
	public void didReceiveDeviceSystemID(String systemId) {
		super.didReceiveDeviceSystemID(systemId);
		// The ID is stored after the superclass handles it, so this value is what later readers
		// see.
		bleSystemId = systemId;
	}
	
	@Override
	public void didReceiveDeviceSoftwareVersion(String version) {
		super.didReceiveDeviceSoftwareVersion(version);
		// This is the field that getFirmwareVersion returns.
		bleModuleSoftwareVersion = version; 
	}
	
	@Override
	public void didReceiveRobotCommand(RobotCommand robotCommand) {
		
		// robotCommand must be non-null, since description() is called before the superclass sees
		// it.
		Log.d("Snappets","didReceiveRobotCommand:: " + robotCommand.description());
		super.didReceiveRobotCommand(robotCommand);
	    
	}
	
	
	@Override
	public void didReceiveRawCommandData(byte[] data) {
		// This only logs. The superclass version is not called, so raw command data goes no
		// further than this line.
		Log.d("Snappets","didReceiveRawCommandData: ");
	}
	/**
	 * ========================= Callback to implement classes ===============================
	 */
	
	public void didReceiveSnappetSecurity() {
		Log.d("SnapPets","didReceiveSnappetSecurity");
		// None of the forwarders below check callbackInterface for null. Each runs on whichever
		// thread delivered the property change.
		callbackInterface.snapPetsDeviceDidReceiveSecurity();
	}
	
	public void didReceiveSnappetModuleInfo()
	{
		Log.d("SnapPets","didReceiveSnappetModuleInfo");
		// Module-info updates map to the callback named
		// snapPetsDeviceDidReceiveBRModuleParameters.
		callbackInterface.snapPetsDeviceDidReceiveBRModuleParameters();
	}
	
	public void didReceiveSnappetPinCodeAuthentication(boolean isValid) {
		Log.d("SnapPets","didReceiveSnappetModuleInfo");
		// isValid is the result parsed from the "true" string in propertyChange.
		callbackInterface.snapPetsDeviceDidAuthenticatePinCode(isValid);
	}
	
	public void didReceiveSnappetSettings() {
		Log.d("SnapPets","didReceiveSnappetSettings");
		// All settings events share this one callback, so the listener must read the getters to
		// learn what changed.
		callbackInterface.snapPetsDeviceDidReceiveSettings();
	}
	
	public void didReceivedButtonPressedNotification(int type) {
		Log.d("SnapPets","didReceivedButtonPressedNotification");
		// type is the int parsed from the buttonPressedNotification string.
		callbackInterface.snapPetsDeviceDidButtonPressedNotification(type);
	}
	
	public void didReceivedNewPhotoNotification(int id) {
		Log.d("SnapPets","didReceivedNewPhotoNotification");
		callbackInterface.snapPetsDeviceDidNewPhotoNotification(id);
	}
	
	public void didReceivedPhotoFullNotification() {
		Log.d("SnapPets","didReceivedPhotoFullNotification");
		callbackInterface.snapPetsDeviceDidPhotoFullNotification();
	}
	
	public void didReceivedListPhotos(int count) {
		Log.d("SnapPets","didReceivedListPhotos");
		// count is the parsed listPhotos value, passed straight through.
		callbackInterface.snapPetsDeviceDidListPhotos(count);
	}
	
	public void didReceivedDeletePhoto(int id) {
		Log.d("SnapPets","didReceivedDeletePhoto");
		callbackInterface.snapPetsDeviceDidDeletedPhoto(id);
	}
	
	public void didReceivedTakenPhoto(int status) {
		Log.d("SnapPets","didReceivedTakenPhoto");
		callbackInterface.snapPetsDeviceDidTakenPhoto(status);
	}
	
	public void didReceivedPhotoLength(int length) {
		Log.d("SnapPets","didReceivedPhotoLength");
		// length is the Integer carried by the getPhotosLength event.
		callbackInterface.snapPetsDeviceDidReceivePhotoLength(length);
	}
	
	public void didReceivedPhoto(ByteBuffer buffer) {
		Log.d("SnapPets","didReceivedPhoto");
		// The ByteBuffer from the event is handed over without copying, so the listener shares its
		// position and limit with the sender.
		callbackInterface.snapPetsDeviceDidReceivePhoto(buffer);
	}
	
	public void didReceivedPhotoInByteArray(byte[] array) {
		Log.d("SnapPets","didReceivedPhoto");
		// The array from the event is passed through as the same instance.
		callbackInterface.snapPetsDeviceDidReceivePhotoInByteArray(array);
	}
	
	public void didReceivePhotoPartialBytes(byte[] buffer) {
		// Unlike the other forwarders this one does not log. It may run once per chunk during a
		// transfer.
		callbackInterface.snapPetsDeviceDidReceivePhotoPartialBytes(buffer);
	}

	@Override
	public void didReceiveProductActivationStatus(byte status){
		// This overrides the superclass hook. The status is the byte that propertyChange parsed
		// with Byte.valueOf.
		callbackInterface.snapPetsDeviceDidReceiveProductActivationStatus(status);
	}
	

} // end class for public class SnapPets extends BluetoothRobotPrivate
