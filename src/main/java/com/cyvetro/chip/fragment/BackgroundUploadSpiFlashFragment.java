/*
 * Runs a firmware update for a connected robot in two phases: data is first sent into the chip's
 * cache, then the chip is told to copy the cache into the IC. On creation it clears all cache and
 * either queues a Nuvoton entry at once or asks for the Nuvoton version on the IC, whose reply
 * queues that entry and enables the upload button. Pressing the button sets isStartUpload, and
 * nextStepUpdate then takes entries off updateQueueCache one at a time, moving most of them to
 * updateQueueIC and asking for the version held in cache. That reply starts or resumes the
 * transfer. Once updateQueueCache is empty the cache-to-IC copy begins; each success reply removes
 * one updateQueueIC entry, and when none remain a finish popup leads back to the scan screen.
 */
package com.cyvetro.chip.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipCacheToICType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareVerPositon;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipSpiFirmwareCacheToICStatus;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipSpiFirmwareToCacheStatus;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.UploadFileToSpiFlashManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipCacheToICType.kChipCacheToICTypeNuvoton;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipCacheToICType.kChipICToFacotryBackupNordic;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType.kChipFirmwareTypeBodycon;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType.kChipFirmwareTypeBodyconTriggerTable;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType.kChipFirmwareTypeNordic;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType.kChipFirmwareTypeNuvoton;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareVerPositon.kChipFirmwareVerOnCache;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareVerPositon.kChipFirmwareVerOnIC;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusStopAndWaitForErasingCache;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipSpiFirmwareToCacheStatus.kChipSpiFirmwareToCacheStatusStoppedSuccessfully;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipStopTransferToCacheStatus.kChipStopTransferAndClearAllCache;
import static com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipStopTransferToCacheStatus.kChipStopTransferAndClearCurrentCache;

/**
 * Registers itself as the chip's callback interface, so progress arrives through the chipDid...
 * methods, which may be invoked off the UI thread; that is why most view updates are posted with
 * runOnUiThread.
 */
public class BackgroundUploadSpiFlashFragment extends ChipRobotBaseFragment implements View.OnClickListener {
    TextView firmwareName;
    TextView firmwareUploadStatus;
    TextView deviceName;
    TextView uploadPercentageText;
    ProgressBar progressBar;
    Button uploadBtn;

    /**
     * Firmware type of the entry now being sent to cache, set by nextStepUpdate and read by
     * transferData, getFirmwareVersion and the cache-to-IC success path.
     */
    ChipCommandValues.kChipFirmwareType selectedType;
    /**
     * Last cache-to-IC type decoded from byte 0 of a cache-to-IC reply; decides which
     * updateQueueIC entry a success removes.
     */
    ChipCommandValues.kChipCacheToICType curCacheToIcType;
    TextView tipsText;
    /**
     * Read only in the cache-to-IC success path, where true sends control to
     * copyFirmwareFromICToFactoryBackup instead of the queue and finish handling.
     */
    boolean isStartUpdateToBackup;
    /**
     * Set by the first press of the upload button; until then, callbacks only update labels and
     * never send data, stop a transfer or advance the queue.
     */
    boolean isStartUpload;
    int totalDataSize = 1;
    /**
     * Byte count decoded from the last version reply, passed to transferFirmwareDataToCache as the
     * point to continue from; reset to 0 when the reply is all 0xFF or the chip reports a stop.
     */
    int writtenDataSize;

    /**
     * Entries still waiting to be sent to cache, consumed from index 0 by nextStepUpdate.
     */
    List<UpdateQueueType> updateQueueCache;
    /**
     * Entries already sent to cache that still wait for a successful cache-to-IC reply; empty
     * after a success means the update is done.
     */
    List<UpdateQueueType> updateQueueIC;

