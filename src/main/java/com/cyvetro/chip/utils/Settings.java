/*
 * Holds app-wide constants, runtime display flags and preference key names, plus typed read and
 * write helpers over one private SharedPreferences file named by PREFERENCE_KEY. Every setter
 * opens that file, writes one key and commits. Every getter reads it back with a fixed or
 * caller-given default, so keys of all types share one namespace. Maps are stored as JSON text
 * through Gson. A random IR transmit id is chosen once per process and cached in a static field.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

public final class Settings
{
	public static boolean isDebug()
	{
		return IS_DEBUG;
	}


	/**
	 * Matches the build manufacturer case-insensitively, so "amazon" also counts; a null
	 * manufacturer gives false.
	 */
	public static boolean isAmazonDevice() {
		String manufacturer = Build.MANUFACTURER;
		if(manufacturer != null && manufacturer.equalsIgnoreCase("Amazon")){
			return true;
		}else{
			return false;
		}
	}


	private static final Logger logger = Logger.getLogger(Settings.class.toString());
	private static final boolean IS_DEBUG = false;
    public static final boolean IS_EXPIRY_DATE_EXIST = false;

	public static final String expiryDateString = "04/04/2014";

	public static final boolean IS_ENABLE_BOOTLOADER = false;
    public static final boolean IS_ENABLE_GRAPHICSQUALTITYSETTING = true;

	/**
	 * Name of the single preference file that every helper in this class reads and writes.
	 */
	private final static String PREFERENCE_KEY = "RMS";
	public final static float DEFAULT_SCALE_RATIO = 1.0f;

	private final static String LOCALE_KEY = "LOCALE";

	public static enum APP_STORE{
		GOOGLE_PLAY,
		AMAZON,
		OTHERS,
	}

	public static boolean IS_HIGH_END_DEVICE = true;
	/**
	 * Mutable static defaults; nothing in this class changes them.
	 */
	public static APP_STORE appStoreType = APP_STORE.GOOGLE_PLAY;
	
	/**
	 * Shared formatter in day/month/year order, the same pattern expiryDateString is written in.
	 */
	public final static DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	
	/**
	 * screen adjust 
	 */

	public static float developmentScaleRatio = 4.054686f;
	/**
	 * Runtime scale and density start at 1.0 and live only in static fields, not in preferences.
	 */
	public static float scaleRatio = 1.0f;
	public static float density = 1.0f;
	
	public static final float MIN_AUTO_SCALE_RATIO_THREHOLD = 0.1f;
	
	/**
	 * Falls back to the device's current default language code when no locale has been saved.
	 */
	public static String getLocale(Context context)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getString(LOCALE_KEY, Locale.getDefault().getLanguage());
	}

	public static void setLocale(Context context, String locale)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(LOCALE_KEY, locale);
		// commit writes synchronously on the calling thread and returns only when the write has
		// finished; every setter below does the same.
		editor.commit();
	}

	/**
	 * -1 marks that no id has been chosen yet in this process.
	 */
	private static int myIRTransmitId = -1;
	public static int getMyIRTransmitId()
	{
		if (myIRTransmitId == -1)
		{
			Random rand = new Random(System.currentTimeMillis());
			// Seeded with the current time and reduced modulo 255. For example, nextInt returning
			// -1000 gives abs 1000, and 1000 % 255 = 235. The id is kept only in memory, so a
			// restarted process picks a new one.
			myIRTransmitId = Math.abs(rand.nextInt()) % 255;
		}
		return myIRTransmitId;
	}
	
	public static void setBoolean(Context context, String key, boolean value)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();	
	}

	public static boolean getBoolean(Context context, String key)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// A missing key reads as false; the overload below takes the caller's default instead.
		return pref.getBoolean(key, false);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	public static void setInteger(Context context, String key, int value)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInteger(Context context, String key)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// A missing key reads as 0.
		return pref.getInt(key, 0);
	}
	
	public static int getInteger(Context context, String key, int defaultValue)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	public static void setString(Context context, String key, String value)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getString(Context context, String key)
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// A missing key reads as an empty string rather than null.
		return mPrefs.getString(key, "");
	}
	
	public static void setFloat(Context context, String key, float value)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static float getFloat(Context context, String key)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// A missing key reads as 1.0f, not 0, the same value as DEFAULT_SCALE_RATIO.
		return pref.getFloat(key, 1.0f);
	}
	
	public static float getFloat(Context context, String key, float defaultValue)
	{
		SharedPreferences pref =  context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getFloat(key, defaultValue);
	}

	
	public static void setHashmap(Context context, String key, HashMap<String,String> table)
	{
		Gson gson = new Gson();
		// The map is turned into a JSON string and stored under key like any other string, so
		// getString on the same key returns that JSON.
		String hashmapString = gson.toJson(table);
		
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		
		prefsEditor.putString(key, hashmapString);
		prefsEditor.commit();
	}

	public static HashMap<String,String> getHashmap(Context context, String key)
	{
		Gson gson = new Gson();
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		String hashmapString = mPrefs.getString(key, "");
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		// A missing key yields an empty string, for which Gson returns null, so callers can
		// receive a null map.
		HashMap<String,String> hashmap = gson.fromJson(hashmapString, type);
		return hashmap;
	}



	
	// Broadcast action for the robot's battery level

	public static final String BROADCAST_BATTERY = "com.cyvetro.chip.battery";

	/**
	 * Builds a new filter on each call that matches only the BROADCAST_BATTERY action.
	 */
	public static IntentFilter getBatteryIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Settings.BROADCAST_BATTERY);
		return intentFilter;
	}

	/**
	 * These names are keys in the shared preference file, so each must differ from every other key
	 * stored there, whatever its value type.
	 */
	public static final String LAST_DOG_STATUS_TIME = "LAST_DOG_STATUS_TIME";
	public static final String DOG_HUNGER = "DOG_HUNGER";
	public static final String DOG_PLAYFULLNESS = "DOG_PLAYFULLNESS";
	public static final String DOG_ENERGY = "DOG_ENERGY";

	// Did the user see the startup tutorial?
	public static final String STARTUP_TUTORIAL = "STARTUP_TUT";

	public static final String DRIVE_CONTROL_DEFAULT = "DRIVE_CONTROL_DEFAULT";
	public static final String DRIVE_ACTION_1 = "DRIVE_ACTION_1";
	public static final String DRIVE_ACTION_2 = "DRIVE_ACTION_2";
	public static final String DRIVE_ACTION_3 = "DRIVE_ACTION_3";
	public static final String DRIVE_ACTION_4 = "DRIVE_ACTION_4";
	public static final String DRIVE_ACTION_5 = "DRIVE_ACTION_5";

	public static final String TUTORIAL_HOME = "TUT_HOME";
	public static final String TUTORIAL_FOOD = "TUT_FOOD";
	public static final String TUTORIAL_DRIVE = "TUT_DRIVE";
	public static final String TUTORIAL_TRICKS = "TUT_TRICKS";
	public static final String TUTORIAL_SMARTBAND = "TUT_SMARTBAND";
	public static final String TUTORIAL_ALARM = "TUT_ALARM";
	
	
	public static final String SETTINGS_DRIVE_SPEED = "DRIVESPEED";
	public static final String SETTINGS_TURN_SPEED = "TURNSPEED";

	public static final String SETTINGS_FIRMWARE_BLE = "SETTINGS_FIRMWARE_BLE";
	public static final String SETTINGS_FIRMWARE_STM = "SETTINGS_FIRMWARE_STM";


    public static boolean isSetFlurryActivated = false;
	/**
	 * Analytics event names rather than preference keys; they are not final and can be reassigned
	 * at runtime.
	 */
	public static String FlurryProductActivation = "MipProductActivation";
	public static String FlurryUARTActivation = "MipHackerUartUsed";

	
	public static boolean SHOW_PULSE_ANIMATION = false;
}
