/*
 * Base for fragments that inflate a layout set with setLayoutId and can rescale their views by the
 * shared Settings.scaleRatio. onCreateView stores the host activity in a static field and fills
 * viewRect with the display size before it inflates. Scaling is a three-step pass started by
 * autoResizeViewAfterFragmentCreate: it measures the root group, collects its descendants into a
 * pending list through autoResizeToChildView and addViewToAutoResizeMachine, and then resizeAction
 * multiplies measured sizes, margins, padding and text sizes by the ratio and empties the list.
 * The static activity and the game-mode flag are shared by every instance of every subclass.
 */
package com.cyvetro.chip.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.Settings;

import java.util.ArrayList;

public abstract class BaseViewFragment extends Fragment {
	/**
	 * Views queued for scaling; filled by addViewToAutoResizeMachine and emptied at the end of
	 * each resizeAction.
	 */
	private ArrayList<View> pendingResizeViewList = new ArrayList<View>();
	/**
	 * Last host activity seen by any instance's onCreateView; it is static, so every subclass
	 * reads the same value.
	 */
	public static FragmentActivity activity;
	/**
	 * Display size in pixels, refilled on every onCreateView that has a container.
	 */
	protected Rect viewRect;
    /**
     * Layout resource to inflate; -1 selects the Fragment default view instead.
     */
    private int layoutId;
    
    /**
     * Delays in milliseconds, for example 100 for a tenth of a second.
     */
    protected final int DELAY_POINT_ONE_SECOND = 100;
    protected final int DELAY_POINT_TWO_SECOND = 200;
    protected final int DELAY_HALF_SECOND = 500;
    protected final int DELAY_POINT_EIGHT_SECOND = 800;
    protected final int DELAY_ONE_SECOND = 1000;
    protected final int DELAY_ONE_POINT_HALF_SECOND = 1500;
    protected final int DELAY_TWO_SECOND = 2000;
    
    /**
     * Process-wide flag shared by all fragments, read and written only through the static
     * accessors below.
     */
    public static boolean isGameModeEnable;
    
    public static FragmentActivity getFragmentActivity(){
		return activity;
	}
    
    public static void setIsGameModeEnable(boolean isEnable){
    	isGameModeEnable = isEnable;
    }
    
    public static boolean isGameModeEnable(){
    	return isGameModeEnable;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is created and
		// viewRect and activity are left unchanged.
		if (container == null) {
			return null;
		} else {
			viewRect = new Rect();

			// If getActivity returns null, the static activity kept from an earlier call is used
			// for the display query below.
			if (getActivity() != null) {
				activity = getActivity();
			}

			activity.getWindowManager().getDefaultDisplay().getRectSize(viewRect);
			
			if(layoutId == -1){
				return super.onCreateView(inflater, container, savedInstanceState);
			}else{
				// Passing false lets the fragment manager attach the view to container later.
				return inflater.inflate(layoutId, container, false);
			}
		}
	}
	
	public void setLayoutId(int layoutId){
		this.layoutId = layoutId;
	}

	/**
	 * Resizing reads getMeasuredWidth and getMeasuredHeight, so each queued view must already be
	 * measured. Worked example with scaleRatio 1.5: a view measured at 200 by 40 with leftMargin 5
	 * gets width 300, height 60 and leftMargin 7, because the int cast truncates 7.5.
	 */
	public void resizeAction() {
		for (View v : pendingResizeViewList) {
			// Classes are matched exactly with getClass().equals, so a TextView subclass other
			// than MagicTextView goes to the generic branch instead of this one.
			if(v.getClass().equals(TextView.class) || v.getClass().equals(MagicTextView.class)){
				TextView textView = (TextView) v;
				ViewGroup.LayoutParams lp = null;
				
				// Only these three exact layout-param classes are rescaled; for any other class lp
				// stays null, and only padding and text size change.
				if(textView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)){
					lp = (android.widget.RelativeLayout.LayoutParams) textView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}else if(textView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)){
					lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}else if(textView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)){
					lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}
				
				// Padding is scaled for text views here but not in the generic branch.
				textView.setPadding(
						(int) (textView.getPaddingLeft() * Settings.scaleRatio),
						(int) (textView.getPaddingTop() * Settings.scaleRatio),
						(int) (textView.getPaddingRight() * Settings.scaleRatio),
						(int) (textView.getPaddingBottom() * Settings.scaleRatio));
				
