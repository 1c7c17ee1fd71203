/*
 * Runs the robot's home screen. It shows three bars: playfulness and hunger, which are restored
 * from Settings and reduced by the minutes since they were last saved, and energy, which robot
 * battery callbacks fill. Taps open popups or switch to other screens. onCreateView wires the
 * views and starts a five-second Handler poll that shows the message button once ChipConfig
 * reports a pending message. dismissDialog restarts that poll and onDestroyView cancels it. Robot
 * callbacks post their view changes through runOnUiThread. While the quick action overlay is up,
 * isShowingGridView blocks taps until exitGridView clears it.
 */
package com.cyvetro.chip.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.MessageDialog;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.DimmableImage;
import com.cyvetro.chip.utils.FirmwareFileConfig;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.MaskProgress;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.Settings;

import java.util.Random;

/**
 * Acts as the click listener for every button on the page, the message dialog's dismissal listener
 * and the quick action grid's listener. It relies on the inherited chip, toolbar, currentPage and
 * pendingPage fields.
 */
public class HomeFragment extends ChipRobotBaseFragment implements View.OnClickListener,
SharedPreferences.OnSharedPreferenceChangeListener, MessageDialog.MessageDialogListener,
QuickActionGridFragment.QuickActionGridFragmentListener {

    private DimmableButton btnDebug;
    private DimmableButton btnQuickAction;

    private DimmableButton btnMessage;

    private View btnEnergy;
    private MaskProgress maskEnergy;
    /**
     * Only read once, in onCreateView, to draw the first energy bar. chipDidReceivedBatteryLevel
     * sets the mask directly and never updates this field.
     */
    float progressOfEnergy;
    /**
     * Milliseconds since the epoch, held as a float because Settings stores it with setFloat.
     */
    float lastStatusTime;

    private View btnFood;
    private MaskProgress maskFood;
    /**
     * Kept within 0..progressbarMax by getProgress and saved under DOG_HUNGER.
     */
    float progressOfFood;

    private View btnBall;
    private MaskProgress maskBall;
    /**
     * Kept within 0..progressbarMax by getProgress. popupDialogYesPress raises it and saves it
     * under DOG_PLAYFULLNESS.
     */
    float progressOfBall;



    private DimmableImage btnDrive;
    private DimmableImage btnTricks;
    private DimmableImage btnTreats;
    private DimmableImage btnBell;


    /**
     * Added to every value passed to a MaskProgress, so an empty need still draws 35 and a full
     * one draws 35 + 145 = 180.
     */
    private static int progressbarOffset = 35;
    /**
     * Upper bound for stored need values. It is also the default when nothing is stored, so a
     * first launch starts with full bars.
     */
    private static int progressbarMax = 145;


    /**
     * Reposts itself every five seconds until a message is due. After that it stops, and only
     * dismissDialog starts it again.
     */
    private Runnable showMessageRunnable;
    private Handler showMessageHandler;

    private DimmableImage btnHelp;

    /**
     * Set by showGridOverlay and cleared by exitGridView. onClick ignores every tap while it is
     * true.
     */
    private boolean isShowingGridView = false;

    public HomeFragment()
    {
        super();
        // Gives the base class the layout, so super.onCreateView inflates fragment_home.
        super.setLayoutId(R.layout.fragment_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container nothing is inflated, so no listeners are set and no message poll
        // starts.
        if(container == null)
        {
            return null;
        }
        if (getActivity() != null)
        {
            // Locks the page to portrait before the view is built.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.page_title_chip);

        // The help button is looked up before initToolBar, because rescaleHelpIcon skips all
        // resizing while btnHelp is null.
        btnHelp = (DimmableImage) toolbar.findViewById(R.id.btn_help);

        initToolBar(false);



        // Loads ChipBodyconUtil's data with the view's context before any button can trigger a
        // robot action.
        ChipBodyconUtil.getInstance().initPlist(view.getContext());

        if(chip != null)
        {
            // Registers this fragment for robot callbacks such as battery level, alarm and
            // firmware version.
            chip.setCallbackInterface(this);
        }

        btnDebug = (DimmableButton) view.findViewById(R.id.btn_debug);
        btnQuickAction = (DimmableButton) view.findViewById(R.id.btn_quick_action);

        btnMessage = (DimmableButton) view.findViewById(R.id.btn_message);

        progressOfBall = Settings.getFloat(getActivity(), "DOG_PLAYFULLNESS", progressbarMax);
        progressOfFood = Settings.getFloat(getActivity(), "DOG_HUNGER", progressbarMax);

        // progress decreases by one per minute since the last stored status
        lastStatusTime = Settings.getFloat(getActivity(), "LAST_DOG_STATUS_TIME", System.currentTimeMillis());
        // Whole minutes elapsed, used as the decay amount. For example, 30 minutes is 1,800,000
        // ms, /1000/60 = 30, so a ball value of 145 drops to 115. When no time was stored, the
        // default of now makes the cost about zero.
        float progressCost = (System.currentTimeMillis() - lastStatusTime)/1000/60;
        progressOfBall = getProgress(progressOfBall - progressCost);
        progressOfFood = getProgress(progressOfFood - progressCost);

        // Saving the current time and the decayed values means the next opening charges only the
        // minutes after this one.
        Settings.setFloat(getActivity(), "LAST_DOG_STATUS_TIME",  System.currentTimeMillis());
        Settings.setFloat(getActivity(), "DOG_PLAYFULLNESS",  progressOfBall);
        Settings.setFloat(getActivity(), "DOG_HUNGER", progressOfFood);

        //play with the ball
        btnBall = view.findViewById(R.id.btn_ball);
        maskBall = (MaskProgress) view.findViewById(R.id.mask_ball);
        maskBall.setProgress(progressbarOffset+progressOfBall);

        //feed the Chip
        btnFood = view.findViewById(R.id.btn_food);
        maskFood = (MaskProgress) view.findViewById(R.id.mask_food);
        maskFood.setProgress(progressbarOffset+progressOfFood);
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        // The static flag is cleared right away, so the hunger bar pulses on this opening only,
        // until something sets the flag true again.
        if (Settings.SHOW_PULSE_ANIMATION) {
            Settings.SHOW_PULSE_ANIMATION = false;
            maskFood.startAnimation(pulse);
        }


        //let chip recharge its battery
        btnEnergy = view.findViewById(R.id.btn_energy);
        maskEnergy = (MaskProgress) view.findViewById(R.id.mask_energy);
        // progressOfEnergy starts at 0, so the energy bar shows only the offset until a battery
        // reading arrives.
        maskEnergy.setProgress(progressbarOffset+progressOfEnergy);

        btnDrive = (DimmableImage) view.findViewById(R.id.btn_drive);
        btnTricks = (DimmableImage) view.findViewById(R.id.btn_tricks);
        btnTreats = (DimmableImage) view.findViewById(R.id.btn_treats);
        btnBell = (DimmableImage) view.findViewById(R.id.btn_bell);





        btnHelp.setOnClickListener(this);
        btnDebug.setOnClickListener(this);
        btnQuickAction.setOnClickListener(this);

        btnMessage.setOnClickListener(this);
        // Stays hidden until the message poll finds a pending message.
        btnMessage.setVisibility(View.INVISIBLE);

        btnBall.setOnClickListener(this);
        btnFood.setOnClickListener(this);
        btnEnergy.setOnClickListener(this);
        btnDrive.setOnClickListener(this);
        btnTricks.setOnClickListener(this);
        btnTreats.setOnClickListener(this);

        btnBell.setOnClickListener(this);
        view.findViewById(R.id.btn_dance).setOnClickListener(this);
        view.findViewById(R.id.btn_piano).setOnClickListener(this);

        if(chip != null)
        {
            // The alarm reply arrives in chipDidReceiveCurrentAlarm, which may rebuild the toolbar
            // with the alarm item.
            chip.chipGetVolume();
            chip.chipGetAlarm();
        }

        // Starts ChipConfig's message timer, which the poll below checks through
        // isNeedShowMessage.
        ChipConfig.getInstance().startMessageRunnable();
        showMessageRunnable = new Runnable() {
            @Override
            public void run() {
                // When a message is due, the button pulses and appears, and the flag is cleared.
                // The poll is not reposted on this branch, so the check stops until dismissDialog.
                if (ChipConfig.getInstance().isNeedShowMessage())
                {
                    Animation heartbeat = AnimationUtils.loadAnimation(BaseViewFragment.getFragmentActivity(),R.anim.heartbeat);
                    btnMessage.startAnimation(heartbeat);
                    btnMessage.setVisibility(View.VISIBLE);

                    ChipConfig.getInstance().setNeedShowMessage(false);
                }
                else
                    showMessageHandler.postDelayed(showMessageRunnable, 5 * 1000);


            }
        };
        showMessageHandler = new Handler();
        showMessageHandler.postDelayed(showMessageRunnable, 5 * 1000);


        return view;
    }

    /**
     * Clearing the menu first means repeated calls, such as the one from
     * chipDidReceiveCurrentAlarm, replace the items instead of adding duplicates. isWithAlarm
     * picks the menu that also contains the alarm item.
     */
    public void initToolBar(boolean isWithAlarm)
    {
        toolbar.getMenu().clear();

        if (isWithAlarm)
        {
            toolbar.inflateMenu(R.menu.menu_setting_alarm);
        }
        else
            toolbar.inflateMenu(R.menu.menu_setting);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The alarm item opens AlarmFragment. Every other item, including settings, opens
                // SettingFragment, and both go on the back stack.
                if (item.getItemId() == R.id.action_alarm) {
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                            new AlarmFragment(), R.id.view_id_content, true);
                } else {
                    FragmentHelper.switchFragment(
                            BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                            new SettingFragment(), R.id.view_id_content, true);
                }

                // Returning false reports the click as not consumed, after the fragment switch has
                // already been requested.
                return false;
            }
        });

        // Runs after inflateMenu because the action views it resizes are created by that
        // inflation.
        rescaleHelpIcon();

    }

    /**
     * Makes the help button and the settings and alarm action views squares with a side equal to
     * the measured height of the navigation icon. If toolbar or btnHelp is null, nothing is
     * resized.
     */
    private void rescaleHelpIcon(){

        if (toolbar != null && btnHelp != null) {
            View navigationIcon = ChipConfig.getToolbarNavigationIcon(toolbar);

            // Calculate ActionBar height
            DisplayMetrics displaymetrics = new DisplayMetrics();
            navigationIcon.measure(displaymetrics.widthPixels,
                    displaymetrics.heightPixels);
            int navHeight = navigationIcon.getMeasuredHeight();

            int density = getResources().getDisplayMetrics().densityDpi;
            // The mask keeps only the screen size bucket, such as small, normal, large or xlarge,
            // from screenLayout.
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (density == DisplayMetrics.DENSITY_MEDIUM && screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Medium density on large or bigger screens shrinks the icons to three quarters.
                // The compound assignment truncates back to int, so 50 becomes 37.
                navHeight *= 0.75f;
            }

            Toolbar.LayoutParams params_help = (Toolbar.LayoutParams) btnHelp.getLayoutParams();

            params_help.width = navHeight;
            params_help.height = navHeight;

            btnHelp.setLayoutParams(params_help);

            // fix the setting ImageView
            View settingView = toolbar.findViewById(R.id.action_search);
            if (settingView != null) {
                ActionMenuView.LayoutParams params_setting = (ActionMenuView.LayoutParams) settingView.getLayoutParams();
                params_setting.width = navHeight;
                params_setting.height = navHeight;

                settingView.setLayoutParams(params_setting);
                // The background is set in code, so the resized view shows the settings artwork.
                settingView.setBackgroundResource(R.drawable.btn_nav_bar_settings);


                MenuItem settingItem = toolbar.getMenu().findItem(R.id.action_search);
                // Reattaches the resized view as the item's action view.
                settingItem.setActionView(settingView);
            }

            // fix the alarm ImageView
            View alarmView = toolbar.findViewById(R.id.action_alarm);
            // Null when the plain menu without the alarm item is inflated, so this block is then
            // skipped.
            if (alarmView != null) {
                ActionMenuView.LayoutParams params_alarm = (ActionMenuView.LayoutParams) alarmView.getLayoutParams();
                params_alarm.width = navHeight;
                params_alarm.height = navHeight;

                alarmView.setLayoutParams(params_alarm);
                alarmView.setBackgroundResource(R.drawable.btn_nav_bar_alarm);


                MenuItem alarmItem = toolbar.getMenu().findItem(R.id.action_alarm);
                alarmItem.setActionView(alarmView);

            }
        }

    }

    /**
     * Shows the bell only when the application firmware version reaches
     * FirmwareFileConfig.ChipBleApromHasAlarm, and removes it from layout otherwise.
     */
    @Override
    public void chipDidGetNordicFirmwareVer(int bootloader, final int application) {
        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (application >= FirmwareFileConfig.ChipBleApromHasAlarm) {
                    btnBell.setVisibility(View.VISIBLE);
                } else {
                    btnBell.setVisibility(View.INVISIBLE);
                    btnBell.setVisibility(View.GONE);
                }

            }});

    }

    /**
     * Also sets the bell's visibility, this time from the Nuvoton firmware version. Whichever of
     * the two callbacks runs last decides what is shown. A null chip leaves the bell unchanged.
     */
    @Override
    public void chipDidGetBodyHardwareVersion() {
        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (chip != null){
                    int mVersion = chip.chipVerNuvotonApromFirmware;
                    if (mVersion < FirmwareFileConfig.ChipNuvHasAlarm){
                        btnBell.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnBell.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this page as current, then goes straight to a pending drive screen if one was
        // requested.
        currentPage = PAGE.HOME;
        openPendingPage();

        if(chip != null)
        {
            // The reply arrives in chipDidReceivedBatteryLevel and refreshes the energy bar each
            // time the page resumes.
            chip.chipGetBatteryLevel();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A poll left running would take the message for a view that is gone.
        if (showMessageHandler != null) {
            showMessageHandler.removeCallbacks(showMessageRunnable);
        }
    }


    /**
     * Back asks for confirmation instead of leaving, and the dialog cannot be dismissed by tapping
     * outside it. With a chip present, Yes disconnects it. Without one, Yes goes to
     * ChipScanFragment without adding to the back stack.
     */
    @Override
    protected void onBackPress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.popup_disconnect_content));
        builder.setTitle(getString(R.string.popup_disconnect_title));

        builder.setPositiveButton(getString(R.string.popup_disconnect_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialogInterface.dismiss();

                if(chip != null)
                {
                    chip.disconnect();
                }
                else
                {
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                            new ChipScanFragment(), R.id.view_id_content, false);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.popup_disconnect_no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onClick(View view) {
        // ignore clicks while the quick action grid is shown
        if (!isShowingGridView) {


            // Buttons that switch fragments with true are added to the back stack, while btn_debug
            // replaces the content without one.
            switch (view.getId()) {

                case R.id.btn_help: {

                    TutorialDialog dialog = new TutorialDialog(TutorialDialog.TutorialType.TUTORIAL_ALL);
                    dialog.show(getFragmentManager(), "Tutorial");
                    break;
                }

                case R.id.btn_message: {

                    MessageDialog messageDialog = new MessageDialog(getActivity());
                    messageDialog.setMessageDialogListener(this);
                    messageDialog.show(getFragmentManager(), "messageDialog");

                    break;
                }
                case R.id.btn_debug:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new StartupTutorialFragment(), R.id.view_id_content, false);

                    break;
                case R.id.btn_quick_action:
                    showGridOverlay();
                    break;
                // The three need buttons only open popups. What Yes does is chosen in
                // popupDialogYesPress by the popup type passed here.
                case R.id.btn_ball:
                    PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(),
                            R.string.popup_play_fetch_title, R.string.popup_play_fetch_content, 0,
                            PopupDialog.POPUP_TYPE.POPUP_TYPE_BALL_ICON, this, false, true, false);
                    break;
                case R.id.btn_food:

                    PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(),
                            R.string.popup_food_title, R.string.popup_food_content, 0,
                            PopupDialog.POPUP_TYPE.POPUP_TYPE_FOOD_ICON, this, false, true, false);

                    break;
                case R.id.btn_energy:
                    PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(),
                            R.string.popup_bed_title, R.string.popup_bed_content, 0,
                            PopupDialog.POPUP_TYPE.POPUP_TYPE_ENERGY_ICON, this, false, true, false);
                    break;
                case R.id.btn_drive:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new DrivePortraitFragment(), R.id.view_id_content, true);
                    break;
                case R.id.btn_tricks:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new TricksFragment(), R.id.view_id_content, true);

                    break;
                case R.id.btn_treats:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new FoodFragment(), R.id.view_id_content, true);
                    break;

                case R.id.btn_bell:

                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new AlarmFragment(), R.id.view_id_content, true);
                    break;
                case R.id.btn_dance:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new DanceViewFragment(), R.id.view_id_content, true);
                    break;
                case R.id.btn_piano:
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                            new PianoFragment(), R.id.view_id_content, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

    }

    /**
     * Clamps a need value into 0..progressbarMax. For example, -10 becomes 0, 150 becomes 145 and
     * 80 stays 80.
     */
    private float getProgress(float progress)
    {
        if (progress <= 0)
        {
            progress = 0;
        }
        else if(progress >= progressbarMax)
        {
            progress = progressbarMax;
        }

        return progress;
    }



    /**
     * Acts only on the two drive values of pendingPage. Any other value leaves the home page in
     * place.
     */
    private void openPendingPage(){
        if (pendingPage == PENDING_PAGE.DRIVE_PORT) {
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                    new DrivePortraitFragment(), R.id.view_id_content, true);
        } else if (pendingPage == PENDING_PAGE.DRIVE_LAND) {
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                    new DriveLandscapeFragment(), R.id.view_id_content, true);
        }
    }

    @Override
    public void chipDidReceivedBatteryLevel(ChipRobot chipRobot, final float batteryLevel, byte isCharging, byte chargerStatus)
    {

        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // batteryLevel is scaled by progressbarMax as a fraction, so 0.5 draws 35 + 72.5 =
                // 107.5.
                maskEnergy.setProgress(progressbarOffset + (progressbarMax * batteryLevel));
                maskEnergy.invalidate();

            }});

        if(chipRobot != null)
        {
            // Each battery reply also requests the Bluetooth module software version.
            chipRobot.getBluetoothModuleSoftwareVersion();
        }
    }
    /**
     * Called when the message dialog closes. It hides the button and restarts ChipConfig's timer
     * and the five-second poll. The reset must come before the start so the next message waits a
     * full cycle.
     */
    @Override
    public void dismissDialog() {
        btnMessage.clearAnimation();
        btnMessage.setVisibility(View.INVISIBLE);

        ChipConfig.getInstance().resetMessageRunnable();
        ChipConfig.getInstance().startMessageRunnable();

        showMessageHandler.postDelayed(showMessageRunnable, 5 * 1000);

    }

    @Override
    public void chipDidReceiveCurrentAlarm(int year, int month, int day, int hour, int minute) {
        // A year of zero means no alarm is set, so the toolbar keeps the plain menu.
        if (year == 0) {
            //no alarm
        } else {
            getFragmentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Rebuilds the toolbar with the alarm item, which also resizes the new alarm
                    // view.
                    initToolBar(true);
                }});


        }
    }

    private void showGridOverlay() {
        // The flag is set before the overlay is added, so taps that arrive during the transition
        // are already ignored.
        isShowingGridView = true;

        QuickActionGridFragment quickActionGridFragment = new QuickActionGridFragment();
        quickActionGridFragment.setQuickActionGridFragmentListener(this);
        // Added into view_id_overlay without a back stack entry, so it leaves only through
        // exitGridView.
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                quickActionGridFragment, R.id.view_id_overlay, false);
    }

    @Override
    public void exitGridView() {
        isShowingGridView = false;
        // Clears the flag so home buttons respond again, then removes whatever fragment occupies
        // view_id_overlay.
        FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
    }

    @Override
    public void updateActionButton(final int actionIndex) {

        // Maps the chosen grid index to a bodycon command. Indexes that match no entry, and any
        // call while chip is null, do nothing. Only guard dog also shows an information popup.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (actionIndex == QuickActionGridFragment.ACTION_INDEX.FREEROAM.getIndex())
                {
                    if (chip != null) {
                        chip.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconFreeRoam.getValue());
                    }
                }
                else if (actionIndex == QuickActionGridFragment.ACTION_INDEX.GUARD_DOG.getIndex())
                {
                    if (chip != null) {
                        chip.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconGuardMode.getValue());

                        PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                                R.string.popup_guard_title, R.string.popup_guard_content, 0,
                                PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, HomeFragment.this, false, false);
                    }
                }
                else if (actionIndex == QuickActionGridFragment.ACTION_INDEX.FETCH.getIndex())
                {
                    if (chip != null) {
                        chip.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconWatchFetch.getValue());
                    }
                }
                else if (actionIndex == QuickActionGridFragment.ACTION_INDEX.DANCE.getIndex())
                {
                    if (chip != null) {
                        chip.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconDanceBase.getValue());
                    }
                }
                else if (actionIndex == QuickActionGridFragment.ACTION_INDEX.YOGA.getIndex())
                {
                    if (chip != null) {
                        chip.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconYoga.getValue());
                    }
                }
            }
        });
    }

    @Override
    public void popupDialogYesPress() {
        super.popupDialogYesPress();

        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The action depends on the type of popup that PopupUtil currently holds, so a Yes
                // with no held dialog does nothing.
                if (PopupUtil.getInstance().getDialog() != null)
                {
                    if (PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_FOOD_ICON)
                    {
                        FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                                new FoodFragment(), R.id.view_id_content, true);
                    }
                    else if(PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_ENERGY_ICON)
                    {
                        chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconBase);
                    }
                    else if(PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_BALL_ICON)
                    {
                        // Yes on the ball popup starts ball tracking and adds a random 0 to 4 to
                        // playfulness, clamped and saved. For example, 143 + 4 = 147 is clamped to
                        // 145.
                        chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconBallTracking);


                        int randomStep = new Random().nextInt(5);
                        progressOfBall += randomStep;
                        progressOfBall = getProgress(progressOfBall);


                        maskBall.setProgress(progressbarOffset+progressOfBall);
                        maskBall.invalidate();

                        Settings.setFloat(getActivity(), "DOG_PLAYFULLNESS",  progressOfBall);
                    }

                }
            }
        });


    }
}
