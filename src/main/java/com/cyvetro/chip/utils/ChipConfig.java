/*
 * Shared helper built lazily by getInstance and reachable through the public static instance. It
 * keeps drive and turn speeds that loadSpeed fills from Settings and the setters write back to
 * Settings. A one-shot Handler timer raises isNeedShowMessage after a random delay until
 * resetMessageRunnable cancels it. The remaining methods are standalone helpers for resource
 * lookup by name, dp/px conversion, bitmap mirroring, byte and hex formatting, BLE version parsing
 * and finding a Toolbar's navigation view.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class ChipConfig {

    public static final String RESOURCE_DRAWABLE = "drawable";
    public static final String RESOURCE_RAW      = "raw";
    public static final String RESOURCE_STRING   = "string";
    public static final float BLE_FIRMWARE_VERSION = 0.9f;
    public static final float STM_FIRMWARE_VERSION = 1.5f;

    public static ChipConfig instance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so the flag
     * runnable runs on that thread.
     */
    private Handler messageHandler = new Handler();
    private Runnable messageRunnable;
    public static boolean isV10Chip = false;
    public boolean isNeedShowMessage;

    public float driveSpeed;
    public float turnSpeed;

    public static ChipConfig getInstance() {
        if (instance == null) {
            instance = new ChipConfig();
        }
        return instance;
    }

    /**
     * Schedules at most one runnable. messageRunnable stays non-null after it has run, so later
     * calls do nothing until resetMessageRunnable clears it.
     */
    public void startMessageRunnable() {
        if (messageRunnable == null) {
            messageRunnable = new Runnable() {
                @Override
                public void run() {
                    isNeedShowMessage =true;
                }
            };
            // nextInt(30) yields 0 to 29, so the delay is 30 to 59 seconds; for example, 12 gives
            // 42, posted as 42000 ms.
            int ran = (new Random().nextInt(30) + 30);
            messageHandler.postDelayed(messageRunnable, ran * 1000);
        }
    }

    public boolean isNeedShowMessage() {
        return isNeedShowMessage;
    }

    public void setNeedShowMessage(boolean isNeedShowMessage) {
        this.isNeedShowMessage = isNeedShowMessage;
    }

    /**
     * Cancels a pending runnable so the next startMessageRunnable can schedule again;
     * isNeedShowMessage is left as it is.
     */
    public void resetMessageRunnable() {
        messageHandler.removeCallbacks(messageRunnable);
        messageRunnable = null;
    }

    /**
     * Lowercases the name and cuts it at the first dot unless the dot is first: "Robot_Face.PNG"
     * looks up "robot_face", while ".png" stays whole. Returns -1 only for a null name; otherwise
     * it returns getIdentifier's result, which is 0 when nothing matches.
     */
    public int getResourceIdFromName(Context context, String name, String type) {
        int resourceID = -1;
        if (name != null) {
            String filePrefix = name.toLowerCase();
            if (filePrefix.indexOf(".") > 0) {
                filePrefix = filePrefix.substring(0, filePrefix.indexOf("."));
            }

            resourceID = context.getResources()
                                .getIdentifier(filePrefix,
                                        type,
                                        context.getPackageName());
        }

        return resourceID;
    }

    public int getResourceIdFromName(Context context, String name, String addPostfix, String type) {
        int resourceID = -1;
        if (name != null) {
            String filePrefix = name.toLowerCase();
            if (filePrefix.indexOf(".") > 0) {
                filePrefix = filePrefix.substring(0, filePrefix.indexOf("."));
            }

            // The postfix is appended after lowercasing and cutting, so its case is kept:
            // "Eye.png" with "_On" looks up "eye_On".
            filePrefix = filePrefix + addPostfix;
            resourceID = context.getResources()
                                .getIdentifier(filePrefix, type, context.getPackageName());
        }

        return resourceID;
    }

    /**
     * At density 2.0, 48 px becomes 24 dp; pxFromDp below is the inverse.
     */
    public float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns a filtered copy mirrored on the chosen axis, or null when type is null.
     */
    public Bitmap flipImage(Bitmap src, Direction type) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        if (type == Direction.VERTICAL) {
            // if vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (type == Direction.HORIZONTAL) {
            // if horizontal
            matrix.preScale(-1.0f, 1.0f);
        } else if (type == Direction.BOTH) {
            // if both
            matrix.preScale(1.0f, -1.0f);
            // Composed with the first scale, this gives (-1, -1), which is a 180-degree rotation.
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

    }

    private String readFileFromAssets(Context context, String fileName) {
        StringBuilder returnString = new StringBuilder();

        try {
            // readLine drops line terminators, so the lines are joined with no separator; on
            // IOException the text read so far is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String mLine = reader.readLine();

            while (mLine != null) {
                returnString.append(mLine);
                mLine = reader.readLine();
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnString.toString();
    }

    public void loadSpeed(Context context) {
        driveSpeed = Settings.getFloat(context, "DRIVESPEED");
        turnSpeed = Settings.getFloat(context, "TURNSPEED");
    }

    public float getDriveSpeed() {
        return driveSpeed;
    }

    public void setDriveSpeed(Context context, float speed) {
        this.driveSpeed = speed;
        Settings.setFloat(context, "DRIVESPEED", speed);
    }

    public float getTurnSpeed() {
        return turnSpeed;
    }

    public void setTurnSpeed(Context context, float speed) {
        this.turnSpeed = speed;
        Settings.setFloat(context, "TURNSPEED", speed);
    }

    /**
     * For 0x1234 the low byte is 0x34 and the high byte is 0x12; bits above the lowest 16 are
     * ignored.
     */
    public static byte getIntLowByte(int x) {
        return (byte) (x & 0xff);
    }

    public static byte getIntHighByte(int x) {
        return (byte) ((x >> 8) & 0xff);
    }

    /**
     * Returns [softdevice, application]. Both stay 0 unless the robot is a CHIP whose
     * bleModuleSoftwareVersion is longer than 5 characters and splits on '+' into at least two
     * parts. The first part is parsed from its first digit and scaled by 100, and the second from
     * its third character and scaled by 10: "abc1.25+xy2.0" gives [20, 125]. Text that is not a
     * number makes Float.parseFloat throw.
     */
    public List<Integer> getChipBleVer(ChipRobot chipRobot) {
        int nordicApplicationVer = 0, nordicSoftdeviceVer = 0;

        if (chipRobot != null) {
            if(chipRobot.getChipType() == ChipRobot.ChipType.CHIP) {
                if (chipRobot.bleModuleSoftwareVersion != null && chipRobot.bleModuleSoftwareVersion.length() > 5) {
                    List<String> stringArr = new ArrayList<>(Arrays.asList(chipRobot.bleModuleSoftwareVersion.split(Pattern.quote("+"))));
                    int beginPos = 0;

                    // both the application and the bootloader part are read below
                    if (stringArr.size() > 1) {
                        for (int i = 0; i < stringArr.get(0).length(); i++) {
                            char s = stringArr.get(0).charAt(i);
                            int value = s;
                            // Values 48 to 57 are '0' to '9'. If no digit is found, beginPos stays
                            // 0 and the whole part is parsed.
                            if (value >= 48 && value <= 57) {
                                beginPos = i;
                                break;
                            }
                        }

                        String bleApromVer = stringArr.get(0).substring(beginPos, stringArr.get(0).length());
                        String bleBootloaderVer = stringArr.get(1).substring(2, stringArr.get(1).length());
                        nordicSoftdeviceVer = (int) (Float.parseFloat(bleBootloaderVer) * 10);
                        nordicApplicationVer = (int) (Float.parseFloat(bleApromVer) * 100);
                    }
                }
            }
        }

        List<Integer> arr = new ArrayList<>();
        arr.add(nordicSoftdeviceVer);
        arr.add(nordicApplicationVer);
        return arr;
    }

    public enum Direction {
        VERTICAL, HORIZONTAL, BOTH
    }

    /**
     * Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each byte
     * becomes two lowercase digits: 0x0A gives "10a" and then "0a". An empty array returns an
     * empty string.
     */
    public static String bytesToHex(byte[] b) {
        String result = "";
        for (int i=0; i < b.length; i++) {
            result +=
                    Integer.toString(( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    /**
     * findViewsWithText matches on content description, so an empty description is first replaced
     * with "navigationIcon" to make the navigation button findable. The flag is true when no
     * description was set, and in that case the description is reset to null afterwards. Returns
     * the first match, or null.
     */
    public static View getToolbarNavigationIcon(Toolbar toolbar) {
        //check if contentDescription previously was set
        boolean hadContentDescription = android.text.TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? toolbar.getNavigationContentDescription().toString() : "navigationIcon";
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        //find the view based on it's content description, set programatically or with attribute
        toolbar.findViewsWithText(potentialViews,contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if(potentialViews.size() > 0){
            navIcon = potentialViews.get(0);
        }
        //Surely recover the original contentDescription
        if(hadContentDescription)
            toolbar.setNavigationContentDescription(null);
        return navIcon;
    }

}
