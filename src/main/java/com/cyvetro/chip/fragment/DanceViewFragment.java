/*
 * Drives a landscape dance screen that makes the connected robot step in time with music the user
 * picks. A song chosen through the system content picker is played with MediaPlayer, and taps on
 * the BPM drawer's area refine a tempo estimate in the inner BPMCounter, which restarts a beat
 * timer. Each timer tick calls beat(), which walks the move list built for the selected dance type
 * and, at most once per beat, writes a direction into movementVector. A separate joystick timer
 * sends that vector to the first connected robot every 100 ms and then clears it. Four shortcut
 * buttons play body actions, and a long press opens a grid overlay that reassigns them by swapping
 * slots.
 */
package com.cyvetro.chip.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.drawer.AnimationDrawerFactory;
import com.cyvetro.chip.drawer.DanceBpmDrawer;
import com.cyvetro.chip.drawer.SongLibraryHintDrawer;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callbacks run on the UI thread, while beat() also runs on the beat timer's thread and the
 * joystick task runs on its own timer thread. danceMoves and its index are changed under this
 * fragment's monitor; movementVector is written by move() and read and cleared by the joystick
 * task.
 */
public class DanceViewFragment extends ChipRobotBaseFragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, DriveGridFragment.DriveGridFragmentListener {
    /**
     * The dance type selected at start; it decides both the initial move list and which type
     * button is marked selected in onCreateView.
     */
    protected DANCE_TYPE currentDanceType = DANCE_TYPE.TYPE_2;
    protected SurfaceView touchArea;
    /**
     * Passed as the first argument to AnimationDrawerFactory in onCreateView.
     */
    private final long ANIMATION_DELAY = 50;
    /**
     * Starting value of bpmValue. Because it differs from the 120 that BPMCounter.reset() yields,
     * the first setBpmValue call in onCreateView writes the number into the text view.
     */
    private final int DEFAULT_BPM_VALUE = 0;
    private DimmableButton btnAction1;
    private DimmableButton btnAction2;
    private DimmableButton btnAction3;
    private DimmableButton btnAction4;
    private AnimationDrawerFactory animationDrawerFactory;
    private SongLibraryHintDrawer songLibraryHintDrawer;
    /**
     * Draws the tempo, and its hit test decides whether a touch counts as a tap.
     */
    private DanceBpmDrawer danceBpmDrawer;
    /**
     * Repeats beat() at six times the tempo while a song plays, and is replaced on each restart.
     */
    private Timer beatTimer;
    /**
     * Last tempo shown in bmpNumText; setBpmValue compares against it so the text is only
     * rewritten when the tempo changes.
     */
    private int bpmValue = DEFAULT_BPM_VALUE;
    /**
     * Reset in onCreateView and stopBgm, and started in playBgm.
     */
    private BPMCounter bpmCounter = new BPMCounter();
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private final int RESULT_CODE_FOR_SONG_PICKER = 2034;
    private final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    private Button playbackButton;
    /**
     * Player for the picked song. It is null until a song is chosen, and it is released and
     * replaced on each new pick or when the view is destroyed.
     */
    private MediaPlayer bgmPlayer = null;
    /**
     * Move pattern for the current dance type. It is rebuilt by configureDanceMove, emptied while
     * a shortcut action runs, and read by beat() from the timer thread, so changes go through this
     * fragment's monitor.
     */
    private ArrayList<DANCE_MOVE> danceMoves = new ArrayList<DANCE_MOVE>();
    /**
     * Position of the next move in danceMoves. beat() wraps it to 0 once it reaches the list size,
     * so it stays in range after a switch to a shorter pattern.
     */
    private int danceMovesIndex;
    /**
     * True while fewer than four tap intervals have been stored by BPMCounter, which holds
     * automatic moves back in beat().
     */
    private boolean userBeating = false;
    /**
     * Time of the latest tap, or of the tap counted by playBgm; -1 before any.
     */
    private long lastBeatTime = -1;
    /**
     * Set when the view is created; beat() waits more than 1500 ms after it before making the
     * first move.
     */
    private long lastSpecialMoveTime = -1;
    /**
     * Time of the last move issued by beat(), used to space moves one beat apart.
     */
    private long lastMoveTime = -1;
    /**
     * Set when the song picker is launched and cleared by onActivityResult; exposed so other code
     * can tell that the picker is open.
     */
    private boolean isChoosingSong;
    /**
     * Shows the current tempo and is written only by setBpmValue.
     */
    public TextView bmpNumText;
    /**
     * Whether the song is playing; it decides if setBpmValue sends the real tempo or 0 to the
     * drawer.
     */
    private boolean isBgmPlaying = false;
    /**
     * While true, the drawing listener set in onResume skips its frames.
     */
    public boolean isOverlayShown = false;
    /**
     * Created in onCreateView or onResume and cancelled in onPause and onDestroyView; its task
     * sends movementVector.
     */
    protected Timer joystickTimer;
    /**
     * Pending drive command as {x, y}. move() sets one axis to -1 or 1, and the joystick task
     * sends it and then sets both back to 0.
     */
    protected float[] movementVector = new float[]{0f, 0f};
    /**
     * The copy of movementVector that is actually sent, with x mirrored when y is negative.
     */
    protected float[] sendVector = new float[]{0f, 0f};
    /**
     * Each dance type ties its selector button id to a label drawable and a pair of animation
     * frames.
     */
    public enum DANCE_TYPE {
        TYPE_1(R.id.btn_id_dance_type_1, R.drawable.dance_type_jive, new int[]{R.drawable.dance_anime_jive_1, R.drawable.dance_anime_jive_2}), 
        TYPE_2(R.id.btn_id_dance_type_2, R.drawable.dance_type_swing, new int[]{R.drawable.dance_anime_swing_1, R.drawable.dance_anime_swing_2}), 
        TYPE_3(R.id.btn_id_dance_type_3, R.drawable.dance_type_rock, new int[]{R.drawable.dance_anime_rock_1, R.drawable.dance_anime_rock_2}), 
        TYPE_4(R.id.btn_id_dance_type_4, R.drawable.dance_type_superstar, new int[]{R.drawable.dance_anime_superstar_1, R.drawable.dance_anime_superstar_2});
        public int[] drawableIds = {};
        public final int viewId;
        public final int drawableId;

