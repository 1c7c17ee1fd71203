/*
 * Builds the settings screen for the first connected robot and keeps it in step with the robot and
 * its accessories. onCreateView wires every control. Volume and speed send commands to the robot
 * captured at that moment, and the other buttons open device fragments or dialogs. It then asks
 * the robot for its speed and the S130 network manager for accessory status. The replies come back
 * through the callback methods, which update the speed buttons or the accessory list and then
 * redraw the accessory buttons on the UI thread. onResume reapplies the stored locale to the
 * activity's resources.
 */
package com.cyvetro.chip.fragment;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.ChangeVoiceRegDialog;
import com.cyvetro.chip.dialog.LanguageDialog;
import com.cyvetro.chip.dialog.LegCalibrationDialog;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.ChipAccessory;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.S130NetworkManager;
import com.cyvetro.chip.utils.Settings;

import java.util.List;
import java.util.Locale;

public class SettingFragment extends ChipRobotBaseFragment implements SeekBar.OnSeekBarChangeListener, PopupDialog.PopupDialogListener,
        LanguageDialog.LanguageDialogFragmentListener
{
    View btnlang;
    /**
     * Kept so reopenDialog can dismiss and show the same language dialog again; it stays null
     * until the language button is first tapped.
     */
    LanguageDialog langDialog;
    SeekBar volumeSeekbar;

    DimmableButton btnDog,btnBall,btnSmartband,btnBed;
    View btnDevice;
    View btnChangeVoiceReg;
    /**
     * The most recently opened voice dialog, which chipDidReceiveChangeVoiceCommandStatus forwards
     * status to; once set it stays non-null.
     */
    ChangeVoiceRegDialog voiceRegDialog;

    View btnBodyCalibration;
    View btnSensorCalibration;
    View btnLegCalibration;
    LegCalibrationDialog legCalibrationDialog;

    Button btnSpeedFast, btnSpeedSlow;
    Button btnInverted,btnDefault;

    View appVersionLayout;
    /**
     * Counts taps on the app version row; the fifth tap reveals the calibration buttons.
     */
    int showCalibrationCounter;

    public SettingFragment()
    {
        super();
        super.setLayoutId(R.layout.fragment_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container nothing is built, so none of the listeners or network requests below
        // are set up.
        if (container == null)
        {
            return null;
        }

        // The base class inflates the layout id registered in the constructor.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.setting_page_title);

        // The robot is looked up once, and every handler below closes over this instance. If no
        // robot was connected at this moment, the robot commands in those handlers are skipped.
        final ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if (chip != null)
        {
            chip.setCallbackInterface(this);
        }

        // Reset on every view creation, so the five-tap count starts over each time the screen is
        // rebuilt.
        showCalibrationCounter = 0;
        btnlang =  view.findViewById(R.id.btn_lang);
        btnlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is made on each tap and kept in langDialog for reopenDialog.
                langDialog = new LanguageDialog();
                langDialog.setLanguageDialogFragmentListener( SettingFragment.this );
                langDialog.show(getFragmentManager(), "LanguageDialog" );

            }
        });

        volumeSeekbar = (SeekBar) view.findViewById( R.id.seekbar_volume );
        if ( chip != null )
        {
            // Robot volume 2 or less is shifted down by 1, higher values are shifted down by 3. For
            // example, robot volume 5 shows as progress 2.
            if (chip.getVolume() <= 2) {
                volumeSeekbar.setProgress(chip.getVolume() - 1);
            } else {
                volumeSeekbar.setProgress(chip.getVolume() - 3);
            }
        }
        // Progress is set before the max, and setMax(10) then clamps any larger progress to 10;
        // for example robot volume 15 maps to 12 and shows as 10.
        volumeSeekbar.setMax( 10 );
        // Only onStopTrackingTouch acts, so the robot volume changes when the finger lifts, not
        // while dragging.
        volumeSeekbar.setOnSeekBarChangeListener( this );

        btnDefault = (Button) view.findViewById( R.id.btn_default );
        btnInverted = (Button) view.findViewById( R.id.btn_inverted );
        // The DRIVE_CONTROL_DEFAULT preference defaults to true, so with nothing stored Default is
        // selected and Inverted is not. Each button below writes the preference and flips both
        // selections so exactly one stays selected.
        btnDefault.setSelected(Settings.getBoolean(getActivity(), "DRIVE_CONTROL_DEFAULT", true));
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.setBoolean(getActivity(), "DRIVE_CONTROL_DEFAULT", true);
                btnDefault.setSelected(true);
                btnInverted.setSelected(false);
            }
        });
        btnInverted.setSelected(!Settings.getBoolean(getActivity(), "DRIVE_CONTROL_DEFAULT", true));
        btnInverted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.setBoolean(getActivity(), "DRIVE_CONTROL_DEFAULT", false);
                btnInverted.setSelected(true);
                btnDefault.setSelected(false);
            }
        });

        btnDevice = view.findViewById(R.id.btn_device);
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the connected device list without setting a device type, unlike the three
                // accessory buttons below.
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        new com.cyvetro.chip.fragment.ConnectedDeviceFragment(), R.id.view_id_content, true);
            }
        });
        btnDog = (DimmableButton) view.findViewById(R.id.btn_dog);
        btnDog.setSquare(true);
        btnDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dog button presents the robot itself as an accessory; with no robot captured
                // the tap does nothing.
                if(chip != null){
                    ChipAccessory chipAccessory = new ChipAccessory();
                    chipAccessory.setProductId(chip.getProductId());
                    chipAccessory.setMacAddress("");
                    chipAccessory.setFirmwareVer(chip.getFirmwareVersion());
                    // The battery level is scaled by 100 and rounded; for example 0.734 becomes
                    // 73.
                    chipAccessory.setBatteryLevel(Math.round(chip.getBatteryLevel() * 100.0f));
                    chipAccessory.setBleDeviceName(chip.getName());

                    DeviceInfoFragment fragment = new DeviceInfoFragment();
                    fragment.setChipAccessory(chipAccessory);

                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                            fragment, R.id.view_id_content, true);
                }
            }
        });

        btnBall = (DimmableButton) view.findViewById(R.id.btn_ball);
        btnBall.setSquare(true);
        btnBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each accessory button opens the same fragment filtered to one type.
                // updateDeviceStatus disables the button while no accessory of that type is
                // connected.
                ConnectedDeviceFragment connectedDeviceFragment = new ConnectedDeviceFragment();
                connectedDeviceFragment.setConnectedDeviceType(ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BALL);
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        connectedDeviceFragment, R.id.view_id_content, true);
            }
        });

        btnSmartband = (DimmableButton) view.findViewById(R.id.btn_smartband);
        btnSmartband.setSquare(true);
        btnSmartband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectedDeviceFragment connectedDeviceFragment = new ConnectedDeviceFragment();
                connectedDeviceFragment.setConnectedDeviceType(ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.SMARTBAND);
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        connectedDeviceFragment, R.id.view_id_content, true);
            }
        });

        btnBed = (DimmableButton) view.findViewById(R.id.btn_bed);
        btnBed.setSquare(true);
        btnBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectedDeviceFragment connectedDeviceFragment = new ConnectedDeviceFragment();
                connectedDeviceFragment.setConnectedDeviceType(ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.BED);
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        connectedDeviceFragment, R.id.view_id_content, true);
            }
        });

        btnChangeVoiceReg = view.findViewById(R.id.btn_voice_reg);
        btnChangeVoiceReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                voiceRegDialog =null;
                // A fresh dialog is made on each tap, and the field keeps it so voice-change
                // status replies can reach it.
                voiceRegDialog = new ChangeVoiceRegDialog();
                voiceRegDialog.show(SettingFragment.this.getFragmentManager(),"ChangeVoiceRegDialog");

            }
        });

        btnBodyCalibration = view.findViewById(R.id.btn_body_calibration);
        btnBodyCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  Body Calibration
                chipResetSW17();
            }
        });

        btnSensorCalibration = view.findViewById(R.id.btn_sensor_calibration);
        btnSensorCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  Sensor Calibration
                chipResetSW18();
            }
        });

        btnLegCalibration = view.findViewById(R.id.btn_leg_calibration);
        btnLegCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  leg calibration
                legCalibrationDialog = null;
                legCalibrationDialog = new LegCalibrationDialog();
                legCalibrationDialog.show(SettingFragment.this.getFragmentManager(),"LegCalibrationDialog");
            }
        });
        // Leg calibration starts hidden and shows only with a V10 robot config or after five taps
        // on the version row.
        btnLegCalibration.setVisibility(View.INVISIBLE);

        if(ChipConfig.isV10Chip){
            btnBodyCalibration.setVisibility(View.VISIBLE);
            btnSensorCalibration.setVisibility(View.VISIBLE);
            btnLegCalibration.setVisibility(View.VISIBLE);
        }

        appVersionLayout = view.findViewById( R.id.appversion_layout );
        appVersionLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showCalibrationCounter++;
                // The check is >= and the counter is not reset here, so taps past the fifth keep
                // the buttons visible.
                if (showCalibrationCounter >= 5)
                {
                    btnBodyCalibration.setVisibility(View.VISIBLE);
                    btnSensorCalibration.setVisibility(View.VISIBLE);
                    btnLegCalibration.setVisibility(View.VISIBLE);
                }
            }
        } );
        TextView versionText = (TextView ) view.findViewById( R.id.txt_version );

        try
        {
            // Shows the installed versionName. If the package lookup fails, the text keeps
            // whatever the layout gave it and the stack trace is printed.
            String versionName = getFragmentActivity().getPackageManager().getPackageInfo(
                    getFragmentActivity().getPackageName(),
                    0).versionName;
            versionText.setText(versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        btnSpeedFast =(Button) view.findViewById( R.id.btn_adult_speed );
        btnSpeedFast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selection is toggled at once, before the robot answers.
                // chipDidReceiveAdultOrKidSpeed sets it again whenever the robot reports its
                // speed.
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        btnSpeedFast.setSelected(true);
                        btnSpeedSlow.setSelected(false);
                        if(chip != null){
                            chip.chipSetAdultOrKidSpeed(ChipCommandValues.kChipSpeed.kChipAdultSpeed);
                        }
                    }
                });
            }
        });
        btnSpeedSlow= (Button)view.findViewById( R.id.btn_kid_speed );
        btnSpeedSlow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        btnSpeedFast.setSelected(false);
                        btnSpeedSlow.setSelected(true);
                        if(chip != null){
                            chip.chipSetAdultOrKidSpeed(ChipCommandValues.kChipSpeed.kChipKidSpeed);
                        }
                    }
                });
            }
        });

        if(chip != null)
        {
            // Asks for the current speed. The answer arrives in chipDidReceiveAdultOrKidSpeed,
            // which sets the initial button selection.
            chip.chipGetAdultOrKidSpeed();
        }

        chipSetCallbackInterface(this);
        // The accessory list is emptied before the requests, so it is rebuilt only from the
        // replies handled in the two didReceiveS130 callbacks. Until those arrive,
        // updateDeviceStatus would show every accessory as disconnected.
        S130NetworkManager.getInstance().getConnectedDeviceList().clear();
        S130NetworkManager.getInstance().setUpdateConnectionInfoOnOff(true);
        S130NetworkManager.getInstance().getS130NetworkStatus();
        S130NetworkManager.getInstance().getConnectedAccessoryList(true);


        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume so strings loaded afterwards use the stored locale. The
        // configuration object is changed in place and pushed back with the current display
        // metrics.
        android.content.res.Configuration config = getFragmentActivity().getResources().getConfiguration();
        config.locale = new Locale(Settings.getLocale( getActivity() ) );
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        getActivity().getResources().updateConfiguration( config, dm);
    }

    /**
     * Intermediate progress is ignored; the volume is sent from onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
        final SeekBar volumeSeekBar = seekBar;
        // Reads the final progress and sends it through setVolume on the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setVolume( volumeSeekBar.getProgress() );
            }
        });
    }


    /**
     * Turns slider progress back into a robot volume, mirroring the mapping in onCreateView.
     * Progress 0 and 1 become 1 and 2, and anything above 1 gains 3; for example progress 2 sends
     * 5 and progress 10 sends 13.
     */
    public void setVolume(int volume)
    {
        int vol = volume;
        if ( vol > 1 )
        {
            vol += 3;
        }
        else
        {
            vol += 1;
        }
        sendVolume(vol);
        // After the level is sent, a bark sound is played.
        chipPlaySound( ChipCommandValues.kChipSoundFileValue.kChipSoundFile_BARK_X1_ANGRY_A34);
    }



    /**
     * Counts connected accessories by product id, then sets each button's icon and enabled state.
     * A null list leaves every count at 0, so all three buttons show disconnected and are
     * disabled. It touches views, so callers post it to the UI thread.
     */
    private void updateDeviceStatus()
    {
        int ballCounter=0;
        int smartbandCounter=0;
        int bedCounter =0;
        List<ChipAccessory> chipAccessoryList = S130NetworkManager.getInstance().getConnectedDeviceList();
        if ( chipAccessoryList != null )
        {
            for ( ChipAccessory accessory : chipAccessoryList )
            {
                // Product ids: 33 ball, 31 smartband, 51 bed
                if ( accessory.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID )
                {
                    ballCounter++;
                }
                else if ( accessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID )
                {
                    smartbandCounter ++;
                }
                else if( accessory.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID )
                {
                    bedCounter ++;
                }
            }
        }

        btnBall.setBackgroundResource(ballCounter > 0? R.drawable.icon_chip_device_ball_connected:R.drawable.icon_chip_device_ball_disconnected);
        btnSmartband.setBackgroundResource(smartbandCounter > 0? R.drawable.icon_chip_smartband_connected:R.drawable.icon_chip_smartband_disconnected);
        btnBed.setBackgroundResource(bedCounter > 0? R.drawable.icon_chip_device_bed_connected:R.drawable.icon_chip_device_bed_disconnected);

        btnBall.setEnabled(ballCounter > 0? true:false);
        btnSmartband.setEnabled(smartbandCounter > 0? true:false);
        btnBed.setEnabled(bedCounter > 0? true:false);
    }

    @Override
    public void chipDidReceiveChangeVoiceCommandStatus(ChipRobot chip, final byte status)
    {
        // The status is dropped if the voice dialog was never opened in this fragment.
        if (voiceRegDialog != null)
        {
            voiceRegDialog.didReceiveChangeVoiceCommandStatus(chip,status);
        }
    }

    @Override
    public void chipDidReceiveAdultOrKidSpeed(final byte speed)
    {
        // Button updates are posted to the UI thread. Any value other than the adult speed selects
        // the kid button.
        getFragmentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ( speed == ChipCommandValues.kChipSpeed.kChipAdultSpeed.getValue() )
                {
                    btnSpeedFast.setSelected( true );
                    btnSpeedSlow.setSelected( false );
                }
                else
                {
                    btnSpeedFast.setSelected( false );
                    btnSpeedSlow.setSelected( true );
                }
            }
        });
    }

    @Override
    public void popupDialogOkPress()
    {
        super.popupDialogOkPress();


    }

    @Override
    public void popupDialogClose()
    {
        super.popupDialogClose();

    }

    /**
     * Dismisses and re-shows the same language dialog under its tag; it does nothing if the
     * language button was never tapped.
     */
    @Override
    public void reopenDialog()
    {
        if(langDialog!=null)
        {
            langDialog.dismiss();

            langDialog.show(getFragmentManager(), "LanguageDialog" );
        }
    }

    @Override
    public void didReceiveS130AccessoryConnectionInfo( BluetoothRobotConstants.S130AccessoryConnectionInfo connectionInfo, int deviceId, String macAddress, String bleName)
    {

        // Only connect and disconnect events are passed on, and other connection info is ignored
        // here. The manager gets type ALL so it records every kind of accessory, and the buttons
        // are then redrawn on the UI thread.
        if ( connectionInfo == BluetoothRobotConstants.S130AccessoryConnectionInfo.S130AccessoryConnectionConnectedWithAccessory ||
                connectionInfo == BluetoothRobotConstants.S130AccessoryConnectionInfo.S130AccessoryConnectionDisconnectedWithAccessory )
        {
            S130NetworkManager.getInstance().handleReceiveS130AccessoryConnectionInfo(connectionInfo, deviceId, macAddress, bleName, ConnectedDeviceFragment.CONNECTED_DEVICE_TYPE.ALL);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDeviceStatus();
                }
            });
        }
    }

    @Override
    public void didReceiveS130ConnectedAccessoryInfo( String macAddress, int battery, String firmwareVer )
    {


        // Stores the battery and firmware for the accessory with this MAC address, then redraws
        // the accessory buttons on the UI thread.
        S130NetworkManager.getInstance().addConnectedAccessoryFirmwareInfo( macAddress,battery,firmwareVer );
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceStatus();
            }
        });
    }
}
