/*
 * Represents a draggable food can sprite, which can be positioned, enlarged on touch, returned to
 * its home point, or animated by a Handler that reposts a Runnable every 10 ms. One animation
 * moves the can up a straight line. The other makes it fall with a side-to-side sway down to y
 * 1000. Both call FeedCanDrawerListener.finishDragAnim when they arrive. A hit rectangle sized
 * from the background bitmap follows every reposition. The Handlers are created on the calling
 * thread, so the animation methods must be called from a thread with a Looper.
 */
package com.cyvetro.chip.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.LinearLayout;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.chip.utils.Food;
import com.cyvetro.chip.utils.Settings;

import java.util.Random;

public class FeedCanDrawer extends BitmapAnimationDrawer
{
	private Food.TYPE type;
	private Bitmap bgBitmap;
	private LinearLayout hintTextLayout;
	private MagicTextView hintTextView;
	
	private static final float CAN_POS = 0.6F;
	private static final float HINT_POS = 0.1F;
	private float drawRatio = 1;
	private float oriDrawRatio;
	private float originalX;
	private float originalY;
	float startX;
	float startY;

	float currX;
	float currY;
	private Rect rect;

	Runnable runnable;
	private FeedCanDrawerListener feedCanDrawerListener;
	private enum STATE
	{
		IDLE,
		SELECTED,
		DRAGGING
	}
	private enum FRED_STATE
	{
		IDLE,
		HOLD,
		FALL

	}
	private STATE state = STATE.IDLE;
	private FRED_STATE fredState = FRED_STATE.IDLE;

	Handler fredFallHandler;
	Runnable fredFallRunnable;

	Handler fredHoldHandler;
	Runnable fredHoldRunnable;

	Matrix bgMatrix;

	private Bitmap[][] fredHoldBitmap;
	private Bitmap[] fredfallBitmap;
	private int fredFrameIndex;
	Random rand = new Random();
	private int[][] fredHoldEffect = new int[0][];
	private int[] fredfall = new int[0];
	private int randFredIndex ;

	public FeedCanDrawer(Resources res, Food.TYPE type, Bitmap bitmap, Context context, float drawRatio)
	{
		// The base class decodes the can image from the type's resource. The bitmap parameter
		// serves only as the background, which sizes the hit area and the vertical offset.
		super(res, type.canDrawableId);

		this.type = type;
		this.bgBitmap = bitmap;

		// This replaces the options object the base class created; it affects only decodes made
		// after construction.
		this.bitmapFactoryOption = new BitmapFactory.Options();
		this.bitmapFactoryOption.inScaled = false;

		this.drawRatio = drawRatio;
		this.oriDrawRatio = this.drawRatio;

		this.bgMatrix = new Matrix();

		// The hit rectangle starts centered on the origin at the scaled background size: a 200x100
		// background at ratio 0.5 gives (-50,-25,50,25). _setPosition later moves it without
		// resizing it.
		rect = new Rect((int)(-bgBitmap.getWidth() *  this.drawRatio / 2.f), (int)(-bgBitmap.getHeight() *  this.drawRatio / 2.f), (int)(bgBitmap.getWidth() *  this.drawRatio / 2.f), (int)(bgBitmap.getHeight() *  this.drawRatio / 2.f) );
	}

	public boolean fredFall() {
		if (this.fredState == FRED_STATE.FALL)
			return true;
		else
			return false;
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		this.hintTextView = null;
	}

	@Override
	public void draw(Canvas c)
	{
		if (this.state == STATE.SELECTED) {
		}
		
		// draw only when this object is visible
		if (isVisible) {
			super.draw(c);
		}
	}	

	public void setPosition(float x0, float y0)
	{
		// The stored home point is where backToOriginalPosition returns the can.
		this.originalX = x0;
		this.originalY = y0;
		_setPosition(originalX, originalY);
	}

	public Food.TYPE getType()
	{
		return this.type;
	}

	public void setLinearAnim(final float startX, final float startY, final float destX, final float destY, final float slope, boolean isTrotting) {
		Handler	timer = new Handler();
		this.startX = startX;
		this.startY = startY;
		this.currY = startY;

		System.out.println("startX " + startX + ", startY " + startY + ", destX " + destX +  ", destY " + destY + ", slope " + slope);
		
		this.runnable = new Runnable() {
			public void run() {
				// After destroy clears the bitmap, the chain stops without calling the listener.
				if (bitmap != null) {
					// The can rises 10 px per tick until currY reaches destY, so the last step can
					// overshoot the target by up to 9 px.
					if (currY > destY) {
		                currY -= 10;
                        // Solves y - startY = slope * (x - startX) for x, using the method's fixed
                        // startX and startY parameters, which shadow the fields updated below.
                        // With start (100,500) and slope 2, y 490 gives x = (-10 + 200) / 2 = 95.
                        // The slope must be nonzero to give a finite x.
                        currX = ((currY - startY) + slope * startX) / slope;
						System.out.println("currX " + currX + ", currY " + currY);
						_setPosition(currX, currY);
						FeedCanDrawer.this.startX = currX;
						FeedCanDrawer.this.startY = currY;
						System.out.println("startX " + startX + ", startY " + startY);

						timer.postDelayed(runnable, 10);
					}
					else {
						if (feedCanDrawerListener != null) {
							feedCanDrawerListener.finishDragAnim(FeedCanDrawer.this);
		                }
					}
				}
			}
        };
        timer.post(runnable);

	}

