/*
 * Runs a firmware update of a CHiP robot over Nordic DFU as a state machine driven by the upload
 * button, robot callbacks, finder broadcasts and DFU service events. configUpdateQueue fills
 * updateQueue with the raw firmware resources to flash, in order. performDFU enters PrepareDFU,
 * which asks the robot to reboot into DFU mode. The resulting disconnect leads to Scanning, and
 * the finder receiver picks a DFU-mode robot and moves on through Connect to Update, which flashes
 * the head of the queue. Each completed transfer loops back through UpdateFinished until the queue
 * is empty. The receiver and progress listener are only live between onResume and onPause.
 */
package com.cyvetro.chip.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dfu.DfuService;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.FirmwareFileConfig;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.PopupUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Silences lint's ValidFragment check, which flags fragments that declare a non-default
 * constructor like the one below.
 */
@SuppressLint("ValidFragment")
public class NordicBootloaderFragment extends ChipRobotBaseFragment implements View.OnClickListener, PopupDialog.PopupDialogListener
{
	/**
	 * Selects which raw firmware resource getRawFile returns: Bootloader maps to the softdevice
	 * package and Application to the application package.
	 */
	public enum BootloaderMode
	{
		BootloaderModeApplication,
		BootloaderModeBootloader,
	};
	
	/**
	 * States run roughly in declaration order: PrepareDFU, Scanning, Connect, Update,
	 * UpdateFinished, then back to Connect or Update while files remain.
	 */
	private enum BootloaderState
	{
		BootloaderPrepareDFU,
		BootloaderScanning,
		BootloaderConnect,
		BootloaderUpdate,
		BootloaderUpdateFinished,
		BootloaderAllFinish,
	};
	
	private BootloaderState bootloaderState; 
	private BootloaderMode bootloaderMode = BootloaderMode.BootloaderModeApplication;
	
    private TextView    mTextPercentage;
    private TextView    mTextUploading;
    private TextView    mFileNameView;
    private TextView    mDeviceNameView;
    private ProgressBar mProgressBar;
    Button    mUploadButton;
    ImageView tipsImageView;
    TextView  tipsText;
    AnimationDrawable tipsAnimDrawable;
    
    private Handler dfuTimerHandler;
    private Runnable dfuTimerRunnable;
    private Handler connectHandler;
    private Runnable connectRunnable;
    /**
     * Counts the scan timer runs in the current Scanning phase and is reset to 0 each time that
     * state is entered.
     */
    private int retryTimes;
    
    private String mFilePath;
    private Uri mFileStreamUri;
    private int progress;
    private boolean isRamp;
    
    /**
     * Raw resource ids still to flash, in flash order; Update starts the DFU for the head and
     * removes it, so the size tells UpdateFinished whether more remain.
     */
    List<Integer>   updateQueue;
    ChipRobot chipRobot;
    /**
     * When set before the view is created, configUpdateQueue shows it in the device name view.
     */
    public String updatingDeviceName;
    public int targetProductId;
    
