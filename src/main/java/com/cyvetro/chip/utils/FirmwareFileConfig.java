/*
 * Holds settings for firmware updates: raw resource ids of the firmware images bundled with the
 * app, label strings for each image, archive file names for other devices, and integer version
 * thresholds. Every field is public static and not final, so any code can reassign it at run time,
 * and that change is seen by all readers in the process.
 */
package com.cyvetro.chip.utils;

import com.cyvetro.chip.R;

public class FirmwareFileConfig {

    /**
     * These are compiled R.raw ids, so replacing a bundled image means changing both the file in
     * res/raw and the matching line here.
     */
    public static int RAW_FIRMWARE_CHIP_BLE_SOFTDEVICE = R.raw.chip_sd100_bl08;
    public static int RAW_FIRMWARE_CHIP_BLE_APP = R.raw.dogbodyboard_ble_v22_2017012501;
    public static int RAW_FIRMWARE_NUVOTON = R.raw.dogheadboard_575_aprom_en_0x009ef253_2016102701;
    public static int RAW_FIRMWARE_BODYCON = R.raw.bodycon256k_katy_2016070401;
    public static int RAW_FIRMWARE_TRIGGERTABLE = R.raw.u16_bobitriggerstablearray_katy2016062301;
    /**
     * Per-language variants of the same head-board image; nothing in this class picks among them.
     */
    public static int RAW_FIRMWARE_NUVOTON_JP = R.raw.dogheadboard_575_aprom_jp_0x00a05075_2016102701;
    public static int RAW_FIRMWARE_NUVOTON_FR = R.raw.dogheadboard_575_aprom_fr_0x00a5ea02_2016102701;
    public static int RAW_FIRMWARE_NUVOTON_DE = R.raw.dogheadboard_575_aprom_ge_0x00a42ee6_2016102701;
    public static int RAW_FIRMWARE_NUVOTON_ES = R.raw.dogheadboard_575_aprom_sp_0x00a3f2d0_2016102701;

    public static String FIRMWARE_DATE_NUVOTON = "16102701";            // nuvoton firmware
    public static String FIRMWARE_DATE_NORDIC = "16090510";             // nordic firmware
    public static String FIRMWARE_DATE_BODYCON = "16070104";            // body con 256 firmware
    public static String FIRMWARE_DATE_VR = "16070101";                 // vr
    public static String FIRMWARE_DATE_TRIGGER = "16070101";            // trigger table
    public static String FIRMWARE_NUVOTON_VERSION = "11";

    public static String FIRMWARE_DATE_NUVOTON_JP = "16102701";
    public static String FIRMWARE_DATE_NORDIC_BACKUP = "16071503";

    public static String FIRMWARE_DATE_FACTORY_BACKUP = "16062801";
    public static String FIRMWARE_DATE_PROD_BY_WRITER = "16062902";
    public static String FIRMWARE_DATE_FACTORY_OTA = "16070101";
    /**
     * This is copied once, when the class is initialised, so assigning a new value to
     * FIRMWARE_DATE_BODYCON later does not change this field.
     */
    public static String FIRMWARE_DATE_FACTORY_OTA_BODYCON = FIRMWARE_DATE_BODYCON;

    /**
     * These are plain archive file names, not R ids, so they are not checked at compile time.
     */
    public static String FIRMWARE_BALL = "CyveTro_SmartBall_V05.zip";
    public static String FIRMWARE_WATCH_BOOTLOADER = "CyveTro_SmartBand_Bootloader_V05.zip";
    public static String FIRMWARE_WATCH_APP = "CyveTro_SmartBand_V05.zip";
    public static String FIRMWARE_BASE = "CyveTro_SmartBed_V07.zip";

    /**
     * Each label matches the integer pair below for the same device. For example, AP0.07+BL0.3
     * goes with SmartbedBleApromVer 7 and SmartbedBootloaderVer 3, so changing one without the
     * other leaves them out of step.
     */
    public static String FIRMWARE_DATE_SMARTBAND = "AP0.05+BL0.5";
    public static String FIRMWARE_DATE_SMARTBED = "AP0.07+BL0.3";
    public static String FIRMWARE_DATE_SMARTBALL = "V0.05+BL0.3";

    /**
     * The feature thresholds lie between the minimum of 7 and the current 22, rising as 10, 12,
     * 14, 16, 20, so each one is met by the current version.
     */
    public static int ChipBleApromVer = 22;             // ble aprom
    public static int ChipBleApromVerMinVer = 7;        // ble aprom minimum version
    public static int ChipBleApromVerForBackup = 10;    // ble aprom
    public static int ChipBleApromHasSmartbandVer = 12; // ble aprom with smartband support
    public static int ChipBleApromHasSleepVer = 14;     // ble aprom has sleep function
    public static int ChipBleApromHasAlarm = 16;        // ble aprom has alarm function
    public static int ChipBleHasStartupTutorial = 20;       // ble has startup tutorial
    public static int ChipBootloaderVer = 8;            // ble bootloader
    public static int ChipBootloaderVerForBackup = 5;   // ble bootloader version for backup
    public static int ChipNuvHasAlarm = 11;             // nuvoton has alarm function

    public static int SmartbandBleApromVer = 5;         // ble aprom
    public static int SmartbandBootloaderVer = 5;       // ble bootloader

    public static int SmartbedBleApromVer = 7;          // ble aprom
    public static int SmartbedBootloaderVer = 3;        // ble bootloader

    public static int SmartballBleApromVer = 5;         // ble aprom
    public static int SmartballBootloaderVer = 3;       // ble bootloader

    /**
     * These are the voice-registration languages. The shared static that follows starts at EN, and
     * since it is not final, an assignment anywhere changes it for every reader.
     */
    public static enum VOICE_REG_LANGUGE {
        EN, JP, DE, FR, SV
    }

    // Current voice register language
    public static VOICE_REG_LANGUGE currentVoiceVegLangaue = VOICE_REG_LANGUGE.EN;
}
