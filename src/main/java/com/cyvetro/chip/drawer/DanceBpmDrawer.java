/*
 * Plays a looping frame animation for a dance type and draws the current frame centered in
 * viewRect, changing frames at a speed derived from a BPM value. runStep is overridden, so the
 * base class's progress and duration are not used. The background image is decoded only to size
 * touchRect, a hit area around the view's center. Each frame change recycles the previous bitmap
 * and decodes the next drawable, so at most one robot frame is held in memory at a time.
 */
package com.cyvetro.chip.drawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.DanceViewFragment;

import java.util.Random;

public class DanceBpmDrawer extends AnimationDrawer
{
	private DanceViewFragment.DANCE_TYPE type = null;

	private Resources res;
	private Random rand;
	private Bitmap bgBitmap;
	private Bitmap robotBitmap;
	private BitmapFactory.Options bitmapFactoryOption;

	private int currentFrame;

	private final float BG_WIDTH_RATIO = 0.3f;
	private final float ROBOT_RATIO = 0.8f;

	private float drawRatio = 1;
	private Rect viewRect = null;
	private Rect touchRect;
	private int robotStartX;
	private int robotStartY;
	private int robotEndX;
	private int robotEndY;

	private int effectId = -1;

	private final long ROBOT_DURATION_RATIO = 30;
	private long robotDuration = 0;
	private long robotProgess = 0;

	private final float ROBOT_OFFSET_RATIO = 0.1f;
	private int robotOffsetX = 0;
	private int robotOffsetY = 0;


	public DanceBpmDrawer(Resources res, Rect viewRect, DanceViewFragment.DANCE_TYPE type)
	{
		super(0);

		this.res = res;
		rand = new Random();

		this.viewRect = viewRect;

		bitmapFactoryOption = new BitmapFactory.Options();
		bitmapFactoryOption.inScaled = false;

		// The background bitmap is never drawn here; it sets the scale and the touch area below.
		bgBitmap = BitmapFactory.decodeResource(res, R.drawable.dance_anime_jive_1, bitmapFactoryOption);

		setType(type);

		// Scales the background to 30% of the view width: a 1000-wide view with a 300-wide
		// background gives ratio 1.0.
		drawRatio = BG_WIDTH_RATIO * viewRect.width() / bgBitmap.getWidth();

		touchRect = new Rect();
		// Horizontally the rect spans a full scaled width on each side of center, but vertically
		// only half the scaled height: with center (500,400), a 300x200 background and ratio 1,
		// that gives left 200, right 800, top 300, bottom 500.
		touchRect.left   = (int)(viewRect.centerX() - bgBitmap.getWidth() * drawRatio);
		touchRect.right  = (int)(viewRect.centerX() + bgBitmap.getWidth() * drawRatio);
		touchRect.top    = (int)(viewRect.centerY() - bgBitmap.getHeight() * drawRatio / 2.f);
		touchRect.bottom = (int)(viewRect.centerY() + bgBitmap.getHeight() * drawRatio / 2.f);
	}

	public void destroy()
	{
		super.destroy();

		bgBitmap.recycle();
		bgBitmap = null;

		robotBitmap.recycle();
		robotBitmap = null;
	}

	@Override
	public boolean isEnd()
	{
		return false;
	}

	@Override
	public void runStep(long stepTime) {
		// A duration of zero, or a negative one from a negative BPM, pauses on the current frame.
		if (robotDuration > 0) {
			robotProgess += stepTime;
			if (robotProgess > robotDuration) {
				// Subtracting the duration rather than resetting to zero keeps the overshoot, so
				// frame timing does not drift.
				robotProgess -= robotDuration;
				changeFrame();
			}
		}
	}

	@Override
	public void runProgess(float percentage)
	{

	}

	@Override
	public void draw(Canvas canvas)
	{
		if (robotBitmap != null) {
			Matrix centerMatrix = new Matrix();
			// The translation uses integer halves of the frame size, so odd sizes shift by half a
			// pixel.
			centerMatrix.postTranslate( viewRect.centerX() - robotBitmap.getWidth() / 2, viewRect.centerY() - robotBitmap.getHeight() / 2);
			canvas.drawBitmap(robotBitmap, centerMatrix, null);
		}

	}

	public void setType(DanceViewFragment.DANCE_TYPE type)
	{
		// Passing the same type again keeps the bitmap already loaded. A new type loads its frame
		// at the existing currentFrame index, because the index is not reset here.
		if (this.type != type) {
			this.type = type;
			if (robotBitmap != null) {
				robotBitmap.recycle();
				robotBitmap = null;
			}
			robotBitmap = BitmapFactory.decodeResource(res, type.drawableIds[currentFrame], bitmapFactoryOption);
		}
	}

	public void setBpmValue(int value) {
		if (value == 0) {
			robotDuration = 0;
			effectId = 0;
		} else
			robotDuration = ROBOT_DURATION_RATIO * 1000 / value;
	}

	public boolean isTouched(float x, float y) {
		// The coordinates are truncated to int before the hit test.
		return touchRect.contains((int)x, (int)y);
	}

	// draws the bitmap and its horizontal mirror side by side around (x, y)
	private void drawBitmap(Canvas c, Bitmap b, float x, float y, float ratio) {
		Matrix m = new Matrix();
		m.postScale(ratio, ratio);
		m.postTranslate(x - b.getWidth() * ratio, y - b.getHeight() * ratio / 2.f);
		c.drawBitmap(b, m, null);

		m.reset();
		m.postScale(-ratio, ratio);
		// A negative x scale mirrors the image to span [-w*ratio, 0], so translating by x +
		// w*ratio places the copy at [x, x + w*ratio], just right of the first copy.
		m.postTranslate(x + b.getWidth() * ratio, y - b.getHeight() * ratio / 2.f);
		c.drawBitmap(b, m, null);
	}

	private void changeFrame()
	{
		int n = type.drawableIds.length;
		currentFrame++;
		// Wraps back to the first frame after the last one, so the animation loops.
		if (currentFrame >= n)
			currentFrame = 0;

		if (robotBitmap != null) {
			robotBitmap.recycle();
			robotBitmap = null;
		}
		robotBitmap = BitmapFactory.decodeResource(res, type.drawableIds[currentFrame], bitmapFactoryOption);
	}
}
