/*
 * Shows one accessory's name, firmware version, battery level and type icon, lets the user rename
 * the connected robot, and offers firmware updates. setChipAccessory must be called before the
 * view is created; onCreateView fills the fields from that accessory. onResume registers this
 * fragment for robot callbacks and starts the firmware checks. The Nordic check decides from
 * version numbers in ChipConfig. Only if it finds no update does the Nuvoton check ask the robot
 * for its version, and the reply arrives in chipDidReceiveSpiServiceFirmwareVersionOnChip. Either
 * path shows the download icon and gives it a handler that shows a low-battery popup instead of
 * starting when the battery is below 0.3.
 */
package com.cyvetro.chip.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareVerPositon;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.ChipAccessory;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.FirmwareFileConfig;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.UploadFileToSpiFlashManager;

import java.util.List;

public class DeviceInfoFragment extends ChipRobotBaseFragment implements PopupDialog.PopupDialogListener {
    /**
     * Stores the layout that the inherited onCreateView inflates.
     */
    public DeviceInfoFragment() {
        super();
        super.setLayoutId(R.layout.fragment_device_info);
    }
    /**
     * Set through setChipAccessory before the view is built. When it is null the fields keep their
     * layout defaults and onResume skips the firmware checks.
     */
    ChipAccessory chipAccessory;
    View customSmartbandView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is built, and the view fields stay null.
        if (container == null) {
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.setting_page_title);

        editName = (EditText) view.findViewById(R.id.name);

        // The custom font is loaded from the app assets each time the view is created.
        Typeface myFont = Typeface.createFromAsset(getFragmentActivity().getAssets(),"fonts/" + "Biko_Regular.otf");
        editName.setTypeface(myFont);

        // The 14-character limit matches the width that setName pads the name to.
        editName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

        txtVersion = (TextView) view.findViewById(R.id.version);
        txtEnergy = (TextView) view.findViewById(R.id.energy);

        // Copied into a final local so the anonymous listeners below can read the robot as it was
        // when the view was built.
        final ChipRobot chipRobot = chip;

