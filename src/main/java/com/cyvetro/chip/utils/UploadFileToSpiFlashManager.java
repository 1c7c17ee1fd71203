/*
 * Picks a bundled firmware image and its date string for a firmware type, reads the whole image
 * into memory and hands both to a ChipRobot. The image can be sent either as the app's firmware
 * version or as a transfer into the robot's cache at a given start address. Stopping a transfer
 * and moving cached data into the IC are passed straight on to the robot. The robot and context
 * are passed into each call, and no state is kept between calls except the shared instance.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.Resources;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipCacheToICType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareType;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipFirmwareVerPositon;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues.kChipStopTransferToCacheStatus;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.dialog.LanguageDialog;
import com.cyvetro.chip.dialog.LanguageDialog.LOCALE;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileToSpiFlashManager {

    // Member Variables
    static UploadFileToSpiFlashManager sharedInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UploadFileToSpiFlashManager getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new UploadFileToSpiFlashManager();
        }

        return sharedInstance;
    }

    /**
     * Each of the four listed types maps to its configured date constant; any other type falls to
     * default and gets the empty string.
     */
    public String getFirmwareVersionDate(kChipFirmwareType firmwareType){
        String firmwareDate = "";
        switch (firmwareType) {
            case kChipFirmwareTypeNuvoton:
                firmwareDate = FirmwareFileConfig.FIRMWARE_DATE_NUVOTON;
                break;
            case kChipFirmwareTypeNordic:
                firmwareDate = FirmwareFileConfig.FIRMWARE_DATE_NORDIC;
                break;
            case kChipFirmwareTypeBodycon:
                firmwareDate = FirmwareFileConfig.FIRMWARE_DATE_BODYCON;
                break;
            case kChipFirmwareTypeBodyconTriggerTable:
                firmwareDate = FirmwareFileConfig.FIRMWARE_DATE_TRIGGER;
                break;
            default:
                break;
        }

        return firmwareDate;
    }
    /**
     * The result stays 0 for Nordic, for any unlisted type, and for Nuvoton when chip is null;
     * callers pass this value straight to openRawResource.
     */
    public int getFirmwareRawFile(kChipFirmwareType type, ChipRobot chip, Context context){
        int rawFileId = 0;
        switch (type) {
            case kChipFirmwareTypeNuvoton:
                if(chip != null){
                    // The stored locale is compared with entries of LanguageDialog.locales; for
                    // example, a match on the JA entry selects the Japanese Nuvoton image, and any
                    // unmatched locale gets the default Nuvoton image.
                    String currentLang = Settings.getLocale(context);
                    if(currentLang.equals(LanguageDialog.locales[LOCALE.JA.getIndex()])) {
                        rawFileId = FirmwareFileConfig.RAW_FIRMWARE_NUVOTON_JP;
                    } else if(currentLang.equals(LanguageDialog.locales[LOCALE.ES.getIndex()])) {
                        rawFileId = FirmwareFileConfig.RAW_FIRMWARE_NUVOTON_ES;
                    } else if(currentLang.equals(LanguageDialog.locales[LOCALE.FR.getIndex()])) {
                        rawFileId = FirmwareFileConfig.RAW_FIRMWARE_NUVOTON_FR;
                    } else if(currentLang.equals(LanguageDialog.locales[LOCALE.DE.getIndex()])) {
                        rawFileId = FirmwareFileConfig.RAW_FIRMWARE_NUVOTON_DE;
                    } else {
                        rawFileId = FirmwareFileConfig.RAW_FIRMWARE_NUVOTON;

                    }
                }
                break;
            case kChipFirmwareTypeBodycon:
                rawFileId = FirmwareFileConfig.RAW_FIRMWARE_BODYCON;
                break;
            case kChipFirmwareTypeBodyconTriggerTable:
                rawFileId = FirmwareFileConfig.RAW_FIRMWARE_TRIGGERTABLE;
                break;

            case kChipFirmwareTypeNordic:
                break;
            default:
                break;
        }
        return rawFileId;
    }


    public void sendFirmwareVersionOnApp(Context context, Resources res, ChipRobot chip, kChipFirmwareType type, kChipFirmwareVerPositon position) {

        InputStream inputStream = null;
        try {
            // The resource id comes from getFirmwareRawFile, so the chosen image depends on both
            // the type and, for Nuvoton, the current locale.
            inputStream = res.openRawResource(getFirmwareRawFile(type,chip,context));

            // The buffer is sized from available() and read until it is full, so the whole image
            // goes into one array.
            byte[] filebytearr = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(filebytearr);

            String dateStr = getFirmwareVersionDate(type);
            // The date from getFirmwareVersionDate is sent alongside the full image and the
            // version position.
            chip.sendFirmwareVersionOnApp(type, dateStr, filebytearr, position);
        } catch (IOException e) {
        }finally {
            // Closing in finally releases the raw resource stream whether reading or sending
            // succeeded; IOExceptions from reading and closing are discarded, so the caller gets
            // no signal of a failed read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the image the same way as sendFirmwareVersionOnApp, but hands it to the robot as a
     * cache transfer header starting at startAddress.
     */
    public void transferFirmwareDataToCache(Context context, Resources res, ChipRobot chip, kChipFirmwareType type, int startAddress){
        InputStream inputStream = null;
        try {
            inputStream = res.openRawResource(getFirmwareRawFile(type,chip,context));
            byte[] filebytearr = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(filebytearr);
            String dateStr = getFirmwareVersionDate(type);
            chip.transferFirmwareDataToCacheHeader(type, dateStr, startAddress, filebytearr);
        } catch (IOException e) {
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void transferFirmwareDataToCacheStop(ChipRobot chip, kChipStopTransferToCacheStatus status){
        chip.transferFirmwareDataToCacheStop(status);
    }

    /**
     * A shorthand for transferFirmwareDataToCacheStop that always uses the kChipStopTransfer
     * status.
     */
    public void stopTransfer(ChipRobot chip) {
        transferFirmwareDataToCacheStop(chip, kChipStopTransferToCacheStatus.kChipStopTransfer);
    }
    /**
     * Passes the cache-to-IC type to the robot unchanged.
     */
    public void transferFirmwareDataFromCacheToIC(ChipRobot chip, kChipCacheToICType type){
        chip.transferFirmwareDataFromCacheToIC(type);
    }
}