    /**
     * Must be set through setUpdateVoiceReg before onCreateView runs, because it is read only
     * there to skip the IC version query.
     */
    public boolean isUpdateVoiceReg = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view to build, and returning before any lookup leaves
        // every view field null.
        if (container == null) {
            return null;
        }
        // The base class inflates the layout id set in the constructor, so findViewById below
        // looks inside fragment_bacground_upload_spi.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.firmware_update_page_title);

        firmwareName = rootView.findViewById(R.id.bootloader_firmware_name);
        firmwareUploadStatus = rootView.findViewById(R.id.bootloader_upload_status);
        deviceName = rootView.findViewById(R.id.bootloader_device_name);
        uploadPercentageText = rootView.findViewById(R.id.bootloader_upload_percentage);
        progressBar = rootView.findViewById(R.id.bootloader_progress_bar);
        uploadBtn = rootView.findViewById(R.id.bootloader_upload_btn);
        // Stays disabled until something is queued: either the voice-reg branch below, an IC
        // version reply for Nuvoton, or a StoppedSuccessfully status.
        uploadBtn.setEnabled(false);
        uploadBtn.setOnClickListener(this);

        updateQueueCache = new ArrayList<>();
        updateQueueIC = new ArrayList<>();

        if (chip != null) {
            // Charging is turned off for the whole update and turned back on only in onBackPress.
            chip.setTemporaryDisableCharge(true);
            deviceName.setText(chip.getName());
            chip.setCallbackInterface(this);
        }
        tipsText = rootView.findViewById(R.id.tips);
        // Blocks the calling thread for half a second before and again after the clear-all-cache
        // request, so the version request below is sent about one second after the view starts
        // being built.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clearing every cache region makes the chip reply through
        // chipDidReceiveSpiServiceFirmwareToCacheStatus; StopAndWaitForErasingCache disables the
        // button, StoppedSuccessfully enables it.
        clearAllCache();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The voice-reg path queues Nuvoton without asking the chip; otherwise queuing waits for
        // the IC version reply handled in chipDidReceiveSpiServiceFirmwareVersionOnChip.
        if (isUpdateVoiceReg) {
            updateQueueCache.add(UpdateQueueType.UpdateQueueICNuvoton);
            getFragmentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUploadBtn(true);
                }
            });
        } else {
            UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(getContext(), getResources(), chip, kChipFirmwareTypeNuvoton, kChipFirmwareVerOnIC);
        }


        return rootView;
    }

    public BackgroundUploadSpiFlashFragment() {
        setLayoutId(R.layout.fragment_bacground_upload_spi);
    }

    public void setUpdateVoiceReg(boolean updateVoiceReg) {
        isUpdateVoiceReg = updateVoiceReg;
    }

    @Override
    protected void onBackPress() {
        // Re-enables the charging that onCreateView disabled; this uses chip without the null
        // check that onCreateView applies.
        super.onBackPress();
        chip.setTemporaryDisableCharge(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bootloader_upload_btn) {
            // Disabled at once so a second tap cannot start a second pass through the queue.
            uploadBtn.setEnabled(false);

            if (updateQueueCache.size() > 0) {
                // Removing the navigation icon takes away the toolbar's back control once the
                // upload has started.
                toolbar.setNavigationIcon(null);
                isStartUpload = true;
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random r = new Random();
                        // nextInt() % 2 can be -1, 0 or 1, so the second hint shows only for 1 and
                        // the first hint for both 0 and -1.
                        int ran = r.nextInt() % 2;
                        tipsText.setText(ran > 0 ? R.string.firmware_update_hints_2 : R.string.firmware_update_hints_1);
                        firmwareUploadStatus.setText("Preparing...");
                    }
                });
                // Starts the chain: each later step is driven by chip replies that call
                // nextStepUpdate again.
                nextStepUpdate();
            }
        }
    }


    public void initFactoryTest() {

    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setUploadBtn(boolean isEnable) {
        uploadBtn.setEnabled(isEnable);
    }

    /**
     * Posts to the UI thread both the label for selectedType and the request that sends the file
     * into cache, starting from writtenDataSize; a trigger table, like any unlisted type, shows an
     * empty name.
     */
    public void transferData() {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedType == kChipFirmwareTypeNuvoton) {
                    firmwareName.setText("Head IC firmware");
                } else if (selectedType == kChipFirmwareTypeNordic) {
                    firmwareName.setText("BLE firmware");
                } else if (selectedType == kChipFirmwareTypeBodycon) {
                    firmwareName.setText("Animation data");
                } else {
                    firmwareName.setText("");
                }
                UploadFileToSpiFlashManager.getSharedInstance().transferFirmwareDataToCache(getContext(), getResources(), chip, selectedType, writtenDataSize);
            }
        });
    }

    public void nextStepUpdate() {
        // Does nothing before the upload starts, so an early FirmwareOk status or all-0xFF version
        // reply cannot move the queue.
        if (isStartUpload) {
            // An empty cache queue means every entry has been sent, so the second phase starts
            // instead.
            if(updateQueueCache.size() == 0) {
                cacheToICFFAction();
                return;
            }

            // Takes the oldest entry; removal happens after the switch, so the entry is gone from
            // updateQueueCache whatever its type.
            UpdateQueueType type = updateQueueCache.get(0);

            switch (type) {
                case UpdateQueueICNuvoton:
                    // Asking for the version in cache makes the chip's reply, handled in
                    // chipDidReceiveSpiServiceFirmwareVersionOnChip, either start transferData or
                    // call back here for the next entry.
                    selectedType = kChipFirmwareTypeNuvoton;
                    UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(getContext(), getResources(), chip, selectedType, kChipFirmwareVerOnCache);
                    updateQueueIC.add(UpdateQueueType.UpdateQueueICNuvoton);
                    break;
                case UpdateQueueICNordic:
                    // For Nordic no version request is sent here and nothing is added to
                    // updateQueueIC.
                    selectedType = kChipFirmwareTypeNordic;
                    break;
                case UpdateQueueICBodycon:
                    selectedType = kChipFirmwareTypeBodycon;
                    UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(getContext(), getResources(), chip, selectedType, kChipFirmwareVerOnCache);
                    updateQueueIC.add(UpdateQueueType.UpdateQueueICBodycon);
                    break;
                case UpdateQueueICTrigger:
                    selectedType = kChipFirmwareTypeBodyconTriggerTable;
                    UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(getContext(), getResources(), chip, selectedType, kChipFirmwareVerOnCache);
                    updateQueueIC.add(UpdateQueueType.UpdateQueueICTrigger);
                    break;
            }
            // remove(Object) drops the first equal element; since index 0 holds type, this is the
            // head entry.
            updateQueueCache.remove(type);
        }
    }



    /**
     * Every call asks for the copy with kChipCacheToICTypeNuvoton; the replies arrive in
     * chipDidReceiveSpiServiceFirmwareFromCacheToID.
     */
    public void cacheToICFFAction() {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadFileToSpiFlashManager.getSharedInstance().transferFirmwareDataFromCacheToIC(chip, kChipCacheToICTypeNuvoton);
            }
        });
    }

    public void stopCurrent() {
        // Called on header, packet, data and firmware checksum errors during an upload; the chip
        // answers with a stop status that resets writtenDataSize.
        UploadFileToSpiFlashManager.getSharedInstance().transferFirmwareDataToCacheStop(chip, kChipStopTransferAndClearCurrentCache);
    }

    public void clearAllCache() {
        UploadFileToSpiFlashManager.getSharedInstance().transferFirmwareDataToCacheStop(chip, kChipStopTransferAndClearAllCache);
    }

    /**
     * Asks again for the version in cache for selectedType, which reuses the reply handling that
     * resumes the transfer.
     */
    public void getFirmwareVersion() {
        UploadFileToSpiFlashManager.getSharedInstance().sendFirmwareVersionOnApp(getContext(), getResources(), chip, selectedType, kChipFirmwareVerOnCache);
    }

    public void resetTriggerRelatedArray() {
        // Order matters: the lists are emptied first and then reloaded from SPI flash, so the chip
        // holds only the data from flash.
        chip.clearAllTriggerLikeArray();
        chip.resetTriggerLikeArrayFromSpiFlash();
    }

    public void copyFirmwareFromICToFactoryBackup() {
        if (curCacheToIcType == kChipICToFacotryBackupNordic) {

        }
    }

    /**
     * Passes this fragment as the listener, so closing or confirming the popup lands in
     * popupDialogClose or popupDialogOkPress.
     */
    public void finishUpdate() {
        PopupUtil.getInstance().showPopupWithTitle(getFragmentActivity().getSupportFragmentManager(),
                R.string.update_firmware_finish_title, R.string.update_chip_firmware_finish_content, 0,
                PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_FINISH, this, false, false);
    }

    // chip callback

    @Override
    public void chipDidReceiveSpiServiceFirmwareVersionOnChip(byte[] data) {
        // Reply layout as read here: byte 0 type, bytes 1 to 4 version, bytes 13 to 16 a
        // little-endian byte count, and byte 18 the version position when the array is longer than
        // 18.
        kChipFirmwareType firmwareType = kChipFirmwareType.getParamWithValue(data[0]);
        // Defaults to the IC position when the reply is too short to carry byte 18.
        kChipFirmwareVerPositon firmwareVerPositon = kChipFirmwareVerOnIC;
        String firmwareVer = "";
        byte[] macBytes = new byte[4];
        for (int i = 0, len = macBytes.length; i < len; i++) {
            macBytes[i] = data[i+1];
            // Each version byte is formatted as a decimal of at least two digits; bytes 3, 1, 0,
            // 12 give 03010012.
            String value = String.format("%02d", data[i+1]);
            firmwareVer += value;
        }
        //*********Firmware Ver***************//
        Log.d("CHiP bootloader", "firmwareVer = " + firmwareVer);
        if (data.length > 18) {
            firmwareVerPositon = kChipFirmwareVerPositon.getParamWithValue(data[18]);
        }
        Log.d("FF72 : ", "firmwareType=" + firmwareType);
        // An IC-position reply for Nuvoton queues that entry and enables the button; this is how
        // the non-voice-reg path becomes ready to upload.
        if (firmwareVerPositon == kChipFirmwareVerOnIC) {
            switch (firmwareType) {
                case kChipFirmwareTypeNuvoton:
                    String nuvotonVerStr = firmwareVer;
                    // firmwareVer starts as an empty string and is only appended to, so this check
                    // always passes.
                    if (nuvotonVerStr != null) {
                        updateQueueCache.add(UpdateQueueType.UpdateQueueICNuvoton);
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUploadBtn(true);
                            }
                        });
                    }
                    break;

            }
        }
        String resultByte = "";
        byte[] writtenBytes = new byte[4];
        for (int i = 0, len = writtenBytes.length; i < len; i++) {
            writtenBytes[i] = data[i+13];
            // Adding 0x100 before toString(16) and dropping the first digit gives two hex digits
            // per byte, so 0x0A becomes 0a and all 0xFF bytes give ffffffff.
            resultByte += Integer.toString((writtenBytes[i] & 0xff) + 0x100, 16).substring(1);
        }

        // Little-endian decode: bytes 10, 27, 00, 00 in hex give 0x2710, which is 10000.
        writtenDataSize = (writtenBytes[0] & 0xff) << 0
                | (writtenBytes[1] & 0xff) << 8
                | (writtenBytes[2] & 0xff) << 16
                | (writtenBytes[3] & 0xff) << 24;
        boolean isFinish = false;
        // All 0xFF is treated as finished: the count is discarded and nextStepUpdate moves on
        // instead of sending more data.
        if (resultByte.equalsIgnoreCase("FFFFFFFF")) {
            isFinish = true;
            writtenDataSize = 0;
        }
        // Reset on every version reply; the progress callbacks refill the bar.
        updateProgress(0);

        if (isStartUpload) {
            if(!isFinish) {
                if (firmwareVerPositon == kChipFirmwareVerOnCache) {
                    switch (firmwareType) {
                        case kChipFirmwareTypeNuvoton:
                            // Breaking right after remove stops the for-each before its iterator
                            // advances over the changed list; nextStepUpdate has normally already
                            // removed this entry, so the loop often finds nothing.
                            for (UpdateQueueType type : updateQueueCache) {
                                if (type == UpdateQueueType.UpdateQueueICNuvoton) {
                                    updateQueueCache.remove(type);
                                    break;
                                }
                            }
                            break;
                        case kChipFirmwareTypeBodycon:
                            for (UpdateQueueType type : updateQueueCache) {
                                if (type == UpdateQueueType.UpdateQueueICBodycon) {
                                    updateQueueCache.remove(type);
                                    break;
                                }
                            }
                            break;
                        case kChipFirmwareTypeBodyconTriggerTable:
                            for (UpdateQueueType type : updateQueueCache) {
                                if (type == UpdateQueueType.UpdateQueueICTrigger) {
                                    updateQueueCache.remove(type);
                                    break;
                                }
                            }
                            break;
                    }
                }
                // Sends the selected firmware, continuing from the byte count just decoded.
                transferData();
            }else {
                nextStepUpdate();
            }
        }
    }

    @Override
    public void chipDidReceiveSpiServiceFirmwareToCacheStatus(byte[] statusData) {
        // Copied into a local that is never reassigned, so the anonymous Runnable below can
        // capture it.
        byte[] data = statusData;
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    kChipSpiFirmwareToCacheStatus status = kChipSpiFirmwareToCacheStatus.getParamWithValue(data[0]);
                    // Both stop states mean the cache was cleared, so the next transfer must start
                    // from byte 0.
                    if (status == kChipSpiFirmwareToCacheStatusStopAndWaitForErasingCache || status == kChipSpiFirmwareToCacheStatusStoppedSuccessfully) {
                        writtenDataSize = 0;
                    }
                    switch (status) {
                        case kChipSpiFirmwareToCacheStatusHeaderOK:
                            firmwareUploadStatus.setText("Header OK");
                            break;
                        case kChipSpiFirmwareToCacheStatusHeaderWrongVersion:
                            firmwareUploadStatus.setText("Header wrong version");
                            // Error states stop and clear the current cache only during an upload;
                            // before the button is pressed they just set the label.
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusHeaderWrongStage:
                            firmwareUploadStatus.setText("Header at wrong stage");
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusHeaderWrongAddress:
                            firmwareUploadStatus.setText("Header wrong address");
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusPacketOk:
                            firmwareUploadStatus.setText("Sending... ");
                            break;
                        case kChipSpiFirmwareToCacheStatusBadPacketChecksum:
                            firmwareUploadStatus.setText("Bad packet checksum");
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusBadData:
                            firmwareUploadStatus.setText("Bad data");
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusFirmwareOk:
                            firmwareUploadStatus.setText("Firmware Ok");
                            // FirmwareOk means the current entry is fully in cache, so the queue
                            // advances to the next entry or, when empty, to the cache-to-IC copy.
                            if (isStartUpload) {
                                nextStepUpdate();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusBadFirmwareChecksum:
                            firmwareUploadStatus.setText("Bad firmware checksum");
                            if (isStartUpload) {
                                stopCurrent();
                            }
                            break;
                        case kChipSpiFirmwareToCacheStatusUpdatingFail:
                            firmwareUploadStatus.setText("Updating failed");
                            break;
                        case kChipSpiFirmwareToCacheStatusStopAndWaitForErasingCache:
                            firmwareUploadStatus.setText("Erasing cache...");
                            uploadBtn.setEnabled(false);
                            break;
                        case kChipSpiFirmwareToCacheStatusStoppedSuccessfully:
                            firmwareUploadStatus.setText("Ready to update");
                            // This is also how the button becomes enabled after the
                            // clear-all-cache request made in onCreateView.
                            uploadBtn.setEnabled(true);
                            break;
                        case kChipSpiFirmwareToCacheStatusFirmwareSizeToLarge:
                            firmwareUploadStatus.setText("Firmware size too large");
                            break;

                    }
                }
            }
        });
    }

    @Override
    public void chipDidReceiveSpiServiceFirmwareFromCacheToID(byte[] data) {
        if (data != null) {
            // The default is replaced at once by the decoded byte 0 on the next line.
            kChipCacheToICType kChipCacheToICTypeVR = kChipCacheToICType.kChipCacheToICTypeVR;
            kChipCacheToICTypeVR = kChipCacheToICType.getParamWithValue(data[0]);
            curCacheToIcType = kChipCacheToICTypeVR;
            String updateLabelText = "";
            // Byte 1 carries the copy status; bytes 2 to 5 and 6 to 9 carry written and total
            // sizes, decoded further down.
            kChipSpiFirmwareCacheToICStatus status = kChipSpiFirmwareCacheToICStatus.getParamWithValue(data[1]);
            switch (status) {
                case kChipSpiFirmwareCacheToICStatusSuccess:
                    updateLabelText = "Update successful";
                    // After a trigger table reaches the IC, the chip's trigger lists are rebuilt
                    // from flash.
                    if (selectedType == kChipFirmwareTypeBodyconTriggerTable) {
                        resetTriggerRelatedArray();
                    }
                    if (isStartUpdateToBackup) {
                        copyFirmwareFromICToFactoryBackup();
                        // In backup mode this break leaves the switch, skipping both the queue
                        // removal and the finish check.
                        break;
                    } else {
                        // Each success removes only the one entry matching the reported copy type,
                        // breaking right after remove for the same iterator reason as above.
                        if (updateQueueIC.size() > 0) {
                            if (curCacheToIcType == kChipCacheToICType.kChipCacheToICTypeNuvoton) {
                                for (UpdateQueueType type : updateQueueIC) {
                                    if (type == UpdateQueueType.UpdateQueueICNuvoton) {
                                        updateQueueIC.remove(type);
                                        break;
                                    }
                                }
                            } else if (curCacheToIcType == kChipCacheToICType.kChipCacheToICTypeNordic) {
                                for (UpdateQueueType type : updateQueueIC) {
                                    if (type == UpdateQueueType.UpdateQueueICNordic) {
                                        updateQueueIC.remove(type);
                                        break;
                                    }
                                }
                            } else if (curCacheToIcType == kChipCacheToICType.kChipCacheToICTypeBodycon) {
                                for (UpdateQueueType type : updateQueueIC) {
                                    if (type == UpdateQueueType.UpdateQueueICBodycon) {
                                        updateQueueIC.remove(type);
                                        break;
                                    }
                                }
                            } else if (curCacheToIcType == kChipCacheToICType.kChipCacheToICTypeTriggerTable) {
                                for (UpdateQueueType type : updateQueueIC) {
                                    if (type == UpdateQueueType.UpdateQueueICTrigger) {
                                        updateQueueIC.remove(type);
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    // This runs on every success once the IC queue is empty, so a further success
                    // reply would show the popup again.
                    if (updateQueueIC.size() == 0) {
                        finishUpdate();
                    }
                    break;
                case kChipSpiFirmwareCacheToICStatusBadFirmwareData:
                    updateLabelText = "Bad firmware data";
                    break;
                case kChipSpiFirmwareCacheToICStatusUpdateFail:
                    updateLabelText = "Cache to IC update failed";
                    break;
                case kChipSpiFirmwareCacheToICStatusUploading:
                    updateLabelText = "Updating from cache to IC";
                    break;
            }
            // A final copy is needed because updateLabelText is reassigned in the switch and an
            // anonymous class can capture only effectively final locals.
            String updateLabelTextFinal = updateLabelText;
            getFragmentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firmwareUploadStatus.setText(updateLabelTextFinal);
                }
            });

            byte[] writtenBytes = new byte[4];
            for (int i = 0, len = writtenBytes.length; i < len; i++) {
                writtenBytes[i] = data[i + 2];
            }

            // These locals shadow the writtenDataSize and totalDataSize fields, so the resume
            // count used for cache transfers is not touched by copy progress.
            int writtenDataSize = (writtenBytes[0] & 0xff) << 0
                    | (writtenBytes[1] & 0xff) << 8
                    | (writtenBytes[2] & 0xff) << 16
                    | (writtenBytes[3] & 0xff) << 24;

            byte[] totalBytes = new byte[4];
            for (int i = 0, len = writtenBytes.length; i < len; i++) {
                totalBytes[i] = data[i + 6];
            }

            int totalDataSize = (totalBytes[0] & 0xff) << 0
                    | (totalBytes[1] & 0xff) << 8
                    | (totalBytes[2] & 0xff) << 16
                    | (totalBytes[3] & 0xff) << 24;

            // Progress is shown only when both sizes are positive; 512 of 2048 gives 0.25 times
            // 100, which is 25 percent.
            if (writtenDataSize > 0 && totalDataSize > 0) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = (int) (((float) writtenDataSize / (float) totalDataSize) * 100);
                        updateProgress(progress);
                        uploadPercentageText.setText(progress + "%" + " (" + writtenDataSize + " / " + totalDataSize + ")");
                    }
                });
            }
        }
    }

    @Override
    public void chipDidReceiveSpiServiceSentDataSize(int dataSize, int totalDataSize) {
        // Clamping keeps the percentage at most 100: 2100 sent of 2048 shows 2048 of 2048. With a
        // total of 0 and a non-negative count, 0f / 0f is NaN, which casts to 0.
        final int dataSizeFinal = Math.min(dataSize, totalDataSize);
        final int totalDataSizeFinal = totalDataSize;
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int percent = (int) (((float) dataSizeFinal / (float) totalDataSizeFinal) * 100);
                uploadPercentageText.setText(percent + "%" + " (" + dataSizeFinal + " / " + totalDataSizeFinal + ")");
                progressBar.setProgress(percent);
                // Switches the bar out of indeterminate mode once real counts arrive.
                progressBar.setIndeterminate(false);
            }
        });
    }

    @Override
    public void chipDeviceDisconnected(ChipRobot chip) {

    }

    @Override
    public void popupDialogClose() {
        // Both popup handlers do the same thing: dismiss the popup, forget found robots,
        // disconnect every connected one, empty the back stack and show ChipScanFragment.
        PopupUtil.getInstance().getDialog().dismiss();
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the found list before disconnecting means the scan screen starts with
                // no stale entries.
                ChipRobotFinder.getInstance().clearFoundChipList();

                for (ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                    chipRobot.disconnect();
                }
                // With the back stack emptied, pressing back on the scan screen cannot return to
                // this update page.
                FragmentHelper.clearAllBackStackFragments(getFragmentActivity().getSupportFragmentManager());

                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                        new ChipScanFragment(), R.id.view_id_content, false);
            }
        });
    }

    @Override
    public void popupDialogOkPress() {
        PopupUtil.getInstance().getDialog().dismiss();
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reset as in popupDialogClose, so confirming and closing the finish popup
                // lead to the same scan screen.
                ChipRobotFinder.getInstance().clearFoundChipList();

                for (ChipRobot chipRobot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                    chipRobot.disconnect();
                }
                FragmentHelper.clearAllBackStackFragments(getFragmentActivity().getSupportFragmentManager());

                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
                        new ChipScanFragment(), R.id.view_id_content, false);
            }
        });
    }


    /**
     * Queue entries; nextStepUpdate maps each to a firmware type, and the cache-to-IC success path
     * maps each cache-to-IC type back to one of them.
     */
    enum UpdateQueueType {
        UpdateQueueICNuvoton,
        UpdateQueueICNordic,
        UpdateQueueICTrigger,
        UpdateQueueICBodycon
    }
}