				if(lp != null){
					textView.setLayoutParams(lp);
				}
			}else if(v.getClass().equals(EditText.class)){
				EditText editTextView = (EditText) v;
				// getTextSize returns pixels while setTextSize(float) takes scaled units, so
				// dividing by density converts back. For example, 32 px at ratio 1.5 and density 2
				// gives 24, which is about 48 px on screen.
				editTextView.setTextSize(editTextView.getTextSize() * Settings.scaleRatio / Settings.density);
				
				ViewGroup.LayoutParams lp = null;
				
				if(editTextView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)){
					lp = (android.widget.RelativeLayout.LayoutParams) editTextView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}else if(editTextView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)){
					lp = (LinearLayout.LayoutParams) editTextView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}else if(editTextView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)){
					lp = (FrameLayout.LayoutParams) editTextView.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					((MarginLayoutParams) lp).leftMargin = (int) (((MarginLayoutParams) lp).leftMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).rightMargin = (int) (((MarginLayoutParams) lp).rightMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).topMargin = (int) (((MarginLayoutParams) lp).topMargin * Settings.scaleRatio);
					((MarginLayoutParams) lp).bottomMargin = (int) (((MarginLayoutParams) lp).bottomMargin * Settings.scaleRatio);
				}
				
				if(lp != null){
					editTextView.setLayoutParams(lp);
				}
			}else{
				// Any other view, including DimmableButton, gets width, height and margins scaled
				// here, but its padding is left alone.
				if(v.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class)){
					RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					lp.leftMargin = (int) (lp.leftMargin * Settings.scaleRatio);
					lp.rightMargin = (int) (lp.rightMargin * Settings.scaleRatio);
					lp.topMargin = (int) (lp.topMargin * Settings.scaleRatio);
					lp.bottomMargin = (int) (lp.bottomMargin * Settings.scaleRatio);
					
					v.setLayoutParams(lp);
				}else if(v.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					lp.leftMargin = (int) (lp.leftMargin * Settings.scaleRatio);
					lp.rightMargin = (int) (lp.rightMargin * Settings.scaleRatio);
					lp.topMargin = (int) (lp.topMargin * Settings.scaleRatio);
					lp.bottomMargin = (int) (lp.bottomMargin * Settings.scaleRatio);
					
					v.setLayoutParams(lp);
				}else if(v.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class)){
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
					lp.width = (int) (v.getMeasuredWidth() * Settings.scaleRatio);
					lp.height = (int) (v.getMeasuredHeight() * Settings.scaleRatio);
					lp.leftMargin = (int) (lp.leftMargin * Settings.scaleRatio);
					lp.rightMargin = (int) (lp.rightMargin * Settings.scaleRatio);
					lp.topMargin = (int) (lp.topMargin * Settings.scaleRatio);
					lp.bottomMargin = (int) (lp.bottomMargin * Settings.scaleRatio);
					
					v.setLayoutParams(lp);
				}
			}
			
			// This second pass adds text-size scaling on top of the layout scaling above.
			// DimmableButton also gets its padding scaled here, and plain TextView and
			// MagicTextView get their text size scaled.
			if(v.getClass().equals(DimmableButton.class)){
				DimmableButton btnButton = (DimmableButton) v;
				btnButton.setPadding(
						(int) (btnButton.getPaddingLeft() * Settings.scaleRatio),
						(int) (btnButton.getPaddingTop() * Settings.scaleRatio),
						(int) (btnButton.getPaddingRight() * Settings.scaleRatio),
						(int) (btnButton.getPaddingBottom() * Settings.scaleRatio));
				btnButton.setTextSize(btnButton.getTextSize() * Settings.scaleRatio / Settings.density);
			}else if(v.getClass().equals(TextView.class) || v.getClass().equals(MagicTextView.class)){
				TextView textView = (TextView) v;
				textView.setTextSize(textView.getTextSize() * Settings.scaleRatio / Settings.density);
			}
		}
		
		// Clearing the list keeps a later call from scaling the same views a second time; repeated
		// factors would compound.
		pendingResizeViewList.clear();
	}
	
	/**
	 * Queues every descendant of viewGroup but not viewGroup itself.
	 */
	public void autoResizeToChildView(ViewGroup viewGroup){
		for(int i=0; i<viewGroup.getChildCount(); i++){
			View childView = viewGroup.getChildAt(i);
			
			// A child tagged "ignore_scaling" is skipped along with its whole subtree, since the
			// loop moves on before it would recurse.
			if(childView.getTag() != null && childView.getTag().equals("ignore_scaling")){
				continue;
			}
			
			addViewToAutoResizeMachine(childView);
			
			// Recursion only enters these exact container classes; children of any other ViewGroup
			// type are never queued.
			if(childView.getClass().equals(LinearLayout.class) || childView.getClass().equals(RelativeLayout.class) || childView.getClass().equals(FrameLayout.class)
					|| childView.getClass().equals(ListView.class)){
				autoResizeToChildView((ViewGroup)childView);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means the base class restores no saved state
		// here.
		super.onCreate(null);
		
	}

	@Override
	public void onDestroy() {
		FragmentActivity host = getActivity();
		// The static is cleared only when it still points to this fragment's host and that host is
		// going away. This way a newer activity stored by another fragment is kept, and a dying
		// one is not held in a static.
		if (host != null && activity == host
				&& (host.isFinishing() || host.isChangingConfigurations())) {
			activity = null;
		}
		super.onDestroy();
	}

	public void addViewToAutoResizeMachine(View v) {
		// At a ratio of exactly 1.0 scaling would change nothing, so views are not queued at all.
		if(v == null || Settings.scaleRatio == 1.0f){
			return;
		}
		
		pendingResizeViewList.add(v);
	}
	
	/**
	 * Measures the group first, because resizeAction depends on measured sizes, then queues the
	 * descendants and applies the scaling in one call.
	 */
	public void autoResizeViewAfterFragmentCreate(ViewGroup viewGroup){
		int	wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		// If the group is already laid out, its current size is used exactly; otherwise an AT_MOST
		// spec is built from the MATCH_PARENT constant. The initial UNSPECIFIED specs are always
		// replaced.
		if(viewGroup.getWidth() > 0){
			wSpec = MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), MeasureSpec.EXACTLY);
		}else{
			wSpec = MeasureSpec.makeMeasureSpec(LinearLayout.LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST);
		}
		
		if(viewGroup.getHeight() > 0){
			hSpec = MeasureSpec.makeMeasureSpec(viewGroup.getHeight(), MeasureSpec.EXACTLY);
		}else{
			hSpec = MeasureSpec.makeMeasureSpec(LinearLayout.LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST);
		}
		
		// If measuring throws NullPointerException, the group is given WRAP_CONTENT layout params
		// and measured once more; a second failure propagates to the caller.
		try{
			viewGroup.measure(wSpec, hSpec);
		}catch(NullPointerException exp){
			viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			viewGroup.measure(wSpec, hSpec);
		}
		
		autoResizeToChildView(viewGroup);
		
		resizeAction();
	}
}
