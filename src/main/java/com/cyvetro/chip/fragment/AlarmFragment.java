/*
 * Lets the user pick an alarm time with press-and-hold arrow buttons, sends the phone's current
 * clock and the alarm to the robot, and shows the robot's stored alarm when it reports one. The
 * hour and min fields and the two text views hold the chosen time; isAlarmOn decides whether the
 * confirm button sets or cancels the alarm. Holding an arrow starts a runnable that repeats every
 * 100 ms until the touch ends. While an alarm is on, the arrows are hidden and the colon blinks
 * every 500 ms. Robot callbacks and the confirm actions update the views on the UI thread.
 */
package com.cyvetro.chip.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.chip.R;
import com.cyvetro.chip.dialog.PopupDialog;
import com.cyvetro.chip.dialog.TutorialDialog;
import com.cyvetro.chip.utils.PopupUtil;

import java.util.Calendar;

public class AlarmFragment extends ChipRobotBaseFragment
        implements View.OnTouchListener, PopupDialog.PopupDialogListener {

    TextView hourText, minuteText, colonText;
    ImageView hourUpBtn, hourDownBtn, minUpBtn, minDownBtn;
    ImageView confirmBtn;
    /**
     * Chosen alarm time: hour 0–23, min 0–59. setAlarm reads the time back from the text views,
     * not from these fields.
     */
    int hour, min;
    Handler btnHandler;
    Runnable btnRunnable;
    Handler colonHandler;
    Runnable colonRunnable;
    /**
     * Direction and target of the arrow being held. onTouch sets them, and the repeating runnable
     * reads them on each step.
     */
    boolean isUpBtnPressed;
    boolean isHourBtnPressed;
    boolean isAlarmOn;

    ProgressDialog progress;

    public AlarmFragment() {
        super.setLayoutId(R.layout.fragment_alarm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is built and none of the
        // fields below are set.
        if (container == null) {
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.alarm_page_title);

        hourText = (TextView) view.findViewById(R.id.alarm_hour);
        minuteText = (TextView) view.findViewById(R.id.alarm_minute);
        colonText = (TextView) view.findViewById(R.id.alarm_colon);
        hourUpBtn = (ImageView) view.findViewById(R.id.alarm_hour_up);
        hourDownBtn = (ImageView) view.findViewById(R.id.alarm_hour_down);
        minUpBtn = (ImageView) view.findViewById(R.id.alarm_minute_up);
        minDownBtn = (ImageView) view.findViewById(R.id.alarm_minute_down);
        confirmBtn = (ImageView) view.findViewById(R.id.alarm_confirm_btn);

        btnHandler = new Handler();
        // The first step runs as soon as onTouch posts this, then one step follows every 100 ms.
        // Holding for one second changes the value about ten times.
        btnRunnable = new Runnable() {
            @Override
            public void run() {
                changeAlarm(isUpBtnPressed, isHourBtnPressed);
                btnHandler.postDelayed(btnRunnable, 100);
            }
        };

        // Blink the colon between hours and minutes
        colonHandler = new Handler();
        // Toggles the colon every 500 ms, so one full on–off blink takes one second.
        colonRunnable = new Runnable() {
            @Override
            public void run() {
                if (colonText.getVisibility() == View.VISIBLE) {
                    colonText.setVisibility(View.INVISIBLE);
                } else {
                    colonText.setVisibility(View.VISIBLE);
                }
                colonHandler.postDelayed(colonRunnable, 500);
            }
        };


        // Touch listeners
        hourUpBtn.setOnTouchListener(this);
        hourDownBtn.setOnTouchListener(this);
        minUpBtn.setOnTouchListener(this);
        minDownBtn.setOnTouchListener(this);

        // ON/OFF btn listener
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button toggles: when the alarm is on, a press turns it off; otherwise a
                // press sets the alarm from the displayed time.
                if (isAlarmOn) {
                    // Turn alarm off
                    BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the display to the current time and shows the arrows again.
                            // The robot is told to cancel only while it is connected.
                            initAlarm();

                            // Let Chip know
                            if (chip != null) {
                                chip.chipCancelAlarm();
                            }
                        }
                    });
                } else {
                    setAlarm();
                }
            }
        });

        // Ask for and read the current alarm
        if (chip != null) {
            // Registers for the reply, which arrives in chipDidReceiveCurrentAlarm and fills in
            // the display.
            chip.setCallbackInterface(this);
            chip.chipGetAlarm();
        }
        // If not connected, just load in the local default data
        else {
            initAlarm();
        }

        // Alarm animation
        ImageView alarmHeaderView = (ImageView) view.findViewById(R.id.alarm_header_img);
        alarmHeaderView.setImageResource(R.drawable.alarm_group_head_1);
        // The cast requires alarm_group_head_1 to be a frame animation drawable.
        AnimationDrawable animation = (AnimationDrawable) alarmHeaderView.getDrawable();
        animation.setOneShot(false);
        animation.start();

        progress = new ProgressDialog(getContext());
        progress.setMessage(getResources().getString(R.string.alarm_progress_dialog));

        return view;
    }

    @Override
    public void onResume() {
        // Set pages
        super.onResume();
        // Sets the page marker after the base onResume has run.
        currentPage = ChipRobotBaseFragment.PAGE.ALARM;

        // Check tutorial dialog option
        showTutorial(TutorialDialog.TutorialType.TUTORIAL_ALARM);
    }

    /**
     * Steps the hour or the minute by one, wrapping at both ends: hour 0 down gives 23, hour 23 up
     * gives 0, minute 59 up gives 0. It also stores the direction and target, which the repeating
     * runnable reuses. Values are zero-padded, so 7 shows as "07".
     */
    public void changeAlarm(final boolean isUp, final boolean isHour) {

        isHourBtnPressed = isHour;
        isUpBtnPressed = isUp;

        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isHour) {
                    if (!isUp) {
                        if (hour > 0)
                            hour--;
                        else
                            hour = 23;
                    } else {
                        if (hour < 23)
                            hour++;
                        else
                            hour = 0;
                    }

                    hourText.setText((hour < 10 ? "0" : "") + hour);
                } else {
                    if (!isUp) {
                        if (min > 0)
                            min--;
                        else
                            min = 59;
                    } else {
                        if (min < 59)
                            min++;
                        else
                            min = 0;
                    }

                    minuteText.setText((min < 10 ? "0" : "") + min);
                }
            }
        });

    }

    /**
     * Does nothing unless a robot is connected, so the button stays off and the arrows stay
     * visible.
     */
    public void setAlarm() {

        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the current time
                if (chip != null) {
                    // Get current system time
                    Calendar rightNow = Calendar.getInstance();
                    int thisYear = rightNow.get(Calendar.YEAR);
                    int thisMonth = rightNow.get(Calendar.MONTH);
                    int thisDay = rightNow.get(Calendar.DAY_OF_MONTH);
                    int thisHour = rightNow.get(Calendar.HOUR_OF_DAY);
                    int thisMinute = rightNow.get(Calendar.MINUTE);
                    int thisSec = rightNow.get(Calendar.SECOND);
                    int thisWeekDay = rightNow.get(Calendar.DAY_OF_WEEK);

                    // Maps Sunday through Friday to 0 through 5. Saturday matches no case and
                    // keeps the Calendar.SATURDAY value, 7.
                    switch (thisWeekDay) {
                        case Calendar.SUNDAY:
                            thisWeekDay = 0;
                            break;
                        case Calendar.MONDAY:
                            thisWeekDay = 1;
                            break;
                        case Calendar.TUESDAY:
                            thisWeekDay = 2;
                            break;
                        case Calendar.WEDNESDAY:
                            thisWeekDay = 3;
                            break;
                        case Calendar.THURSDAY:
                            thisWeekDay = 4;
                            break;
                        case Calendar.FRIDAY:
                            thisWeekDay = 5;
                            break;
                        default:
                            break;
                    }
                    // alarm hour & min from the display
                    int alarmHour = Integer.parseInt(hourText.getText().toString());
                    int alarmMin = Integer.parseInt(minuteText.getText().toString());

                    // check if the alarm is to be set next day
                    boolean nextDay = false;
                    // An alarm time earlier than now goes to tomorrow; the current minute itself
                    // still counts as today. Example: at 14:30, an alarm of 14:29 is set for the
                    // next day and 14:30 for today.
                    if (alarmHour < thisHour) {
                        nextDay = true;
                    } else if (alarmHour == thisHour) {
                        if (alarmMin < thisMinute) {
                            nextDay = true;
                        }
                    }

                    // date on which the alarm goes off
                    long diff = nextDay ? 24 * 60 * 60 * 1000 : 0;
                    long time = Calendar.getInstance().getTimeInMillis() + diff;
                    Calendar nextCal = Calendar.getInstance();
                    nextCal.setTimeInMillis(time);

                    int year = nextCal.get(Calendar.YEAR);
                    int month = nextCal.get(Calendar.MONTH);
                    int day = nextCal.get(Calendar.DAY_OF_MONTH);

                    // Pauses the UI thread for 500 ms before the two commands are sent.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Set current clock and alarm
                    chip.chipSetCurrentClock(thisYear, (byte) (thisMonth + 1), (byte) thisDay,
                            (byte) thisHour, (byte) thisMinute, (byte) thisSec, (byte) thisWeekDay);
                    chip.chipSetAlarm(year, (byte) (month + 1), (byte) day,
                            (byte) alarmHour, (byte) alarmMin);

                    // UI Updates
                    confirmBtn.setBackgroundResource(R.drawable.btn_alarm_on);
                    isAlarmOn = true;
                    enableUpDownBtn(false);
                    PopupUtil.getInstance().showPopupWithTitle( BaseViewFragment.getFragmentActivity().getSupportFragmentManager() ,
                            R.string.alarm_popup_title,
                            R.string.alarm_popup_content,
                            0,
                            PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER,
                            AlarmFragment.this,
                            true,
                            false);
                }
            }
        });

    }

    /**
     * Hidden arrows use INVISIBLE, so they keep their place in the layout. The colon is first
     * forced visible; disabling then starts the blink, and enabling stops it with the colon left
     * showing.
     */
    public void enableUpDownBtn(boolean enable) {
        hourUpBtn.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        hourDownBtn.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        minDownBtn.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        minUpBtn.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

        colonText.setVisibility(View.VISIBLE);

        if (!enable) {
            colonHandler.post(colonRunnable);
        } else {
            colonHandler.removeCallbacks(colonRunnable);
        }
    }

    /**
     * Shows the current local time as the default, marks the alarm as off and shows the arrows
     * again.
     */
    private void initAlarm() {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        hourText.setText((hour < 10 ? "0" : "") + hour);
        minuteText.setText((min < 10 ? "0" : "") + min);
        confirmBtn.setBackgroundResource(R.drawable.btn_alarm_off);
        isAlarmOn = false;
        enableUpDownBtn(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press on an arrow sets the flags from the button id and starts the repeating runnable.
        // Up, pointer-up or cancel stops it. Returning true for these actions consumes them; any
        // other action returns false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                switch (view.getId()) {
                    case R.id.alarm_hour_up:
                        isUpBtnPressed = true;
                        isHourBtnPressed = true;
                        break;
                    case R.id.alarm_hour_down:
                        isUpBtnPressed = false;
                        isHourBtnPressed = true;
                        break;
                    case R.id.alarm_minute_up:
                        isUpBtnPressed = true;
                        isHourBtnPressed = false;
                        break;
                    case R.id.alarm_minute_down:
                        isUpBtnPressed = false;
                        isHourBtnPressed = false;
                        break;
                }
                // Posting, rather than waiting, makes the first step happen right away.
                btnHandler.post(btnRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                btnHandler.removeCallbacks(btnRunnable);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public void chipDidReceiveCurrentAlarm(int year, int month, int dayOfMonth, final int hour, final int minute) {

        final int currentYear = year;
        final int currentHour = hour;
        final int currentMinute = minute;

        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentYear != 0) {
                    hourText.setText((currentHour < 10 ? "0" : "") + currentHour);
                    minuteText.setText((currentMinute < 10 ? "0" : "") + currentMinute);

                    // Set ON/OFF btn image
                    confirmBtn.setBackgroundResource(R.drawable.btn_alarm_on);
                    isAlarmOn = true;
                    enableUpDownBtn(false);
                } else {
                    initAlarm();
                }
            }
        });
    }

    @Override
    public void chipDeviceDisconnected(ChipRobot device) {
        // remove progressDialog
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.cancel();
                }
            }
        });

        // invoke the super
        super.chipDeviceDisconnected(device);
    }

    @Override
    public void onDestroyView() {
        if (colonHandler != null) {
            colonHandler.removeCallbacks(colonRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void popupDialogOkPress() {

    }

    @Override
    public void popupDialogNoPress() {

    }

}