	public NordicBootloaderFragment(ChipRobot chipRobot)
	{
		super();
		
		super.setLayoutId(R.layout.fragment_nordic_bootloader);
        this.chipRobot = chipRobot;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// With no container there is nothing to attach to, so no view is built and
		// configUpdateQueue does not run.
		if (container == null)
            return null;
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
        // set the view title
        setTitle(R.string.firmware_update_page_title);
		
		mFileNameView = (TextView) view.findViewById(R.id.bootloader_firmware_name);
		mTextUploading = (TextView) view.findViewById(R.id.bootloader_upload_status);
		mDeviceNameView = (TextView) view.findViewById(R.id.bootloader_device_name);
		mTextPercentage = (TextView) view.findViewById(R.id.bootloader_upload_percentage);
		mProgressBar = (ProgressBar) view.findViewById(R.id.bootloader_progress_bar);
	    mUploadButton = (Button) view.findViewById(R.id.bootloader_upload_btn);
	    mUploadButton.setOnClickListener(this);
	    tipsImageView = (ImageView) view.findViewById(R.id.nordic_img);
	    // The tips animation is set to loop but kept stopped until performDFU starts it when the
	    // upload begins.
	    tipsAnimDrawable = (AnimationDrawable) tipsImageView.getDrawable();
	    tipsAnimDrawable.setOneShot(false);
	    tipsAnimDrawable.stop();
	    tipsText = (TextView) view.findViewById(R.id.nordic_tips);
	    
	    connectHandler = new Handler();
	    
	    // Registers this fragment for robot callbacks, which is how chipDeviceDisconnected reaches
	    // the state machine.
	    chipRobot.setCallbackInterface(this);
	    updateQueue = new ArrayList<Integer>();
	    
	    toolbar.setNavigationIcon(null);
	    // Must run after updateQueue and the device name view exist, because it clears and fills
	    // the one and writes to the other.
	    configUpdateQueue();
	    
	    return view;
	}
	/**
	 * Decides what to flash. A robot already in DFU mode gets both packages. Otherwise the BLE
	 * versions from ChipConfig decide: if either is 0 nothing is queued; a softdevice below
	 * ChipBootloaderVer queues softdevice then application; otherwise only an application below
	 * ChipBleApromVer queues the application. Watch robots get an empty queue, and an empty queue
	 * makes the upload button do nothing.
	 */
	public void configUpdateQueue()
	{
	    updateQueue.clear();
	    
	    if (updatingDeviceName != null)
	    	mDeviceNameView.setText(updatingDeviceName);
		
	    if (chipRobot != null)
	    {
	    	if (chipRobot.getChipType() == ChipRobot.ChipType.CHIP)
	    	{
	    		if (!chipRobot.isDFUMode)
	    		{
	    			List<Integer> bleVerArr = ChipConfig.getInstance().getChipBleVer(chip);
	    			int nordicSoftdeviceVer = bleVerArr.get(0);
	    			int nordicApplicationVer = bleVerArr.get(1);
	    			
	    			// A zero in either version entry leaves the queue empty, so no update is
	    			// offered.
	    			if ((nordicSoftdeviceVer != 0) && (nordicApplicationVer != 0))
	    			{
		    			if (nordicSoftdeviceVer < FirmwareFileConfig.ChipBootloaderVer)
		    			{
		    		    	// The softdevice package is always queued ahead of the application
		    		    	// package.
		    		    	updateQueue.add(getRawFile(BootloaderMode.BootloaderModeBootloader));
		    		    	updateQueue.add(getRawFile(BootloaderMode.BootloaderModeApplication));
		    			}
		    			else
		    			{
		    				if (nordicApplicationVer < FirmwareFileConfig.ChipBleApromVer)
		    		    		updateQueue.add(getRawFile(BootloaderMode.BootloaderModeApplication));
		    			}
	    			}

	    		}
	    		else
	    		{
		    		updateQueue.add(getRawFile(BootloaderMode.BootloaderModeBootloader));
		    		updateQueue.add(getRawFile(BootloaderMode.BootloaderModeApplication));
	    		}
	    	}
	    	else if (chipRobot.getChipType() == ChipRobot.ChipType.WATCH)
	    	{
	    		
	    	}
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.bootloader_upload_btn)
		{
            // Disabling the button first stops repeated taps from starting a second update while
            // one is running.
            mUploadButton.setEnabled(false);
			onUploadClicked();
		}
	}
	
	public int getRawFile(BootloaderMode mode)
	{
		if (mode == BootloaderMode.BootloaderModeBootloader)
			return FirmwareFileConfig.RAW_FIRMWARE_CHIP_BLE_SOFTDEVICE;
		else
			return FirmwareFileConfig.RAW_FIRMWARE_CHIP_BLE_APP;
	}
	
