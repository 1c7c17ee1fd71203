/*
 * Animates a food-can bitmap in the middle of the view and, while the can is in its middle phase,
 * turns a list of effect maps into one robot command program and sends it to the robot. Each
 * runStep call adds to the elapsed progress. STATE then works out the current phase and the
 * fraction of that phase, and runProgess rebuilds the drawing matrix from them. On the first IDLE
 * frame, playNextMipCommand handles one effect at a time, so every effect appends to
 * cFileCommandList in order. Each call starts a new thread for the next effect. When the index
 * passes the end of the list, the whole list goes to the robot in one call. currentEffectIndex,
 * cFileCommandList and foodFragment are shared by these calls, and draw shows nothing until
 * runProgess has built a matrix.
 */
package com.cyvetro.chip.drawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.fragment.FoodFragment;
import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.Food;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the food can bobbing at the view centre and, once the can reaches its idle phase, builds
 * the effect list into one program step by step and plays it on the robot.
 */
public class FeedEffectCanDrawer extends AnimationDrawer {

    //////////////////////////////////////////////////////////////////////////////
    // chip program command define
    //////////////////////////////////////////////////////////////////////////////
    private final String ANIMATE_CHIP_HEAD_TURN = "headturn";
    /**
     * Effect "Type" values that chipEffectPlayer recognises. Each comparison ignores case, so
     * "HeadTurn" and "headturn" choose the same branch, and a type matching none of them adds no
     * commands of its own.
     */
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
     * Animation phases in the order they run. Both static helpers add up durations in values()
     * order, so reordering the constants changes which phase a given time falls into. END has zero
     * duration and is what you get once every phase has passed.
     */
    private enum STATE {
        FADE_IN(FADE_IN_DURATION), IDLE(MOVE_DURATION * MOVE_TIMES), FADE_OUT(FADE_OUT_DURATION), END(0);
        public final long duration;

        /**
         * Walks the phases and adds up their durations, returning the first phase whose running
         * total is greater than the elapsed time. For example, with 600 ms elapsed, FADE_IN's
         * total of 500 is not greater, but 500 + 3500 = 4000 is, so the result is IDLE.
         */
        public static STATE getStateByTime(long time) {
            long duration = 0;
            for (STATE state : values()) {
                duration += state.duration;
                // The strict comparison puts a boundary time into the following phase: 500 ms
                // gives IDLE, not FADE_IN. At 4300 ms or later, no running total is greater (END
                // adds nothing), so the loop ends and END is returned.
                if (duration > time)
                    return state;
            }
            return END;
        }

        /**
         * Takes away the durations of every phase before currentState, then divides what is left
         * by that phase's duration. For example, 600 ms in IDLE leaves 100 ms, and 100 / 3500 ≈
         * 0.029. For END the divisor is zero, and float division gives Infinity or NaN instead of
         * throwing.
         */
        public static float getTimePercentageOnState(long currentTime, STATE currentState) {
            long remainTime = currentTime;
            for (STATE state : values()) {
                if (state == currentState)
                    break;
                // Only phases declared before currentState are subtracted; the loop breaks before
                // it reaches the current one.
                remainTime -= state.duration;
            }
            // The cast to float is what makes this a fraction; integer division would give 0 for
            // most of the phase.
            return (remainTime / (float) currentState.duration);
        }

