/*
 * Draws a hint image that bobs up and down above an anchor point, in an endless loop. runStep
 * advances a progress counter that wraps every LOOP_PERIOD, turns it into a fraction of the period
 * and passes it to runProgess, which rebuilds the matrix that draw uses. isEnd never reports an
 * end, so the drawer runs until destroy recycles its bitmap.
 */
package com.cyvetro.chip.drawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.cyvetro.chip.utils.EaseUtil;
import com.cyvetro.chip.utils.Settings;

public class SongLibraryHintDrawer extends AnimationDrawer {

	protected Bitmap bitmap;
	protected Matrix matrix;

	protected BitmapFactory.Options bitmapFactoryOption;

	// The hint moves up and down by bitmap height * MOVEMENT_RATIO once every LOOP_PERIOD
	private final float MOVEMENT_RATIO = 0.1f;

	protected static final long LOOP_PERIOD = 1000;

	protected float startX, startY;

	public SongLibraryHintDrawer(Resources res, int bitmapResId) {
		super(LOOP_PERIOD);

		this.bitmapFactoryOption = new BitmapFactory.Options();
		// Keeps the resource at its stored pixel size; the on-screen size comes from
		// Settings.scaleRatio in runProgess.
		this.bitmapFactoryOption.inScaled = false;

		this.bitmap = BitmapFactory.decodeResource(res, bitmapResId, bitmapFactoryOption);
		this.matrix = new Matrix();
	}

	@Override
	public void destroy() {
		super.destroy();

		// After this the bitmap is gone, so draw and runProgess must not be called again.
		this.bitmap.recycle();
		this.bitmap = null;
	}

	@Override
	public boolean isEnd() {
		return false;
	}

	@Override
	public void runStep(long timeIntervalInMilliseconds) {
		// Only one period is subtracted per step. Example: with a 1000 ms period, progress 950
		// plus a 100 ms step becomes 50.
		progess += timeIntervalInMilliseconds;
		if (progess > this.duration) {
			progess -= this.duration;
		}
		runProgess((float) (progess - startTime) / this.duration);
	}

	@Override
	public void runProgess(float percentage) {
		float translateY = EaseUtil.sin(percentage, 0, -bitmap.getHeight() * MOVEMENT_RATIO);

		matrix.reset();
		matrix.postScale(Settings.scaleRatio, Settings.scaleRatio);

		// Scales by Settings.scaleRatio, then places the scaled bitmap so that its horizontal
		// centre is at startX and its bottom edge is at startY, shifted by translateY, which comes
		// from the unscaled height.
		matrix.postTranslate(startX - bitmap.getWidth() * Settings.scaleRatio / 2, startY - bitmap.getHeight() * Settings.scaleRatio + translateY);

	}

	@Override
	public void draw(Canvas canvas) {
		// Uses the matrix from the last runProgess call; before the first step the matrix is the
		// identity.
		canvas.drawBitmap(this.bitmap, matrix, null);

	}

	/**
	 * The new anchor takes effect at the next step, when the matrix is rebuilt.
	 */
	public void setStartPosition(float x, float y) {
		this.startX = x;
		this.startY = y;
	}


}
