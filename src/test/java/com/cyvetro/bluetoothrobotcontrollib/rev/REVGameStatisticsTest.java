/*
 * Calls every REVGameStatistics log method once, in a fixed order, then compares the events
 * recorded in FlurryAgent.events with the expected names and parameters. Each event is turned into
 * its name plus its parameters sorted by key, so the comparison does not depend on HashMap
 * iteration order.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each REVGameStatistics log call reaches the analytics stand-in (FlurryAgent.events) with its
 * event name and parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class REVGameStatisticsTest {

    @Test
    public void eachLogCallReachesTheAnalyticsWithItsEventAndParameters() {
        // Resetting the singleton and clearing the event list means only the calls below are
        // recorded, and getInstance builds a fresh instance for this context.
        REVGameStatistics.instance = null;
        FlurryAgent.events.clear();
        REVGameStatistics stats = REVGameStatistics.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, String> weapon = new HashMap<String, String>();
        weapon.put("weapon", "laser");
        stats.logAppOpen();
        stats.logProductActivationWithParam(weapon);
        stats.logCampaignEnter();
        // The two numbers are logged as text parameters, completion_time=4500 and
        // rounds_to_complete=3, next to the name.
        stats.logCampaignCharacterBeantenWithName("Rook", 4500, 3);
        stats.logCampaignCompletedWithName("Desert");
        stats.logOdometerReading(120);
        stats.logShotReceivedByWeaponClass(weapon);
        stats.logNormalWeaponFired(weapon);
        stats.logSpecialWeaponFired(weapon);
        stats.logConsumableUsed(weapon);
        stats.logPlayerDeathByWeaponClass(weapon);
        stats.logAIDeathByWeaponClass(weapon);
        stats.logCarBumped();
        stats.logRampJump();
        stats.logPlayTime(61);
        stats.logFirmwareUpdateWithParam(weapon);
        // Null parameter maps are passed to these calls, and each one records an empty parameter
        // set, as the expected {} entries show.
        stats.logFirmwareUpdateFailedWithParam(null);
        stats.logFirmwareUpdateFailedNoDFUWithParam(weapon);
        // A null AI name is still stored under the key AI player, which gives {AI player=null}
        // rather than an empty set.
        stats.logArenaAIPlayerName(null);
        stats.logRampModeSelectedWithParam(null);

        List<String> logged = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> event : FlurryAgent.events) {
            // The TreeMap orders keys alphabetically, for example completion_time, name,
            // rounds_to_complete, whatever order the logged map used.
            logged.add(event.getKey() + " " + new TreeMap<String, String>(event.getValue()));
        }
        String laser = " {weapon=laser}";
        assertEquals(Arrays.asList("AppOpenTime {}", "RevActivation" + laser, "Campaign Enter {}",
                "Campaign Character Beaten {completion_time=4500, name=Rook, rounds_to_complete=3}",
                "Campaign Complete {name=Desert}", "Player Driven {distance=120}", "Shot Received" + laser,
                "Weapon Fired" + laser, "Special Weapon Fired" + laser, "Consumable Used" + laser,
                "Player Died" + laser, "AI Killed" + laser, "Car Bumped {}", "Ramp Jumped {}",
                "Game Play Time {play_time=61}", "Firmware Update" + laser, "Firmware Update Failed {}",
                "Firmware Update Failed No DFU" + laser, "Arena Select AI {AI player=null}", "Ramp Mode {}"), logged);
    }
}