        btnEdit = (ImageView) view.findViewById(R.id.btn_edit);
        // Hides any open keyboard, makes the name field focusable in touch mode, focuses it and
        // shows the keyboard on it.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //edit name
                InputMethodManager imm = (InputMethodManager) BaseViewFragment.getFragmentActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
                editName.setFocusableInTouchMode(true);
                editName.requestFocus();
                imm.showSoftInput(editName, 0);
            }
        });

        editName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Do nothing
            }
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On Done the text is sent as the new name. An empty entry is replaced by the
                // robot's current name, both on the robot (inside setName) and in the field. Focus
                // is then dropped, and the field is made unfocusable until the edit button is
                // pressed again.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    int length = editName.getText().toString().length();
                    setName(editName.getText().toString());
                    if( length == 0)
                        editName.setText(chipRobot.getName());
                    editName.clearFocus();
                    editName.setFocusable(false);
                }
                // Returning false leaves the IME action to the default handling.
                return false;
            }
        });

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also saves the name, so leaving the field without pressing Done
                // still renames the robot.
                if (!hasFocus) {
                    int length = editName.getText().toString().length();
                    setName(editName.getText().toString());
                    if( length == 0)
                        editName.setText(chipRobot.getName());
                }
            }
        });

        ImageView deviceInfoTypeImg = (ImageView) view.findViewById(R.id.device_info_type_img);

        btnDownload = (ImageView) view.findViewById(R.id.btn_download);

        customSmartbandView =  view.findViewById(R.id.btn_customize);

        TextView deviceInfoLine = (TextView) view.findViewById(R.id.device_info_line);

        if(chipAccessory!=null) {
            editName.setText(chipAccessory.getBleDeviceName());
            txtVersion.setText(chipAccessory.getFirmwareVer());
            // The battery text is left unset for the base product.
            if (chipAccessory.getProductId() != ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID)
                txtEnergy.setText(chipAccessory.getBatteryLevel() + "%");

            // if connected product is chip and the accessory is smartband
            if(chip != null && chip.getChipType() == ChipRobot.ChipType.CHIP) {
                // The smartband customize button and its divider line show only when the connected
                // robot is of CHIP type and this accessory is the watch product. For other robot
                // types only the button is hidden.
                if(chipAccessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID) {
                    customSmartbandView.setVisibility(View.VISIBLE);
                    deviceInfoLine.setVisibility(View.VISIBLE);
                } else {
                    customSmartbandView.setVisibility(View.INVISIBLE);
                    deviceInfoLine.setVisibility(View.INVISIBLE);
                }
            } else {
                customSmartbandView.setVisibility(View.INVISIBLE);
            }
            // Picks the type icon by product id; an id that matches none of the four keeps the
            // layout's default image.
            if(chipAccessory.getProductId() == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID) {
                deviceInfoTypeImg.setImageResource(R.drawable.icon_connected_chip_bed);
            } else if(chipAccessory.getProductId() == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID) {
                deviceInfoTypeImg.setImageResource(R.drawable.icon_connected_chip_smartband);
            } else if(chipAccessory.getProductId() == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID) {
                deviceInfoTypeImg.setImageResource(R.drawable.icon_connected_chip_ball);
            } else if(chipAccessory.getProductId() == ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_ID){
                deviceInfoTypeImg.setImageResource(R.drawable.icon_connected_chip_dog);
            }
        }

        // The listener is attached even when the button is hidden.
        customSmartbandView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SmartbandCustomizeFragment smartbandCustomizeFragment = new SmartbandCustomizeFragment();
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), smartbandCustomizeFragment, R.id.view_id_content, true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register Bluetooth manager delegate
        if (this.chip != null) {
            // Registering here routes the firmware-version reply requested by
            // checkBackgroundFirmware to this fragment.
            this.chip.setCallbackInterface(this);
        }

        // The icon is hidden on every resume and shown again only if one of the checks below finds
        // an update.
        btnDownload.setVisibility(View.INVISIBLE);
        if(chipAccessory != null && chipAccessory.getProductId() == ChipCommandValues.CHIP_BLUETOOTH_PRODUCT_ID) {
            // Reset before the check, so a flag left from an earlier resume cannot skip the
            // Nuvoton check.
            isNordicUpdate = false;
            //Check the firmware and show download Icon if f/w needs update
            checkNordicFirmware();
            // The Nuvoton check runs only when the Nordic check found no update, so the Nordic
            // update takes precedence.
            if(isNordicUpdate == false)
                //Check the nuvoton background firmware
                checkBackgroundFirmware();
        }
    }

    @Override
    protected void onBackPress() {
        if(chip != null) {
            // On a CHIP-type robot, Back navigates normally and closes the keyboard. On any other
            // type it disconnects the robot instead, and with no robot it does nothing.
            if (chip.chipType == ChipRobot.ChipType.CHIP) {
                super.onBackPress();
                InputMethodManager imm = (InputMethodManager) getFragmentActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
            } else {
                chip.disconnect();
            }
        }
    }

    public void setChipAccessory(ChipAccessory chipAccessory) {
        this.chipAccessory = chipAccessory;
    }
    //UI Elements
    EditText editName;
    TextView txtVersion;
    TextView txtEnergy;

    ImageView btnEdit;
    ImageView btnDownload;

    /**
     * Set by checkNordicFirmware when it offers an update; onResume reads it to skip the Nuvoton
     * check.
     */
    boolean isNordicUpdate;
    /**
     * The application version kept from the last Nordic check.
     */
    int nordicApplicationVer;

    /**
     * Renames the first connected robot found by ChipRobotFinder, looked up afresh rather than
     * taken from the chip field. An empty name falls back to the robot's current name, and the
     * name is padded with NUL characters to 14, so "Rex" gets 11 NULs. A name of 14 or more
     * characters gives a zero or negative count and is sent unchanged; a null name is ignored.
     */
    public void setName(String name) {
        if (name != null) {
            ChipRobot chip = (ChipRobot)ChipRobotFinder.getInstance().firstConnectedChip();
            if (chip != null) {
                if (name.length() == 0)
                    name = chip.getName();
                int len = name.length();
                int num = 14 - len;

                //Complete the chip name with '\0'
                int i = 0;
                while(i < num){
                    name = name.concat("\0");
                    i = i + 1;
                }
                chip.setBluetoothDeviceName(name);
            }
        }
    }

    /**
     * Runs only for CHIP-type robots. When the versions call for an update it sets isNordicUpdate
     * and shows the icon; otherwise it leaves both untouched.
     */
    public void checkNordicFirmware() {
        if (chip != null && chip.getChipType() == ChipRobot.ChipType.CHIP) {
            // The list holds the softdevice version at index 0 and the application version at
            // index 1. A zero in either means the version is not known, so no icon is shown.
            List<Integer> bleVerArr = ChipConfig.getInstance().getChipBleVer(chip);
            int nordicSoftdeviceVer = bleVerArr.get(0).intValue();
            nordicApplicationVer = bleVerArr.get(1).intValue();
            if(nordicSoftdeviceVer == 0 || nordicApplicationVer == 0)
                return;

            // When the application version is above both backup versions, an update is offered
            // only if the softdevice or the application is below its target version. At or below
            // either backup version, an update is always offered.
            if(nordicApplicationVer > FirmwareFileConfig.ChipBootloaderVerForBackup && nordicApplicationVer > FirmwareFileConfig.ChipBleApromVerForBackup) {
                if (nordicSoftdeviceVer < FirmwareFileConfig.ChipBootloaderVer || nordicApplicationVer < FirmwareFileConfig.ChipBleApromVer) {
                    isNordicUpdate = true;
                    btnDownload.setVisibility(View.VISIBLE);

                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Below 0.3 battery, the low-battery popup, with this fragment as its
                            // listener, is shown instead of the update page.
                            if (chip != null && chip.batteryLevel < 0.3f) {
                                PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, DeviceInfoFragment.this, false, false);
                            } else {
                                showNordicPage();
                            }
                        }
                    });
                }
            } else {
                isNordicUpdate = true;
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same low-battery check as in the branch above.
                        if (chip != null && chip.batteryLevel < 0.3f) {
                            PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, DeviceInfoFragment.this, false, false);
                        } else {
                            showNordicPage();
                        }
                    }
                });
            }
        }
    }

    /***************************************************
     * Check Nuvoton firmware
     ***************************************************/

    public void checkBackgroundFirmware() {
        // Runs on the UI thread and stops if an update icon is already showing. Otherwise it waits
        // 500 ms on that thread, then asks the robot for the Nuvoton firmware version stored on
        // the chip.
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnDownload.getVisibility() == ImageView.VISIBLE)
                    return;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(DeviceInfoFragment.this.getContext(), DeviceInfoFragment.this.getResources(), (DeviceInfoFragment.this.chip), kChipFirmwareType.kChipFirmwareTypeNuvoton, kChipFirmwareVerPositon.kChipFirmwareVerOnIC);
            }
        });
    }

    @Override
    public void chipDidReceiveSpiServiceFirmwareVersionOnChip(byte[] response) {
        String firmwareVer = "";
        // Byte 0 gives the firmware type, and bytes 1 to 4 give the version, each printed as at
        // least two decimal digits and joined: bytes 17, 3, 9, 1 give "17030901".
        kChipFirmwareType firmwareType = kChipFirmwareType.getParamWithValue(response[0]);
        kChipFirmwareVerPositon firmwareVerPositon = kChipFirmwareVerPositon.kChipFirmwareVerOnIC;

        for (int  i= 0 ; i < 4 ; i++)
        {
            byte[] tempBytes = new byte[4];
            tempBytes[i] = response[i + 1];
            String format = String.format("%02d", response[i + 1]);
            firmwareVer += format;
        }

        Log.d("CHiP bootloader", "firmwareVer = " + firmwareVer);

        // Byte 18, when present, says where the version is stored; shorter replies count as on the
        // chip.
        if (response.length > 18) {
            firmwareVerPositon = kChipFirmwareVerPositon.getParamWithValue(response[18]);
        }

        Log.d("FF72 : ", "firmwareType=" + firmwareType);

        // Only Nuvoton versions stored on the chip are compared; other types and positions leave
        // the icon as it is.
        if (firmwareVerPositon == kChipFirmwareVerPositon.kChipFirmwareVerOnIC) {
            switch (firmwareType) {
                case kChipFirmwareTypeNuvoton:
                {

                    // Both strings are parsed as integers, so the joined digits compare
                    // numerically, e.g. 17030901 against the configured Nuvoton value.
                    if (firmwareVer != null && firmwareVer.length() > 0 &&
                            (Integer.parseInt(firmwareVer) < Integer.parseInt(FirmwareFileConfig.FIRMWARE_DATE_NUVOTON))) {
                        // The icon is shown and wired on the UI thread. Tapping it opens the SPI
                        // flash upload page unless the battery is below 0.3.
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnDownload.setVisibility(ImageView.VISIBLE);
                                btnDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (chip != null && chip.batteryLevel < 0.3f) {
                                            PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.string.low_battery_title, R.string.low_battery_content, 0, PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, DeviceInfoFragment.this, false, false);
                                        } else {
                                            BackgroundUploadSpiFlashFragment backgroundUploadSpiFlashFragment = new BackgroundUploadSpiFlashFragment();
                                            FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), backgroundUploadSpiFlashFragment, R.id.view_id_content, true);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Popup Dialog
     */
    @Override
    public void popupDialogClose() {
        // Both popup buttons only dismiss the shared dialog held by PopupUtil.
        PopupUtil.getInstance().getDialog().dismiss();
    }

    @Override
    public void popupDialogOkPress() {
        PopupUtil.getInstance().getDialog().dismiss();
    }
}
