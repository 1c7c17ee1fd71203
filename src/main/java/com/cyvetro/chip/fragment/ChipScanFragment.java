/*
 * Scans for robots over Bluetooth LE, shows each one found as a page in a swipeable pager, and
 * connects to the robot the user picks. onResume registers a receiver for the finder's broadcasts,
 * empties the finder's list, calls scanLeDevice(false) then scanLeDevice(true), and starts an
 * 18-second countdown. Each found or cleared broadcast posts rUpdateChipList two seconds later; it
 * rebuilds the pages from the finder's list and switches between the searching, not-found and
 * pager layouts. A page's connect callback leads through clickedConnect to the robot's connect
 * call. chipDeviceReady then moves on to the home screen or to the device info screen.
 */
package com.cyvetro.chip.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.ChipAccessory;
import com.cyvetro.chip.utils.ChipPagerAdapter;
import com.cyvetro.chip.utils.ChipPlayer;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.MultiViewPager;
import com.cyvetro.chip.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Receives button clicks and page callbacks from each ChipPageFragment, and robot callbacks
 * through setCallbackInterface(this), which ends in chipDeviceReady or chipDeviceDisconnected.
 */
public class ChipScanFragment extends ChipRobotBaseFragment implements View.OnClickListener, ChipPageFragment.ChipPageFragmentListener {
	/**
	 * Request code passed with the enable-Bluetooth prompt that onResume starts.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private MultiViewPager vpChipSelection;
	private ProgressBar progressBar;
	private ChipPagerAdapter chipPagerAdapter;
	private View layoutSearching, layoutNotFound;
	private DimmableButton btnRefresh, btnHome, btnWatchVideo, btnGetChip;
	/**
	 * Set by onPageSelected and connectChip, and read by clickedConnect and renameDevice. It may be stale after the
	 * list is rebuilt.
	 */
	private int selectedChipIndex;
	private Handler handler;
	private BluetoothAdapter mBluetoothAdapter;
	private TextView tvStatus;
	private Timer scanTimer;
	private ScanTimerTask scanTimerTask;
	/**
	 * Countdown length in milliseconds: 18000 ms is 18 seconds, ticking every 1000 ms, after which
	 * ScanTimerTask.onFinish marks the search as not found.
	 */
	private final int COUNTDOWN_TWENTY_SECOND = 18000;
	private enum SCAN_STATUS{SCANNING, FOUND, NOT_FOUND};
	/**
	 * Records which layout rUpdateChipList last showed, so startScanTimer knows whether to fade
	 * out the pager or the not-found layout.
	 */
	private SCAN_STATUS scanStatus = SCAN_STATUS.SCANNING;
	/**
	 * Set true only by ScanTimerTask.onFinish and cleared by startScanTimer; rUpdateChipList shows
	 * the not-found layout only when this is true and the list is empty.
	 */
	private boolean isNotFound;
	
	private static final int CONNECTION_IDLE = 0;
	private static final int CONNECTION_SCANNING = 1;
	private static final int CONNECTION_SCAN_HOLD = 2;
	private static final int CONNECTION_CONNECTING = 3;
	private static final int CONNECTION_CONNECTED = 4;
	
	/**
	 * Changed only through setConnectionState, which ignores a request for the current state.
	 */
	private int connectionState = CONNECTION_IDLE;
		
	/**
	 * Set when the state enters CONNECTION_SCAN_HOLD. If it is still 0, the elapsed time in
	 * goToMainMenu or goToSetting is huge, so their delay clamps to 0.
	 */
	private long connectTimestamp;
	
