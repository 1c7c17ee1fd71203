/*
 * Sends app, campaign, gameplay, firmware-update and mode-selection analytics events to Flurry
 * through one shared instance. getInstance creates the object on its first call, and the
 * constructor initialises the Flurry agent with the key unless isDebug is set. Each log method
 * pairs one fixed event-name constant with its parameters. Some methods forward a map the caller
 * built, and others build a small string map themselves, turning numbers into text by
 * concatenation.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class REVGameStatistics {

    /**
     * Read only by the constructor, which hands it to FlurryAgent.init together with the context.
     */
    public static final String kREVFlurryKey = "YOUR_FLURRY_API_KEY";

    // Flurry event names
    public static final String kFlurryAppOpen = "AppOpenTime";

    public static final String kFlurryProductActivatedEventName = "RevActivation";

    // Campaign
    public static final String kFlurryCampaignEnterEventName = "Campaign Enter";
    public static final String kFlurryCampaignCharacterBeatenEventName = "Campaign Character Beaten";
    public static final String kFlurryCampaignCompleteEventName = "Campaign Complete";

    // Gameplay
    public static final String kFlurryOdometerEventName = "Player Driven";
    public static final String kFlurryShotReceivedEventName = "Shot Received";
    public static final String kFlurryNormalWeaponFiredEventName = "Weapon Fired";
    public static final String kFlurrySpecialWeaponFiredEventName = "Special Weapon Fired";
    public static final String kFlurryConsumableUsedEventName = "Consumable Used";
    public static final String kFlurryPlayerDeathEventName = "Player Died";
    public static final String kFlurryAIKilledEventName = "AI Killed";
    public static final String kFlurryCarBumpedEventName = "Car Bumped";
    public static final String kFlurryRampJumpEventName = "Ramp Jumped";
    public static final String kFlurryGamePlayTimeEventName = "Game Play Time";

    // Firmware update
    public static final String kFlurryFirmwareUpdate = "Firmware Update";
    public static final String kFlurryFirmwareUpdateFailed = "Firmware Update Failed";
    public static final String kFlurryFirmwareUpdateFailedNoDFU = "Firmware Update Failed No DFU";

    public static final String kFlurryArenaSelectAI = "Arena Select AI";
    public static final String kFlurryRampModeName = "Ramp Mode";

    /**
     * Public and not final, so outside code can replace or clear it; after it is set to null, the
     * next getInstance call builds a new object and runs init again.
     */
    public static REVGameStatistics instance = null;
    /**
     * Read only in the constructor, so it has effect only if it is set before the first
     * getInstance call. Log calls still reach FlurryAgent whatever its value.
     */
    public static boolean isDebug = false;

    /**
     * The context matters only when the instance is first created. A later call with a different
     * context still returns the first object, and the check is not synchronized.
     */
    public static REVGameStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new REVGameStatistics(context);
        }
        return instance;
    }

    public REVGameStatistics(Context context) {
        if (!isDebug) {
            FlurryAgent.init(context, kREVFlurryKey);
        }
    }

    public void logAppOpen() {
        FlurryAgent.logEvent(kFlurryAppOpen);
    }

    public void logProductActivationWithParam(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryProductActivatedEventName, params);
    }

    // Campaign
    public void logCampaignEnter() {
        FlurryAgent.logEvent(kFlurryCampaignEnterEventName);
    }

    /**
     * Numbers become strings by concatenation with an empty string, so completionTime 4500 is
     * stored as "4500" and roundsToComplete 3 as "3". A null name is put into the map as a null
     * value.
     */
    public void logCampaignCharacterBeantenWithName(String aiPlayerName, long completionTime, int roundsToComplete) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", aiPlayerName);
        params.put("completion_time", "" + completionTime);
        params.put("rounds_to_complete", "" + roundsToComplete);
        FlurryAgent.logEvent(kFlurryCampaignCharacterBeatenEventName, params);
    }

    /**
     * The campaign name is stored under the key "name", the same key the character-beaten event
     * uses for the opponent.
     */
    public void logCampaignCompletedWithName(String campaignName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", campaignName);
        FlurryAgent.logEvent(kFlurryCampaignCompleteEventName, params);
    }

    // Gameplay
    public void logOdometerReading(int distanceTravelled) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("distance", "" + distanceTravelled);
        FlurryAgent.logEvent(kFlurryOdometerEventName, params);
    }

    /**
     * The caller's map is passed to Flurry unchanged, and the caller chooses its keys. This method
     * and the five after it do not check for null.
     */
    public void logShotReceivedByWeaponClass(HashMap<String, String> weaponClass) {
        FlurryAgent.logEvent(kFlurryShotReceivedEventName, weaponClass);
    }

    public void logNormalWeaponFired(HashMap<String, String> normalWeapon) {
        FlurryAgent.logEvent(kFlurryNormalWeaponFiredEventName, normalWeapon);
    }

    public void logSpecialWeaponFired(HashMap<String, String> specialWeapon) {
        FlurryAgent.logEvent(kFlurrySpecialWeaponFiredEventName, specialWeapon);
    }

    public void logConsumableUsed(HashMap<String, String> consumable) {
        FlurryAgent.logEvent(kFlurryConsumableUsedEventName, consumable);
    }

    public void logPlayerDeathByWeaponClass(HashMap<String, String> byWeaponClass) {
        FlurryAgent.logEvent(kFlurryPlayerDeathEventName, byWeaponClass);
    }

    public void logAIDeathByWeaponClass(HashMap<String, String> byWeaponClass) {
        FlurryAgent.logEvent(kFlurryAIKilledEventName, byWeaponClass);
    }

    public void logCarBumped() {
        FlurryAgent.logEvent(kFlurryCarBumpedEventName);
    }

    public void logRampJump() {
        FlurryAgent.logEvent(kFlurryRampJumpEventName);
    }

    /**
     * The value is logged as given, with no unit conversion, under "play_time".
     */
    public void logPlayTime(long gamePlayTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("play_time", "" + gamePlayTime);
        FlurryAgent.logEvent(kFlurryGamePlayTimeEventName, params);
    }

    /**
     * A null map logs the bare event rather than passing null to Flurry. The two firmware-failure
     * methods and the ramp-mode method below follow the same pattern.
     */
    public void logFirmwareUpdateWithParam(HashMap<String, String> params) {
        if (params != null) {
            FlurryAgent.logEvent(kFlurryFirmwareUpdate, params);
        } else {
            FlurryAgent.logEvent(kFlurryFirmwareUpdate);
        }
    }

    public void logFirmwareUpdateFailedWithParam(HashMap<String, String> params) {
        if (params != null) {
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailed, params);
        } else {
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailed);
        }
    }

    public void logFirmwareUpdateFailedNoDFUWithParam(HashMap<String, String> params) {
        if (params != null) {
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailedNoDFU, params);
        } else {
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailedNoDFU);
        }
    }

    public void logArenaAIPlayerName(String aiPlayerName){
        HashMap<String, String> params = new HashMap<>();
        // Here the name is concatenated rather than stored directly, so a null name is sent as the
        // text "null" instead of a null value.
        params.put("AI player", "" + aiPlayerName);
        FlurryAgent.logEvent(kFlurryArenaSelectAI, params);
    }

    /**
     * The caller's map is sent unchanged when present, and a null map logs the bare event.
     */
    public void logRampModeSelectedWithParam(HashMap<String, String> params) {
        if (params != null) {
            FlurryAgent.logEvent(kFlurryRampModeName, params);
        } else {
            FlurryAgent.logEvent(kFlurryRampModeName);
        }
    }
}