	/**
	 * Stores the new state and then performs its entry action. Some states call this method again
	 * from inside their case, so one call can pass through several states; for example PrepareDFU
	 * on a robot already in DFU mode runs Connect and then Update before returning.
	 */
	private void setBootloaderState(final BootloaderState state)
	{
		bootloaderState = state;
		
		switch (bootloaderState)
		{
		case BootloaderPrepareDFU:
			if (chipRobot.isDFUMode)
			{
				setBootloaderState(BootloaderState.BootloaderConnect);
			}
			else
			{
				setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_preapre));
				// Once the link drops, chipDeviceDisconnected moves the state to Scanning; if the
				// state is still PrepareDFU when the runnable below fires 15 s later, the update
				// is reported as failed.
				chipRobot.nordicRebootToMode(ChipRobotConstants.kChipDFURebootMode.kChipDeviceDFUMode.getValue());
				
				// The timeout runnable is built only once and reused, so later posts and
				// removeCallbacks in Connect refer to the same object.
				if (connectRunnable == null)
				{
					connectRunnable = new Runnable()
					{
						@Override
						public void run() 
						{
							if (bootloaderState == BootloaderState.BootloaderPrepareDFU)
							{
								setUpdateState(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.dfu_update_fail_content));
								updateFail();
							}
						}
					};
				}
				connectHandler.postDelayed(connectRunnable, 1000 * 15);
			}
		    break;
		    
		case BootloaderScanning:
			setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_scanning));
			retryTimes = 0;
			// The first post runs at once and starts a scan. The runnable reposts itself every 15
			// s while retryTimes is below 2, so a scan starts at 0 s and the update fails at 15 s
			// if no DFU-mode robot has been found by then.
			if (dfuTimerHandler == null)
				dfuTimerHandler = new Handler();
			if (dfuTimerRunnable == null)
			{
				dfuTimerRunnable = new Runnable()
				{
					@Override
					public void run() 
					{
						dfuRetryTimerAction();
						if (retryTimes < 2)
							dfuTimerHandler.postDelayed(dfuTimerRunnable, 1000 * 15);
					}
				};
			}
			dfuTimerHandler.post(dfuTimerRunnable);
		    break;
		    
		// Cancels both the scan retry timer and the PrepareDFU timeout, stops scanning, then goes
		// straight to Update.
		case BootloaderConnect:
			if((dfuTimerHandler != null) && (dfuTimerRunnable != null))
				dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
			if((connectRunnable != null) && (connectHandler != null))
				connectHandler.removeCallbacks(connectRunnable);
			setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_connect));
			ChipRobotFinder.getInstance().stopScanForChip();
		    setBootloaderState(BootloaderState.BootloaderUpdate);
			break;
			
		case BootloaderUpdate:
			setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_validating));
			
			// With an empty queue this state only updates the status text and starts nothing.
			if (updateQueue.size() > 0)
			{
	    		mProgressBar.setIndeterminate(true);
	            mProgressBar.setProgress(0);
	            
	            // Targets the current chipRobot by Bluetooth address and name; chipRobot may have
	            // been replaced by the finder receiver with the robot found in DFU mode.
	            final DfuServiceInitiator starter = new DfuServiceInitiator(chipRobot.getBluetoothDevice().getAddress())
	                    .setDeviceName(chipRobot.getBluetoothDevice().getName());
	            
	            int rawId = updateQueue.get(0);
	            // The DFU package is the raw zip resource at the head of the queue.
	            starter.setZip(rawId);
	            
	            // Progress is reported back through mDfuProgressListener
	            starter.start(getFragmentActivity(), DfuService.class);
	            
	            // Picks the file label by comparing the resource id with the two ids getRawFile
	            // can return.
	            if (rawId == getRawFile(BootloaderMode.BootloaderModeBootloader))
	            	mFileNameView.setText("CHiP firmware S");
            	else if (rawId == getRawFile(BootloaderMode.BootloaderModeApplication))
            		mFileNameView.setText("CHiP firmware A");
	            
	            // The head is removed only after the service has been started, so UpdateFinished
	            // sees just the files still waiting.
	            updateQueue.remove(0);
			}
			break;
			
		case BootloaderUpdateFinished:
			// When more files remain and the robot is flagged as in DFU mode, the next file starts
			// at once through Connect and Update; otherwise this step changes no state and only
			// sets the status text.
			if (updateQueue.size() > 0)
			{
				if (chipRobot.isDFUMode)
				{
					setBootloaderState(BootloaderState.BootloaderConnect);
				}
				setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_scanning));
			}
			else
			{
				// The queue is empty, so every file has been flashed; the success image and popup
				// are shown, and the popup's OK button leads to popupDialogOkPress.
				tipsImageView.setImageResource(R.drawable.anime_firmware_success_2);
				PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(), R.string.update_firmware_finish_title, R.string.update_chip_firmware_finish_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, this, true, false);
			}
			break;
			
		default:
			break;
		}
	}
	
    /**
     * Reached 200 ms after the DFU service reports completion, and advances the state machine to
     * UpdateFinished.
     */
    private void onTransferCompleted()
    {
    	setBootloaderState(BootloaderState.BootloaderUpdateFinished);
    }

    public void onUploadCanceled()
    {
        
    }

    /**
     * Prefixes the DFU library's error message with the generic failure text, then switches the
     * screen to the failure layout.
     */
    private void showErrorMessage(final String message)
    {
        final String msg = getFragmentActivity().getString(R.string.dfu_update_fail_content);
        mTextUploading.setText(msg + " " + message);
        updateFail();
    }
	 public String getUpdatingDeviceName() {
		return updatingDeviceName;
	}
	public void setUpdatingDeviceName(String updatingDeviceName) {
		this.updatingDeviceName = updatingDeviceName;
	}
	public int getTargetProductId() {
		return targetProductId;
	}
	public void setTargetProductId(int targetProductId) {
		this.targetProductId = targetProductId;
	}
	/**
	 * Stops any scan left running, then registers the DFU progress listener and the finder
	 * receiver; onPause undoes both, so the two calls must stay paired.
	 */
	public void onResume()
	 {
	     super.onResume();
	     
	     ChipRobotFinder.getInstance().stopScanForChip();
	     
	     DfuServiceListenerHelper.registerProgressListener(getFragmentActivity(), mDfuProgressListener);
	     
	     getFragmentActivity().registerReceiver(mChipFinderBroadcastReceiver, ChipRobotFinder.getChipRobotFinderIntentFilter());
	 }
	 public void onPause()
	 {
		 super.onPause();
		 
		 ChipRobotFinder.getInstance().stopScanForChip();
		 // Each connected robot is disconnected before the found list is cleared, so no finder
		 // state carries over when the fragment is paused.
		 for (ChipRobot robot: ChipRobotFinder.getInstance().getmChipRobotConnectedList()) 
		 {
			 robot.disconnect();
		 }
		 ChipRobotFinder.getInstance().clearFoundChipList();
		 
		 getFragmentActivity().unregisterReceiver(mChipFinderBroadcastReceiver);
		 
		 DfuServiceListenerHelper.unregisterProgressListener(getFragmentActivity(), mDfuProgressListener);
	 }
	 /**
     * Handles events sent by the DFU service. They are used to show the progress bar, update its status text and to notify the
     * user about the service state.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter()
    {
        // Each status callback below switches the bar to indeterminate and shows the matching
        // status string until real progress arrives in onProgressChanged.
        @Override
        public void onDeviceConnecting(final String deviceAddress)
        {
            mProgressBar.setIndeterminate(true);
            mTextUploading.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress)
        {
            mProgressBar.setIndeterminate(true);
            mTextUploading.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress)
        {
            mProgressBar.setIndeterminate(true);
            mTextUploading.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress)
        {
            mProgressBar.setIndeterminate(true);
            mTextUploading.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress)
        {
            mProgressBar.setIndeterminate(true);
            mTextUploading.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress)
        {
            mTextUploading.setText(R.string.dfu_status_completed);
            // Waits 200 ms after the completion event before advancing the state machine.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    NordicBootloaderFragment.this.onTransferCompleted();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress)
        {
            mTextUploading.setText(R.string.dfu_status_aborted);
            // After 200 ms this hands control to onUploadCanceled.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    NordicBootloaderFragment.this.onUploadCanceled();
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal)
        {
            // Leaves indeterminate mode so the bar shows the percentage; with more than one part
            // the status reads as part currentPart of partsTotal.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
            if (partsTotal > 1)
                mTextUploading.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            else
                mTextUploading.setText(R.string.dfu_status_uploading);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message)
        {
            // Every DFU error, whatever its code or type, ends in the failure layout through
            // showErrorMessage.
            showErrorMessage(message);
        }
    };
    public void onUploadClicked() 
    {
    	performDFU();
    }
    /**
     * Copies a raw resource into a CHiP folder on external storage and returns the file. An
     * existing file of the same name is deleted first so a new copy is written, and the copy is
     * skipped if that file still exists afterwards.
     */
    private File loadFirmware(String fileName, int rawFileId) 
    {
        final File root = new File(Environment.getExternalStorageDirectory(), "CHiP");
        if(root.exists() == false)
            root.mkdir();
        File bin = new File(root, fileName);
        if(bin.exists()) {
            bin.delete();
        }

        if(bin.exists() == false)
            copyRawResource(rawFileId, bin);
        
        return bin;
    }
    /**
     * Reads with a buffer sized by available() and writes each chunk until read returns 0 or -1.
     * Both streams are closed in finally, and any IOException is only printed, so the caller is
     * not told that the copy failed.
     */
    private void copyRawResource(int rawResId, File outFile) {
        try {
        	InputStream is = getFragmentActivity().getResources().openRawResource(rawResId);
            FileOutputStream fos = new FileOutputStream(outFile);
            int n = is.available();
            byte[] buf = new byte[n];
            try {
                int len;
                while( (len=is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                
            } finally {
                is.close();
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void performDFU() 
    {
    	// An empty queue leaves the click with no effect, so nothing is started.
    	if (updateQueue.size() > 0)
    	{
	    	tipsAnimDrawable.start();
	
	    	Random r = new Random();
	    	// nextInt can be negative, so the remainder is -1, 0 or 1; only 1 picks hint 2. For
	    	// example 7 gives 1 and hint 2, while -7 gives -1 and hint 1.
	    	int ran = r.nextInt() % 2;
	    	tipsText.setText((ran > 0) ? R.string.firmware_update_hints_2 : R.string.firmware_update_hints_1);
	    	
	    	setBootloaderState(BootloaderState.BootloaderPrepareDFU);
    	}
    }
    private void setUpdateState(final String stateString)
    {
    	mTextUploading.setText(stateString);
    }
    
    @Override
    public void chipDeviceReady(ChipRobot chip)
    {
    	super.chipDeviceReady(chip);
    }
    /**
     * A disconnect from a robot not flagged as in DFU mode moves the state to Scanning on the UI
     * thread; the finder receiver then looks for the robot coming back in DFU mode.
     */
    @Override
    public void chipDeviceDisconnected(ChipRobot chip)
    {
    	if (!chipRobot.isDFUMode)
    	{
        	getFragmentActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	setBootloaderState(BootloaderState.BootloaderScanning);
                }
            });

    	}
    }
    
    /**
     * Runs once per timer tick. The first tick makes retryTimes 1 and restarts the scan with a
     * cleared found list; the second tick makes it 2, stops the timer and reports failure.
     */
    private void dfuRetryTimerAction()
    {
    	retryTimes += 1;
    	
    	if (retryTimes >= 2)
    	{
    		dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
    		setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update_fail_content));
        	updateFail();
    	}
    	else
    	{
	    	ChipRobotFinder.getInstance().stopScanForChip();
	    	ChipRobotFinder.getInstance().clearFoundChipList();
	    	ChipRobotFinder.getInstance().scanForChip();
    	}
    }
    /**
     * While scanning, picks the first found ChipRobot that is in DFU mode and moves on to connecting to it
     */
    private final BroadcastReceiver mChipFinderBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
                        
            if ("com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ChipFound".equals(action))
            {
                // Found-robot broadcasts are ignored outside Scanning, so events arriving during
                // Update or after Connect do nothing.
                if (bootloaderState == BootloaderState.BootloaderScanning)
                {
	                List<ChipRobot> chipRobotList = ChipRobotFinder.getInstance().getChipFoundList();
	                
	               // Only the first robot in the found list that is flagged as in DFU mode is
	               // taken; it replaces chipRobot, and the return stops the search.
	               for (ChipRobot tmpDevice : chipRobotList)
	               {
	            	   if (tmpDevice.isDFUMode)
	            	   {
	                		chipRobot = tmpDevice;
	                		getFragmentActivity().runOnUiThread(new Runnable()
	                        {
	                            @Override
	                            public void run()
	                            {
	                                setBootloaderState(BootloaderState.BootloaderConnect);
	                            }
	                        });
	                		
	            			return;
	            	   }
	               }
                }
            }
        }
    };
	@Override
	public void popupDialogClose()
	{
		PopupUtil.getInstance().getDialog().dismiss();
	}
	/**
	 * Dismisses the popup, then on the UI thread clears the found list, disconnects all connected
	 * robots and replaces the back stack with a fresh ChipScanFragment.
	 */
	@Override
	public void popupDialogOkPress()
	{
		PopupUtil.getInstance().getDialog().dismiss();
        getFragmentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	ChipRobotFinder.getInstance().clearFoundChipList();
        		
        		for (ChipRobot item : ChipRobotFinder.getInstance().getmChipRobotConnectedList())
        		{
        			item.disconnect();
        		}

        		FragmentHelper.clearAllBackStackFragments(getFragmentActivity().getSupportFragmentManager());
        		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new ChipScanFragment(), R.id.view_id_content, false);
            }
        });

	}
	/**
	 * Shows the failure image and recharge hint, and hides the progress bar, button, file name,
	 * status, device name and percentage views, leaving the tips image and text as the only
	 * feedback.
	 */
	public void updateFail()
	{
		tipsImageView.setImageResource(R.drawable.aniime_firmware_fail);
		tipsText.setText(R.string.firmware_update_fail_recharge);
		mProgressBar.setVisibility(View.GONE);
		mUploadButton.setVisibility(View.GONE);
		mFileNameView.setVisibility(View.GONE);
		mTextUploading.setVisibility(View.GONE);
		mDeviceNameView.setVisibility(View.GONE);
		mTextPercentage.setVisibility(View.GONE);
	}
}
