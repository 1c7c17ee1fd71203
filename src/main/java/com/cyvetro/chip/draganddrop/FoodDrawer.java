/*
 * Hosts a FoodView child and drags it around by rewriting its RelativeLayout margins, and can also
 * move an optional ParticleSystem emitter along with it. defineView must run first, because it
 * looks up the child by id and both positioning methods use that reference. initPosition places
 * the image so its bottom-center sits on the touch point and stores that top-left as the drag
 * origin. setPosition then shifts the image by how far the finger has moved since the first point
 * it recorded.
 */
package com.cyvetro.chip.draganddrop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.ParticleSystem;
import com.cyvetro.chip.R;

public class FoodDrawer extends RelativeLayout {
	private Context context ;
	private FoodView foodView;
	private FoodDrawerListener foodDrawerListener;
	private Runnable runnable;
	private int moveX = 0;
	private int moveY = 0;
	private float startX;
	private float startY;
	private float currX;
	private float currY;
	private int touchX;
	private int touchY;
	public FoodDrawer(Context context) {
		super(context);
		init(context);
	}
	
	public FoodDrawer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}

	public FoodDrawer(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	}

	public void init(Context context) {
	    this.context = context;
	    
	}
	public void defineView(int imgResourceId){
		foodView = (FoodView)findViewById(R.id.food_view);
		foodView.setImageResource(imgResourceId);
	} 
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}
	
	public void initPosition(int touchX, int touchY, ParticleSystem particleSystem) {
		LayoutParams lp = (LayoutParams) foodView.getLayoutParams();
		
		// Converts the touch point to a top-left margin so the image's bottom-center lands on the
		// finger: a 100x80 image touched at (300,500) gets margins (250,420).
		this.touchX = touchX - lp.width / 2;
		this.touchY = touchY - lp.height;
		lp.leftMargin = this.touchX;
		lp.topMargin = this.touchY;
		foodView.setLayoutParams(lp);
		foodView.setVisibility(View.VISIBLE);
		showView();
		//*****animate using leonid animation framework*****////
		if(particleSystem != null){
			// Emits 40 particles from the raw touch point, not from the offset margin.
			particleSystem.emit(touchX, touchY, 40);
		}
	}
	
	public void setPosition(int currX, int currY, ParticleSystem particleSystem) {
		////////////////// gamer-like animation//////////////////
		if(moveX != 0 && moveY != 0){
			int diffX = currX - moveX;
			int diffY = currY - moveY;
			LayoutParams lp = (LayoutParams) foodView.getLayoutParams();
			// Offsets are applied to the origin saved by initPosition, so the image keeps its
			// position relative to the finger.
			lp.leftMargin = touchX + diffX;
			lp.topMargin = touchY + diffY;
			foodView.setLayoutParams(lp);
			//*****animate using leonid animation framework*****////
			if(particleSystem != null){
				// Keeps the emitter on the image's bottom-center, which is the same point
				// initPosition aligned to the touch.
				particleSystem.updateEmitPoint(touchX + diffX + lp.width / 2, touchY + diffY + lp.height);
			}
		} else {
			moveX = currX;
			moveY = currY;
		}
	}
	
	public void showView(){
		foodView.setVisibility(View.VISIBLE);
	}
	
	public void setFoodDrawerListener(FoodDrawerListener foodDrawerListener) {
	    this.foodDrawerListener = foodDrawerListener;
	}
	
	/**
	 * Callback interface for communication between parent activity/fragment and FoodDrawer.
	 */
	public interface FoodDrawerListener {
	     public void finishDragAnim(FoodDrawer foodDrawer);
	}
	
}
