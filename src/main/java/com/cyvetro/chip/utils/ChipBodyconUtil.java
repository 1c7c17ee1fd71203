/*
 * Turns preset body-animation plists from the app's assets into one command stream and sends it to
 * the robot returned by ChipRobotFinder's firstConnectedChip. initPlist must run first: it parses
 * each SHORTCUT_PLIST and FOOD_PLIST file once into the static shortcutList and cansList, each a
 * list of effect maps with a "Type" string and a "Data" array. A play method picks one list
 * through setEffectList, which also empties cFileCommandList. playBodyconFromPlistFile then walks
 * the effects with playNextMipCommand, and chipEffectPlayer appends each effect's opcode,
 * parameters and optional wait and delay steps. The finished list goes to sendAndPlayBodycon in a
 * single call, and effectList, currentEffectIndex and cFileCommandList keep the state of the last
 * animation built.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import xmlwise.Plist;
import xmlwise.XmlParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Holds the preset file tables, the index enums into them and the builder state; the play methods
 * build and send through getInstance(), so the shared instance is the one whose fields matter.
 */
public class ChipBodyconUtil {

    /**
     * Shortcut animation files under the assets "plist/" folder, loaded in this order, so position
     * j here becomes shortcutList index j and must stay in step with the SHORTCUTLIST values.
     */
    static public final String[] SHORTCUT_PLIST = {

            "chip_yoga_2016-07-08-09-29-03.plist",
            "preset_p_drive_wigglebutt_2016-08-03-16-09-14.plist",
            "preset_p_head_shake_1_2016-08-03-16-09-14.plist",
            "preset_p_drive_spin_ccw_3_2016-08-03-16-09-14.plist",
            "preset_p_all4_liedown_1_2016-08-03-16-09-13.plist",
            "preset_p_sitdown_2016-08-03-16-49-50.plist",
            "preset_p_reset_2016-08-03-16-09-13.plist",
            "preset_p_special_brakntail_2016-08-03-16-09-14.plist",
            "preset_p_special_brak_2016-08-03-16-09-14.plist",
            "preset_p_drive_blink_2016-08-03-16-09-14.plist",
            "preset_p_all4_pushup_2_2016-08-03-16-09-14.plist",
            "preset_p_drive_getup_2016-08-03-16-09-14.plist",
            "preset_p_sing_2016-09-02-12-36-58.plist"

    };

    /**
     * Food reaction files, loaded in this order into cansList; positions 1 and 6 name the same
     * file, so both indices load the same animation. The int constants below index this array.
     */
    public static final String[] FOOD_PLIST = {

            "preset_p_food_happy_2016-12-28-15-05-00.plist",
            "preset_p_special_happy_3_2016-12-28-15-04-59.plist",
            "preset_p_food_fart_2016-12-28-15-05-00.plist",
            "preset_p_food_curious_2016-12-28-15-05-00.plist",
            "preset_p_food_angry_2016-12-28-15-05-00.plist",
            "preset_p_special_angry_2016-12-28-15-56-25.plist",
            "preset_p_special_happy_3_2016-12-28-15-04-59.plist",
            "preset_p_food_ battery_2016-12-28-15-05-00.plist",
            "preset_p_food_wd40_2016-12-28-15-05-00.plist",
            "preset_p_food_ic_2016-12-28-15-05-00.plist",
            "preset_p_food_chicken_2016-12-28-15-05-00.plist",
            "preset_p_hyperlove02_2016-12-28-15-05-00.plist",
            "preset_p_food_slipper_2016-12-28-15-05-00.plist",
            "preset_p_hyperlove01_2016-12-28-15-05-00.plist"};

    /**
     * Indices into FOOD_PLIST and so into cansList, passed to playFoodBodycon; each must stay
     * below the number of lists actually loaded, or cansList.get throws IndexOutOfBoundsException.
     */
    public static final int FOOD_PLIST_HAPPY = 0;
    public static final int FOOD_PLIST_SPECIAL_HAPPY = 1;
    public static final int FOOD_PLIST_FART = 2;
    public static final int FOOD_PLIST_CURIOUS = 3;
    public static final int FOOD_PLIST_ANGRY = 4;
    public static final int FOOD_PLIST_SPECIAL_ANGRY = 5;
    public static final int FOOD_PLIST_HYPER = 6;
    public static final int PLIST_FOOD_BATTERY = 7;
    public static final int PLIST_FOOD_WD40 = 8;
    public static final int PLIST_FOOD_IC = 9;
    public static final int PLIST_FOOD_CHICKEN = 10;
    public static final int PLIST_FOOD_SQUEEKY = 11;
    public static final int PLIST_FOOD_SLIPPER = 12;
    public static final int PLIST_FOOD_HYPERLOVE = 13;

    /**
     * Same name as SHORTCUT_PLIST[12]; playSingBodycon reaches that animation through
     * SHORTCUTLIST.SING, not through this constant.
     */
    public static final String BODYCON_SING_PLIST_FILE = "preset_p_sing_2016-09-02-12-36-58.plist";

    /**
     * Maps each shortcut animation to its position in SHORTCUT_PLIST and so in shortcutList;
     * values run 0 to 12 in the array's order, and reordering one side without the other plays a
     * different file.
     */
    public enum SHORTCUTLIST {
        YOGA(0),
        DRIVE_WIGGLE(1),
        HEAD_SHAKE(2),
        SPIN(3),
        LIEDOWN(4),
        SITDOWN(5),
        RESET(6),
        SPECAIL_BARK1(7),
        SPECIAL_BARK2(8),
        BLINK(9),
        PUSH_UP(10),
        GETUP(11),
        SING(12);