	public void fredAnim(float startX, float startY, final float destX, final float destY, final float slope, boolean isTrotting) {
		Handler timer = new Handler();
		// The fall starts from the destination point, not from the start parameters.
		this.startX = destX;
		this.startY = destY;

		this.currY = destY;
		this.currX = destX;

		// The extra fall callback is posted only when both its handler and runnable are set.
		if (fredFallHandler != null && fredFallRunnable != null) {
			fredFallHandler.post(fredFallRunnable);
		}

		// From here on, fredFall reports true.
		fredState = FRED_STATE.FALL;
		System.out.println("startX " + startX + ", startY " + startY + ", destX " + destX + ", destY " + destY + ", slope " + slope);

		this.runnable = new Runnable() {
			public void run() {
				if (bitmap != null) {
					FeedCanDrawer.this.startX = destX;
					FeedCanDrawer.this.startY = destY;
					// The fall stops at the absolute y of 1000. Each tick adds 5 to y, then sways
					// x by a band: -5 in (800,1000], +4 in (600,800], -6 in (400,600], +2 in
					// (200,400], -5 in (0,200]. From y 790 the next ticks give 795 (+4), 800 (+4),
					// 805 (-5).
					if (currY < 1000.0) {
		                currY = currY + 5.0f;
						if (currY > 1000) {
							currX += 5.0f;
						} else if (currY > 800) {
							currX -= 5.0f;
						} else if (currY > 600) {
							currX += 4.0f;
						} else if (currY > 400) {
							currX -= 6.0f;
						} else if (currY > 200) {
							currX += 2.0f;
						} else if (currY > 0) {
							currX -= 5.0f;
						}

						System.out.println("currX " + currX + ", currY " + currY);
						_setPosition(currX, currY);
						FeedCanDrawer.this.startY = currY;
						System.out.println("startX " + startX + ", startY " + startY);

						timer.postDelayed(runnable, 10);
					}
					else {
						if (feedCanDrawerListener != null) {
							feedCanDrawerListener.finishDragAnim(FeedCanDrawer.this);
						}
						// On landing, any pending fall callbacks are removed so they stop running.
						if (fredFallHandler != null && fredFallRunnable != null) {
							fredFallHandler.removeCallbacks(fredFallRunnable);
						}
					}
				}
			}
		};
		timer.post(runnable);
	}

	private void _setPosition(float x, float y)
	{
		matrix.reset();
		matrix.postScale(drawRatio, drawRatio);
		// Centers the scaled can on x. Vertically, the negative factor moves the can down by about
		// a tenth of the scaled background height below y.
		matrix.postTranslate(x - bitmap.getWidth() *  this.drawRatio / 2.f, y - bgBitmap.getHeight() *  this.drawRatio * -0.100000024F - bitmap.getHeight() * this.drawRatio / 2.f);
		
		// Centers the hit rectangle on (x, y). Its size stays at the scale used in the
		// constructor, even after setTouched enlarges the drawing.
		rect.offsetTo((int)(x - bgBitmap.getWidth() * this.drawRatio / 2.f), (int) (y - bgBitmap.getHeight() *  this.drawRatio / 2.f));
		
	}

	public void setSelected(boolean isSelected)
	{
		state = isSelected ? STATE.SELECTED : STATE.IDLE;
	}
	
	public boolean isSelected()
	{
		return state == STATE.SELECTED;
	}
	
	public boolean isTouched(float x, float y) {
		return rect.contains((int)x, (int)y);
	}

	public void setDragPosition(float x, float y)
	{
		_setPosition(x, y);
		// Dragging replaces the SELECTED state, so isSelected returns false while the can is being
		// dragged.
		state = STATE.DRAGGING;
	}
	
	public void backToOriginalPosition()
	{
		resumeOriginalScale();
		_setPosition(originalX, originalY);
	}
	
	public void resumeOriginalScale()
	{
		drawRatio = oriDrawRatio;
	}

	public void setTouched()
	{
		// The growth compounds, so each call enlarges the can again: ratio 0.5 with scaleRatio 1
		// becomes 0.75, then 1.125. It takes effect at the next repositioning, and
		// resumeOriginalScale undoes it.
		drawRatio *= 1.5f * Settings.scaleRatio;
	}
	
	public void setFeedCanDrawerListener(FeedCanDrawerListener feedCanDrawerListener) {
        this.feedCanDrawerListener = feedCanDrawerListener;
    }
	
	/**
	 * Callback interface for communication between parent activity/fragment and FeedCanDrawer.
	 */
	public interface FeedCanDrawerListener {

		 public void finishDragAnim(FeedCanDrawer drawer);

	}

}