	public ChipScanFragment(){
		super();
		// Gives the base class this fragment's layout before any view is created.
		super.setLayoutId(R.layout.fragment_chip_scan);
	}
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
							ViewGroup paramViewGroup, Bundle paramBundle) {
		// With no container, nothing below runs: no views, no handler and no Bluetooth setup.
		if(paramViewGroup == null)
			return null;
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Created while onCreateView runs on the main thread, so every runnable posted to it later
		// runs on that thread.
		handler = new Handler();		
		View rootView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		setTitle(R.string.page_title_chip);
		toolbar.setNavigationIcon(null);
		
		layoutSearching = rootView.findViewById(R.id.layout_searching);
		layoutNotFound = rootView.findViewById(R.id.layout_not_found);
		vpChipSelection = (MultiViewPager)rootView.findViewById(R.id.vpChipSelection);
		tvStatus = (TextView)rootView.findViewById(R.id.tv_status);
		btnRefresh = (DimmableButton)rootView.findViewById(R.id.btn_refresh);
		btnHome = (DimmableButton)rootView.findViewById(R.id.btn_home);
		btnWatchVideo = (DimmableButton)rootView.findViewById(R.id.btn_watch_video);	
		btnGetChip = (DimmableButton)rootView.findViewById(R.id.btn_get_chip);	
		progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(0, 188, 255), PorterDuff.Mode.SRC_IN);
		
		btnRefresh.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnWatchVideo.setOnClickListener(this);
		btnGetChip.setOnClickListener(this);
		
		// Tracks the visible page so clickedConnect and renameDevice act on the robot shown.
		vpChipSelection.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectedChipIndex = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vpChipSelection.setPageTransformer(true, new ZoomOutPageTransformer());
				
		// Runs before onResume, which reads mBluetoothAdapter and relies on the finder already
		// holding the adapter and context.
		initBluetooth();
		return rootView;
	}
	
	@Override
	public void onDestroyView(){
		// Cancels the pending list refresh and the countdown so neither runs against views that
		// are being torn down.
		super.onDestroyView();
		handler.removeCallbacks(rUpdateChipList);
		releaseScanTimer();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_watch_video:
				Intent intentVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(getTutorialVideoLink()));
				startActivity(intentVideo);
				break;
			case R.id.btn_get_chip:
				Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/get-chip"));
				startActivity(intentBrowser);
				break;
			case R.id.btn_refresh:
				// Refresh list of Robots by restarting LE scan
				ChipRobotFinder.getInstance().clearFoundChipList();
				scanLeDevice(false);
				scanLeDevice(true);
				startScanTimer();
				break;
			case R.id.btn_home:
				// Drops any pending refresh before leaving, so it cannot run against this fragment
				// after the switch.
				handler.removeCallbacks(rUpdateChipList);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new HomeFragment(), R.id.view_id_content, false);
				break;
			
		}
	}

	/**
	 * Puts the screen back into searching mode and restarts the countdown. For example, after a
	 * FOUND result the pager fades out while the searching layout fades in. After NOT_FOUND, the
	 * not-found layout fades out instead. For SCANNING, views switch without fading.
	 */
	protected void startScanTimer() {
		// A refresh posted before this call could otherwise hide the searching layout right after
		// it is shown.
		handler.removeCallbacks(rUpdateChipList);
		isNotFound = false;
		layoutSearching.setVisibility(View.VISIBLE);
		layoutNotFound.setVisibility(View.INVISIBLE);
		vpChipSelection.setVisibility(View.INVISIBLE);
		
		if(scanStatus == SCAN_STATUS.FOUND){
			Animation animation1 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_in);
			layoutSearching.startAnimation(animation1);
		    Animation animation2 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_out);
			vpChipSelection.startAnimation(animation2);
		}else if(scanStatus == SCAN_STATUS.NOT_FOUND){
			Animation animation1 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_in);
			layoutSearching.startAnimation(animation1);
		    Animation animation2 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_out);
			layoutNotFound.startAnimation(animation2);
		}
		
		ImageView imgScan = (ImageView) layoutSearching.findViewById(R.id.img_scan);
		// The image's drawable must be an AnimationDrawable or this cast throws; setOneShot(false)
		// makes the frames loop until stopped.
		AnimationDrawable animation = (AnimationDrawable) imgScan.getDrawable();
        animation.setOneShot( false );
        animation.start(); 
        
        // Stops any earlier countdown first, so only one ScanTimerTask can finish and set
        // isNotFound.
        releaseScanTimer();
    	scanTimer = new Timer();
    	scanTimerTask = new ScanTimerTask(COUNTDOWN_TWENTY_SECOND, 1000);
    	scanTimerTask.start();
	}
	
	/**
	 * Each field is null-checked and set to null after cancelling, so calling this with nothing
	 * running, or twice in a row, does nothing.
	 */
	private void releaseScanTimer() {
		if(scanTimerTask != null){
    		scanTimerTask.cancel();
    		scanTimerTask = null;
    	}
    	if(scanTimer != null){
    		scanTimer.cancel();
    		scanTimer.purge();
    		scanTimer = null;
    	}
	}
	
	/**
	 * Connects to the robot at selectedChipIndex in the finder's current list; the bounds check
	 * skips the connect when the list has shrunk since the pages were built.
	 */
	private void clickedConnect(){
		List<ChipRobot> chipFoundList = ChipRobotFinder.getInstance().getChipFoundList();

		
		if(chipFoundList.size() > selectedChipIndex && selectedChipIndex >= 0){
			final ChipRobot selectedChipRobot = chipFoundList.get(selectedChipIndex);
			if(selectedChipRobot == null){
				return;
			}
			// Disables paging and every button so no other robot or screen can be chosen while
			// connecting.
			lockScreen();
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Order matters: connect is called first, then the state becomes CONNECTING
					// (which only records it), then scanning stops.
					progressBar.setVisibility(View.VISIBLE);
					connectToChip(selectedChipRobot);
					setConnectionState(CONNECTION_CONNECTING);
					ChipScanFragment.this.scanLeDevice(false);
				}
			});
		}
	}
	
	/**
	 * Checks the selected index the same way as clickedConnect, then shows the requested name in a
	 * short toast; the robot is fetched only for the null check.
	 */
	private void renameDevice(final String name){
		List<ChipRobot> chipFoundList = ChipRobotFinder.getInstance().getChipFoundList();

		
		if(chipFoundList.size() > selectedChipIndex && selectedChipIndex >= 0){
			final ChipRobot selectedChipRobot = chipFoundList.get(selectedChipIndex);
			if(selectedChipRobot == null){
				return;
			}
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Rename to: " + name, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	private void lockScreen(){
		if(vpChipSelection != null && vpChipSelection.isPagingEnabled()){
			vpChipSelection.setPagingEnabled(false);
		}
		btnHome.setEnabled(false);
		btnRefresh.setEnabled(false);
		btnWatchVideo.setEnabled(false);
		btnGetChip.setEnabled(false);
	}
	/**
	 * The callback is registered before connect so chipDeviceReady and chipDeviceDisconnected for
	 * this robot reach this fragment.
	 */
	private void connectToChip(ChipRobot chip){
		//Register this class as the CallbackInterface for robot
		chip.setCallbackInterface(ChipScanFragment.this);
		chip.connect(getActivity());
		Log.d("BLE", "try to connect selectedChipRobot name = " + chip.getName());
	}
	
	/**
	 * Rebuilds the pager from the finder's list on every run, with three outcomes. Two robots give
	 * two pages and FOUND, and the countdown is released. An empty list after the countdown
	 * finished gives NOT_FOUND. An empty list before that keeps SCANNING.
	 */
	private final Runnable rUpdateChipList = new Runnable() {
		
        @Override
        public void run() {
        	List<Fragment> fragments = getFragments();
        	if(fragments.size() > 0){
        		scanStatus = SCAN_STATUS.FOUND;
        		// Fades only when the pager was hidden, so later found broadcasts do not replay
        		// the fade.
        		if(vpChipSelection.getVisibility() != View.VISIBLE){
        			vpChipSelection.setVisibility(View.VISIBLE);
        			layoutSearching.setVisibility(View.INVISIBLE);
        			layoutNotFound.setVisibility(View.INVISIBLE);
        			Animation animation2 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_in);
        			vpChipSelection.startAnimation(animation2);
        			Animation animation1 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_out);
        			layoutSearching.startAnimation(animation1);
        		}
        		// With the countdown released, onFinish never fires, so the not-found layout
        		// cannot replace a list that already has robots.
        		releaseScanTimer();
        	}else{
                vpChipSelection.setVisibility(View.INVISIBLE);
        		if(isNotFound){
        			scanStatus = SCAN_STATUS.NOT_FOUND;
        			layoutSearching.setVisibility(View.INVISIBLE);
        			layoutNotFound.setVisibility(View.VISIBLE);
        			Animation animation2 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_in);
        			layoutNotFound.startAnimation(animation2);
        			Animation animation1 = AnimationUtils.loadAnimation(ChipScanFragment.this.getActivity(), android.R.anim.fade_out);
        			layoutSearching.startAnimation(animation1);
        			
        			releaseScanTimer();
        		}else{
        			scanStatus = SCAN_STATUS.SCANNING;
        			layoutSearching.setVisibility(View.VISIBLE);
        			layoutNotFound.setVisibility(View.INVISIBLE);
        		}
        	}
        	
        	// A new adapter is set on every run, including the empty case, so the pages always
        	// match the list as it is now.
        	chipPagerAdapter = new ChipPagerAdapter(getChildFragmentManager(), fragments);
    		vpChipSelection.setAdapter(chipPagerAdapter);
        }
    };

	private void updateChipList() {
		// Each call posts another run of the same Runnable, so several broadcasts within two
		// seconds cause several rebuilds; removeCallbacks cancels all of them.
		handler.postDelayed(rUpdateChipList, 2000);
	}
	
	/**
	 * Makes one ChipPageFragment per robot in the finder's order, so page index equals list index.
	 * Each page gets the screen size, the robot's name and product id, and this fragment as
	 * listener. The second loop only copies the pages into a List of Fragment for the adapter.
	 */
	private List<Fragment> getFragments(){
		int screenWidth = ChipApplication.SCREEN_WIDTH;
		int screenHeight = ChipApplication.SCREEN_HEIGHT;
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		List<ChipPageFragment> chipPageFragmentList = new ArrayList<ChipPageFragment>();
		
		List<ChipRobot> chipFoundList = ChipRobotFinder.getInstance().getChipFoundList();

		int index = 0;
		
		for (ChipRobot chipRobot : chipFoundList) {
			Log.d("ChipRobot", "loop Chip found list item " + chipRobot.getName());
			ChipPageFragment chipPageFragment = ChipPageFragment.newInstance(index, screenWidth, screenHeight, chipRobot.getName(),chipRobot.getProductId());
			chipPageFragment.setChipPageFragmentListener(this);
			chipPageFragmentList.add(chipPageFragment);
			index++;
		}

		for (ChipPageFragment chipPageFragment : chipPageFragmentList) {
			fragments.add(chipPageFragment);
		}

		return fragments;
	}

	@Override
	public void selectedChip(int index) {
		
	}

	@Override
	public void connectChip(int index) {
		// Uses the index reported by the page itself, so the tapped page is connected even if the
		// pager's selection callback has not updated the field.
		selectedChipIndex = index;
		clickedConnect();
	}
	
	@Override
	public void renameChip(int index, String name) {
		// The index argument is not passed on; renameDevice reads selectedChipIndex.
		renameDevice(name);
	}


	
	private final BroadcastReceiver mChipFinderBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent){
            final String action = intent.getAction();
            // Both the found and list-cleared actions schedule a refresh; the device is read only
            // for the log line.
            if("com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ChipFound".equals(action)){
                final BluetoothDevice device = (BluetoothDevice)intent.getExtras().get("BluetoothDevice");
                Log.d("BLE", "ChipScanFragment broadcast receiver found COJI: " + device.getName());
                updateChipList();
            }else if("com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ChipListCleared".equals(action)){
                updateChipList();
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();

        // Registered before the scan starts below, so broadcasts from the new scan reach this
        // fragment; onPause unregisters it.
        getFragmentActivity().registerReceiver(mChipFinderBroadcastReceiver, ChipRobotFinder.getChipRobotFinderIntentFilter());

        // Ensures Bluetooth is enabled on the device
        if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
            if(!mBluetoothAdapter.isEnabled()){
                //prompt user to enable Bt
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The prompt runs asynchronously, so the scan below starts without waiting for the
                // user's answer.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        
        //Scan for available Robots
        ChipRobotFinder.getInstance().clearFoundChipList();
        scanLeDevice(false);
        scanLeDevice(true);
        startScanTimer();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Must stay paired with the registerReceiver in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getFragmentActivity().unregisterReceiver(mChipFinderBroadcastReceiver);
        scanLeDevice(false);
    }

    private void initBluetooth(){
            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
            // BluetoothAdapter through BluetoothManager.
            final BluetoothManager bluetoothManager = (BluetoothManager)getFragmentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            // getAdapter returns null on a device without Bluetooth, which is why onResume
            // null-checks the adapter.
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // The finder is a shared singleton, so the adapter and activity context set here are
            // what its scans use.
            ChipRobotFinder.getInstance().setBluetoothAdapter(mBluetoothAdapter);
            ChipRobotFinder.getInstance().setApplicationContext(getFragmentActivity());
    }

    //This property describes the connection state between Bluetooth on the Android device
    //and Bluetooth on the Chip Robot
    private void setConnectionState(int state){
        ///Prevent multiple state switches
        if(connectionState != state){
            connectionState = state;
            // Only CONNECTED leads to navigation, and since repeated states are ignored,
            // goToMainMenu is scheduled once per transition. SCANNING, SCAN_HOLD and other values
            // only change the status text, which runOnUiThread updates on the UI thread.
            switch(connectionState){
                case CONNECTION_CONNECTED:
                	goToMainMenu();
                	break;
                case CONNECTION_CONNECTING:
                    break;
                case CONNECTION_SCANNING:
                	getFragmentActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                	tvStatus.setText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.chip_scan_status_scanning));
						}
					});
                   
                    break;
                case CONNECTION_SCAN_HOLD:
                	getFragmentActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                	tvStatus.setText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.chip_scan_status_connecting));
						}
					});
                    // Starts the clock that goToMainMenu and goToSetting measure against.
                    connectTimestamp = System.currentTimeMillis();
                    break;
                default:
                	getFragmentActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                	tvStatus.setText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.chip_scan_status_scanning));
						}
					});
            }
            
        }
    }
    
    /**
     * Waits until at least 1200 ms have passed since connectTimestamp, shows the connected text,
     * then navigates 1000 ms later. For example, if the timestamp was 300 ms ago, delay is 900:
     * the text changes at 900 ms and the screen switches at 1900 ms.
     */
    private void goToMainMenu() {
    	long connectDeltaTime = System.currentTimeMillis() - connectTimestamp;
    	long delay = 1200 - connectDeltaTime;
    	if(delay < 0)
    		delay = 0;
    	
    	 handler.postDelayed(new Runnable(){
	            public void run() {
	            	// The fragment may be detached by the time this runs, so the activity is
	            	// checked first.
	            	if(BaseViewFragment.getFragmentActivity() != null)
	            		BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
			                	tvStatus.setText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.chip_scan_status_connected));
							}
	            		});
	            }
	        }, delay);
    	 
    	 handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(BaseViewFragment.getFragmentActivity() != null)
	            		BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
				            	// Reads the first connected robot from the finder and stores it in
				            	// the inherited chip field. A robot in DFU mode goes to the
				            	// bootloader page; otherwise the app goes to the home screen.
				            	chip = ChipRobotFinder.getInstance().firstConnectedChip();
				                if(chip != null && chip.isDFUMode && !getClass().equals(NordicBootloaderFragment.class)){
				                    showNordicPage();
				                }else{
				                	// Drops pending list refreshes before this fragment is removed
				                	// and replaced.
				                	handler.removeCallbacks(rUpdateChipList);//clear callbacks and go to main menu
				                	FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_content);
				                	FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new HomeFragment(), R.id.view_id_content, false);
				                }
				                
							}
	            		});
	            }
	        }, 1000 + delay);
    }
    
    /**
     * Uses the same timing as goToMainMenu, but opens the device info screen with the first
     * connected robot's details. Battery level is scaled by 100 and rounded, so 0.874 becomes 87.
     * If no connected robot is found, nothing happens and the scan screen stays.
     */
    private void goToSetting(){
    	long connectDeltaTime = System.currentTimeMillis() - connectTimestamp;
    	long delay = 1200 - connectDeltaTime;
    	if(delay < 0)
    		delay = 0;
    	
    	 handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(BaseViewFragment.getFragmentActivity() != null)
	            		BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
			                	tvStatus.setText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.chip_scan_status_connected));
							}
	            		});
	            }
	     }, delay);
    	 
    	 handler.postDelayed(new Runnable(){
	            public void run() {
	            	if(BaseViewFragment.getFragmentActivity() != null)
	            		BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
				            	chip = ChipRobotFinder.getInstance().firstConnectedChip();
				                if(chip != null){
				                	handler.removeCallbacks(rUpdateChipList);//clear callbacks and go to the device info page
				                	
				                	ChipAccessory chipRobotAcc = new ChipAccessory();
				        	    	chipRobotAcc.setProductId( chip.getProductId());
				        	    	chipRobotAcc.setMacAddress("");
				        	    	chipRobotAcc.setFirmwareVer(chip.getFirmwareVersion());
				        	    	chipRobotAcc.setBatteryLevel(Math.round(chip.getBatteryLevel() * 100));
				        	    	chipRobotAcc.setBleDeviceName(chip.getName());
				                	
				                	DeviceInfoFragment fragment = new DeviceInfoFragment();
				                	fragment.setChipAccessory(chipRobotAcc);
				                	
				                	FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_content);
				                	FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
				                }
							}
	            		});
	            }
	        }, 1000 + delay);
    }
        
	@Override
	public void chipDeviceReady(ChipRobot chip) {	
		scanLeDevice(false);
		
		chip.setCallbackInterface(this);
		ChipPlayer.getInstance().setPlayerChip(chip);
		if(chip.chipType != ChipRobot.ChipType.BALL && chip.chipType != ChipRobot.ChipType.WATCH && chip.chipType != ChipRobot.ChipType.BASE){
			chip.getProductActivationStatus();
			final ChipRobot chipRobot = chip;
			Thread t = new Thread(new Runnable(){
			    public void run(){
			    	 try{
			    		// The first 500 ms wait runs on the new thread, then the rest is handed to
			    		// the UI thread.
			    		Thread.sleep(500); 
			    	} catch(InterruptedException e){
			    	    e.printStackTrace(); 
			    	}
			    	
			    	if(getFragmentActivity() != null)
			    		getFragmentActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
								    	// This second 500 ms sleep runs on the UI thread, before
								    	// turnOnService is called there.
								    	Thread.sleep(500); 
								    } catch(InterruptedException e) {
								    	e.printStackTrace(); 
								    }
								chipRobot.turnOnService();
								// Moving to CONNECTED is what triggers goToMainMenu inside
								// setConnectionState.
								setConnectionState(CONNECTION_CONNECTED);
							}
			    		});
			    	
			    }
			});
			t.start();
		}
		else{
			chip.getBluetoothModuleSoftwareVersion();
			goToSetting();
		}
	}
	

	@Override
	public void chipDeviceDisconnected(ChipRobot chip) {	
		setConnectionState(CONNECTION_SCANNING);
	}
	
	/**
	 * Countdown that ends the search; onTick does nothing. onFinish posts a refresh that shows the
	 * not-found layout if the list is still empty two seconds later, about 20 seconds after
	 * startScanTimer.
	 */
	public class ScanTimerTask extends CountDownTimer {

        public ScanTimerTask(long millisInFuture, long countDownInterval) {
               super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        	// Set before updateChipList posts the refresh, so that run sees the countdown as
        	// finished.
        	isNotFound = true;
        	updateChipList();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }                        
     }
	
}