        /**
         * Each constant's duration comes from the static constants below. The enum is nested and
         * static, so those values are available when the constants are built.
         */
        private STATE(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Phase lengths in milliseconds, the same unit as the step times added in runStep.
     */
    private static final long FADE_IN_DURATION = 500L;
    private static final long MOVE_DURATION = 700L;
    /**
     * Number of full up-and-down bobs during IDLE, so IDLE lasts 700 × 5 = 3500 ms.
     */
    private static final long MOVE_TIMES = 5;
    private static final long FADE_OUT_DURATION = 300L;
    /**
     * 500 + 3500 + 300 = 4300 ms. This is passed to the base class as the drawer's total duration,
     * and it matches where STATE.getStateByTime starts returning END.
     */
    private static final long TOTAL_DURATION = FADE_IN_DURATION + MOVE_DURATION * MOVE_TIMES + FADE_OUT_DURATION;

    /**
     * How far the can bobs, as a fraction of the bitmap's height. A 200 px tall bitmap moves up to
     * 20 px above and below its centre line.
     */
    private static final float CAN_IDLE_WAVE_LENGTH = 0.1f;
    /**
     * The can is drawn at twice the bitmap's size, scaled around the bitmap's own centre.
     */
    private static final float CAN_IDLE_SCALE = 2f;

    /**
     * Set by runStep before each runProgess call; runProgess reads it to choose how to place the
     * can.
     */
    private STATE state = STATE.FADE_IN;
    private Bitmap bitmap;
    private Paint paint;
    private Rect viewRect;
    /**
     * Stays null until runProgess first runs, and is replaced with a new Matrix on every call.
     */
    private Matrix matrix;

    /**
     * Latch set on the first IDLE frame so the effect chain starts only once, even though
     * runProgess runs every frame.
     */
    private boolean                      playedMipCommands     = false;
    /**
     * Index of the next effect to handle. The animation thread writes it once, and the chain of
     * worker threads then moves it forward one step at a time.
     */
    private int                          currentEffectIndex    = 0;
    /**
     * Grows as each effect is handled. It holds a command-type entry followed by two-byte
     * parameter entries, and is sent to the robot as a single program after the last effect.
     */
    private ArrayList<RobotCommand> cFileCommandList;
    /**
     * Each map needs a "Type" key and a "Data" key holding an ArrayList; Data's layout depends on
     * the type, as unpacked in chipEffectPlayer.
     */
    private ArrayList<HashMap<String, Object>> effectList;
    /**
     * Used here only as a flag. While it is non-null the chain keeps handling effects; it is set
     * to null once the program has been sent.
     */
    private FoodFragment foodFragment;

    /**
     * Gives the base class the total duration and the start time, keeps the view rectangle and
     * effect list, starts an empty command list, and loads the can image for the given food type.
     */
    public FeedEffectCanDrawer(Food.TYPE currentFoodType, long startTime, Resources resources, Rect viewRect,ArrayList<HashMap<String, Object>> mipEffectList, FoodFragment foodFragment) {
        super(TOTAL_DURATION, startTime);
        this.viewRect = viewRect;
        this.effectList  = mipEffectList;
        this.foodFragment = foodFragment;
        cFileCommandList = new ArrayList<>();

        BitmapFactory.Options bitmapFactoryOption = new BitmapFactory.Options();
        // Decoding without density scaling keeps the bitmap at the resource's own pixel size, so
        // the width and height used in the matrix maths are those pixel sizes.
        bitmapFactoryOption.inScaled = false;
        bitmap = BitmapFactory.decodeResource(resources, currentFoodType.canDrawableId, bitmapFactoryOption);
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        // No frame before the first runProgess, which builds the matrix.
        if (matrix != null) {
            // The paint's alpha is set to 255 in runProgess on every frame, so the can is drawn
            // fully opaque in every phase.
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Frees the bitmap's pixels after the base class cleans up. After this call, draw and
     * runProgess would use a null bitmap, so this must be the last call made on the drawer.
     */
    @Override
    public void destroy() {
        // Base class cleanup runs before the bitmap is released.
        super.destroy();
        bitmap.recycle();
        bitmap = null;
    }

    @Override
    public void runStep(long stepTime) {
        // progess comes from the base class and counts from zero, while startTime is when this
        // drawer should begin. Nothing is placed until progess passes startTime.
        progess += stepTime;
        // Because the comparison is strict, nothing happens while progess is still at or before
        // startTime, so matrix stays null and draw paints nothing. For example, with startTime
        // 1000 and progess 1600, elapsed time is 600, the state is IDLE and the fraction is 100 /
        // 3500.
        if (progess > startTime) {
            state = STATE.getStateByTime(progess - startTime);
            runProgess(STATE.getTimePercentageOnState(progess - startTime, state));
        }
    }

    /**
     * percentage is the fraction of the current phase that has passed, between 0 and 1 in the
     * timed phases. The method rebuilds the matrix from scratch, so no transform carries over
     * between frames.
     */
    @Override
    public void runProgess(float percentage) {

        matrix = new Matrix();
        // y is where the can's centre sits vertically. It stays 0 in FADE_IN and FADE_OUT, so in
        // those phases the can is centred on the top edge.
        float y = 0;
        int alpha = 255;
        if (state == STATE.FADE_IN) {
        } else if (state == STATE.IDLE) {
            // Only the first IDLE frame starts the chain. The latch is set before the call, so
            // later frames skip this block. playNextMipCommand handles the first effect right here
            // on the calling thread, and later effects run on threads it starts.
            if (!playedMipCommands) {

                playedMipCommands = true;
                currentEffectIndex = 0;

                playNextMipCommand();
            }
            // While idling, the can's centre rests on the view's vertical middle, and the sine
            // term below moves it up and down around that line.
            y = viewRect.centerY();
            // With percentage in [0, 1), p runs from 0 to 5, so the sine completes one cycle per
            // 700 ms and five over the whole of IDLE. For example, percentage 0.05 gives p = 0.25,
            // sin = 1, and the can sits 0.1 × bitmap height below centerY.
            float p = percentage * MOVE_TIMES % MOVE_TIMES;
            y += Math.sin(2 * Math.PI * p) * bitmap.getHeight() * CAN_IDLE_WAVE_LENGTH;
        } else if (state == STATE.FADE_OUT) {
        }

        // Scaling around the bitmap's centre leaves that centre where it is, so the translation
        // that follows moves the centre to (centerX, y). Both centre values use integer division,
        // so odd sizes lose half a pixel.
        matrix.postScale(CAN_IDLE_SCALE, CAN_IDLE_SCALE, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The translation must come after the scale. If the order were swapped, the scale would
        // also stretch the translation offsets and the can would move off centre.
        matrix.postTranslate(viewRect.centerX() - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);

        // The alpha is reset on every frame, so any other alpha placed on this paint is
        // overwritten before the next draw.
        paint.setAlpha(alpha);
    }

    /**
     * Handles one effect per call. It reads the effect at currentEffectIndex, appends its
     * commands, moves the index forward, and starts a thread that calls this method again for the
     * next effect. When no effects are left, it sends the whole program. With an empty effect
     * list, the first call goes straight to sending the empty program.
     */
    public void playNextMipCommand()
    {
        if (currentEffectIndex >= effectList.size())
        {
            // The whole chain's commands go to the first connected robot in one call.
            ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
            // If no robot is connected, the program is thrown away, but the chain still ends and
            // foodFragment is still cleared.
            if (chip != null)
                chip.sendAndPlayBodycon(cFileCommandList, null);
            // Clearing the fragment reference makes the check below stop any later call before it
            // appends anything.
            foodFragment = null;
            return;
        }
        else
        {

            // get() throws if the index is out of range. Because each step moves the index forward
            // only after the check above and before starting the next thread, the index stays
            // within the list.
            HashMap<String, Object> effect = effectList.get(currentEffectIndex);
            // A map with no "Type" key throws a NullPointerException here, which ends the chain on
            // this thread without sending anything.
            String type = effect.get("Type").toString();
            ArrayList<Object> dataArr = (ArrayList<Object>) effect.get("Data");
            // The lowercasing has no effect on which branch runs, because every comparison below
            // uses equalsIgnoreCase.
            type = type.toLowerCase();

            int i = 0;
            long delay = 0;
            String tmpTxt = null;

            Log.d("Cans", "PlayMipCommand: " + type);

            // If the fragment was null from the start, the first effect stops the chain here:
            // nothing is appended, no thread is started, and no program is sent.
            if (null == foodFragment)
                return;

            // Only pause entries set a delay. Its length is the last element of Data, read as an
            // integer, so a pause with Data ["500"] gives a delay of 500. Text that is not a
            // number throws NumberFormatException and ends the chain.
            if (type.equalsIgnoreCase(ANIMATE_PAUSE))
            {
                tmpTxt = dataArr.get(dataArr.size() - 1).toString();
                if (null != tmpTxt)
                {
                    i = Integer.parseInt(tmpTxt);
                    delay = (long) i;
                }
            }

            // The delay has two uses. chipEffectPlayer appends a time-delay command with it, so
            // the pause is part of the robot's program. The worker thread below also sleeps for
            // it, but since nothing is sent until the end, the sleep only delays when the finished
            // program is sent.
            chipEffectPlayer(type, dataArr, (int) delay);

            // The index must move forward before the next thread starts, or the next call would
            // handle the same effect again.
            currentEffectIndex++;

            // The anonymous Runnable can only capture effectively final locals, hence this copy of
            // delay.
            final long finalDelay = delay;

            // Each step starts the next step's thread only as its last action and then returns, so
            // no two steps run at the same time. Thread.start also makes this thread's earlier
            // writes to the index and command list visible to the new thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // For every type except pause the delay is 0, so the next effect follows
                        // with almost no wait.
                        Thread.sleep(finalDelay);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt cuts the wait short but does not stop the chain; the next
                        // effect is still handled.
                        e.printStackTrace();
                    }

                    playNextMipCommand();
                }
            };

            // A new thread is created for each effect, so a list of n effects uses n threads, one
            // after another, each of which ends after starting the next.
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Turns one effect into commands appended to cFileCommandList. Each recognised type adds a
     * command-type entry built from a kChipBodyCommandConType value, followed by its parameters as
     * two-byte entries from robotCommandWithInt. Data fields are read by position as text and
     * parsed as integers, so a bad number throws NumberFormatException. A Data list that is too
     * short throws IndexOutOfBoundsException.
     */
    public void chipEffectPlayer(String type, ArrayList<Object> dataArr, int delay)
    {
        int i = 0;
        int k = 0;
        RobotCommand cmd = null;
        String tmpTxt = null;
        if (type.equalsIgnoreCase(ANIMATE_CHIP_HEAD_TURN))
        {
            // Head-turn Data holds the position (1 to 7), the speed (101 to 108) and a wait flag.
            // A null element would already throw in toString(), so the null checks below only
            // guard the parsing.
            String headVrString = dataArr.get(0).toString();
            String headVrSpeedString = dataArr.get(1).toString();
            String waitVrFinishString = dataArr.get(2).toString();

            int headVr = 0;
            int headSpeed = 0;
            boolean waitHeadVR = false;

            int cHeadVr = 0;
            int cHeadSpeed = 0;

            if (waitVrFinishString != null)
                waitHeadVR = (Integer.parseInt(waitVrFinishString) == 0) ? false : true;
            if (headVrString != null)
                headVr = Integer.parseInt(headVrString);
            if (headVrSpeedString != null)
                headSpeed = Integer.parseInt(headVrSpeedString);

            // The position order is reversed: input 1 maps to Imm_HeadVr7InBodyCon, and input 7
            // maps to Imm_HeadVr1InBodyCon. Any other input leaves cHeadVr at 0.
            switch (headVr)
            {
                case 1:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr7InBodyCon.getValue();
                    break;
                case 2:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr6InBodyCon.getValue();
                    break;
                case 3:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr5InBodyCon.getValue();
                    break;
                case 4:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr4InBodyCon.getValue();
                    break;
                case 5:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr3InBodyCon.getValue();
                    break;
                case 6:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr2InBodyCon.getValue();
                    break;
                case 7:
                    cHeadVr = ChipCommandValues.kChipHeadVr.Imm_HeadVr1InBodyCon.getValue();
                    break;
            }

            // Speeds 101 to 108 map to PWM_Speed_1 to PWM_Speed_8; for example, 103 gives
            // PWM_Speed_3. Any other value leaves the speed at 0, because there is no default
            // case.
            switch (headSpeed)
            {
                case 101:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                    break;
                case 102:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                    break;
                case 103:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                    break;
                case 104:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                    break;
                case 105:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                    break;
                case 106:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                    break;
                case 107:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                    break;
                case 108:
                    cHeadSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                    break;
            }

            // The head command has a fixed shape: the command type, then position, speed and two
            // fixed values of 1. Keep this order and count as they are.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetHeadByVr.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cHeadVr);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cHeadSpeed);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(1);
            cFileCommandList.add(cmd);


            cmd = robotCommandWithInt(1);
            cFileCommandList.add(cmd);

            // Any non-zero wait flag adds a wait-for-head command after the move, so the later
            // steps of the program follow the head motion.
            if (waitHeadVR)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitHeadMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_EYES_RGB))
        {
            // Eyes Data holds the colour (1 to 7), the left-eye LED string, the right-eye LED
            // string and the alpha. The left eye is at index 1 and the right eye at index 2. A
            // colour outside 1 to 7 leaves all three channels at 0, which makes both eye masks 0.
            String eyeColorString       = dataArr.get(0).toString();
            String rightEyeLedString    = dataArr.get(2).toString();
            String leftEyeLedString     = dataArr.get(1).toString();
            String eyeAlphaString       = dataArr.get(3).toString();

            int cLeftEye = 0;
            int cRightEye = 0;
            int cEyeAlpha = 0;


            int cRedValue = 0;
            int cGreenValue = 0;
            int cBlueValue = 0;

            int nEyeColor = 0;

            if (eyeColorString != null)
                nEyeColor = Integer.parseInt(eyeColorString);

            switch (nEyeColor)
            {
                case 1://Red
                    cRedValue = 255;
                    break;
                case 2://Green
                    cGreenValue = 255;
                    break;
                case 3://Blue
                    cBlueValue = 255;
                    break;
                case 4://Cyan
                    cGreenValue = 255;
                    cBlueValue = 255;
                    break;
                case 5://Yellow
                    cRedValue = 255;
                    cGreenValue   = 255;
                    break;
                case 6://Magenta
                    cRedValue   = 255;
                    cBlueValue  = 255;
                    break;
                case 7://White
                    cRedValue   = 255;
                    cGreenValue = 255;
                    cBlueValue  = 255;
                    break;
            }

            // These three scratch masks are shared by both eyes. The left-eye block sets each of
            // them again before use, so no right-eye bits carry over.
            int temp            = 0;
            int temp1            = 0;
            int temp2            = 0;

            if (rightEyeLedString != null)
            {
                // Each LED string needs at least three characters, each a digit; a shorter string
                // makes substring throw. substring never returns null, so the three guarded blocks
                // below always run.
                String RLeft = rightEyeLedString.substring(0, 1);
                String RDverticle = rightEyeLedString.substring(1, 2);
                String RRight = rightEyeLedString.substring(2, 3);

                if (RLeft != null)
                {
                    // The third character decides the RR group: a non-zero digit sets the RR bit
                    // for each lit colour channel, and 0 gives no bits.
                    temp = Integer.parseInt(RRight);
                    if (temp == 0)
                        temp = 0;
                    else
                    {
                        temp = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.RRR.getValue() : 0;
                        temp = temp | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.RRG.getValue() : 0);
                        temp = temp | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.RRB.getValue() : 0);
                    }
                }

                if (RRight != null)
                {
                    // The second character decides the RD group in the same way, using RDR, RDG
                    // and RDB.
                    temp1 = Integer.parseInt(RDverticle);
                    if (temp1 == 0)
                        temp1 = 0;
                    else
                    {
                        temp1 = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.RDR.getValue() : 0;
                        temp1 = temp1 | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.RDG.getValue() : 0);
                        temp1 = temp1 | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.RDB.getValue() : 0);
                    }
                }

                if (RDverticle != null)
                {
                    // The first character decides the RL group. For example, "101" with cyan
                    // (colour 4) gives RRG|RRB from the third character, nothing from the second
                    // and RLG|RLB from the first.
                    temp2 = Integer.parseInt(RLeft);
                    if (temp2 == 0)
                        temp2 = 0;
                    else
                    {
                        temp2 = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.RLR.getValue() : 0;
                        temp2 = temp2 | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.RLG.getValue() : 0);
                        temp2 = temp2 | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.RLB.getValue() : 0);
                    }