        private DANCE_TYPE(int id, int drawableId, int[] drawableArray) {
            this.viewId = id;
            this.drawableId = drawableId;
            this.drawableIds = drawableArray;
        }

        /**
         * Linear search over the four types for the one whose button id matches; it returns null
         * for any other view id, so callers must check.
         */
        public static DANCE_TYPE getType(int id) {
            DANCE_TYPE type = null;
            for (DANCE_TYPE item : DANCE_TYPE.values()) {
                if (item.viewId == id) {
                    type = item;
                    break;
                }
            }
            return type;
        }
    }

    /**
     * The layout id is handed to the base class, whose onCreateView inflates it.
     */
    public DanceViewFragment() {
        super();
        this.setLayoutId(R.layout.dance_view);
    }

    /**
     * Builds the screen: it wires the action, playback, library and dance type buttons, sets up
     * the translucent drawing surface and its drawers, resets the tempo to its default and
     * registers for robot callbacks. Returns null without inflating when there is no container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.setTitle(R.string.dance_page_title);
        if (this.getActivity() != null) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Starts the 1500 ms hold-off that beat() applies before the first dance move.
        lastSpecialMoveTime = System.currentTimeMillis();
        configureDanceMove(currentDanceType);

        // Created only when absent, because onResume creates it too and both can run for the same
        // view.
        if (joystickTimer == null) {
            joystickTimer = new Timer();
            joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(), 0, 100);//100 milliseconds
        }

        // initial action buttons
        btnAction1 = (DimmableButton) rootView.findViewById(R.id.btn_action1);
        btnAction2 = (DimmableButton) rootView.findViewById(R.id.btn_action2);
        btnAction3 = (DimmableButton) rootView.findViewById(R.id.btn_action3);
        btnAction4 = (DimmableButton) rootView.findViewById(R.id.btn_action4);
        // A click plays the slot's shortcut, and a long click opens the grid that reassigns it.
        btnAction1.setOnClickListener(this);
        btnAction2.setOnClickListener(this);
        btnAction3.setOnClickListener(this);
        btnAction4.setOnClickListener(this);
        btnAction1.setOnLongClickListener(this);
        btnAction2.setOnLongClickListener(this);
        btnAction3.setOnLongClickListener(this);
        btnAction4.setOnLongClickListener(this);

        playbackButton = (Button)rootView.findViewById(R.id.btn_id_bottom);
        // Stays disabled until onActivityResult has created a player for a picked song.
        playbackButton.setEnabled(false);
        playbackButton.setSelected(false);
        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the play/stop toggle: selecting it starts
                // playback and the beat timer, and deselecting rewinds the song and stops both.
                if(bgmPlayer != null) {
                    boolean isSelected = !v.isSelected();
                    v.setSelected(isSelected);
                    if(isSelected) {
                        playBgm();
                    }
                    else {
                        stopBgm();
                    }
                }
            }
        });
        // Must follow the findViewById calls above, because it sets backgrounds on the four action
        // buttons.
        initActionButtons();
        autoResizeToChildView((RelativeLayout)rootView.findViewById(R.id.relativeLayout1));
        autoResizeToChildView((RelativeLayout)rootView.findViewById(R.id.dance_song_btn));
        autoResizeToChildView((RelativeLayout)rootView.findViewById(R.id.dance_bpm_layout));
        
        final Button libraryButton = (Button)rootView.findViewById(R.id.btn_id_dance_song_library);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChoosingSong = true;
                // Opens the system chooser for any audio content; the chosen Uri comes back in
                // onActivityResult under RESULT_CODE_FOR_SONG_PICKER.
                Intent intent_upload = new Intent(Intent.ACTION_GET_CONTENT);
                intent_upload.setType("audio/*");
                Intent intentChooser = Intent.createChooser(intent_upload, "Choose the Music");
                startActivityForResult(intentChooser, RESULT_CODE_FOR_SONG_PICKER);
            }
        });
        
        // A final copy so the anonymous listener can look up the other type buttons.
        final View rootView2 = rootView;
        View.OnClickListener danceTypeButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a known type button changes state. It gets the in-mode background and white
                // text, every other type button reverts, and the drawer and move list switch to
                // the new type.
                DANCE_TYPE type = DANCE_TYPE.getType(v.getId());
                if(type != null) {
                    for(DANCE_TYPE item : DANCE_TYPE.values()) {
                        if(item != type) {
                            DimmableButton btn = (DimmableButton)rootView2.findViewById(item.viewId);
                            btn.setBackgroundResource(R.drawable.dnace_btn_exitmode);
                            btn.setSelected(false);
                            btn.setTextColor(Color.BLACK);
                        }
                        else {
                            DimmableButton btn = (DimmableButton)rootView2.findViewById(item.viewId);
                            btn.setSelected(true);
                            btn.setBackgroundResource(R.drawable.dnace_btn_inmode);
                            btn.setTextColor(Color.WHITE);
                        }
                    }

                    currentDanceType = type;
                    danceBpmDrawer.setType(currentDanceType);
                    configureDanceMove(currentDanceType);
                }
            }
        };
        // Every type button gets the same listener. This loop sets only the selected flag of the
        // current type, not its background or text colour.
        for(DANCE_TYPE item : DANCE_TYPE.values()) {
            View view = rootView.findViewById(item.viewId);
            view.setOnClickListener(danceTypeButtonClickListener);
            if(item == currentDanceType) {
                view.setSelected(true);
            }
            this.addViewToAutoResizeMachine(view);
        }
        // The surface sits above the window and is translucent, so drawers can paint over the
        // layout; it also receives the taps that count beats.
        touchArea = (SurfaceView)rootView.findViewById(R.id.view_id_touch_area);
        touchArea.setZOrderOnTop(true);
        touchArea.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        touchArea.setOnTouchListener(this);
        
        // The factory drives the drawers added to it, but the actual drawing onto touchArea
        // happens in the run listener set in onResume.
        animationDrawerFactory = new AnimationDrawerFactory(ANIMATION_DELAY, 20);
        songLibraryHintDrawer = new SongLibraryHintDrawer(this.getResources(), R.drawable.img_dance_arrow);
        animationDrawerFactory.addAnimationDrawer(songLibraryHintDrawer);
        danceBpmDrawer = new DanceBpmDrawer(this.getResources(), this.viewRect, currentDanceType);
        danceBpmDrawer.setVisible(true);
        animationDrawerFactory.addAnimationDrawer(danceBpmDrawer);
        // Posted so the library button has been laid out and has a screen position and width; the
        // hint arrow starts at the top centre of that button.
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                int[] location = new int[2];
                libraryButton.getLocationOnScreen(location);
                songLibraryHintDrawer.setStartPosition(location[0] + libraryButton.getWidth()/2, location[1]);
            }
        });

        bmpNumText = (TextView) rootView.findViewById(R.id.bpm_num_text);

        // Sets the counter to its default of 120 BPM. The text then shows 120, while the drawer
        // receives 0 because no song is playing.
        bpmCounter.reset();
        setBpmValue(bpmCounter.getBPM());

        movementHandler = new Handler();
        
        // chip comes from the base class; registering lets chipDidReceiveBodyconStatus reach this
        // fragment.
        if (chip != null) {
            chip.setCallbackInterface(this);
        }

        return rootView;
    }

    /**
     * Replaces any running beat timer with one that fires six times per beat, starting now. At 120
     * BPM the period is 60 / 120 / 6 * 1000 = 83.3, cast to 83 ms; beat() itself lets only one
     * move through per beat.
     */
    private void startTimerBasedOnCurrentBpm() {
        if(beatTimer != null) {
            beatTimer.cancel();
            beatTimer = null;
        }
        beatTimer = new Timer();
        beatTimer.schedule(new TimerTask() {
            public void run() {
                beat();
            }
        }, 0, (long)(60.0f / (float)bpmCounter.getBPM() / 6f * 1000f));

    }
    
