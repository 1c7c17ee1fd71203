/*
 * Base fragment for screens that drive a connected robot. It sets up an optional toolbar, picks
 * the first connected robot, and implements the robot and popup callback interfaces, mostly with
 * empty defaults for subclasses to override. A firmware check starts when the device software
 * version arrives: BLE versions lead either to an update popup or to further version reads, the
 * dog-version callback compares the Nuvoton firmware and the voice-recognition language, and the
 * BLE-data callback records startup-sequence status. Static fields carry this progress between
 * fragment instances, and startupSequenceChecking finishes only once all of them agree. OK presses
 * on popups are routed by popup type to update pages or sensor resets, guarded by a minimum
 * battery level.
 */
package com.cyvetro.chip.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.LanguageDialog;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.ChipAccessory;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.FirmwareFileConfig;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.S130NetworkManager;
import com.cyvetro.chip.utils.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChipRobotBaseFragment extends BaseViewFragment implements ChipRobot.ChipRobotInterface, PopupDialog.PopupDialogListener{
	
	/**
	 * Run by initRegularTimer on the java.util.Timer background thread, not the UI thread; each
	 * tick empties the S130 connected-device list before asking for the connected accessory list
	 * again with the flag true.
	 */
	public class RegularTimerTask extends TimerTask {
        @Override
        public void run() {
        	S130NetworkManager.getInstance().getConnectedDeviceList().clear();
        	S130NetworkManager.getInstance().getConnectedAccessoryList(true);
        }
    }
	
	public static final int MAX_NAME_LENGTH = 14;
	
	protected View view;
	protected Toolbar toolbar;
	
	/**
	 * Static, so shared by every fragment instance: set to true only in
	 * chipDidReceiveDogVersionWithBodyHardware once the Nuvoton firmware is current, and checked
	 * by startupSequenceChecking.
	 */
	public static boolean isCheckedDogVersion = false;
	/**
	 * Holds the last result of checkVoiceRegLanguage; while true, startupSequenceChecking never
	 * calls finishFirmwareChecking.
	 */
	public static boolean isNeedUpdate = false;
	
	/**
	 * CHECKING until chipDidReceiveBLEData reports a value; startupSequenceChecking also forces
	 * DONE for robots whose bootloader version is below ChipBleHasStartupTutorial.
	 */
	public static enum STARTSEQUENCE_STATUS
	{
		CHECKING,
		NOT_DONE,
		DONE
	}
	public static STARTSEQUENCE_STATUS startsequenceStatus = STARTSEQUENCE_STATUS.CHECKING;
	
	/**
	 * Set in onCreateView to the first connected robot, which may be null when none is connected,
	 * and replaced by whichever robot reports its device software version.
	 */
	protected ChipRobot chip;
	
	protected static int lastSignalStrength = 0;
	protected static int signalStoplevel = 0;
	/**
	 * Per-instance timer created by initRegularTimer and cancelled in onDestroyView.
	 */
	private Timer regularTimer;
	
	public static final String TUTORIAL_VIDEO = "https://www.youtube.com/playlist?list=PLBCkvubNd2kxb2pRtHAjoo8LDVAvzOwBF"; 
	public static final String YOUKU_TUTORIAL_VIDEO = "http://v.youku.com/v_show/id_XMTkxMTY2MDMxNg==.html?spm=a2h0k.8191407.0.0.eq0AyL&from=s1.8-1-1.2";
	
	protected static enum PENDING_PAGE
	{
		NONE,
		DRIVE_PORT,
		DRIVE_LAND,
	}
	protected static PENDING_PAGE pendingPage = PENDING_PAGE.NONE;
	
	public static enum PAGE
	{
		HOME,
		TRICKS,
		FOOD,
		DRIVE,
		ALARM,
	}
	/**
	 * Static so it survives fragment swaps; showTutorial() maps it to the tutorial type to show.
	 */
	public static PAGE currentPage = PAGE.HOME;
	
	/**
	 * Battery level is a fraction, as goToDeviceInfoPage multiplies it by 100, so this is 30
	 * percent; update pages open only at or above it, e.g. 0.30 passes while 0.29 gets the
	 * low-battery popup instead.
	 */
	public static final float BATTERY_MIN = 0.3f;
	
	public ChipRobotBaseFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // The layout comes from BaseViewFragment; layouts without R.id.toolbar simply get no back
	    // arrow, and every toolbar helper below checks for null.
	    View view = super.onCreateView(inflater, container, savedInstanceState);
	    
	    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.btn_nav_bar_back); 
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPress();
				}
			});
		}
	    
		//set chip 
		chip = ChipRobotFinder.getInstance().firstConnectedChip();
		
	    return view;
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    view = null;
	    
	    //clear timer
	    if (regularTimer != null) {
	    	regularTimer.cancel();
	    	regularTimer.purge();
	    	regularTimer = null;
	    }
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * Expects the toolbar to contain an R.id.toolbar_title TextView; does nothing when the layout
     * has no toolbar.
     */
    public void setTitle(int titleResId)
    {
    	if (toolbar != null) {
    		TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
    		titleTextView.setText(titleResId);
    	}
    }
    
    public void setSettingIcon()
    {
    	if (toolbar != null) {
    	}
    }
    
    @Override
    public void setLayoutId(int layoutId) {
        super.setLayoutId(layoutId);
    }
    
    /**
     * Any exception from the activity call, such as when the fragment is no longer attached, is
     * printed instead of being thrown to the click handler.
     */
    protected void onBackPress()
    {
    	try {
    		getActivity().onBackPressed();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Only the icon is removed; the click listener set in onCreateView stays on the toolbar.
     */
    protected void hideBackButton()
    {
    	if (toolbar != null) {
			toolbar.setNavigationIcon(null);
		}
    }
    
    /**
     * Starts or stops the finder's continuous scan; results are handled by the finder, not here.
     */
    public void scanLeDevice(final boolean enable) {
    	if (enable) {
    		Log.d("ChipScan", "Scan Le device start");
    		ChipRobotFinder.getInstance().scanForChipContinuous();
    	} else {
    		Log.d("ChipScan", "Scan Le device stop");
    		ChipRobotFinder.getInstance().stopScanForChipContinuous();
    	}
    }
    
    /**
     * Order: forget found chips, disconnect every connected chip, remove both overlay containers,
     * clear the back stack, then replace the content with a new scan fragment.
     */
    protected void backToScanFragment()
    {
    	//clear list
    	ChipRobotFinder.getInstance().clearFoundChipList();
    	
    	//distconnect from list
    	for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			//disconnect
    		chip.disconnect();
		}
    	
    	//Go back to scan page
    	FragmentActivity act = getFragmentActivity();
    	// The activity can be gone when this runs from a disconnect callback, in which case only
    	// the robot lists are cleared.
    	if (act != null) {
    		FragmentManager fm = act.getSupportFragmentManager();
    		if (fm != null) {
    			// Both overlays are removed before the back stack is cleared, so no overlay
    			// remains above the new scan page.
    			FragmentHelper.removeFragment(act.getSupportFragmentManager(), R.id.view_id_sub_overlay);
    			FragmentHelper.removeFragment(act.getSupportFragmentManager(), R.id.view_id_overlay);
    			FragmentHelper.clearAllBackStackFragments(act.getSupportFragmentManager());
    			// Passes false here, as showNordicPage and the startup tutorial do, whereas the
    			// device-info and upload pages pass true.
    			FragmentHelper.switchFragment(act.getSupportFragmentManager(), new ChipScanFragment(), R.id.view_id_content, false);
    		}
    	}
    }
    
    /**
     * The first tick comes after 100 ms and then one every 1000 ms at a fixed rate.
     */
    protected void initRegularTimer()
    {
    	regularTimer = new Timer();
    	regularTimer.scheduleAtFixedRate(new RegularTimerTask(), 100, 1000);
    }
    
    public ChipRobot getChip()
    {
    	return this.chip;
    }
    
    @Override
	public void chipDeviceReady(final ChipRobot chip) {
    	
    }
    
    /**
     * Runs for every disconnect but returns to the scan page only when no robot remains connected,
     * so with two robots losing one keeps the current page; the scan fragment itself is excluded
     * so it does not replace itself.
     */
    @Override
	public void chipDeviceDisconnected(final ChipRobot chip) {
    	//go back to scan page
    	if (ChipRobotFinder.getInstance().getmChipRobotConnectedList().size() == 0) {
    		if (!this.getClass().equals(ChipScanFragment.class)) {
    			backToScanFragment();
    		}
    		
    	}
    }
    
    @Override
    public void chipDidReceiveVolumeLevel(ChipRobot chip, byte value) {
    	
    }
    
    @Override
	public void chipDidReceivedBatteryLevel(ChipRobot chip, float batteryLevel,
			byte isScanningBattery, byte chargertype) {
	}
    
    @Override
	public void chipDidReceiveChangeVoiceCommandStatus(final ChipRobot chip, final byte status) {

	}
    
    @Override
	public void chipDidReceiveSmartbandLayer2Function(ChipRobot chip,
			byte upversion, byte downversion, byte leftversion, byte rightversion) {
		
	}
    
    /**
     * Adopts the reporting robot as this.chip, waits 200 ms on the callback thread and 200 ms more
     * on the UI thread, then checks BLE firmware.
     */
    @Override
	public void chipDidReceiveDeviceSoftwareVersion(final ChipRobot chip, final String version) {
    	Log.d("TEST---", "chipDidReceiveDeviceSoftwareVersion ------ " + version);
    	
    	this.chip = chip;
    	
    	try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	getFragmentActivity().runOnUiThread(new Runnable() {
    		public void run() {
    	    	try {
    				Thread.sleep(200);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    	    	
    	    	//check if need to update		
    	    	if (chip != null && !checkChipFirmware(chip)) {
    	    		try {
    					Thread.sleep(500);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			
    	    	    // After another 500 ms this fragment becomes the robot's callback target
    	    	    // before the firmware version and BLE data at address 1 are requested, so
    	    	    // their replies reach the overrides in this class.
    	    	    chip.setCallbackInterface(ChipRobotBaseFragment.this);
    	    	    chip.readChipFirmwareVersion();
    	    	    chip.chipReadBLEData((byte) 1);
    	        } 
    		}
    	});
	}


    @Override
    public void chipDidReceiveToyActivationStatus(final ChipRobot chip, boolean updatedToMCU, boolean uploadedActivation) {
    	Log.i("ChipRobotBaseFragment", "didReceiveToyActivationStatus");
    	// Activation is logged only when neither flag is set, the robot type is CHIP and the build
    	// is not a debug build; only non-null versions go into the event map, so the map can be
    	// empty.
    	if(!uploadedActivation && !updatedToMCU){
    		getFragmentActivity().runOnUiThread(new Runnable() {
                public void run() {
                	if ((chip != null) && (chip.chipType == ChipRobot.ChipType.CHIP)) {
            			if (!ChipApplication.IS_DEBUG) {

            				// The status is marked as sent before the event is logged.
            				chip.setActivationStatus(BluetoothRobotPrivate.kActivation_ActivationSentToFlurry);

            				HashMap<String,String> map = new HashMap<>();
            				if (chip.bleModuleSoftwareVersion != null) {
            					map.put("Module software firmware", chip.bleModuleSoftwareVersion);
            				}
            				if (chip.getFirmwareVersion() != null) {
            					map.put("Current firmware", chip.getFirmwareVersion());
            				}
            				FlurryAgent.logEvent("ChipActivation", map);
            			}
                	}
                }
    		});
    	}
    	
    }

    
    @Override
	public void didReceiveS130ConnectedAccessoryInfo(String macAddress,
			int batteryLv, String fwVersion) {
		
	}
	
	@Override
	public void didReceiveS130AccessoryConnectionInfo(
			BluetoothRobotConstants.S130AccessoryConnectionInfo info, int deviceId, String address,
			String name) {
		
	}

	@Override
	public void didReceiveS130Message(String macAddress, String message) {
		
	}
	
	@Override
	public void chipDidReceiveSpiServiceFirmwareVersionOnChip(byte[] payload) {

	}

	@Override
	public void chipDidReceiveSpiServiceFirmwareFromCacheToID(byte[] payload) {

	}

	@Override
	public void chipDidReceiveSpiServiceFirmwareToCacheStatus(byte[] payload) {

	}

	@Override
	public void chipDidReceiveSpiServiceSentDataSize(int currentlySentDataSize,
			int totalDataSize) {

	}

	@Override
	public void chipDidReceiveSpiDataWithIndex(ChipRobot chip, byte index, byte data) {

	}
	
	/**
	 * Each of these broadcast helpers sends to every connected robot, not only this.chip; with an
	 * empty connected list nothing is sent.
	 */
	public void sendVolume(int volume) {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.chipSetVolumeLevel(volume);
		}
	}
	
	public void chipPlaySound(ChipCommandValues.kChipSoundFileValue value) {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.chipPlaySound(value);
		}
	}
	
	public void chipPlayBodycon(ChipCommandValues.kChipBodyconType type) {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.chipPlayBodycon(type.getValue());
		}
	}
	
	public void chipSetCallbackInterface(ChipRobot.ChipRobotInterface chipInterface) {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.setCallbackInterface(chipInterface);
		}
	}
	
	/**
	 * Both ints are narrowed to byte, so values above 127 wrap, e.g. 200 becomes -56.
	 */
	public void chipSetSmartbandLayer2Function(int controller, int function) {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.setSmartbandLayer2Function((byte)controller, (byte)function);
		}
	}
	
	public void chipForceSleep() {
		for (ChipRobot chip : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
			chip.chipForceSleep();
		}
	}

	/**
	 * Only a value of 1 sets the static ChipConfig.isV10Chip; other values leave it unchanged and
	 * never reset it to false.
	 */
	@Override
	public void chipDidReceiveTempVersion(ChipRobot chip, byte tempVersion) {
		if(tempVersion == 1) {
			ChipConfig.isV10Chip = true;
		}
	}

	@Override
	public void chipDidReceiveOldDogVRWithSW17Version(ChipRobot chip, byte sw17version, byte sw18version, byte sw18value) {
		if (sw17version == ChipCommandValues.kChipReadSW17Version.kChipSPIStoreVR.getValue()) {
			
		} else if (sw17version == ChipCommandValues.kChipReadSW17Version.kChipBleStoreVR.getValue()) {
			if (sw18version == ChipCommandValues.kChipReadSW18Version.kChipSPIStoreGsensor.getValue()) {
				
			} else if (sw18version == ChipCommandValues.kChipReadSW18Version.kChipBleStoreGsensor.getValue()) {
				if (sw18value == ChipCommandValues.kChipSW18DataValue.kChipGsensorDataCorrect.getValue()) {
					
				} else {
					
				}
			}
		}
	}

	@Override
	public void chipDidReceiveFinishSW17WithStatus(ChipRobot chip, byte status) {
		// A failure disables accessory connections again and retries, so this repeats each time a
		// failure is reported; on success the VR-finish popup is shown and accessory connections
		// are enabled again.
		if(status == (ChipCommandValues.kChipSW17Status.kChipSW17StatusFail.getValue()))
		{
    		//disable all accessory to chip connections
    		S130NetworkManager.getInstance().disableAllAccessoryToChipConnection();
    		
    		//retry
    		chip.setSW17Function();
		} else {
    		PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), 
	    			R.string.reset_vr_finish_title, R.string.reset_vr_finish_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH, this, false, false);
    		
    		//enable all accessroy to chip connections
    		S130NetworkManager.getInstance().enableAllAccessoryToChipConnection();
		}
	}

	@Override
	public void chipDidReceiveFinishSW18WithStatus(ChipRobot chip, byte status, byte sw18value) {
		// Failure retries the sensor reset just as SW17 does. On success, correct g-sensor data
		// re-enables accessory connections and shows the finish popup; other data shows the SW18
		// popup again, whose OK press starts another reset while connections stay disabled.
		if (status == ChipCommandValues.kChipSW18Status.kChipSW18StatusFail.getValue()) {
    		//disable all accessory to chip connections
    		S130NetworkManager.getInstance().disableAllAccessoryToChipConnection();
    		
    		//retry
    		chip.setSW18Function();
		} else {
			if ((sw18value == ChipCommandValues.kChipSW18DataValue.kChipGsensorDataCorrect.getValue())) {
	    		S130NetworkManager.getInstance().enableAllAccessoryToChipConnection();
	    		PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), 
		    			R.string.reset_sensor_finish_title, R.string.reset_sensor_finish_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, this, false, false);
			} else {
	    		PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), 
		    			R.string.reset_sensor_title, R.string.reset_sensor_fail, R.drawable.template_list_item_1599_popup_tutorial_chip, PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18, this, false, false);
			}
		}
	}
	
	@Override
	public void chipDidReceiveCheckIsV10Version(ChipRobot chip, byte version) {
		// V10 sets the static flag, V11 triggers a temp-version read, and the newest version needs
		// no further action.
		if ((version == ChipCommandValues.kChipCheckIsV10VersionValue.kChipVersionV10.getValue())) {
			ChipConfig.isV10Chip = true;
			
		} else if ((version == ChipCommandValues.kChipCheckIsV10VersionValue.kChipVersionV11.getValue())) {
			chip.readTempVersion();
			return;
			
		} else if ((version == ChipCommandValues.kChipCheckIsV10VersionValue.kChipVersionNew.getValue())) {
			
		}
	}
	
	@Override
	public void chipDidReceiveDogVersionWithBodyHardware(int bodyerHardwareVer, int headHardwareVer, 
			int mechanicHardwareVer, int bleSpiFlashVer, int nuvotonSpiFlashVer, 
			int bleBootloaderFirmwareVer, int bleApromFirmwareVer, 
			int nuvotonBootloaderFirmwareVer, int nuvotonApromFirmwareVer,
			int nuvotonVRVer) {
		Log.d("aa", "chipVerNuvotonApromFirmware = " + nuvotonApromFirmwareVer);
		// The configured version string is parsed as a decimal int on every call; e.g. robot 5
		// against config 6 shows the Nuvoton update popup and stops the chain there.
		if (nuvotonApromFirmwareVer < Integer.parseInt(FirmwareFileConfig.FIRMWARE_NUVOTON_VERSION)) {
	    	//need update
			PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), R.string.firmware_update_title, R.string.firmware_update_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_NUV, this, false, false);
		} else {
			// Only when the firmware is current is the dog version marked as checked and the VR
			// language compared; startupSequenceChecking runs only when no language update is
			// needed.
			isCheckedDogVersion = true;
			isNeedUpdate = checkVoiceRegLanguage();
			
			if (!isNeedUpdate) {
				//check firmware
				startupSequenceChecking();
			}
		}
		
		// Subclass hook, called in both branches after the version decision.
		chipDidGetBodyHardwareVersion();
	}
	
	/**
	 * Returns true and shows the VR_LANGUAGE update popup when the robot's voice-recognition
	 * language does not match the app locale; with no robot it returns false without a popup.
	 */
	public boolean checkVoiceRegLanguage()
	{
		boolean isNeedUpdate = false;
		
		if (this.chip != null) {
			String language = Settings.getLocale(getActivity());
	        
	        // EN, NL, SV, CN, IT, FI, NB and DA all expect the English voice set; DE, ES, FR and
	        // JA each expect their own, and any other locale never asks for an update. E.g. locale
	        // DE on a robot holding the English set gives true.
	        if (! ((language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.EN.getIndex()])) || (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.NL.getIndex()])) || 
	        		(language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.SV.getIndex()])) || (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.CN.getIndex()])) || 
        		 (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.IT.getIndex()])) || (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.FI.getIndex()])) ||
	    		 (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.NB.getIndex()])) || (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.DA.getIndex()])))) {
	        	if (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.DE.getIndex()])) {
	        		if (this.chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_De.getValue()) {
	        			isNeedUpdate = true;
	        		}
	        	} else if (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.ES.getIndex()])) {
	        		if (this.chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Es.getValue()) {
	        			isNeedUpdate = true;
	        		}
	        	} else if (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.FR.getIndex()])) {
	        		if (this.chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Fr.getValue()) {
	        			isNeedUpdate = true;
	        		}
	        	} else if (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.JA.getIndex()])) {
	        		if (this.chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Ja.getValue()) {
	        			isNeedUpdate = true;
	        		}
	        	}
	        } else {
	        	if (this.chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_En.getValue()) {
	    			isNeedUpdate = true;
	    		}
	        }
	        
	        if (isNeedUpdate) {
	        	PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), R.string.firmware_update_title, R.string.firmware_update_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE, this, false, false);
	        }
		}
		
		return isNeedUpdate;
	}
	
	public void chipDidGetBodyHardwareVersion() {
		
	}
	
	@Override
	public void chipDidSendAdultOrKidSpeed() {
	}
	
	@Override
	public void chipDidReceiveAdultOrKidSpeed(byte value) {

	}
	
	@Override
	public void chipDidReceiveEyeRGBBrightness(byte value) {

	}
	
	@Override
	public void chipDidReceiveCurrentClock(int year, int month, int day,
			int hour, int minute, int second, int weekDay) {

	}
	
	@Override
	public void chipDidReceiveCurrentAlarm(int year, int month, int day,
			int hour, int minute) {

	}
	
	@Override
	public void chipDidReceiveVoiceCommandFromPlayers(byte value) {

	}

	@Override
	public void chipDidReceiveBodyconStatus(int status) {

	}

	@Override
	public void chipDidWriteDataToBLE() {

	}

	@Override
	public void chipDidReceiveBLEData(ChipRobot chip, byte address, byte data) {
		if (data == ChipCommandValues.kChipBLEData.kChipStartupSequenceDone.getValue()) {
			startsequenceStatus = STARTSEQUENCE_STATUS.DONE;
		} else {
			startsequenceStatus = STARTSEQUENCE_STATUS.NOT_DONE;
		}
		
		startupSequenceChecking();
	}
	
	public void chipResetSW17() {
		PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), 
        		R.string.reset_vr_title, R.string.reset_vr_content, R.drawable.template_list_item_1599_popup_tutorial_chip, PopupDialog.POPUP_TYPE.POPUP_TYPE_SW17, this, false, false);
	}
	
	public void chipResetSW18() {
		PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), 
        		R.string.reset_sensor_title, R.string.reset_sensor_content, R.drawable.template_list_item_1599_popup_tutorial_chip, PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18, this, false, false);
	}
	
	public void chipLegCalibration() {
		
	}

	//ble
	private boolean checkChipFirmware(ChipRobot chip) {
		boolean isUpdating = false;
		
		if ((chip != null)) {
	    	if (chip.getChipType() == ChipRobot.ChipType.CHIP) {
	    		//ble ver
	    		List<Integer> list = ChipConfig.getInstance().getChipBleVer(chip);
				int softdeviceVer = list.get(0);
		     	int bootloaderVer = list.get(1);
		     	
		     	// The hook sees the versions before any check, even when they are 0.
		     	this.chipDidGetNordicFirmwareVer(softdeviceVer, bootloaderVer);
		     	
	     		if ((softdeviceVer != 0x00) && (bootloaderVer != 0x00)) {
	     			// Bootloader versions at or below either backup threshold are handled as a
	     			// v1.0 robot: temp version 1 is stored and the update popup is shown.
	     			if ((bootloaderVer > FirmwareFileConfig.ChipBootloaderVerForBackup) && (bootloaderVer > FirmwareFileConfig.ChipBleApromVerForBackup)) {
	     				// Compares softdeviceVer with ChipBootloaderVer and bootloaderVer with
	     				// ChipBleApromVer; when both are met the V10 check is sent, otherwise the
	     				// update popup is shown.
	     				if ((softdeviceVer >= FirmwareFileConfig.ChipBootloaderVer) && (bootloaderVer >= FirmwareFileConfig.ChipBleApromVer)) {
	     					chip.chipCheckIsV10Version();
	     				} else {
		     				PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), R.string.firmware_update_title, R.string.firmware_update_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE, this, false, false);
		     				isUpdating = true;
	     				}
	     			} else {
	     				//is v1.0			
						chip.setTempVersion((byte)1);
						
	     				PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), R.string.firmware_update_title, R.string.firmware_update_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE, this, false, false);
	     				isUpdating = true;
					}
	     		}
	    	}
		}
		
		return isUpdating;
	}
	
	public void chipDidGetNordicFirmwareVer(int softdeviceVer, int bootloaderVer) {
		
	}
	
	public void popupDialogClose() {
		PopupUtil.getInstance().getDialog().dismiss();
	}

	/**
	 * Runs on the UI thread and branches on the type of the dialog currently held by PopupUtil;
	 * types without a branch, such as POPUP_TYPE_OTHER, cause no action.
	 */
	public void popupDialogOkPress() {
		getFragmentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PopupUtil.getInstance().getDialog() != null) {
					// BLE firmware update: the popup is dismissed, then the bootloader page opens
					// if the battery is at or above BATTERY_MIN, otherwise a low-battery popup
					// appears.
					if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_BLE) {
						PopupUtil.getInstance().getDialog().dismiss();
						
						if (chip.getBatteryLevel() >= BATTERY_MIN) {
							showNordicPage();
						} else {
							
							PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
					        		R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, 
					        		ChipRobotBaseFragment.this, false, false);
						}
					} else if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_FIRMWARE_NUV) {
						// Nuvoton firmware update opens the SPI flash upload page under the same
						// battery rule.
						PopupUtil.getInstance().getDialog().dismiss();
						
						if (chip.getBatteryLevel() >= BATTERY_MIN) {
							//show uploadmusic page
				        	BackgroundUploadSpiFlashFragment fragment = new BackgroundUploadSpiFlashFragment();
				        	FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, true);
						} else {
							
							PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
					        		R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, 
					        		ChipRobotBaseFragment.this, false, false);
						}
					} else if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_SW17) {
			    		//disable all accessory to chip connections
			    		S130NetworkManager.getInstance().disableAllAccessoryToChipConnection();
			    		
			    		try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    		
			    		chip.setSW17Function();
			    		
			    		PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
			        			R.string.reset_vr_title, R.string.reset_vr_calibrating,  R.drawable.template_list_item_1599_popup_tutorial_chip, PopupDialog.POPUP_TYPE.POPUP_TYPE_WAIT_FINISH, ChipRobotBaseFragment.this, true, true);
			    	} else if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_SW18) {
			    		//disable all accessory to chip connections
			    		S130NetworkManager.getInstance().disableAllAccessoryToChipConnection();
			    		
			    		try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    		
			    		chip.setSW18Function();
			    		
			    		PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
			        			R.string.reset_vr_title, R.string.reset_vr_calibrating, R.drawable.template_list_item_1599_popup_tutorial_chip, PopupDialog.POPUP_TYPE.POPUP_TYPE_WAIT_FINISH, ChipRobotBaseFragment.this, true, true);
			    	} else if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH) {
						//read from BLE
			        	chip.readOldDogVR();
					} else if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE) {
						PopupUtil.getInstance().getDialog().dismiss();
						
						if (chip.getBatteryLevel() >= BATTERY_MIN) {
							//show uploadmusic page
				        	BackgroundUploadSpiFlashFragment fragment = new BackgroundUploadSpiFlashFragment();
				        	// Same upload page as the Nuvoton branch, but flagged to update the
				        	// voice-recognition data.
				        	fragment.setUpdateVoiceReg(true);
				        	FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, true);
						} else {
							
							PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
					        		R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, 
					        		ChipRobotBaseFragment.this, false, false);
						}
					}
				} else {
					PopupDialog dialog = PopupUtil.getInstance().getDialog();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	public void popupDialogYesPress() {
		
	}

	@Override
	public void popupDialogNoPress() {
		
	}
    
	/**
	 * Opens the bootloader page for this.chip, passing its name and product id, in place of the
	 * content.
	 */
	public void showNordicPage()
    {
        // Show the bootloader page
    	NordicBootloaderFragment fragment = new NordicBootloaderFragment(chip);
    	fragment.setUpdatingDeviceName(chip.getName());
		fragment.setTargetProductId(chip.getProductId());
		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
    }
	
	/**
	 * Called from both the dog-version and BLE-data callbacks in whichever order they arrive; the
	 * one that runs when all three conditions hold finishes the check. E.g. BLE data first sets
	 * NOT_DONE while isCheckedDogVersion is false, so nothing happens; the later dog-version
	 * callback sets the flag and calls in again, which then finishes.
	 */
	public void startupSequenceChecking() {
		List<Integer> list = ChipConfig.getInstance().getChipBleVer(chip);
		int softdeviceVer = list.get(0);
     	int bootloaderVer = list.get(1);
     	
 		if ((softdeviceVer != 0x00) && (bootloaderVer != 0x00)) {
 			if (bootloaderVer < FirmwareFileConfig.ChipBleHasStartupTutorial) {
				startsequenceStatus = STARTSEQUENCE_STATUS.DONE;
 			}
 		}
		
		// Status must be DONE or NOT_DONE, not CHECKING, the dog version must be checked, and no
		// language update may be pending.
		if (isCheckedDogVersion && !isNeedUpdate && (startsequenceStatus != STARTSEQUENCE_STATUS.CHECKING)) {
			finishFirmwareChecking();
		}
	}
	
	/**
	 * A DONE status shows the page tutorial for currentPage; otherwise the startup tutorial page
	 * opens only if the bootloader supports it, and robots with unknown versions get neither.
	 */
	public void finishFirmwareChecking() {
		boolean isTutorialShown = false;
		
		if (startsequenceStatus == STARTSEQUENCE_STATUS.DONE) {
			isTutorialShown = true;
		}
		
		if (!isTutorialShown) {
			List<Integer> list = ChipConfig.getInstance().getChipBleVer(chip);
			int softdeviceVer = list.get(0);
	     	int bootloaderVer = list.get(1);
	     	
	 		if ((softdeviceVer != 0x00) && (bootloaderVer != 0x00)) {
	 			if (bootloaderVer >= FirmwareFileConfig.ChipBleHasStartupTutorial) {
	 				//show tutorial
	 				StartupTutorialFragment fragment = new StartupTutorialFragment();
					FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
	 			}
	 		}
		} else {
			//show chip tutorial
			showTutorial();
		}
    }
	
	/**
	 * TUTORIAL_ALL shares the home key, so one stored flag covers both; types not listed return an
	 * empty key.
	 */
	public static String getTutorialSettingKey(TutorialDialog.TutorialType type) {
		String key = "";
		
		switch (type) {
		case TUTORIAL_HOME:
			key = "TUT_HOME";
			break;
		case TUTORIAL_DRIVE:
			key = "TUT_DRIVE";
			break;
		case TUTORIAL_TRICKS:
			key = "TUT_TRICKS";
			break;
		case TUTORIAL_FOOD:
			key = "TUT_FOOD";
			break;
		case TUTORIAL_SMARTBAND_CUSTOMIZE:
			key = "TUT_SMARTBAND";
			break;
		case TUTORIAL_ALARM:
			key = "TUT_ALARM";
			break;
		case TUTORIAL_ALL:
			key = "TUT_HOME";
			break;
		default:
			break;
		}
		
		return key;
	}
	
	/**
	 * One tutorial type for each PAGE value.
	 */
	public void showTutorial() {
		switch (currentPage) {
		case HOME:
			showTutorial(TutorialDialog.TutorialType.TUTORIAL_HOME);
			break;
		case TRICKS:
			showTutorial(TutorialDialog.TutorialType.TUTORIAL_TRICKS);
			break;
		case FOOD:
			showTutorial(TutorialDialog.TutorialType.TUTORIAL_FOOD);
			break;
		case DRIVE:
			showTutorial(TutorialDialog.TutorialType.TUTORIAL_DRIVE);
			break;
		case ALARM:
			showTutorial(TutorialDialog.TutorialType.TUTORIAL_ALARM);
			break;
		}
	}
	
	public void showTutorial(final TutorialDialog.TutorialType tutorialType) {
		String key = getTutorialSettingKey(tutorialType);	
		// The flag is only read here, and the dialog appears only while it is false and no
		// tutorial is showing.
		boolean isTutorialShown = Settings.getBoolean(getFragmentActivity(), key);
		if (!isTutorialShown && getFragmentActivity().getSupportFragmentManager().findFragmentByTag("Tutorial") == null) {
			
	        // The dialog is created on the UI thread under the tag "Tutorial", the same tag the
	        // check above looks for, so both must change together.
	        getFragmentActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	TutorialDialog dialog = new TutorialDialog(tutorialType);
		        	dialog.show(getFragmentActivity().getSupportFragmentManager(), "Tutorial");
	            }
	        });
			
		}
	}
	
	/**
	 * Builds an accessory record for the robot itself with an empty MAC address; the battery
	 * fraction is rounded to a percentage, e.g. 0.456 becomes 46.
	 */
	public void goToDeviceInfoPage()  {
		//get chip accessory
    	ChipAccessory accessory = new ChipAccessory();
    	accessory.setProductId(chip.getProductId());
    	accessory.setMacAddress("");
    	accessory.setFirmwareVer(chip.getFirmwareVersion());
    	accessory.setBatteryLevel(Math.round(chip.getBatteryLevel() * 100.0f));
    	accessory.setBleDeviceName(chip.getName());
    	
    	DeviceInfoFragment df = new DeviceInfoFragment();
    	df.setChipAccessory(accessory);
		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), df, R.id.view_id_content, true);
    }
	
    /**
     * The CN locale gets the alternative tutorial video link; every other locale gets the default
     * one.
     */
    public static String getTutorialVideoLink() {
    	//check language
        String language = Settings.getLocale(getFragmentActivity());
        if (language.equals(LanguageDialog.locales[LanguageDialog.LOCALE.CN.getIndex()])) {
        	return YOUKU_TUTORIAL_VIDEO;
        }
        
        return TUTORIAL_VIDEO;
    }

}
