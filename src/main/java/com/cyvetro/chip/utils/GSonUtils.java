/*
 * Builds folder paths under external storage, lists the files in a folder or checks for one file,
 * and reads JSON assets into a nested map or a string array with Gson. Both asset loaders read the
 * whole asset into one buffer, decode it as UTF-8 and pass the text to Gson. If an IOException
 * occurs, the text stays null and parsing still runs.
 */
package com.cyvetro.chip.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GSonUtils {
    public static String GetDirectory(String strDirectory) {
        // The result always ends in a slash, for example "foo" gives the storage root + "/foo/",
        // so callers append just a file name.
        return Environment.getExternalStorageDirectory() + "/" + strDirectory + "/";
    }

    public static List<String> LoadDirectory(Context aContext, String strDirectory) {
        List<String> listFilename = new ArrayList<String>();

        File dirFiles = new File(GetDirectory(strDirectory));
        // mkdir creates only the last folder level and its result is ignored. If the folder still
        // does not exist, list returns null and the empty list is returned.
        if (!dirFiles.exists())
            dirFiles.mkdir();
        String[] arrFiles = dirFiles.list();
        if (arrFiles == null)
            return listFilename;
        for (String strFile : arrFiles) {
            listFilename.add(strFile);
        }
        return listFilename;
    }

    public static boolean IsFileJSONExist(String strDirectory, String strName) {
        // The .json suffix is added here, so strName is passed without it.
        File file = new File(GetDirectory(strDirectory) + strName + ".json");
        return file.exists();
    }

    public static Map<String, Map<String, String>> LoadEmojiAnimJSONFromAsset(Activity anActivity, String strName) {
        String json = null;
        Map<String, Map<String, String>> map = null;
        try {
            InputStream is = anActivity.getAssets().open(strName);

            // The buffer is sized from available() and filled by a single read, which relies on
            // the asset stream reporting its full length at once.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();

        }
        Gson gson = new Gson();
        TypeToken<Map<String, Map<String, String>>> typeTokenEmoji = new TypeToken<Map<String, Map<String, String>>>() {
        };
        Type typeEmoji = typeTokenEmoji.getType();
        // If the read failed, json is null and Gson's fromJson returns null instead of throwing,
        // so the caller gets null.
        map = gson.fromJson(json, typeEmoji);
        return map;
    }

    public static String[] LoadIdleListJSONFromAsset(Activity anActivity, String strName) {
        String json = null;
        String[] idleList = null;
        try {
            InputStream is = anActivity.getAssets().open(strName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();

        }
        Gson gson = new Gson();
        TypeToken<String[]> typeTokenEmoji = new TypeToken<String[]>() {
        };
        Type typeEmoji = typeTokenEmoji.getType();
        // Parse errors here are caught and printed, leaving idleList null, whereas malformed JSON
        // in the map loader propagates to its caller.
        try{
            idleList = gson.fromJson(json, typeEmoji);
        }catch (Exception e){
            e.printStackTrace();
        }

        return idleList;
    }
}