    /**
     * Stops the animation, frees the media player and cancels the joystick timer once the views
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        animationDrawerFactory.destroy();

        if(bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }

        if(joystickTimer != null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
    }

    /**
     * Counts a tap toward the tempo only on the initial touch down, only inside the BPM drawer's
     * hit area and only while playback is on. Returning true consumes the whole gesture, so later
     * events of it keep arriving here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(danceBpmDrawer.isTouched(x, y)) {
                if(playbackButton.isSelected()) {
                    bpmCounter.addCount();
                    setBpmValue(bpmCounter.getBPM());
                }
            }
        }
        
        return true;
    }

    /**
     * Plays the shortcut assigned to the tapped action slot, unless the grid overlay is open.
     */
    @Override
    public void onClick(View view) {
        // onLongClick returns false, so a click can follow the long press that opened the grid;
        // this flag makes that click do nothing.
        if (isShowingGridView) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_action1:
                clickedAction(0);
                break;
            case R.id.btn_action2:
                clickedAction(1);
                break;
            case R.id.btn_action3:
                clickedAction(2);
                break;
            case R.id.btn_action4:
                clickedAction(3);
                break;
            default:
                break;
        }
    }
    
    /**
     * Opens the reassignment grid for the pressed slot, numbered 0 to 3.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action1:
                showGridOverlay(0);
                break;
            case R.id.btn_action2:
                showGridOverlay(1);
                break;
            case R.id.btn_action3:
                showGridOverlay(2);
                break;
            case R.id.btn_action4:
                showGridOverlay(3);
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * Restarts the animation and attaches a listener that, on each run, clears the surface to
     * transparent and draws every registered drawer. It then recreates the joystick timer if
     * onPause removed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        animationDrawerFactory.start();
        animationDrawerFactory.setOnRunListener(new AnimationDrawerFactory.OnRunListener() {
            @Override
            public void onRun() {
                // Skips the frame while the surface is still being created or an overlay covers
                // it; lockCanvas can also return null, which is checked below.
                if (touchArea.getHolder().isCreating() || isOverlayShown) {
                    return;
                }

                Canvas canvas = touchArea.getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    animationDrawerFactory.drawAll(canvas);
                    touchArea.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        });
        //CONTROLLER
        if(joystickTimer == null){
            joystickTimer = new Timer();
            joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(), 0, 100);//100 milliseconds
        }
    }
    
    /**
     * Stops the joystick sends and detaches the drawing listener. It also rewinds the song, which
     * resets the tempo and cancels the beat timer when a song is loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        if(joystickTimer != null){
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
        
        animationDrawerFactory.stop();
        animationDrawerFactory.setOnRunListener(null);
        
        stopBgm();
    }

    /**
     * Lets other code see whether the song picker was launched and has not yet returned.
     */
    public boolean isChoosingSong() {
        return isChoosingSong;
    }

    public void setChoosingSong(boolean isChoosingSong) {
        this.isChoosingSong = isChoosingSong;
    }
    
    /**
     * A cancelled pick only clears the choosing flag. A returned song replaces any previous player
     * and enables the playback button while leaving it deselected, so playback waits for the user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            isChoosingSong = false; // Canceled selecting song
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            Log.i(DanceViewFragment.class.getSimpleName(), requestCode + " " + resultCode + " " + data);
            // do when picked a song
            if (requestCode == RESULT_CODE_FOR_SONG_PICKER) {
                isChoosingSong = false; // Selected a file

                Uri uri = data.getData();
                if(bgmPlayer != null) {
                    bgmPlayer.release();
                    bgmPlayer = null;
                }
                bgmPlayer = MediaPlayer.create(getActivity(), uri);
                playbackButton.setEnabled(true);
                playbackButton.setSelected(false);
            }
        }
    }
    
    /**
     * blank has no matching branch in beat() or move(), so it takes a beat slot without moving the
     * robot and acts as a rest.
     */
    private enum DANCE_MOVE {kDanceMove_forward, kDanceMove_backward, kDanceMove_left, kDanceMove_right, kDanceMove_spin_left, kDanceMove_spin_right, kDanceMove_blank}
    
    /**
     * Refills danceMoves for the given type: TYPE_1 has 8 steps, TYPE_2 has 24, TYPE_3 has 16 and
     * TYPE_4 has 42. It is synchronized with beat(), so the timer thread cannot read a half-built
     * list. danceMovesIndex is left as it is and is wrapped by beat().
     */
    private synchronized void configureDanceMove(DANCE_TYPE type) {
        danceMoves.clear();
        /*    - forward
         - backward
         - left
         - right
         - spin_left
         - spin_right
         - blank*/
        if(type == DANCE_TYPE.TYPE_1) {
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
        }
        else if(type == DANCE_TYPE.TYPE_2) {
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
        }
        else if(type == DANCE_TYPE.TYPE_3) {
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
        }
        else if(type == DANCE_TYPE.TYPE_4) {
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_forward);
            danceMoves.add(DANCE_MOVE.kDanceMove_backward);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_left);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
            danceMoves.add(DANCE_MOVE.kDanceMove_spin_right);
            danceMoves.add(DANCE_MOVE.kDanceMove_blank);
        }
    }
    
    /**
     * Starts the song, marks playback on, and counts this moment as a tap so the counter times
     * from the start of the music. It then starts the beat timer at the current tempo.
     */
    private void playBgm() {
        if(bgmPlayer != null) {
            bgmPlayer.start();
            // Set before setBpmValue below, so the drawer receives the real tempo instead of 0.
            isBgmPlaying = true;
            playbackButton.setSelected(true);
            bpmCounter.start();
            bpmCounter.addCount();
            setBpmValue(bpmCounter.getBPM());

            // start timer based on the current BPM
            startTimerBasedOnCurrentBpm();
        }
    }
    
    /**
     * Rewinds to the start only when the song is actually playing. With any loaded song, it puts
     * the tempo back to 120, shows it, and cancels the beat timer so no more moves are queued.
     */
    private void stopBgm() {
        if(bgmPlayer != null) {
            if(bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
                bgmPlayer.seekTo(0);
            }
            isBgmPlaying = false;
            playbackButton.setSelected(false);
            bpmCounter.reset();
            setBpmValue(bpmCounter.getBPM());

            if(beatTimer != null) {
                beatTimer.cancel();
                beatTimer = null;
            }
        }
    }
    
    /**
     * Updates the number text only when the value changes, but always pushes a value to the BPM
     * drawer: the tempo while a song plays, otherwise 0.
     */
    private void setBpmValue(int value) {
        if(this.bpmValue != value) {
            this.bpmValue = value;
            value = this.bpmValue;
            bmpNumText.setText(value+"");
        }
        if(isBgmPlaying) {
            Log.d("Dance", "isBgmPlaying Set drawer bpm value " + this.bpmValue);
            danceBpmDrawer.setBpmValue(this.bpmValue);
        }
        else {
            Log.d("Dance", "!isBgmPlaying Set drawer bpm value " + this.bpmValue);
            danceBpmDrawer.setBpmValue(0);
        }
    }
    
    /**
     * Called by each beat timer tick and by each tap. It issues the move at danceMovesIndex and
     * advances the index, but only when the list is not empty, the user is not mid-tap or stopped
     * tapping over 3 s ago, more than one beat has passed since the last move, and the 1500 ms
     * start hold-off is over.
     */
    private synchronized void beat() {
        // Wraps the index, which can exceed the size after a switch to a shorter pattern. For
        // example, TYPE_4 at index 30 switched to TYPE_1, which has 8 moves, restarts at 0.
        if(danceMovesIndex >= danceMoves.size()) {
            danceMovesIndex = 0;
        }

        if(danceMoves.size() > 0) {
            // While the user is tapping the beat, automatic moves wait until 3 seconds after the last tap
            if(!userBeating || (lastBeatTime != -1 && System.currentTimeMillis() - lastBeatTime > 3000)) {
                // The minimum gap is one beat in milliseconds, so at 120 BPM it is 60000 / 120 =
                // 500 ms. A BPM of 0 here would throw.
                if(lastMoveTime == -1 || System.currentTimeMillis() - lastMoveTime > (60000 / bpmCounter.getBPM())) {
                    // With the 83 ms ticks of 120 BPM, the first tick past the 500 ms gap is about
                    // the seventh, roughly 581 ms after the previous move.
                    if(lastSpecialMoveTime == -1 || System.currentTimeMillis() - lastSpecialMoveTime > 1500) {
                        // Stamped before the move, so the next one waits a full beat even when
                        // this slot is blank.
                        lastMoveTime = System.currentTimeMillis();

                        if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_forward) {
                            move(DANCE_MOVE.kDanceMove_forward);
                        }
                        else if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_backward) {
                            move(DANCE_MOVE.kDanceMove_backward);
                        }
                        else if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_left) {
                            move(DANCE_MOVE.kDanceMove_left);
                        }
                        else if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_right) {
                            move(DANCE_MOVE.kDanceMove_right);
                        }
                        else if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_spin_left) {
                            move(DANCE_MOVE.kDanceMove_spin_left);
                        }
                        else if(danceMoves.get(danceMovesIndex) == DANCE_MOVE.kDanceMove_spin_right) {
                            move(DANCE_MOVE.kDanceMove_spin_right);
                        }

                        // Advances for blank slots too, so each blank uses up a beat.
                        danceMovesIndex++;
                    }
                }
            }
        }
    }
    
    /**
     * Only records the direction, and the joystick task sends it on its next 100 ms tick. Forward
     * and backward set y; left, right and both spins set x, with the spins writing the same values
     * as left and right.
     */
    private void move(DANCE_MOVE move) {
        if(move == DANCE_MOVE.kDanceMove_forward) {
            movementVector[1] = 1f;
        }
        else if(move == DANCE_MOVE.kDanceMove_backward) {
            movementVector[1] = -1f;
        }
        else if(move == DANCE_MOVE.kDanceMove_left) {
            movementVector[0] = -1f;
        }
        else if(move == DANCE_MOVE.kDanceMove_right) {
            movementVector[0] = 1f;
        }
        else if(move == DANCE_MOVE.kDanceMove_spin_left) {
            movementVector[0] = -1f;
        }
        else if(move == DANCE_MOVE.kDanceMove_spin_right) {
            movementVector[0] = 1f;
        }
    }

    /**
     * Created on the UI thread in onCreateView.
     */
    Handler movementHandler;
    Runnable movementRunnable;
    /**
     * Runs every 100 ms on the joystick timer's thread. When a move is pending and the base class
     * holds a chip, it sends the vector to the first connected robot reported by ChipRobotFinder,
     * clears the pending move and then sleeps 50 ms on that thread.
     */
    public class JoystickTimerTask extends TimerTask {
        @Override
        public void run() {
            if((movementVector[0] != 0 || movementVector[1] != 0) && chip != null) {
                sendVector[0] = movementVector[0];
                sendVector[1] = movementVector[1];

                // When reversing, x is mirrored, so a pending {1, -1} is sent as {-1, -1}.
                if (sendVector[1] < 0) {
                    sendVector[0] = sendVector[0] * -1;
                }

                // This local shadows the chip field. The field only decides whether to send, while
                // the drive command goes to whichever robot the finder reports first.
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if(chip != null){
                    chip.chipDrive(sendVector);
                }

                // Cleared after sending so each move is sent once; a new one must come from
                // beat().
                movementVector[0] = 0f;
                movementVector[1] = 0f;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Estimates tempo from tap intervals, keeping up to 10 readings in a ring and averaging the
     * non-zero ones. It also sets the fragment's userBeating flag and lastBeatTime and calls
     * beat() on every tap.
     */
    private class BPMCounter {
        private long startTime = -1;
        /**
         * Ring of BPM readings; 0 marks an empty slot and is left out of the average.
         */
        private float[] bpmValues = new float[10];
        private int bpmValueIndex = 0;
        private int averagedBpm = 0;
        
        /**
         * Only the first call after a reset records a start time and sets 120; later calls leave
         * the running estimate untouched.
         */
        public void start() {
            if(startTime == -1) {
                startTime = System.currentTimeMillis();
                averagedBpm = 120;  // Default to 120
            }
        }
        
        /**
         * Drops all readings and returns the estimate to the default of 120 BPM.
         */
        public void reset() {
            startTime = -1;
            bpmValueIndex = 0;
            averagedBpm = 120;  // Default to 120
            for(int i=0; i<bpmValues.length; i++) {
                bpmValues[i] = 0;
            }
        }
        
        /**
         * A tap within 5 s of the previous one adds a reading and re-averages, then moves and
         * restarts the beat timer in phase with the tap. A first tap, or one after a longer pause,
         * clears the history and only moves.
         */
        public void addCount() {
            // Checked before this tap is stored. The first four readings keep userBeating true;
            // from the fifth on it is false and beat() resumes its own moves.
            if(bpmValueIndex < 4) {
                userBeating = true;
            }
            else {
                userBeating = false;
            }

            if(lastBeatTime != -1 && System.currentTimeMillis() - lastBeatTime < 5000) {    // Same count should tapped within 5 seconds
                // Converts the interval to a tempo: taps 500 ms apart give 60 / 0.5 = 120, and
                // taps 600 ms apart give 100.
                float value = 60 / ((System.currentTimeMillis() - lastBeatTime) / 1000f);
                bpmValues[bpmValueIndex] = value;
                bpmValueIndex++;
                if(bpmValueIndex >= bpmValues.length) {
                    bpmValueIndex = 0;
                }

                // Averages only filled slots, so readings of 120 and 100 give 110, and the int
                // cast truncates 109.7 to 109; count is at least 1 here because a non-zero reading
                // was just stored.
                float total = 0;
                int count = 0;
                for(int i=0; i<bpmValues.length; i++) {
                    if(bpmValues[i] != 0) {
                        count++;
                        total += bpmValues[i];
                    }
                }
                averagedBpm = (int)(total / (float)count);

                // This immediate beat() goes through the same checks as a timer tick; the restart
                // then realigns the timer with this tap.
                beat();
                startTimerBasedOnCurrentBpm();
            }
            else {
                // Starts a fresh measurement, while the estimate itself keeps its previous value.
                for(int i=0; i<bpmValues.length; i++) {
                    bpmValues[i] = 0;
                }
                bpmValueIndex = 0;

                beat();
            }

            // Stamped after the branch so the next tap is measured from this one.
            lastBeatTime = System.currentTimeMillis();
        }
        
        public int getBPM() {
            return averagedBpm;
        }
    }
    
    // ========================= SHORTCUTS =========================
    int actionIndex1;
    /**
     * Which entry of shortcutList and actionImages each of the four slots holds. They start as 0
     * to 3, and updateActionButton keeps them distinct by swapping.
     */
    int actionIndex2;
    int actionIndex3;
    int actionIndex4;
    /**
     * Parallel to actionImages: one index picks both an action and its button image, so the two
     * arrays must keep the same 11 entries in the same order.
     */
    private ChipBodyconUtil.SHORTCUT_BTN_TYPE[] shortcutList;

    /**
     * Assigns the first four shortcuts to the four slots and shows their images.
     */
    private void initActionButtons() {
        shortcutList = new ChipBodyconUtil.SHORTCUT_BTN_TYPE[]{
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_STANDUP,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SITDOWN,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_LIEDOWN,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BARK1,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BARK2,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SPIN,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_BLINK,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_PUSHUP,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_SHAKEHEAD,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_WIGGLE,
                ChipBodyconUtil.SHORTCUT_BTN_TYPE.SHORTCUT_WAKEUP
        };

        actionIndex1 = 0;
        actionIndex2 = 1;
        actionIndex3 = 2;
        actionIndex4 = 3;

        btnAction1.setBackgroundResource(actionImages[actionIndex1]);
        btnAction2.setBackgroundResource(actionImages[actionIndex2]);
        btnAction3.setBackgroundResource(actionImages[actionIndex3]);
        btnAction4.setBackgroundResource(actionImages[actionIndex4]);
    }

    /**
     * Button images, indexed the same way as shortcutList.
     */
    public static int[] actionImages = {
            R.drawable.dnace_btn_moves_standup,
            R.drawable.dnace_btn_moves_sitdown,
            R.drawable.dnace_btn_moves_liedown,
            R.drawable.dnace_btn_moves_bark_1,
            R.drawable.dnace_btn_moves_bark_2,
            R.drawable.dnace_btn_moves_spin,
            R.drawable.dnace_btn_moves_blink,
            R.drawable.dnace_btn_moves_pushup,
            R.drawable.dnace_btn_moves_shakehead,
            R.drawable.dnace_btn_moves_wiggle,
            R.drawable.dnace_btn_moves_wakeup
    };

    /**
     * Maps a slot to its assigned action index and plays that action on the UI thread. Emptying
     * danceMoves first stops beat() from issuing new moves during the action, and
     * chipDidReceiveBodyconStatus rebuilds the list afterwards.
     */
    private void clickedAction(int index) {
        final int selected;
        switch (index) {
            case 0:
                selected = actionIndex1;
                break;
            case 1:
                selected = actionIndex2;
                break;
            case 2:
                selected = actionIndex3;
                break;
            case 3:
                selected = actionIndex4;
                break;
            default:
                selected = 0;
                break;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DanceViewFragment.this) { danceMoves.clear(); }
                ChipBodyconUtil.SHORTCUT_BTN_TYPE btnType = shortcutList[selected];
                ChipBodyconUtil.getInstance().playShortCut(btnType);
            }
        });
    }

    /**
     * Sets a slot's background to the image of the given action; slot numbers outside 0 to 3 are
     * ignored.
     */
    private void updateButton(int index, int actionIndex) {
        switch (index) {
            case 0:
                    btnAction1.setBackgroundResource(actionImages[actionIndex]);
                break;
            case 1:
                    btnAction2.setBackgroundResource(actionImages[actionIndex]);
                break;
            case 2:
                    btnAction3.setBackgroundResource(actionImages[actionIndex]);
                break;
            case 3:
                    btnAction4.setBackgroundResource(actionImages[actionIndex]);
                break;
        }
    }

    // ====================== Drive Grid Fragment ======================
    private boolean isShowingGridView = false;
    /**
     * Marks the grid as open, so action clicks are ignored, and shows DriveGridFragment for the
     * given slot in the overlay container. The grid reports back through exitGridView or
     * updateActionButton.
     */
    private void showGridOverlay(int index) {
        isShowingGridView = true;
        DriveGridFragment driveFragment = new DriveGridFragment();
        driveFragment.setParameters(DriveFragment.ORIENTATION.LANSCAPE, index);
        driveFragment.setDriveGridFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), driveFragment, R.id.view_id_overlay, false);
    }

    boolean isShowingBodycon;
    /**
     * Closes the grid without changes and lets action clicks through again.
     */
    @Override
    public void exitGridView() {
        isShowingGridView = false;
        FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
    }

    /**
     * Assigns actionIndex to slot index. If another slot already held that action, that slot takes
     * the old action, so no two slots share one: with slots {0, 1, 2, 3}, giving slot 0 action 2
     * leaves {2, 1, 0, 3}. The grid is then removed and the changed slot is redrawn on the UI
     * thread.
     */
    @Override
    public void updateActionButton(int index, int actionIndex) {
        isShowingGridView = false;
        final int _index = index;
        final int _actionIndex = actionIndex;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (_index) {
                    case 0: {
                        int last = actionIndex1;
                        actionIndex1 = _actionIndex;
                        if (actionIndex2 == _actionIndex) {
                            actionIndex2 = last;
                            updateButton(1, actionIndex2);
                        } else if (actionIndex3 == _actionIndex) {
                            actionIndex3 = last;
                            updateButton(2, actionIndex3);
                        } else if (actionIndex4 == _actionIndex) {
                            actionIndex4 = last;
                            updateButton(3, actionIndex4);
                        }
                        break;
                    }
                    case 1: {
                        int last = actionIndex2;
                        actionIndex2 = _actionIndex;
                        if (actionIndex1 == _actionIndex) {
                            actionIndex1 = last;
                            updateButton(0, actionIndex1);
                        } else if (actionIndex3 == _actionIndex) {
                            actionIndex3 = last;
                            updateButton(2, actionIndex3);
                        } else if (actionIndex4 == _actionIndex) {
                            actionIndex4 = last;
                            updateButton(3, actionIndex4);
                        }
                        break;
                    }
                    case 2: {
                        int last = actionIndex3;
                        actionIndex3 = _actionIndex;
                        if (actionIndex2 == _actionIndex) {
                            actionIndex2 = last;
                            updateButton(1, actionIndex2);
                        } else if (actionIndex1 == _actionIndex) {
                            actionIndex1 = last;
                            updateButton(0, actionIndex1);
                        } else if (actionIndex4 == _actionIndex) {
                            actionIndex4 = last;
                            updateButton(3, actionIndex4);
                        }
                        break;
                    }
                    case 3: {
                        int last = actionIndex4;
                        actionIndex4 = _actionIndex;
                        if (actionIndex2 == _actionIndex) {
                            actionIndex2 = last;
                            updateButton(1, actionIndex2);
                        } else if (actionIndex3 == _actionIndex) {
                            actionIndex3 = last;
                            updateButton(2, actionIndex3);
                        } else if (actionIndex1 == _actionIndex) {
                            actionIndex1 = last;
                            updateButton(0, actionIndex1);
                        }
                        break;
                    }
                }
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                updateButton(_index, _actionIndex);
            }
        });
    }

    /**
     * Called through the callback registered in onCreateView when the robot reports a body action
     * status.
     */
    @Override
    public void chipDidReceiveBodyconStatus(int status) {
        isShowingBodycon = false;
        // After a shortcut reports back, the move list is rebuilt, and playback resumes only
        // if the user left playback on.
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configureDanceMove(currentDanceType);
                if(playbackButton.isSelected()) {
                    playBgm();
                }
            }
        });
    }
}
