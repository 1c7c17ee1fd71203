/*
 * Lets the user long-press a food image in a vertical list, drag it as a floating view and fling
 * it away to feed the robot. A long press inflates a FoodDrawer, adds it to the root layout and
 * pushes it on a stack. Moves reposition the top drawer. A release either flies a drawer off and,
 * when that animation ends, plays a food bodycon and raises the stored "DOG_HUNGER" value, or pops
 * it back. The long press must come first: it records startX, creates the particle system and sets
 * isLongClicked, which the release reads. The digest button resets the stored value to 70.
 */
package com.cyvetro.chip.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;
import com.cyvetro.chip.R;
import com.cyvetro.chip.draganddrop.FoodDrawer;
import com.cyvetro.chip.draganddrop.FoodRecycleView;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.NormalRecyclerViewAdapter;
import com.cyvetro.chip.utils.Settings;

import java.util.Stack;

public class FoodFragment extends ChipRobotBaseFragment implements
        NormalRecyclerViewAdapter.NormalRecyclerViewAdapterCallBackListener,
        FoodDrawer.FoodDrawerListener, View.OnClickListener {
    /**
     * Per instance, so each FoodFragment keeps only the drawers of its own current view.
     */
    private final Stack<FoodDrawer> foodDrawerStack = new Stack<>();
    private LayoutInflater inflater;
    private NormalRecyclerViewAdapter normalRecyclerViewAdapter;
    private FoodRecycleView foodRecyclerView;
    private PercentRelativeLayout root;
    private TextView tvPosition;
    private DimmableButton btnDigest;
    /**
     * X of the long press, compared with the release x to pick the fling direction and width.
     */
    private int startX;
    /**
     * Created on each long press, passed to the drawer on every move, then stopped and cancelled
     * on release.
     */
    private ParticleSystem ps;
    /**
     * Set by a long press and cleared at the end of release handling; releases while it is false
     * are ignored.
     */
    private boolean isLongClicked;
    private final int FOOD_UNIT = 5;
    /**
     * Upper bound for the stored hunger value, and its default when nothing is stored yet.
     */
    private static int progressbarMax = 145;


    public FoodFragment() {
        super();
        // The layout id goes to the base fragment before any view exists.
        setLayoutId(R.layout.fragment_food);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and null is
        // returned.
        if (container == null) return null;

        View view = super.onCreateView(inflater, container, savedInstanceState);


        setTitle(R.string.food_page_title);

        // set inflator
        this.inflater = inflater;
        root = view.findViewById(R.id.root);
        // Drawers from an earlier view belong to the old root, so the stack starts empty with each
        // new view.
        foodDrawerStack.clear();
        foodRecyclerView = view.findViewById(R.id.list);
        tvPosition = view.findViewById(R.id.tv_position);
        btnDigest = view.findViewById(R.id.btn_digest);
        btnDigest.setOnClickListener(this);


        normalRecyclerViewAdapter = new NormalRecyclerViewAdapter(getActivity());

        // The adapter reports long presses, moves and releases back to this fragment.
        normalRecyclerViewAdapter.setCallBackListener(this);


        foodRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        foodRecyclerView.setAdapter(normalRecyclerViewAdapter);

        // add header animation
        ImageView foodHeaderImg = (ImageView) view.findViewById(R.id.food_header_img);

        foodHeaderImg.setImageResource(R.drawable.food_head);
        // The cast holds only while food_head is an animation-list drawable; setOneShot(false)
        // makes it loop.
        AnimationDrawable animation = (AnimationDrawable) foodHeaderImg.getDrawable();
        animation.setOneShot(false);
        animation.start();


        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_digest:


                // Sets the stored value straight to 70, overriding whatever feeding has added.
                Settings.setFloat(getActivity(), "DOG_HUNGER", 70.0f);


                break;
            default:
                break;


        }


    }

    @Override
    public void onClickListener(int position) {

    }

    @Override
    public void onItemLongClicked(final int position, final int x, final int y) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Stops the list scrolling under the finger during the drag; release turns it back
                // on.
                foodRecyclerView.setScrollingEnabled(false);
                // The root view of food_drawer_view must be a FoodDrawer for this cast to hold.
                FoodDrawer foodDrawer = (FoodDrawer) inflater.inflate(R.layout.food_drawer_view, null);

                // Shows the image at the same index as the pressed item.
                foodDrawer
                        .defineView(normalRecyclerViewAdapter.getmImages()[position]);
                foodDrawer.setFoodDrawerListener(FoodFragment.this);
                root.addView(foodDrawer);
                foodDrawerStack.push(foodDrawer);
                tvPosition.setText(String.format("Stack size %d", foodDrawerStack.size()));


                if (foodDrawer != null) {
                    // Up to 100 pink star particles, each living 800 ms, faded out over the last
                    // 200 ms.
                    ps = new ParticleSystem(getActivity(), 100, R.drawable.star_pink,
                            800);
                    ps.setScaleRange(0.7f, 3.0f);
                    ps.setSpeedRange(0.05f, 0.1f);
                    ps.setRotationSpeedRange(90, 180);
                    ps.setFadeOut(200, new AccelerateInterpolator());


                    foodDrawer.initPosition(x, y, ps);

                    startX = x;
                    isLongClicked = true;
                }
            }
        });
    }

    @Override
    public void onItemMove(final int position, final int x, final int y) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the top drawer moves, the one made by the latest long press.
                FoodDrawer foodDrawer = getFoodDrawer();
                if (foodDrawer != null) {
                    foodDrawer.setPosition(x, y, ps);
                }
            }
        });
    }

    @Override
    public void onItemReleased(final int position, final int x, final int y,
                               final boolean isMoveFast, final String foodName) {
        if (isLongClicked) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolling still off means a long-press drag is in progress; otherwise the
                    // drawer is popped.
                    if (!foodRecyclerView.isScrollable()) {
                        if (isMoveFast) {

                            // The flag stays true whenever the release x is at or right of startX,
                            // which makes toXValue positive.
                            boolean isSwipeLeft = true;
                            if (x < startX) {
                                isSwipeLeft = false;
                            }

                            FoodDrawer foodDrawer = getFoodDrawer();
                            if (foodDrawer != null) {
                                float toXValue;
                                // Horizontal travel picks the sideways flight as a fraction of the
                                // drawer's own width: startX 200 and release x 320 give diff 120,
                                // so 0.8f; release x 80 gives the same diff but -0.8f.
                                int diff = Math.abs(startX - x);

                                if (diff < 50) {
                                    toXValue = isSwipeLeft ? 0.2f : -0.2f;
                                } else if (diff < 100) {
                                    toXValue = isSwipeLeft ? 0.5f : -0.5f;
                                } else if (diff < 150) {
                                    toXValue = isSwipeLeft ? 0.8f : -0.8f;
                                } else {
                                    toXValue = isSwipeLeft ? 1.0f : -1.0f;
                                }

                                // The end point is always one own-height above the start, so the
                                // drawer flies up and sideways over one second.
                                TranslateAnimation mAnimation = new TranslateAnimation(
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, toXValue,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

                                // Keeps the drawer at its end position until onAnimationEnd takes
                                // it out of the layout.
                                mAnimation.setFillAfter(true);
                                mAnimation.setDuration(1000);
                                mAnimation.setInterpolator(new LinearInterpolator());

                                mAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // play the food bodycon on the robot
                                        ChipBodyconUtil.getInstance().playFoodBodycon(normalRecyclerViewAdapter.getFoodPlist()[position]);


                                        // Takes the drawer at index 0 off the stack and the root,
                                        // then adds one food unit to the stored progress.
                                        removeFoodDrawer();

                                        saveFeedProgress();


                                    }
                                });


                                foodDrawer.startAnimation(mAnimation);


                            }
                        } else {
                            //move too slow, back to the stack
                            popFoodDrawer();
                        }
                    } else {
                        popFoodDrawer();
                    }
                    // Runs after every branch, so scrolling returns and particles stop even while
                    // a fling animation is still playing.
                    foodRecyclerView.setScrollingEnabled(true);
                    ps.stopEmitting();
                    ps.cancel();
                    isLongClicked = false;
                }
            });
        }
    }

    @Override
    public void speedReporter(final boolean isMoveFast) {


    }

    @Override
    public void finishDragAnim(FoodDrawer foodAnimator) {


        // Same removal as after a fling: the drawer at index 0.
        removeFoodDrawer();

    }

    private FoodDrawer getFoodDrawer() {
        // Null on an empty stack lets callers skip the update.
        return foodDrawerStack.isEmpty() ? null : foodDrawerStack.peek();
    }

    /**
     * pop out current foodDrawer
     */
    private void popFoodDrawer() {
        // Both checks keep pop from running on an empty stack or an empty root.
        if (root.getChildCount() > 0 && !foodDrawerStack.empty()) {
            root.removeView(foodDrawerStack.pop());
            tvPosition.setText(String.format("Stack size %d", foodDrawerStack.size()));
        }
    }

    /**
     * remove the bottom food in the stack
     */
    private void removeFoodDrawer() {

        if (root.getChildCount() > 0 && !foodDrawerStack.empty()) {
            // Stack.remove(0) takes the oldest entry, unlike pop, which takes the newest.
            root.removeView(foodDrawerStack.remove(0));
            tvPosition.setText(String.format("Stack size %d", foodDrawerStack.size()));
        }
    }

    /**
     * save sharepreference
     */
    private void saveFeedProgress() {
        // The static pulse flag is raised on every feed, before the new value is saved.
        Settings.SHOW_PULSE_ANIMATION=true;
        // With nothing stored the default is progressbarMax: 145 + 5 = 150, clamped back to 145; a
        // stored 70 becomes 75.
        float progress = Settings.getFloat(getActivity(), "DOG_HUNGER", (float) progressbarMax);
        progress += FOOD_UNIT;

        progress = getProgress(progress);

        Settings.setFloat(getActivity(), "DOG_HUNGER", progress);


    }

    /**
     * @Description: return 0 if progress<=0 and return progressbarMax if progress>=progressbarMax
     * @param: @param progress
     * @param: @return
     */
    private float getProgress(float progress) {
        // Clamps to 0..progressbarMax: -3 becomes 0, 150 becomes 145, 80 stays 80.
        if (progress <= 0)
            progress = 0;
        else if (progress >= progressbarMax) {
            progress = progressbarMax;
        }
        return progress;
    }



}
