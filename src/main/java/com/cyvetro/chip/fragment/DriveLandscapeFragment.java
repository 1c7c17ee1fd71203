/*
 * Drives the robot in landscape with two virtual joysticks drawn on a transparent SurfaceView. A
 * finger going down on one half of the screen places the drive or spin joystick there and binds it
 * to that pointer. Moves write the joystick vector into movementVector and spinVector, and lifting
 * the finger zeroes them. A Timer task reads both vectors every 100 ms under a lock on
 * movementVector and sends a drive command to the first connected chip. The timer starts in
 * onCreateView, stops in onPause, restarts in onResume and is cancelled in onDestroyView, and the
 * finder receiver is registered in onResume and unregistered in onPause.
 */
package com.cyvetro.chip.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.joystick.JoystickData;
import com.cyvetro.chip.joystick.JoystickDrawer;
import com.cyvetro.chip.joystick.JoystickView;
import com.cyvetro.chip.utils.ChipPlayer;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.ImageUtils;
import com.cyvetro.chip.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class DriveLandscapeFragment extends DriveFragment implements View.OnClickListener, View.OnTouchListener{
    private Handler handler;
    private ChipRobot chipRobot;
    private Button btnOrientation;
    private boolean isJoystickDefault;

    /**
     * The x/y drive vector from the drive joystick. It is written on the UI thread and read on the
     * timer thread, and this array object is also the lock that guards spinVector.
     */
    protected float[] movementVector;
    /**
     * Spin input. Only index 0 is written, from the spin joystick's x, so index 1 stays at the 0
     * set in the constructor.
     */
    protected float[] spinVector;
    /**
     * Scratch array that the timer task fills with a snapshot of movementVector and then reduces
     * to one axis before sending.
     */
    protected float[] sendVector;

    /**
     * Runs JoystickTimerTask every 100 ms on its own thread. It is null while paused, which is how
     * onResume knows to create a new one.
     */
    protected Timer joystickTimer;

    // Joystick drawing related
    protected SurfaceView touchArea;
    protected int leftJoystickDrawableId;
    protected int rightJoystickDrawableId;
    protected int outerRingLeftDrawableId;
    protected int outerRingRightDrawableId;

    protected Bitmap leftBitmap;
    protected Bitmap rightBitmap;
    protected Bitmap outerRingLeftBitmap;
    protected Bitmap outerRingRightBitmap;
    /**
     * The drawers hold the ring and knob bitmaps, and the data objects carry the max value taken
     * from their drawer. These are what gets drawn on each touch.
     */
    protected JoystickDrawer leftJoystickDrawer;
    protected JoystickData leftJoystickData;
    protected JoystickDrawer rightJoystickDrawer;
    protected JoystickData rightJoystickData;

    /**
     * Layout views that do the per-pointer tracking. They are shown at the touch point on down and
     * hidden again on lift.
     */
    protected JoystickView joystickLeft;
    protected JoystickView joystickRight;

    /**
     * Sets the layout that the base class inflates and zeroes both input vectors, so the timer
     * sends nothing until a joystick moves.
     */
    public DriveLandscapeFragment(){
        super.setLayoutId(R.layout.fragment_drive_landscape);
        movementVector = new float[2];
        movementVector[0] = 0.0f;
        movementVector[1] = 0.0f;
        spinVector = new float[2];
        spinVector[0] = 0.0f;
        spinVector[1] = 0.0f;
        sendVector = new float[2];

        // Joystick drawing related
        leftJoystickDrawableId = R.drawable.joy_outerring_drive;
        rightJoystickDrawableId = R.drawable.joy_outerring_spin;

        outerRingLeftDrawableId = R.drawable.joy_outerring_drive;
        outerRingRightDrawableId = R.drawable.joy_outerring_spin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is set up: no view, no listeners and no timer.
        if (container == null) {
            return null;
        }

        // Landscape is forced first, then released to unspecified after 1000 ms by the handler, so
        // a later device rotation can reach onConfigurationChanged.
        if (getActivity()!=null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.drive_page_title);
        // Created on the UI thread here, so the orientation release and the broadcast work it
        // posts run on that thread.
        handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                if (getActivity()!=null){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        },1000);

        btnOrientation = (Button)view.findViewById(R.id.btn_orientation);
        btnOrientation.setOnClickListener(this);
        // Joystick drawing related
        touchArea = (SurfaceView)view.findViewById(R.id.view_id_touch_area);
        touchArea.setZOrderOnTop(true);
        touchArea.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        touchArea.setOnTouchListener(this);

        leftJoystickData = new JoystickData(JoystickData.TYPE.LEFT);
        rightJoystickData = new JoystickData(JoystickData.TYPE.RIGHT);

        BitmapFactory.Options bitmapFactoryOption = new BitmapFactory.Options();
        bitmapFactoryOption.inScaled = false;

        // These bitmaps belong to this fragment and are recycled in onDestroyView, after the
        // drawers built from them are destroyed.
        outerRingLeftBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),outerRingLeftDrawableId);
        outerRingRightBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),outerRingRightDrawableId);

        leftBitmap = ImageUtils.createBitmapWithoutCache(getActivity(), leftJoystickDrawableId);
        rightBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),rightJoystickDrawableId);

        leftJoystickDrawer = new JoystickDrawer(outerRingLeftBitmap, leftBitmap);
        rightJoystickDrawer = new JoystickDrawer(outerRingRightBitmap, rightBitmap);

        // The max value is copied into each data object only after the draw ratio is set here.
        leftJoystickDrawer.setDrawRatio(2.0f);
        rightJoystickDrawer.setDrawRatio(2.0f);
        leftJoystickData.setMaxJoystickValue(leftJoystickDrawer.getMaxJoystickValue());
        rightJoystickData.setMaxJoystickValue(rightJoystickDrawer.getMaxJoystickValue());

        // Joystick drawing related end
        joystickLeft = (JoystickView)view.findViewById(R.id.layoutleftJoystick);
        // Both joystick views start hidden and appear only while a finger is tracking them.
        joystickLeft.UpdateLeftView();
        joystickLeft.setVisibility(View.INVISIBLE);
        joystickRight = (JoystickView)view.findViewById(R.id.layoutrightJoystick);
        joystickRight.UpdateRightView();
        joystickRight.setVisibility(View.INVISIBLE);

        chipRobot = ChipPlayer.getInstance().getPlayerChip();

        if (chipRobot!=null) {
            chipRobot.setCallbackInterface(this); // set ChipRobotCallbackInterface callback
        }

        // True, which is also the value when the setting is unset, puts the drive joystick on the
        // left half of the screen. False swaps the halves.
        isJoystickDefault = Settings.getBoolean(getActivity(), "DRIVE_CONTROL_DEFAULT", true);

        // The first run is immediate (delay 0), then one run every 100 ms.
        joystickTimer = new Timer();
        joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(),0,100);
        return view;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
        // Drawers are destroyed before the bitmaps they use are recycled. The drawer fields are
        // nulled so onTouch skips drawing with them.
        if(getFragmentActivity()!=null)
        {
        	if (leftJoystickDrawer!=null) {
                leftJoystickDrawer.destroy();
                leftJoystickDrawer = null;
            }
            if (rightJoystickDrawer!=null) {
                rightJoystickDrawer.destroy();
                rightJoystickDrawer = null;
            }

            outerRingLeftBitmap.recycle();
            outerRingLeftBitmap = null;
            outerRingRightBitmap.recycle();
            outerRingRightBitmap = null;
            leftBitmap.recycle();
            leftBitmap = null;
            rightBitmap.recycle();
            rightBitmap = null;
            
            // cancel stops future runs, purge drops the cancelled tasks, and null lets onResume
            // start a fresh timer.
            if (joystickTimer!=null) {
                joystickTimer.cancel();
                joystickTimer.purge();
                joystickTimer = null;
            }
        }
    }


    @Override
    public void onPause() {
    	super.onPause();
        // Drive commands stop here. A new timer is created again in onResume.
        if (joystickTimer!=null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
        pauseDriveViewFragment();
        // Unregisters the receiver that resumeDriveViewFragment registered in onResume. The two
        // calls must stay paired, because unregistering a receiver that is not registered throws.
        getFragmentActivity().unregisterReceiver(mChipFinderBroadcastReceiver);
    }

    @Override
    public void onResume() {
    	super.onResume();
        pendingPage = ChipRobotBaseFragment.PENDING_PAGE.NONE;

        // Creates a timer only when onPause has cleared it. On the first resume the timer from
        // onCreateView is kept, so a second timer is not started.
        if (joystickTimer==null) {
            joystickTimer = new Timer();
            joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(),0,100);
        }
        resumeDriveViewFragment();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating to portrait takes the same path as the orientation button: remove the overlay
        // fragment, mark the portrait drive page as pending, and go back.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
            pendingPage = ChipRobotBaseFragment.PENDING_PAGE.DRIVE_PORT;
            onBackPress();
        }
    }

    @Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_orientation:
            FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
            pendingPage = ChipRobotBaseFragment.PENDING_PAGE.DRIVE_PORT;
            onBackPress();
			break;
		default:
			break;
		}
		// The base class sees every click, after the orientation case has run.
		super.onClick(view);
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An up event on any view is reported as a click first, before tracking and drawing.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }

        // While the surface is still being created, tracking and drawing are skipped, but the
        // event is still consumed.
        if (!touchArea.getHolder().isCreating()) {

            // Draw the image here.
            Canvas canvas = touchArea.getHolder().lockCanvas();

            if (canvas!=null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            if (v==touchArea) {
                // The masked action is used together with getActionIndex, so a second finger going
                // down or up is handled for its own pointer.
                switch (event.getActionMasked()) {
                	case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_POINTER_DOWN: {
                        // Position of the finger that went down. It becomes the joystick centre.
                        Point pt = new Point();
                        pt.x = (int)event.getX(event.getActionIndex());
                        pt.y = (int)event.getY(event.getActionIndex());
                        
                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        boolean isTouchLeftJoystick;

                        // Example with a 1920 px wide display and the default setting: x = 500 is
                        // left of 960 and takes the drive joystick. With the setting off, x = 1500
                        // takes it instead.
                        if (isJoystickDefault) {
                            isTouchLeftJoystick = (pt.x < size.x/2);
                        }
                        else {
                            isTouchLeftJoystick = (pt.x > size.x/2);
                        }
                        
		                if (isTouchLeftJoystick) {
		                	// A joystick already bound to a pointer ignores further fingers on its
		                	// side, so a second finger there is not tracked.
		                	if (!joystickLeft.IsTouchToTrack()){
		    	            	joystickLeft.setVisibility(View.VISIBLE);
		    	            	joystickLeft.SetCenter(pt);
		    	            	joystickLeft.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
		                	}
		                }
		                else {
		                	if (!joystickRight.IsTouchToTrack()) {
		    	            	joystickRight.setVisibility(View.VISIBLE);
		    	            	joystickRight.SetCenter(pt);
		    	            	joystickRight.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
		                	}
		                }
		                break;
                    }
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_POINTER_UP:
                        // Each joystick lets go only if the lifted pointer is the one it tracks. A
                        // released drive stick zeroes both axes and a released spin stick zeroes
                        // spin, so the timer sends nothing once both are idle.
                        if (joystickLeft.IsTouchToTrack(event, event.getPointerId(event.getActionIndex())))
                        {
		                	joystickLeft.setVisibility(View.INVISIBLE);
		                	joystickLeft.touchesEnded(event);
                            synchronized (movementVector) {
                                movementVector[0] = 0.0f;
                                movementVector[1] = 0.0f;
                            }
		                }
		                if (joystickRight.IsTouchToTrack(event, event.getPointerId(event.getActionIndex()))) {
		                	joystickRight.setVisibility(View.INVISIBLE);
		                	joystickRight.touchesEnded(event);
                            // The lock is on movementVector even though spinVector is written,
                            // because that is the same lock the timer task takes.
                            synchronized (movementVector) {
                                spinVector[0] = 0.0f;
                            }
		                }
		                break;
		            case MotionEvent.ACTION_MOVE:
                        // move movements are batched, so if more than one pointer has moved since last event
                        // then we need to handle all of the movements from all the touches
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            // A tracked drive pointer updates both drive axes, while a tracked
                            // spin pointer updates only spin x.
                            if (joystickLeft.IsTouchToTrack(event, event.getPointerId(i))) {
                                joystickLeft.touchesMoved(event, i);

                                synchronized (movementVector) {
                                    movementVector[0] = joystickLeft.getJoystickVectorX();
                                    movementVector[1] = joystickLeft.getJoystickVectorY();
                                }
                            }
                            if (joystickRight.IsTouchToTrack(event, event.getPointerId(i))) {
                                joystickRight.touchesMoved(event, i);

                                synchronized (movementVector) {
                                    spinVector[0] = joystickRight.getJoystickVectorX();
                                }
                            }
                        }
		                break;
		            default:
		            	break;
		        }



            }

            // Drawing the joysticks based on touch event.
            if (canvas!=null) {
                // The drawers are null after onDestroyView, so drawing is skipped then.
                if (leftJoystickDrawer != null) {
                    leftJoystickDrawer.drawJoystick(canvas, leftJoystickData);
                }
                if (rightJoystickDrawer != null) {
                    rightJoystickDrawer.drawJoystick(canvas, rightJoystickData);
                }

            }
            if (canvas!=null) {
                touchArea.getHolder().unlockCanvasAndPost(canvas);
            }
        }

        // The event is always consumed, so the surface keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Stops the finder's connected-broadcast scan and empties its found list. Called from onPause.
     */
    public void pauseDriveViewFragment()
    {
        ChipRobotFinder.getInstance().stopScanForConnectedBroadcastChip();
        ChipRobotFinder.getInstance().clearFoundChipList();
    }

    private void resumeDriveViewFragment()
    {
        getFragmentActivity().registerReceiver(mChipFinderBroadcastReceiver,
                ChipRobotFinder.getChipRobotFinderIntentFilter());

        // Auto rescan and scanning run only on a non-Amazon device marked high-end. On any other
        // device only the receiver is registered.
        if (!Settings.isAmazonDevice() && Settings.IS_HIGH_END_DEVICE) {
            ChipRobotFinder.getInstance().setAutoRescanConnectedBroadcast(true);
            ChipRobotFinder.getInstance().scanForConnectedBroadcastChip();
        }
    }

    /**
     * Each broadcast is handed to handler, so the action check runs on the UI thread after
     * onReceive returns.
     */
    private final BroadcastReceiver mChipFinderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    if ("com.cyvetro.bluetoothrobotcontrollib.ChipRobotFinder_ConnectedBroadcastChipFound".equals(action)) {
                    }
                }
            });
        }
    };

    /**
     * Runs on the Timer thread. It snapshots both vectors under the shared lock and sends only
     * when a value is non-zero and chipRobot is set. The command goes to the first connected chip
     * from the finder, not to chipRobot.
     */
    public class JoystickTimerTask extends TimerTask {
        public void run() {
            // A fresh local array on each run, so the spin passed to chipDrive cannot change under
            // later touches.
            float[] spin = new float[2];
            synchronized (movementVector) {
                sendVector[0] = movementVector[0];
                sendVector[1] = movementVector[1];
                spin[0] = spinVector[0];
                spin[1] = spinVector[1];
            }
            if ((sendVector[0]!=0.0f || sendVector[1]!=0.0f ||
                    spin[0]!=0.0f || spin[1]!=0.0f ) &&
                    chipRobot!=null) {


                // determine left right or forward back based on which magnitude is bigger
                // Only the larger axis is kept. (0.3, -0.8) becomes (0, -0.8), and a tie such as
                // (0.5, 0.5) keeps y: (0, 0.5).
                if (Math.abs(sendVector[0]) > Math.abs(sendVector[1]))
                    sendVector[1] = 0;
                else
                    sendVector[0] = 0;

                // If no chip is connected the command is dropped, but the sleep below still runs.
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip!=null) {
                    chip.chipDrive(sendVector, spin);
                }
                // Holds the timer thread for 50 ms after each send attempt.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
