/*
 * Shows a fixed list of thirteen foods, each a title string and an image. Touches on a row become
 * click, long-press, move, speed and release events sent to a callback. Touching down starts a
 * half-second Timer, and its second tick marks a long press, reports it, and starts a 50 ms timer
 * that compares Y positions to flag fast upward movement. Moves are passed on only during a long
 * press, and lifting or cancelling stops both timers and resets their state before the release is
 * reported. The long-press state is read and written under the adapter's lock on both the UI and
 * timer threads.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.chip.ChipApplication;
import com.cyvetro.chip.R;

import java.util.Timer;
import java.util.TimerTask;

public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * These four long-press fields are touched on the UI thread and the timer thread, and
     * releaseTimer resets them together.
     */
    private boolean isStartedLongClickTimer = false;
    private boolean isLongClicked = false;
    private Timer longClickTimer;
    private int longClickCount = 0;
    private final int DELAY_HALF_SECOND = 500;
    private int actionWidth;
    private int bufferWidth;
    public NormalRecyclerViewAdapterCallBackListener callBackListener;
    private int index;
    private int actionTimes = 1;
    protected int id;
    private int touchPoint;
    protected  MotionEvent touchToTrack;
    private boolean isSetTouchPoint = false;
    private int[] locationOnScreen = new int[]{0,0};
    private boolean isMoveFast = false;
    /**
     * A previousY of 0 means no sample has been taken yet, so the first fling tick never reports
     * fast.
     */
    private float previousY = 0;
    private float currentY = 0;
    private Timer flingTimer;
    private final int FLING_PERIOD  = 50;
    /**
     * A drop of at least 10 units in Y within one 50 ms period counts as fast, which is about 200
     * units per second.
     */
    private final int FLING_FAST_DISTANCE = 10;

    private int[] mTitles = new int[]{
            R.string.food_1,
            R.string.food_2,
            R.string.food_3,
            R.string.food_4,
            R.string.food_5,
            R.string.food_6,
            R.string.food_7,
            R.string.food_8,
            R.string.food_9,
            R.string.food_10,
            R.string.food_11,
            R.string.food_14,
            R.string.food_15
    };

    private int[] mImages = new int[]{
            R.drawable.btn_food_bone,
            R.drawable.btn_food_lubricant,
            R.drawable.btn_food_screws,
            R.drawable.btn_food_battery,
            R.drawable.btn_food_fuel,
            R.drawable.btn_food_drumstick_metal,
            R.drawable.btn_food_drumstick_meat,
            R.drawable.btn_food_rubberchicken,
            R.drawable.btn_food_computerchip,
            R.drawable.btn_food_usbdrive,
            R.drawable.btn_food_cable,
            R.drawable.btn_food_slipper,
            R.drawable.btn_food_hyperlove
    };

    /**
     * foodPlist[i] is the value that goes with the food at position i in mTitles and mImages
     * (position 1, food_2, gives 8), so all three arrays must keep the same length and order.
     */
    private int[] foodPlist = new int[]{
            0,
            8,
            2,
            7,
            1,
            3,
            10,
            11,
            9,
            5,
            4,
            12,
            13
    };



    public NormalRecyclerViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalTextViewHolder holder, final int position) {
        holder.mTextView.setText(mContext.getResources().getString(mTitles[position]));
        holder.mImageView.setImageResource(mImages[position]);

        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null){
                    callBackListener.onClickListener(position);
                }
            }
        });

        holder.layoutItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked removes the pointer index, so a second finger going down or up
                // falls into the same cases as the first.
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchStarted(position, event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        // The timers are stopped before the release callback, so no new long-press
                        // or speed tick is scheduled after onItemReleased.
                        releaseTimer();
                        touchesEnded(position, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(isLongClicked) {
                            touchesMoved(position, event);
                        }
                        break;
                }
                // Returning true claims the whole gesture, so the later move and up events come
                // back to this listener.
                return true;
            }
        });

        scaleItemView(holder.layoutItem, holder.mImageView);
    }

    @Override
    public int getItemCount() {
        if (mTitles == null) {
            return 0;
        }
        return mTitles.length;
    }

    private void scaleItemView(LinearLayout layoutItem, ImageView mImageView) {
        // scale layout item
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutItem.getLayoutParams();
        // The row height becomes one 6.5th of the screen; for example, SCREEN_HEIGHT 1300 gives
        // 200. Multiplying any non-zero starting height by expected/current lands on that target,
        // with int truncation possibly giving one less.
        float expectedHeight = ChipApplication.SCREEN_HEIGHT / 6.5f;
        float currentHeight = params.height;
        float scaleFactor = expectedHeight / currentHeight;
        params.height *= scaleFactor;
        layoutItem.setLayoutParams(params);

        // scale image size
        LinearLayout.LayoutParams params_image = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        // The image is made square, using the row's new height for both sides.
        params_image.width = params.height;
        params_image.height = params.height;
        mImageView.setLayoutParams(params_image);
    }

    private synchronized void touchStarted(final int position, final MotionEvent event) {
        final int downX = (int) event.getX();
        final int downY = (int) event.getY();
        // A second touch-down while a timer is already running is ignored, so the first touch's
        // position and coordinates are the ones reported.
        if(!isStartedLongClickTimer && longClickTimer == null){

            longClickTimer = new Timer();
            final Timer timer = longClickTimer;
            if(longClickTimer != null){
                // The timer ticks at 0, 500 and 1000 ms. The tick at 0 only sets the started flag
                // and counts to 1, and the tick at 500 ms reaches 2 and reports, so a hold shorter
                // than half a second never reports a long press.
                longClickTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (NormalRecyclerViewAdapter.this) {
                            // A task whose timer releaseTimer has cleared or replaced stops here,
                            // so a tick already queued when the finger lifted cannot report a long
                            // press.
                            if (longClickTimer != timer) {
                                return;
                            }
                            isStartedLongClickTimer = true;
                            longClickCount++;

                            // long click is reported on the second tick
                            if( longClickCount >= 2 ) {
                                isLongClicked = true;
                                if(longClickTimer != null){
                                    longClickTimer.cancel();
                                }
                                longClickTimer = null;

                                if (callBackListener != null){
                                    // This runs on the Timer's thread while holding the adapter's
                                    // lock, not on the UI thread.
                                    callBackListener.onItemLongClicked(position, downX, downY);
                                }
                                startFlingTimer();
                            }
                        }
                    }
                }, 0, DELAY_HALF_SECOND);
            }
        }
    }

    private void startFlingTimer() {
        if(flingTimer == null) {
            flingTimer = new Timer();
            if(flingTimer != null) {
                flingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick compares the Y from the previous tick with the latest one. For
                        // example, 300 then 288 gives 12 ≥ 10, which is fast. Any downward move or
                        // pause gives false.
                        if(previousY != 0 && previousY - currentY >= FLING_FAST_DISTANCE)
                        {
                            isMoveFast = true;
                        }else
                        {
                            isMoveFast = false;
                        }

                        if(callBackListener != null)
                        {
                            callBackListener.speedReporter(isMoveFast);
                        }

                        previousY = currentY;
                    }
                },0,FLING_PERIOD);
            }
        }
    }

    public boolean touchesMoved(int position, MotionEvent event)
    {
        // currentY is the only link to the fling timer. If no further moves arrive, the next tick
        // sees no change and reports not fast.
        currentY = event.getY();
        if (callBackListener != null){
            callBackListener.onItemMove(position, (int) event.getX(), (int) event.getY());
        }
        return true;
    }

    public boolean touchesEnded(int position, MotionEvent event) {
        if(callBackListener != null){
            // isMoveFast is whatever the last fling tick set, because releaseTimer does not reset
            // it.
            callBackListener.onItemReleased(position, (int) event.getX(), (int) event.getY(), isMoveFast, mContext.getResources().getString(mTitles[position]));
        }
        return  false;
    }

    /**
     * Resets all long-press and fling state, so the next touch-down counts from 0. Holding the
     * same lock as the long-press task stops it from running between a tick's check and its
     * report.
     */
    private synchronized void releaseTimer()
    {
        isLongClicked = false;
        isStartedLongClickTimer = false;
        longClickCount = 0;
        if(longClickTimer != null) {
            longClickTimer.cancel();
        }
        longClickTimer = null;

        previousY = 0;
        currentY = 0;

        if(flingTimer != null) {
            flingTimer.cancel();
        }
        flingTimer = null;
    }

    /**
     * Both getters return the arrays themselves, so a caller's writes change what gets bound.
     */
    public int[] getmImages() {
        return mImages;
    }

    public int[] getFoodPlist() {
        return foodPlist;
    }

    public class NormalTextViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        LinearLayout layoutItem;

        NormalTextViewHolder(View view) {
            super(view);
            layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
            mTextView = (TextView) view.findViewById(R.id.text);
            mImageView = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Clicks, moves and releases arrive on the UI thread, while long-press and speed reports
     * arrive on a Timer thread.
     */
    public interface NormalRecyclerViewAdapterCallBackListener{
        public void onClickListener(int index);
        public void onItemLongClicked(int index, int x, int y);
        public void onItemMove(int index, int x, int y);
        public void onItemReleased(int index, int x, int y, boolean isFast, String foodName);
        public void speedReporter(boolean isFast);
    }

    public void setCallBackListener(NormalRecyclerViewAdapterCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

}
