/*
 * Drives the robot in portrait with press-and-hold buttons for forward, back, left, right and both
 * spin directions. Touching a button sets one axis of movementVector or spinVector to +1 or -1,
 * and lifting sets it back to 0. A Timer task reads the vectors every 100 ms and, while any is
 * non-zero, sends them to the first connected chip. The timer lives from onCreateView or onResume
 * until onPause or onDestroyView. Rotating to landscape or tapping the orientation button asks for
 * the landscape drive page, and the chip button sends a stop bodycon.
 */
package com.cyvetro.chip.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.ChipPlayer;
import com.cyvetro.chip.utils.FragmentHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DrivePortraitFragment extends DriveFragment implements View.OnClickListener,View.OnTouchListener{
    private ChipRobot chipRobot;
    private Handler handler;
    private Button btnOrientation;
    private Button btnChip;
    private Button btnUp;
    private Button btnDown;
    private Button btnLeft;
    private Button btnRight;
    private Button btnSpinClockwise;
    private Button btnSpinCounterClockwise;

    /**
     * x is left/right and y is forward/back, each set to -1, 0 or 1 by the buttons.
     */
    protected float[] movementVector;
    /**
     * Only index 0 is set, by the spin buttons. The array is passed to chipDrive as it is.
     */
    protected float[] spinVector;
    /**
     * Copy of movementVector that the timer can mirror before sending without changing the button
     * state.
     */
    protected float[] sendVector;

    protected Timer joystickTimer;

    /**
     * Sets the layout that the base class inflates and zeroes the inputs, so nothing is sent until
     * a button is pressed.
     */
    public DrivePortraitFragment(){
        super.setLayoutId(R.layout.fragment_drive_portrait);

        movementVector = new float[2];
        movementVector[0] = 0.0f;
        movementVector[1] = 0.0f;
        spinVector = new float[2];
        spinVector[0] = 0.0f;
        spinVector[1] = 0.0f;
        sendVector = new float[2];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is set up: no buttons, no listeners and no timer.
        if (container == null) {
            return null;
        }

        // Portrait is forced, then released after 1000 ms, so a later rotation to landscape
        // reaches onConfigurationChanged.
        if (getActivity()!=null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.drive_page_title);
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
        btnChip = (Button)view.findViewById(R.id.btn_chip);
        btnUp = (Button)view.findViewById(R.id.btn_up);
        btnDown = (Button)view.findViewById(R.id.btn_down);
        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnRight = (Button) view.findViewById(R.id.btn_right) ;
        btnSpinClockwise = (Button) view.findViewById(R.id.btn_spin_clockwise);
        btnSpinCounterClockwise = (Button) view.findViewById(R.id.btn_spin_counter_clockwise);


        btnOrientation.setOnClickListener(this);
        btnChip.setOnClickListener(this);
        // The direction and spin buttons use touch rather than click, so they act while held and
        // stop on release.
        btnUp.setOnTouchListener(this);
        btnDown.setOnTouchListener(this);
        btnLeft.setOnTouchListener(this);
        btnRight.setOnTouchListener(this);
        btnSpinClockwise.setOnTouchListener(this);
        btnSpinCounterClockwise.setOnTouchListener(this);


        chipRobot = ChipPlayer.getInstance().getPlayerChip();

        if (chipRobot!=null) {
            chipRobot.setCallbackInterface(this); // set ChipRobotCallbackInterface callback
        }

        // The first run is immediate (delay 0), then one run every 100 ms.
        joystickTimer = new Timer();
        joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(),0,100);
        return view;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating to landscape takes the same path as the orientation button: remove the overlay
        // fragment, mark the landscape drive page as pending, and go back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
            pendingPage = PENDING_PAGE.DRIVE_LAND;
            onBackPress();
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
        pendingPage = PENDING_PAGE.NONE;
        // Creates a timer only when onPause has cleared it, so the one from onCreateView is kept
        // on the first resume.
        if (joystickTimer==null) {
            joystickTimer = new Timer();
            joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(),0,100);
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
        // Drive commands stop here. A new timer is created in onCreateView or onResume.
        if (joystickTimer!=null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
        if(getFragmentActivity()!=null)
        {
        	// cancel stops future runs, purge drops the cancelled tasks, and null lets onResume
        	// start a new timer.
        	if (joystickTimer!=null) {
                joystickTimer.cancel();
                joystickTimer.purge();
                joystickTimer = null;
            }
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }

    @Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_orientation:
            FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
            pendingPage = PENDING_PAGE.DRIVE_LAND;
            onBackPress();
			break;
		case R.id.btn_chip:
			stopChip();
			break;
		default:
			break;
		}
		// The base class sees every click after the cases above have run.
		super.onClick(view);
	}



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Down on a button sets its axis and up or cancel zeroes it. With up and down both held, y
        // is whichever was pressed last, and releasing either one zeroes y even while the other is
        // still held.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                switch(v.getId()){
                    case R.id.btn_up:
                        movementVector[1] = 1.0f;
                        break;
                    case R.id.btn_down:
                        movementVector[1] = -1.0f;
                        break;
                    // Left and right share x, just as up and down share y, so the last press wins.
                    case R.id.btn_left:
                        movementVector[0] = -1.0f;
                        break;
                    case R.id.btn_right:
                        movementVector[0] = 1.0f;
                        break;
                    case R.id.btn_spin_counter_clockwise:
                        spinVector[0] = -1f;
                        break;
                    case R.id.btn_spin_clockwise:
                        spinVector[0] = 1.0f;
                        break;
                    default:
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                switch(v.getId()){
                    case R.id.btn_up:
                        movementVector[1] = 0.0f;
                        break;
                    case R.id.btn_down:
                        movementVector[1] = 0.0f;
                        break;
                    case R.id.btn_left:
                        movementVector[0] = 0.0f;
                        break;
                    case R.id.btn_right:
                        movementVector[0] = 0.0f;
                        break;
                    case R.id.btn_spin_counter_clockwise:
                        spinVector[0] = 0.0f;
                        break;
                    case R.id.btn_spin_clockwise:
                        spinVector[0] = 0.0f;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }


    /**
     * Does nothing when there is no player chip. Otherwise it plays the stop-or-stand-from-base
     * bodycon on chipRobot.
     */
    private void stopChip(){
        if(chipRobot!=null){
            chipRobot.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconStopOrStandFromBase.getValue());
        }
    }

    /**
     * Runs on the timer thread. It sends only while some input is non-zero and chipRobot is set,
     * and the command goes to the first connected chip from the finder.
     */
    public class JoystickTimerTask extends TimerTask {
        public void run() {
            if ((movementVector[0]!=0.0f || movementVector[1]!=0.0f ||
                    spinVector[0]!=0.0f || spinVector[1]!=0.0f ) &&
                    chipRobot!=null) {

                // Example: right held with back held gives (1, -1) from the buttons, which becomes
                // (-1, -1) once mirrored. Right with forward stays (1, 1).
                sendVector[0] = movementVector[0];
                sendVector[1] = movementVector[1];
                // mirror the turn direction when driving backwards
                if (sendVector[1]<0)
                    sendVector[0] *= -1.0f;

                // If no chip is connected the command is dropped, but the sleep below still runs.
                ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                if (chip!=null) {
                    chip.chipDrive(sendVector, spinVector);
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
