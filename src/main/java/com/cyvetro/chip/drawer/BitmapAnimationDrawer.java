/*
 * Shows one bitmap, decoded from a resource, through a transform matrix. Its duration is zero and
 * isEnd always returns false, so it never receives progress and stays in a factory until someone
 * removes it.
 */
package com.cyvetro.chip.drawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**使用BitmapFactory动画播放器*/
public class BitmapAnimationDrawer extends AnimationDrawer
{
	protected Resources res;
	protected Bitmap bitmap;
	protected BitmapFactory.Options bitmapFactoryOption;
	protected Matrix matrix;


	public BitmapAnimationDrawer(Resources res, int drawableId)
	{
		super(0);
		this.res = res;
		bitmapFactoryOption = new BitmapFactory.Options();
		// Turning off inScaled decodes the resource at its stored pixel size, with no density
		// scaling.
		bitmapFactoryOption.inScaled = false;
		this.bitmap = BitmapFactory.decodeResource(res, drawableId, bitmapFactoryOption);
		matrix = new Matrix();
	}

	/**释放内存*/
	public void destroy()
	{
		super.destroy();
		if(bitmap != null)
		{
			bitmap.recycle();
			// Clearing the reference after recycle makes draw and setPosition skip the bitmap from
			// then on.
			bitmap = null;
		}
	}

	@Override
	public void runProgess(float percentage)
	{

	}

	@Override
	public boolean isEnd()
	{
		return false;
	}

	public void draw(Canvas c)
	{
		if(bitmap != null) {
			c.drawBitmap(bitmap, matrix, null);
		}
	}

	public void setPosition(float x, float y)
	{
		matrix.reset();
		if(bitmap != null) {
			// Centers the bitmap on the point: a 200x100 bitmap at (500,300) is translated to
			// (400,250). The halves use integer division.
			matrix.postTranslate(x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
		}
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