                    // The right-eye mask is the OR of the three groups, so each lit character adds
                    // only its own group's bits.
                    cRightEye = temp | temp1 | temp2;
                }
            }

            if (leftEyeLedString != null)
            {
                // The left eye uses the same layout as the right: the first character goes to LL
                // bits, the second to LD bits and the third to LR bits.
                String RLeft        = leftEyeLedString.substring(0, 1);
                String RDverticle   = leftEyeLedString.substring(1, 2);
                String RRight       = leftEyeLedString.substring(2, 3);

                if (RLeft != null)
                {
                    temp = Integer.parseInt(RRight);
                    if (temp == 0)
                        temp = 0;
                    else
                    {
                        temp = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.LRR.getValue() : 0;
                        temp = temp | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.LRG.getValue() : 0);
                        temp = temp | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.LRB.getValue() : 0);
                    }
                }

                if (RRight != null)
                {
                    temp1 = Integer.parseInt(RDverticle);
                    if (temp1 == 0)
                        temp1 = 0;
                    else
                    {
                        temp1 = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.LDR.getValue() : 0;
                        temp1 = temp1 | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.LDG.getValue() : 0);
                        temp1 = temp1 | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.LDB.getValue() : 0);
                    }
                }

                if (RDverticle != null)
                {
                    temp2 = Integer.parseInt(RLeft);
                    if (temp2 == 0)
                        temp2 = 0;
                    else
                    {
                        temp2 = cRedValue > 0 ? ChipCommandValues.kChipEyeColor.LLR.getValue() : 0;
                        temp2 = temp2 | (cGreenValue > 0 ? ChipCommandValues.kChipEyeColor.LLG.getValue() : 0);
                        temp2 = temp2 | (cBlueValue > 0 ? ChipCommandValues.kChipEyeColor.LLB.getValue() : 0);
                    }

                    // The left-eye mask is built in the same way as cRightEye, from the LR, LD and
                    // LL groups.
                    cLeftEye = temp | temp1 | temp2;
                }
            }


            if (eyeAlphaString != null)
            {
                // Alpha is sent as parsed, with no mapping or range check.
                cEyeAlpha = Integer.parseInt(eyeAlphaString);
            }

            // The eyes command is the pattern type, then the right mask, the left mask, a fixed
            // 255 and the alpha. The right mask is sent before the left.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetEyesPattern.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cRightEye);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cLeftEye);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(255);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cEyeAlpha);
            cFileCommandList.add(cmd);
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_MOVE_LEG))
        {
            // Leg Data holds front position (1 to 7), front speed (101 to 108), back position (201
            // to 210), back speed (301 to 308), front wait and back wait. The offsets are taken
            // off before mapping, so 203 becomes back position 3.
            String fLegIndexString = dataArr.get(0).toString();
            String fLegSpeedString = dataArr.get(1).toString();


            String bLegIndexString = dataArr.get(2).toString();
            String bLegSpeedString = dataArr.get(3).toString();


            String fLegWaitString = dataArr.get(4).toString();
            String bLegWaitString = dataArr.get(5).toString();

            int fLegIndex  = 0;
            int bLegIndex  = 0;

            int fLegSpeed  = 0;
            int bLegSpeed  = 0;

            int cfLegIndex = 0;
            int cfLegSpeed = 0;


            int cbLegIndex = 0;
            int cbLegSpeed = 0;


            boolean cfLegWait = false;
            boolean cbLegWait = false;

            if (fLegWaitString != null)
                cfLegWait = (Integer.parseInt(fLegWaitString) == 0) ? false : true;
            if (bLegWaitString != null)
                cbLegWait = (Integer.parseInt(bLegWaitString) == 0) ? false : true;

            if (fLegIndexString != null)
                fLegIndex = Integer.parseInt(fLegIndexString);

            // Front positions are mapped in reverse order, 1 to Imm_FrontLegVr7InBodyCon through 7
            // to Imm_FrontLegVr1InBodyCon. Any other value leaves 0.
            switch (fLegIndex)
            {
                case 1:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr7InBodyCon.getValue();
                    break;
                case 2:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr6InBodyCon.getValue();
                    break;
                case 3:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr5InBodyCon.getValue();
                    break;
                case 4:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr4InBodyCon.getValue();
                    break;
                case 5:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr3InBodyCon.getValue();
                    break;
                case 6:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr2InBodyCon.getValue();
                    break;
                case 7:
                    cfLegIndex = ChipCommandValues.kChipFrontLegVr.Imm_FrontLegVr1InBodyCon.getValue();
                    break;
            }


            if (bLegIndexString != null)
                bLegIndex = Integer.parseInt(bLegIndexString) - 200;
            switch (bLegIndex)
            {
                case 1:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr10InBodyCon.getValue();
                    break;
                case 2:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr9InBodyCon.getValue();
                    break;
                case 3:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr8InBodyCon.getValue();
                    break;
                case 4:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr7InBodyCon.getValue();
                    break;
                case 5:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr6InBodyCon.getValue();
                    break;
                case 6:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr5InBodyCon.getValue();
                    break;
                case 7:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr4InBodyCon.getValue();
                    break;
                case 8:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr3InBodyCon.getValue();
                    break;
                case 9:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr2InBodyCon.getValue();
                    break;
                case 10:
                    cbLegIndex = ChipCommandValues.kChipBackLegVr.Imm_BackLegVr1InBodyCon.getValue();
                    break;
            }

            if (fLegSpeedString != null)
            {
                fLegSpeed = Integer.parseInt(fLegSpeedString);
                // Subtracting 100 moves 101 to 108 into 1 to 8. Unlike the head mapping, a value
                // outside that range is sent as the reduced number; for example, 110 sends 10.
                fLegSpeed = fLegSpeed - 100;

                switch (fLegSpeed)
                {
                    case 1:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                        break;
                    case 3:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 4:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                        break;
                    case 5:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 6:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                        break;
                    case 7:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 8:
                        cfLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                        break;
                    default:
                        // unmapped values are passed through as they are
                        cfLegSpeed = fLegSpeed;
                        break;
                }
            }

            if (bLegSpeedString != null)
            {
                bLegSpeed = Integer.parseInt(bLegSpeedString);
                // The back speed offset is 300, so 305 maps to PWM_Speed_5, and 312 is sent as 12.
                bLegSpeed = bLegSpeed - 300;

                switch (bLegSpeed)
                {
                    case 1:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_2.getValue();
                        break;
                    case 3:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 4:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_4.getValue();
                        break;
                    case 5:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 6:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_6.getValue();
                        break;
                    case 7:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 8:
                        cbLegSpeed = ChipCommandValues.kChipPWMSpeed.PWM_Speed_8.getValue();
                        break;
                    default:
                        // unmapped values are passed through as they are
                        cbLegSpeed = bLegSpeed;
                        break;
                }
            }

            // The front-leg command is added only when the mapped position is positive. An
            // unmapped position leaves 0 and skips the move, but its wait flag below is still
            // used.
            if (cfLegIndex > 0)
            {
                // The command has the same shape as the head command: type, position, speed and
                // two fixed values of 1.
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetFrontLegByVr.getValue());
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(cfLegIndex);
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(cfLegSpeed);
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(1);
                cFileCommandList.add(cmd);


                cmd = robotCommandWithInt(1);
                cFileCommandList.add(cmd);
            }

            // The back-leg move uses the same rule and the same five-entry shape, with its own
            // command type.
            if (cbLegIndex > 0)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetBackLegByVr.getValue());
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(cbLegIndex);
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(cbLegSpeed);
                cFileCommandList.add(cmd);

                cmd = robotCommandWithInt(1);
                cFileCommandList.add(cmd);


                cmd = robotCommandWithInt(1);
                cFileCommandList.add(cmd);
            }


            // Both waits come after both moves, so the two legs start together before the program
            // waits on either one.
            if (cfLegWait)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitFrontLegMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }

            if (cbLegWait)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipWaitBackLegMotorVrFinish.getValue());
                cFileCommandList.add(cmd);
            }
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_SPIN))
        {
            // Spin Data holds speed (1 to 8), direction (0 or 1), angle, wheel-leg choice (301 to
            // 305), wait flag and timeout.
            String spinSpeedString      = dataArr.get(0).toString();
            String spinDirectionString  = dataArr.get(1).toString();
            String spinAngleString      = dataArr.get(2).toString();
            String wheelLegString       = dataArr.get(3).toString();
            String waitoData            = dataArr.get(4).toString();
            String timeoutData          = dataArr.get(5).toString();

            int spinSpeed = 0;

            boolean spinLeft = false;

            int spinAngle = 0;

            int wheelLegMoves = 0;

            boolean waitData = false;

            int timeoutMSData = 0;

            int spinSpeedValue = 0;

            if (waitoData != null)
                waitData = (Integer.parseInt(waitoData) == 0) ? false : true;

            if (timeoutData != null)
                timeoutMSData = Integer.parseInt(timeoutData);

            if (spinSpeedString != null)
            {
                // The direction is parsed only when a speed string is present; otherwise the spin
                // goes right.
                if (spinDirectionString != null)
                    spinLeft = (Integer.parseInt(spinDirectionString) == 0) ? false : true;


                spinSpeed = Integer.parseInt(spinSpeedString);

                // Speeds 1 to 8 map to PWM steps 1, 3, 5, 7, 9, 11, 13 and 16; for example, 4
                // gives PWM_Speed_7. Any other value leaves 0, because there is no default.
                switch (spinSpeed)
                {
                    case 1:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 3:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 4:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 5:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_9.getValue();
                        break;
                    case 6:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_11.getValue();
                        break;
                    case 7:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_13.getValue();
                        break;
                    case 8:
                        spinSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_16.getValue();
                        break;
                }
            }

            if (spinAngleString != null)
                spinAngle = Integer.parseInt(spinAngleString);

            // Any non-zero direction chooses the spin-left command.
            if (spinLeft)
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetDogSpinLeftByAngle.getValue());
            else
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetDogSpinRightByAngle.getValue());
            cFileCommandList.add(cmd);

            if (wheelLegString != null)
            {
                wheelLegMoves = Integer.parseInt(wheelLegString);

                // Subtracting 300 moves 301 to 305 into 1 to 5. The speed is appended before the
                // switch, and the angle after it.
                wheelLegMoves = wheelLegMoves - 300;
                cmd = robotCommandWithInt(spinSpeedValue);
                cFileCommandList.add(cmd);

                // Case 1 sends the plain timeout, and cases 2 to 5 OR one wheel flag into it; for
                // example, 302 sends Imm_RFBK | timeout. Any other value appends no timeout entry
                // at all, so the angle comes straight after the speed.
                switch (wheelLegMoves)
                {
                    case 1:
                        cmd = robotCommandWithInt(timeoutMSData);
                        cFileCommandList.add(cmd);
                        break;
                    case 2:
                        cmd = robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_RFBK.getValue() | timeoutMSData);
                        cFileCommandList.add(cmd);
                        break;
                    case 3:
                        cmd = robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_RBBK.getValue() | timeoutMSData);
                        cFileCommandList.add(cmd);
                        break;
                    case 4:
                        cmd = robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_LBBK.getValue() | timeoutMSData);
                        cFileCommandList.add(cmd);
                        break;
                    case 5:
                        cmd = robotCommandWithInt(ChipCommandValues.kChipWheelsMove.Imm_LFBK.getValue() | timeoutMSData);
                        cFileCommandList.add(cmd);
                        break;
                }

                cmd = robotCommandWithInt(spinAngle);
                cFileCommandList.add(cmd);
            }

            // After the spin, a fixed wheels-moving command is always added: the value 200, the
            // four BK wheel flags combined, and four zero speeds.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(200);
            cFileCommandList.add(cmd);


            k = ChipCommandValues.kChipWheelsMove.LF_BK.getValue() | ChipCommandValues.kChipWheelsMove.RF_BK.getValue() |
                    ChipCommandValues.kChipWheelsMove.LB_BK.getValue() | ChipCommandValues.kChipWheelsMove.RB_BK.getValue();
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(0);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(0);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(0);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(0);
            cFileCommandList.add(cmd);


            // The wait for the wheel timing is added only after this fixed command, so it follows
            // that command and not the spin.
            if (waitData)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
                cFileCommandList.add(cmd);
            }
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_DRIVE))
        {
            // Drive Data holds direction (1 to 8), speed (1 to 8), timeout and wait flag. The
            // timeout of 100 applies only when its string is null.
            String driveWheelDirString      = dataArr.get(0).toString();
            String driveWheelSpeedString    = dataArr.get(1).toString();

            String driveWheelTimeoutMSString= dataArr.get(2).toString();
            String driveWaitString          = dataArr.get(3).toString();

            int driveWheelSpeed     = 0;
            int driveWheelTimeoutMS = 100;

            boolean cdriveWaiting   = false;

            int cdriveWheelSpeedValue = 0;
            int cdriverWheelsDir = 0;

            if (driveWaitString != null)
                cdriveWaiting = (Integer.parseInt(driveWaitString) == 0) ? false : true;

            if (driveWheelSpeedString != null)
            {
                driveWheelSpeed = Integer.parseInt(driveWheelSpeedString);

                // Speeds use the same PWM steps as the spin, but an unmapped value is sent
                // unchanged; for example, 20 sends 20.
                switch (driveWheelSpeed)
                {
                    case 1:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_1.getValue();
                        break;
                    case 2:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_3.getValue();
                        break;
                    case 3:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_5.getValue();
                        break;
                    case 4:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_7.getValue();
                        break;
                    case 5:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_9.getValue();
                        break;
                    case 6:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_11.getValue();
                        break;
                    case 7:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_13.getValue();
                        break;
                    case 8:
                        cdriveWheelSpeedValue = ChipCommandValues.kChipPWMSpeed.PWM_Speed_16.getValue();
                        break;
                    default:
                        // unmapped values are passed through as they are
                        cdriveWheelSpeedValue = driveWheelSpeed;
                        break;
                }
            }

            if (driveWheelDirString != null)
            {
                i = Integer.parseInt(driveWheelDirString);
                float f = 0.0F;
                // Each direction code selects one combination of per-wheel flags, combined with
                // OR. A code outside 1 to 8 leaves the mask at 0.
                switch (i)
                {
                    case 1:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_FW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_FW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_FW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                       f = (float)cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 2:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_FW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_BK.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_BK.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                        f = (float)cdriveWheelSpeedValue / 10.0F;
                        f = (float)cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 3:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_FW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_BW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_BW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_FW.getValue();
                       f = (float)cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 4:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_BW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_BK.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_BK.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                        f = (float)cdriveWheelSpeedValue / 10.0F;
                        f = (float)cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 5:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_BW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_BW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_BW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                        f = (float)-cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 6:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_BK.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_BW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_BW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_BK.getValue();
                       f = (float)-cdriveWheelSpeedValue / 10.0F;
                        f = (float)-cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 7:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_BW.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_FW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_FW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_BW.getValue();
                       f = (float)-cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                    case 8:
                    {
                        cdriverWheelsDir = (ChipCommandValues.kChipWheelsMove.LF_BK.getValue())
                                | (ChipCommandValues.kChipWheelsMove.RF_FW.getValue())
                                | ChipCommandValues.kChipWheelsMove.LB_FW.getValue()
                                | ChipCommandValues.kChipWheelsMove.RB_BK.getValue();
                        f = (float)-cdriveWheelSpeedValue / 10.0F;
                        f = (float)cdriveWheelSpeedValue / 10.0F;
                        break;
                    }
                }
            }
            
            if (driveWheelTimeoutMSString != null)
                driveWheelTimeoutMS = Integer.parseInt(driveWheelTimeoutMSString);

            // The drive command is the wheels-moving type, then the timeout, the direction mask
            // and the speed once for each of the four wheels.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(driveWheelTimeoutMS);
            cFileCommandList.add(cmd);


            cmd = robotCommandWithInt(cdriverWheelsDir);
            cFileCommandList.add(cmd);

            // the same speed is sent for all four wheels
            cmd = robotCommandWithInt(cdriveWheelSpeedValue);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cdriveWheelSpeedValue);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cdriveWheelSpeedValue);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(cdriveWheelSpeedValue);
            cFileCommandList.add(cmd);


            // A non-zero wait flag adds a wait for the wheel timing after the drive command.
            if (cdriveWaiting)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
                cFileCommandList.add(cmd);
            }
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_SUBBODYCON))
        {
            // Sub-program Data holds a single integer, which is sent after the ChipSubBodyCon type
            // and is followed by a fixed 0.
            tmpTxt = dataArr.get(0).toString();
            i = Integer.parseInt(tmpTxt);

            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSubBodyCon.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);

            k = 0;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_RESET_UP))
        {
            // Adds two wheel moves, each followed by a wait. The first uses the value 500, the
            // LF_FW and RF_FW flags and four speeds of 60. The second uses 500, LF_BK and RF_BK
            // and four zero speeds.
            i = 500;

            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);

            k = ChipCommandValues.kChipWheelsMove.LF_FW.getValue() |
                    ChipCommandValues.kChipWheelsMove.RF_FW.getValue();
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 60;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 60;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 60;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 60;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            // This wait makes the second move start only after the first has finished.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
            cFileCommandList.add(cmd);


            i = 500;
            k = ChipCommandValues.kChipWheelsMove.LF_BK.getValue() |
                    ChipCommandValues.kChipWheelsMove.RF_BK.getValue();
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWheelsMoving.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 0;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 0;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 0;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            k = 0;
            cmd = robotCommandWithInt(k);
            cFileCommandList.add(cmd);

            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitWheelsMovingTimeFinish.getValue());
            cFileCommandList.add(cmd);
        }
        else if (type.equalsIgnoreCase(ANIMATE_CHIP_RESET_BODY))
        {
            // Uses the same ChipSubBodyCon command as the sub-program effect, but with the fixed
            // values 8 and then 1 instead of a value read from Data and then 0.
            i = 8;
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSubBodyCon.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);

            i = 1;
            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);
        }
        else if (type.equalsIgnoreCase(ANIMATE_SOUND))
        {
            // Sound Data holds the voice index and a wait flag. The ternary's null check has no
            // effect here, because toString() has already been called on the element.
            tmpTxt = dataArr.get(0).toString();
            i = tmpTxt != null ? Integer.parseInt(tmpTxt) : 0;
            tmpTxt = dataArr.get(1).toString();

            boolean waitSound = (Integer.parseInt(tmpTxt) == 0) ? false : true;

            // The voice command is the ChipSetPlayVoice type followed by the index; a non-zero
            // flag adds a wait-for-voice command after it.
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetPlayVoice.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(i);
            cFileCommandList.add(cmd);

            if (waitSound == true)
            {
                cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetWaitVoiceFinish.getValue());
                cFileCommandList.add(cmd);
            }
        }

        // Only pause entries arrive with a positive delay. Pause matches no branch above, so it
        // appends just this pair: for Data ["500"], the ChipSetTimeDelay type and then 500.
        if (delay > 0)
        {
            cmd = RobotCommand.create((byte) 0, ChipCommandValues.kChipBodyCommandConType.ChipSetTimeDelay.getValue());
            cFileCommandList.add(cmd);

            cmd = robotCommandWithInt(delay);
            cFileCommandList.add(cmd);
        }
    }

    /**
     * Encodes one integer parameter as a two-byte command, using ChipConfig's low and high byte of
     * the value. The low byte comes first.
     */
    private RobotCommand robotCommandWithInt(int value)
    {
        byte low = ChipConfig.getIntLowByte(value);
        byte high = ChipConfig.getIntHighByte(value);
        // The byte order matters: the low byte is passed first and the high byte second.
        return RobotCommand.create(low, high);
    }

}