        /**
         * List index returned by getValue; as declared it equals each constant's ordinal.
         */
        int value;

        private SHORTCUTLIST(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    public static ChipBodyconUtil instance;
    /**
     * Parsed shortcut animations, one effect list per successfully parsed SHORTCUT_PLIST file;
     * null until the first initPlist, which is the only place it is filled.
     */
    public static ArrayList<ArrayList<HashMap<String, Object>>> shortcutList;
    /**
     * Parsed food animations, filled the same way from FOOD_PLIST and indexed by the FOOD_PLIST_
     * and PLIST_FOOD_ constants.
     */
    public static ArrayList<ArrayList<HashMap<String, Object>>> cansList;
    /**
     * Effect list chosen by the last setEffectList call; it is the same list object held in
     * shortcutList or cansList, assigned directly, so changes to it change the loaded preset.
     */
    ArrayList<HashMap<String, Object>> effectList;
    /**
     * Position of the next effect to convert; playBodyconFromPlistFile resets it to 0 and
     * playNextMipCommand advances it by one per effect, leaving it at the list size when done.
     */
    int currentEffectIndex = 0;
    /**
     * Command stream for the robot: each step is an opcode command followed by its parameter
     * commands. setEffectList clears it, chipEffectPlayer appends to it and
     * playBodyconFromPlistFile sends it.
     */
    ArrayList<RobotCommand> cFileCommandList = new ArrayList<RobotCommand>();


    /**
     * Effect type names compared case-insensitively with each effect's "Type"; a type outside this
     * set adds no step of its own, only the delay step when its last Data entry is positive.
     */
    private final String ANIMATE_CHIP_HEAD_TURN = "headturn";
    private final String ANIMATE_CHIP_EYES_RGB = "eyesrgb";
    private final String ANIMATE_CHIP_MOVE_LEG = "moveleg";
    private final String ANIMATE_CHIP_SPIN = "chipspin";
    private final String ANIMATE_CHIP_DRIVE = "chipdrive";
    private final String ANIMATE_CHIP_SUBBODYCON = "chipsubbodycon";
    private final String ANIMATE_CHIP_RESET_UP = "chipresetup";
    private final String ANIMATE_CHIP_RESET_BODY = "chipresetbody";
    private final String ANIMATE_SOUND = "mipsound";
    private final String ANIMATE_PAUSE = "pause";


    /**
     * Holds no setup; loading happens in initPlist.
     */
    public ChipBodyconUtil() {
    }

    /**
     * Creates the shared instance on first call and returns that same object afterwards.
     */
    public static ChipBodyconUtil getInstance() {
        if (instance == null) {
            instance = new ChipBodyconUtil();
        }
        return instance;
    }


    /**
     * Loads every preset plist from assets into the static lists, each list only while it is still
     * null, so later calls do no work. Must run before any play method, since they call get on
     * these lists without a null check.
     */
    public void initPlist(Context context) {
        if (shortcutList == null) {
            shortcutList = new ArrayList<ArrayList<HashMap<String, Object>>>();
            for (int j = 0; j < SHORTCUT_PLIST.length; j++) {
                // The whole asset is read into one string; a read error is printed and yields only
                // the text read before it.
                String cansPlistString = readFileFromAssets("plist/" + SHORTCUT_PLIST[j], context);
                try {
                    // The cast checks at run time only that the result is an ArrayList; the map
                    // and Data element types are assumed here and only checked when effects are
                    // read.
                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) Plist.objectFromXml(cansPlistString);
                    shortcutList.add(list);
                } catch (XmlParseException e) {
                    // A file that fails to parse is logged and skipped, so every later file moves
                    // down one index and the SHORTCUTLIST values then select the following
                    // animation.
                    Log.e("Cans", "CansList XmlParseException");
                    e.printStackTrace();
                }
            }
        }

        // Built like shortcutList; a skipped food file likewise shifts what each food index
        // constant selects.
        if (cansList == null) {
            cansList = new ArrayList<ArrayList<HashMap<String, Object>>>();
            for (int k = 0; k < FOOD_PLIST.length; k++) {
                String cansPlistString = readFileFromAssets("plist/" + FOOD_PLIST[k], context);
                try {
                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) Plist.objectFromXml(cansPlistString);
                    cansList.add(list);
                } catch (XmlParseException e) {
                    Log.e("Cans", "CansList XmlParseException");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the asset's text decoded as UTF-8 with line breaks removed, since readLine drops
     * them and nothing is put between lines; the plist parser gets the XML as one line.
     */
    private String readFileFromAssets(String filename, Context context) {
        StringBuilder buf = new StringBuilder();
        try {
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"));
            String mLine = in.readLine();
            while (mLine != null) {
                buf.append(mLine);
                mLine = in.readLine();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Plays one food reaction: foodAnimIndex picks a list from cansList (see the food constants),
     * then the shared instance builds and sends it.
     */
    public void playFoodBodycon(int foodAnimIndex) {
        setEffectList(cansList.get(foodAnimIndex));
        getInstance().playBodyconFromPlistFile();
    }

    /**
     * Plays the SING shortcut list, the same result as playShortCut with SHORTCUT_SING.
     */
    public void playSingBodycon() {
        getInstance().setEffectList(shortcutList.get(SHORTCUTLIST.SING.getValue()));
        getInstance().playBodyconFromPlistFile();
    }

    /**
     * Maps a button type to its shortcut list, then builds and sends it. Every SHORTCUT_BTN_TYPE
     * constant has a case; a null argument throws NullPointerException at the switch. YOGA is not
     * reachable from here; STANDUP plays the RESET list and WAKEUP the GETUP list.
     */
    public void playShortCut(SHORTCUT_BTN_TYPE shortcut) {
        switch (shortcut) {
            case SHORTCUT_STANDUP:
                setEffectList(shortcutList.get(SHORTCUTLIST.RESET.getValue()));
                break;
            case SHORTCUT_SITDOWN:
                setEffectList(shortcutList.get(SHORTCUTLIST.SITDOWN.getValue()));
                break;
            case SHORTCUT_LIEDOWN:
                setEffectList(shortcutList.get(SHORTCUTLIST.LIEDOWN.getValue()));
                break;
            case SHORTCUT_BARK1:
                setEffectList(shortcutList.get(SHORTCUTLIST.SPECAIL_BARK1.getValue()));
                break;
            case SHORTCUT_BARK2:
                setEffectList(shortcutList.get(SHORTCUTLIST.SPECIAL_BARK2.getValue()));
                break;
            case SHORTCUT_SPIN:
                setEffectList(shortcutList.get(SHORTCUTLIST.SPIN.getValue()));
                break;
            case SHORTCUT_BLINK:
                setEffectList(shortcutList.get(SHORTCUTLIST.BLINK.getValue()));
                break;
            case SHORTCUT_PUSHUP:
                setEffectList(shortcutList.get(SHORTCUTLIST.PUSH_UP.getValue()));
                break;
            case SHORTCUT_SHAKEHEAD:
                setEffectList(shortcutList.get(SHORTCUTLIST.HEAD_SHAKE.getValue()));
                break;
            case SHORTCUT_WIGGLE:
                setEffectList(shortcutList.get(SHORTCUTLIST.DRIVE_WIGGLE.getValue()));
                break;
            case SHORTCUT_WAKEUP:
                setEffectList(shortcutList.get(SHORTCUTLIST.GETUP.getValue()));
                break;
            case SHORTCUT_SING:
                setEffectList(shortcutList.get(SHORTCUTLIST.SING.getValue()));
                break;
        }

        getInstance().playBodyconFromPlistFile();
    }

    /**
     * Plays the YOGA list, the only shortcut list without a button type.
     */
    public void playYogaBodycon() {
        getInstance().setEffectList(shortcutList.get(SHORTCUTLIST.YOGA.getValue()));
        getInstance().playBodyconFromPlistFile();
    }

    /**
     * Plays the RESET list, the same one SHORTCUT_STANDUP selects.
     */
    public void playResetBodycon() {
        getInstance().setEffectList(shortcutList.get(SHORTCUTLIST.RESET.getValue()));
        getInstance().playBodyconFromPlistFile();
    }

    /**
     * Builds and sends the current effect list only while a robot is connected; with none, nothing
     * is built and cFileCommandList stays as setEffectList left it.
     */
    private void playBodyconFromPlistFile() {
        // The robot is looked up once per play, before any step is built.
        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
        if (chip != null) {
            // Restarts from the first effect; without this a second play of the same list would
            // start at its end and build nothing.
            currentEffectIndex = 0;
            // Converts every effect into cFileCommandList before anything is sent, so the robot
            // receives the whole animation in one call.
            playNextMipCommand();
            // The whole stream is handed over at once, with null as the second argument.
            chip.sendAndPlayBodycon(cFileCommandList, null);
        }
    }

    /**
     * Selects the effect list for the next play and empties the command stream so steps of the
     * previous animation are not sent again; it does not reset currentEffectIndex, which
     * playBodyconFromPlistFile does.
     */
    public void setEffectList(ArrayList<HashMap<String, Object>> effectList) {
        cFileCommandList.clear();
        this.effectList = effectList;
    }

    /**
     * Converts effects from currentEffectIndex to the end, one per call, recursing after each; it
     * returns without work when effectList is null or the index has reached the size, so an empty
     * list builds nothing. Recursion depth equals the number of effects left.
     */
    public void playNextMipCommand() {

        if (effectList == null || currentEffectIndex >= effectList.size()) {

        } else {

            HashMap<String, Object> effect = effectList.get(currentEffectIndex);
            // Every effect map must carry a "Type"; a missing one throws NullPointerException
            // here.
            String type = effect.get("Type").toString();
            // Data is taken as a raw list; each entry is turned into text by String.valueOf before
            // parseInt reads it.
            ArrayList<Objects> dataArr = (ArrayList) effect.get("Data");


            // Lowercased for the log line; the comparisons below ignore case either way.
            type = type.toLowerCase();
            int delay = 0;

            Log.d("Cans", "PlayMipCommand: " + type);

            // the last data entry of every non-pause effect is its delay
            if (!type.equalsIgnoreCase(ANIMATE_PAUSE)) {
                // parseInt needs a whole number here, e.g. 500 gives a 500 delay; non-numeric text
                // throws NumberFormatException out of the play method, and an empty Data array
                // throws IndexOutOfBoundsException.
                String delayStr = String.valueOf(dataArr.get(dataArr.size() - 1));
                if (delayStr != null) {
                    delay = Integer.parseInt(delayStr);
                }
            }

            // Appends this effect's steps, plus a delay step when delay is positive.
            chipEffectPlayer(type, dataArr, delay);


            // Advanced before recursing, so the recursive call reads the next effect.
            currentEffectIndex++;

            playNextMipCommand();


        }
    }

    /**
     * Appends the robot steps for one effect to cFileCommandList. Each step starts with
     * RobotCommand.create of a zero byte and a kChipBodyCommandConType value, followed by its
     * parameters from robotCommandWithInt; the Data positions read differ per type and each must
     * hold a whole number. The delay argument, or the first Data entry for a pause, adds a closing
     * time-delay step when above zero.
     */
    public void chipEffectPlayer(String type, ArrayList<Objects> dataArr, int delay) {

        // Head Data: [angle index 1..7, speed code 101..108, wait flag, delay]. Angle index counts
        // down: 1 gives Imm_HeadVr7InBodyCon, 7 gives Imm_HeadVr1InBodyCon. Example [3, 104, 1,
        // 400] sends Imm_HeadVr5InBodyCon and PWM_Speed_4, a wait-for-head step and a 400 delay
        // step.
        if (type.equalsIgnoreCase(ANIMATE_CHIP_HEAD_TURN)) {
            String angle = String.valueOf(dataArr.get(0));
            String speed = String.valueOf(dataArr.get(1));
            String waitHeadVr = String.valueOf(dataArr.get(2));
            int angleInfo = 0;
            int cAngle = 0;
            int cSpeed = 0;
            int cSpeedParam = 0;
            boolean isWaitHeadAngleFinish = false;

            if (angle != null) {
                angleInfo = Integer.parseInt(angle);
            }

            if (speed != null) {
                cSpeed = Integer.parseInt(speed);
            }

            if (waitHeadVr != null) {
                int waitInfo = Integer.parseInt(waitHeadVr);
                if (waitInfo == 0) {
                    isWaitHeadAngleFinish = false;
                } else {
                    isWaitHeadAngleFinish = true;
                }
            }
            // Any angle index outside 1..7 leaves cAngle at 0, which is still sent.
            switch (angleInfo) {
                case 1:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr7InBodyCon.getValue();
                    break;
                case 2:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr6InBodyCon.getValue();
                    break;
                case 3:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr5InBodyCon.getValue();
                    break;
                case 4:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr4InBodyCon.getValue();
                    break;
                case 5:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr3InBodyCon.getValue();
                    break;
                case 6:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr2InBodyCon.getValue();
                    break;
                case 7:
                    cAngle = ChipCommandValues.kChipHeadVr.Imm_HeadVr1InBodyCon.getValue();
                    break;
            }

            // Speed codes 101..108 map to PWM_Speed_1..PWM_Speed_8; any other code sends 0.
            switch (cSpeed) {
                case 101:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                    break;
                case 102:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                    break;
                case 103:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                    break;
                case 104:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                    break;
                case 105:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                    break;
                case 106:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                    break;
                case 107:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                    break;
                case 108:
                    cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                    break;

            }

            // Head step parameters are angle, speed and then two fixed 1 values, in that order.
            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetHeadByVr.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(cAngle));
            cFileCommandList.add(robotCommandWithInt(cSpeedParam));
            cFileCommandList.add(robotCommandWithInt(1));
            cFileCommandList.add(robotCommandWithInt(1));


            // Added only for a nonzero wait flag, directly after the head step.
            if (isWaitHeadAngleFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitHeadMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }

        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_EYES_RGB)) {

            // Eyes Data: [colour index 1..7, left pattern, right pattern, speed, delay]. Each
            // pattern must be text of at least three digits; shorter text throws
            // StringIndexOutOfBoundsException in substring.
            String color = String.valueOf(dataArr.get(0));
            String left = String.valueOf(dataArr.get(1));
            String right = String.valueOf(dataArr.get(2));
            String speed = String.valueOf(dataArr.get(3));

            int cSpeed = 0;

            int cRedValue = 0;
            int cGreenValue = 0;
            int cBlueValue = 0;
            int cLeftEye = 0;
            int cRightEye = 0;
            int cLeftEyeByte = 0;
            int cRightEyeByte = 0;

            // Colour index sets which channels are on: 1 red, 2 green, 3 blue, 4 green and blue, 5
            // red and green, 6 red and blue, 7 all three; any other index leaves all off, so every
            // segment mask below comes out 0.
            if (color != null) {
                int colorIndex = Integer.parseInt(color);
                switch (colorIndex) {
                    case 1:
                        cRedValue = 255;
                        cGreenValue = 0;
                        cBlueValue = 0;
                        break;
                    case 2:
                        cRedValue = 0;
                        cGreenValue = 255;
                        cBlueValue = 0;
                        break;
                    case 3:
                        cRedValue = 0;
                        cGreenValue = 0;
                        cBlueValue = 255;
                        break;
                    case 4:
                        cRedValue = 0;
                        cGreenValue = 255;
                        cBlueValue = 255;
                        break;
                    case 5:
                        cRedValue = 255;
                        cGreenValue = 255;
                        cBlueValue = 0;
                        break;
                    case 6:
                        cRedValue = 255;
                        cGreenValue = 0;
                        cBlueValue = 255;
                        break;
                    case 7:
                        cRedValue = 255;
                        cGreenValue = 255;
                        cBlueValue = 255;
                        break;
                }
            }

            if (right != null) {

                // The first, second and third characters land in rLeft, rDown and rRight; below,
                // rRight drives the RR masks, rDown the RD masks and rLeft the RL masks.
                String rLeft = right.substring(0, 1);
                String rDown = right.substring(1, 2);
                String rRight = right.substring(2, 3);

                if (rLeft != null) {
                    // A nonzero digit ORs in one mask per active channel. For right "101" with
                    // colour 5 (red and green) this gives RRR|RRG from the third digit, nothing
                    // from the second and RLR|RLG from the first.
                    cRightEye = cRightEye | ((Integer.parseInt(rRight) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.RRR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.RRG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.RRB.getValue() : 0));
                }

                if (rRight != null) {
                    cRightEye = cRightEye | ((Integer.parseInt(rDown) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.RDR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.RDG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.RDB.getValue() : 0));
                }

                if (rDown != null) {
                    cRightEye = cRightEye | ((Integer.parseInt(rLeft) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.RLR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.RLG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.RLB.getValue() : 0));
                    cRightEyeByte = cRightEye;
                }
            }

            // Left eye is built the same way from the left pattern with the L masks: third
            // character to LR, second to LD, first to LL.
            if (left != null) {
                String lLeft = left.substring(0, 1);
                String lDown = left.substring(1, 2);
                String lRight = left.substring(2, 3);

                if (lLeft != null) {
                    cLeftEye = cLeftEye | ((Integer.parseInt(lRight) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.LRR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.LRG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.LRB.getValue() : 0));
                }

                if (lRight != null) {
                    cLeftEye = cLeftEye | ((Integer.parseInt(lDown) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.LDR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.LDG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.LDB.getValue() : 0));
                }

                if (lDown != null) {
                    cLeftEye = cLeftEye | ((Integer.parseInt(lLeft) == 0) ? 0 : ((cRedValue > 0) ? ChipCommandValues.kChipEyeColor.LLR.getValue() : 0) | ((cGreenValue > 0) ? ChipCommandValues.kChipEyeColor.LLG.getValue() : 0) | ((cBlueValue > 0) ? ChipCommandValues.kChipEyeColor.LLB.getValue() : 0));
                    cLeftEyeByte = cLeftEye;
                }
            }

            // Speed is sent as read, without the PWM table used by the other types.
            if (speed != null) {
                cSpeed = Integer.parseInt(speed);
            }

            // Eyes step parameters: right mask, left mask, a fixed 255, then speed.
            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetEyesPattern.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(cRightEyeByte));
            cFileCommandList.add(robotCommandWithInt(cLeftEyeByte));
            cFileCommandList.add(robotCommandWithInt(255));
            cFileCommandList.add(robotCommandWithInt(cSpeed));


        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_MOVE_LEG)) {
            // Leg Data: [front angle 1..7, front speed 101..108, back angle 201..210, back speed
            // 301..308, front wait flag, back wait flag, delay].
            String frontLegAngle = String.valueOf(dataArr.get(0));
            String frontLegSpeed = String.valueOf(dataArr.get(1));
            String backLegAngle = String.valueOf(dataArr.get(2));
            String backLegSpeed = String.valueOf(dataArr.get(3));
            String waitFronLeg = String.valueOf(dataArr.get(4));
            String waitBackLeg = String.valueOf(dataArr.get(5));

            int cFrontLegAngle = 0;
            int cFrontLegSpeed = 0;
            int cBackLegAngle = 0;
            int cBackLegSpeed = 0;

            boolean isWaitFrontLegAngleFinish = false;
            boolean isWaitBackLegAngleFinish = false;
            if (waitFronLeg != null) {
                int waitInfo = Integer.parseInt(waitFronLeg);
                if (waitInfo == 0) {
                    isWaitFrontLegAngleFinish = false;
                } else {
                    isWaitFrontLegAngleFinish = true;
                }
            }

            if (waitBackLeg != null) {
                int waitInfoBack = Integer.parseInt(waitBackLeg);
                if (waitInfoBack == 0) {
                    isWaitBackLegAngleFinish = false;
                } else {
                    isWaitBackLegAngleFinish = true;
                }
            }


            // Front angle counts down like the head: 1 gives Imm_FrontLegVr7InBodyCon, 7 gives
            // Imm_FrontLegVr1InBodyCon; anything else leaves 0, which later drops the front step.
            if (frontLegAngle != null) {
                int frontlegAngleIndex = Integer.parseInt(frontLegAngle);
                switch (frontlegAngleIndex) {
                    case 1:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr7InBodyCon.getValue();
                        break;
                    case 2:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr6InBodyCon.getValue();
                        break;
                    case 3:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr5InBodyCon.getValue();
                        break;
                    case 4:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr4InBodyCon.getValue();
                        break;
                    case 5:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr3InBodyCon.getValue();
                        break;
                    case 6:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr2InBodyCon.getValue();
                        break;
                    case 7:
                        cFrontLegAngle = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr1InBodyCon.getValue();
                        break;
                }
            }

            if (backLegAngle != null) {
                // back leg angles are stored with an offset of 200
                int backLegAngleIndex = Integer.parseInt(backLegAngle) - 200;
                // After the offset, 1..10 map down from Imm_BackLegVr10InBodyCon to
                // Imm_BackLegVr1InBodyCon, e.g. 203 becomes 3 and Imm_BackLegVr8InBodyCon; other
                // values leave 0 and drop the back step.
                switch (backLegAngleIndex) {
                    case 1:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr10InBodyCon.getValue();
                        break;
                    case 2:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr9InBodyCon.getValue();
                        break;
                    case 3:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr8InBodyCon.getValue();
                        break;
                    case 4:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr7InBodyCon.getValue();
                        break;
                    case 5:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr6InBodyCon.getValue();
                        break;
                    case 6:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr5InBodyCon.getValue();
                        break;
                    case 7:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr4InBodyCon.getValue();
                        break;
                    case 8:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr3InBodyCon.getValue();
                        break;
                    case 9:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr2InBodyCon.getValue();
                        break;
                    case 10:
                        cBackLegAngle = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr1InBodyCon.getValue();
                        break;
                }
            }


            // Front speed codes carry an offset of 100: 104 becomes 4 and PWM_Speed_4. A result
            // outside 1..8 is not mapped, so the offset value itself is sent, e.g. 109 sends 9.
            if (frontLegSpeed != null) {
                cFrontLegSpeed = Integer.parseInt(frontLegSpeed) - 100;
                switch (cFrontLegSpeed) {
                    case 1:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                        break;
                    case 3:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 4:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                        break;
                    case 5:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 6:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                        break;
                    case 7:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 8:
                        cFrontLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                        break;
                }
            }

            // Back speed uses an offset of 300 and the same table, e.g. 302 gives PWM_Speed_2;
            // unmapped results are likewise sent as they are.
            if (backLegSpeed != null) {
                cBackLegSpeed = Integer.parseInt(backLegSpeed) - 300;
                switch (cBackLegSpeed) {
                    case 1:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                        break;
                    case 3:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 4:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                        break;
                    case 5:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 6:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                        break;
                    case 7:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 8:
                        cBackLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                        break;
                }
            }


            RobotCommand cmd;
            // Each leg step carries angle, speed and two fixed 1 values; a leg whose angle stayed
            // 0 gets no step.
            if (cFrontLegAngle > 0) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetFrontLegByVr.getValue());
                cFileCommandList.add(cmd);
                cFileCommandList.add(robotCommandWithInt(cFrontLegAngle));
                cFileCommandList.add(robotCommandWithInt(cFrontLegSpeed));
                cFileCommandList.add(robotCommandWithInt(1));
                cFileCommandList.add(robotCommandWithInt(1));
            }
            if (cBackLegAngle > 0) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetBackLegByVr.getValue());
                cFileCommandList.add(cmd);
                cFileCommandList.add(robotCommandWithInt(cBackLegAngle));
                cFileCommandList.add(robotCommandWithInt(cBackLegSpeed));
                cFileCommandList.add(robotCommandWithInt(1));
                cFileCommandList.add(robotCommandWithInt(1));
            }

            // Both wait steps come after both move steps, so the front and back moves are both
            // issued before either wait.
            if (isWaitFrontLegAngleFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitFrontLegMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }
            if (isWaitBackLegAngleFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipWaitBackLegMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }

        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_SPIN)) {
            // Spin Data: [speed 1..8, left flag, angle, wheel code 301..305, wait flag, timeout,
            // delay]; the angle is the third entry, not the first.
            String angle = String.valueOf(dataArr.get(2));
            String spin = String.valueOf(dataArr.get(0));
            String isLeft = String.valueOf(dataArr.get(1));
            String wheels = String.valueOf(dataArr.get(3));
            String waitWheelsMovingTimeFinish = String.valueOf(dataArr.get(4));
            String timeout = String.valueOf(dataArr.get(5));

            boolean isLeftValue = false;
            int cWeelsTimeout = 0;
            boolean isWaitWheelMovingFinish = false;
            int cAngle = 0;
            int cSpeedParam = 0;

            if (waitWheelsMovingTimeFinish != null) {
                if (Integer.parseInt(waitWheelsMovingTimeFinish) == 0) {
                    isWaitWheelMovingFinish = false;
                } else {
                    isWaitWheelMovingFinish = true;
                }


            }

            if (timeout != null) {
                cWeelsTimeout = Integer.parseInt(timeout);
            }

            if (spin != null) {


                if (isLeft != null) {
                    if (Integer.parseInt(isLeft) == 0) {
                        isLeftValue = false;
                    } else {
                        isLeftValue = true;
                    }
                }

                // Spin speed steps through odd PWM levels: 1 gives PWM_Speed_1, 2 gives 3, up to 7
                // giving 13, and 8 gives PWM_Speed_16; other values leave 0.
                int cSpeed = Integer.parseInt(spin);
                switch (cSpeed) {
                    case 1:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 3:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 4:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 5:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_9.getValue();
                        break;
                    case 6:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_11.getValue();
                        break;
                    case 7:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_13.getValue();
                        break;
                    case 8:
                        cSpeedParam = ChipCommandValues.kChipPWMSpeed.PWM_Speed_16.getValue();
                        break;

                }

            }

            if (angle != null) {
                cAngle = Integer.parseInt(angle);
            }

            // A nonzero left flag picks ChipSetDogSpinLeftByAngle, zero picks
            // ChipSetDogSpinRightByAngle.
            RobotCommand cmd = RobotCommand.create((byte) 0x00, (isLeftValue) ? ChipCommandValues.kChipBodyCommandConType.ChipSetDogSpinLeftByAngle.getValue() : ChipCommandValues.kChipBodyCommandConType.ChipSetDogSpinRightByAngle.getValue());
            cFileCommandList.add(cmd);

            if (wheels != null) {
                // wheel values are stored with an offset of 300
                int wheelIndex = Integer.parseInt(wheels) - 300;
                // Spin parameters are speed, then wheel mask ORed with timeout, then angle.
                cFileCommandList.add(robotCommandWithInt(cSpeedParam));

                // Codes 1..5 after the offset: 1 sends the timeout alone, 2..5 OR it with
                // Imm_RFBK, Imm_RBBK, Imm_LBBK or Imm_LFBK. Any other code adds no middle
                // parameter, so only speed and angle follow the opcode. Example: wheels 303 with
                // timeout 20 sends Imm_RBBK | 20.
                switch (wheelIndex) {
                    case 1:
                        cFileCommandList.add(robotCommandWithInt(0 | cWeelsTimeout));
                        break;
                    case 2:
                        cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_RFBK.getValue() | cWeelsTimeout));
                        break;
                    case 3:
                        cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_RBBK.getValue() | cWeelsTimeout));
                        break;
                    case 4:
                        cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_LBBK.getValue() | cWeelsTimeout));
                        break;
                    case 5:
                        cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_LFBK.getValue() | cWeelsTimeout));
                        break;
                }
                cFileCommandList.add(robotCommandWithInt(cAngle));

            }

            // Every spin is followed by this fixed wheel step: parameter 200, all four BK wheel
            // flags and four zero speeds.
            cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);

            cFileCommandList.add(robotCommandWithInt(200));
            cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.LF_BK.getValue() | ChipCommandValues.kChipWheelsMove.RF_BK.getValue() | ChipCommandValues.kChipWheelsMove.LB_BK.getValue() | ChipCommandValues.kChipWheelsMove.RB_BK.getValue()));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            // The optional wait step comes after that fixed wheel step, not after the spin step.
            if (isWaitWheelMovingFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
                cFileCommandList.add(cmd);
            }

        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_DRIVE)) {

            // Drive Data: [direction 1..8, speed 1..8, timeout, wait flag, delay].
            String direction = String.valueOf(dataArr.get(0));
            String speedString = String.valueOf(dataArr.get(1));
            String timeoutString = String.valueOf(dataArr.get(2));
            String waitTimeString = String.valueOf(dataArr.get(3));

            int speed = 0;
            int cDirection = 0;
            int cTimeout = 100;
            boolean isWaitTimeFinish = false;

            if (waitTimeString != null) {
                if (Integer.parseInt(waitTimeString) == 0) {
                    isWaitTimeFinish = false;
                } else {
                    isWaitTimeFinish = true;
                }
            }

            // Speed uses the same odd-step table as spin, 1 to PWM_Speed_1 through 8 to
            // PWM_Speed_16; unlike spin, a value outside 1..8 is kept as read and sent.
            if (speedString != null) {
                speed = Integer.parseInt(speedString);
                switch (speed) {
                    case 1:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 3:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 4:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 5:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_9.getValue();
                        break;
                    case 6:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_11.getValue();
                        break;
                    case 7:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_13.getValue();
                        break;
                    case 8:
                        speed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_16.getValue();
                        break;
                }
            }
            // Direction index picks one FW, BW or BK flag per wheel (LF, RF, LB, RB) and ORs them;
            // 1 sets all four FW, 5 all four BW, and an index outside 1..8 leaves 0.
            if (direction != null) {
                int directionIndex = Integer.parseInt(direction);

                switch (directionIndex) {

                    case 1:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_FW.getValue() | ChipCommandValues.kChipWheelsMove.RF_FW.getValue() | ChipCommandValues.kChipWheelsMove.LB_FW.getValue() | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                        break;
                    case 2:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_FW.getValue() | ChipCommandValues.kChipWheelsMove.RF_BK.getValue() | ChipCommandValues.kChipWheelsMove.LB_BK.getValue() | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                        break;
                    case 3:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_FW.getValue() | ChipCommandValues.kChipWheelsMove.RF_BW.getValue() | ChipCommandValues.kChipWheelsMove.LB_BW.getValue() | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                        break;
                    case 4:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_BW.getValue() | ChipCommandValues.kChipWheelsMove.RF_BK.getValue() | ChipCommandValues.kChipWheelsMove.LB_BK.getValue() | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                        break;
                    case 5:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_BW.getValue() | ChipCommandValues.kChipWheelsMove.RF_BW.getValue() | ChipCommandValues.kChipWheelsMove.LB_BW.getValue() | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                        break;
                    case 6:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_BK.getValue() | ChipCommandValues.kChipWheelsMove.RF_BW.getValue() | ChipCommandValues.kChipWheelsMove.LB_BW.getValue() | ChipCommandValues.kChipWheelsMove.RB_BK.getValue();
                        break;
                    case 7:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_BW.getValue() | ChipCommandValues.kChipWheelsMove.RF_FW.getValue() | ChipCommandValues.kChipWheelsMove.LB_FW.getValue() | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                        break;
                    case 8:
                        cDirection = ChipCommandValues.kChipWheelsMove.LF_BK.getValue() | ChipCommandValues.kChipWheelsMove.RF_FW.getValue() | ChipCommandValues.kChipWheelsMove.LB_FW.getValue() | ChipCommandValues.kChipWheelsMove.RB_BK.getValue();
                        break;
                }

            }

            if (timeoutString != null) {
                cTimeout = Integer.parseInt(timeoutString);
            }

            RobotCommand cmd;

            // Drive step parameters: timeout, wheel mask, then the same speed four times, one slot
            // per wheel.
            cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(cTimeout));
            cFileCommandList.add(robotCommandWithInt(cDirection));
            cFileCommandList.add(robotCommandWithInt(speed));
            cFileCommandList.add(robotCommandWithInt(speed));
            cFileCommandList.add(robotCommandWithInt(speed));
            cFileCommandList.add(robotCommandWithInt(speed));


            if (isWaitTimeFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
                cFileCommandList.add(cmd);
            }
        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_SUBBODYCON)) {

            // Sub-body Data: [id, delay]; the id is sent with a fixed 0. If Data holds only the
            // id, playNextMipCommand also reads it as the delay, so [5] adds a 5 delay step too.
            int bodyconId = Integer.parseInt(String.valueOf(dataArr.get(0)));


            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSubBodyCon.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(bodyconId));
            cFileCommandList.add(robotCommandWithInt(0));
        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_RESET_UP)) {

            // Reads no Data here, yet Data still needs one entry for the caller's delay read.
            // Sends two fixed wheel steps, each followed by a wait: 500 with LF_FW|RF_FW and 60 in
            // all four speed slots, then 500 with LF_BK|RF_BK and zero speeds.
            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(500));
            cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.LF_FW.getValue() | ChipCommandValues.kChipWheelsMove.RF_FW.getValue() | 0 | 0));
            cFileCommandList.add(robotCommandWithInt(60));
            cFileCommandList.add(robotCommandWithInt(60));
            cFileCommandList.add(robotCommandWithInt(60));
            cFileCommandList.add(robotCommandWithInt(60));

            cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
            cFileCommandList.add(cmd);

            cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(500));
            cFileCommandList.add(robotCommandWithInt(ChipCommandValues.kChipWheelsMove.LF_BK.getValue() | ChipCommandValues.kChipWheelsMove.RF_BK.getValue() | 0x00 | 0x00 << 0));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            cFileCommandList.add(robotCommandWithInt(0));
            cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
            cFileCommandList.add(cmd);
        } else if (type.equalsIgnoreCase(ANIMATE_CHIP_RESET_BODY)) {

            // Sends sub-body step 8 with a fixed 1, where sub-body effects send 0; Data is read
            // only for the delay.
            int bodyId = 8;

            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSubBodyCon.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(bodyId));
            cFileCommandList.add(robotCommandWithInt(1));
        } else if (type.equalsIgnoreCase(ANIMATE_SOUND)) {
            // Sound Data: [file index, wait flag, delay]; the index is sent as the single
            // parameter.
            String file = String.valueOf(dataArr.get(0));
            int fileIndex = 0;
            if (file != null) {
                fileIndex = Integer.parseInt(file);
            }

            String waitSoundFinish = String.valueOf(dataArr.get(1));
            boolean isWaitSoundFinish = false;
            if (waitSoundFinish != null) {
                if (Integer.parseInt(waitSoundFinish) == 0) {
                    isWaitSoundFinish = false;
                } else {
                    isWaitSoundFinish = true;
                }
            }

            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetPlayVoice.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(fileIndex));

            // Added only for a nonzero wait flag, directly after the voice step.
            if (isWaitSoundFinish) {
                cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitVoiceFinish.getValue());
                cFileCommandList.add(cmd);
            }

        } else if (type.equalsIgnoreCase(ANIMATE_PAUSE)) {

            // A pause takes its delay from the first entry, since playNextMipCommand skips the
            // last-entry read for this type; e.g. [300] adds a 300 delay step and nothing else.
            delay = Integer.parseInt(String.valueOf(dataArr.get(0)));

        }

        // Zero or negative delays add no step.
        if (delay > 0) {

            RobotCommand cmd = RobotCommand.create((byte) 0x00, ChipCommandValues.kChipBodyCommandConType.ChipSetTimeDelay.getValue());
            cFileCommandList.add(cmd);
            cFileCommandList.add(robotCommandWithInt(delay));
        }

    }


    /**
     * Wraps an int as one two-byte command built from ChipConfig.getIntHighByte and getIntLowByte;
     * every numeric parameter in the stream goes through here.
     */
    private RobotCommand robotCommandWithInt(int value) {

        return RobotCommand.create(ChipConfig.getIntHighByte(value), ChipConfig.getIntLowByte(value));
    }

    /**
     * Button identifiers accepted by playShortCut; each has its own case there, with STANDUP
     * playing the RESET list and WAKEUP the GETUP list.
     */
    public enum SHORTCUT_BTN_TYPE {
        SHORTCUT_STANDUP, //standup
        SHORTCUT_SITDOWN,//sit down
        SHORTCUT_LIEDOWN,//lie down
        SHORTCUT_BARK1,//special bark1
        SHORTCUT_BARK2,//special bark2
        SHORTCUT_SPIN,//spin
        SHORTCUT_BLINK,//Blink
        SHORTCUT_PUSHUP,//pushup
        SHORTCUT_SHAKEHEAD,// shakehead
        SHORTCUT_WIGGLE,//wiggle
        SHORTCUT_WAKEUP,//wakeup
        SHORTCUT_SING//sing

    }
}
