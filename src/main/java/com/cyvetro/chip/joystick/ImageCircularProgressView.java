/*
 * Shows the view's background image revealed as a pie wedge that grows clockwise from the top in
 * proportion to progress. init() takes the bitmap from the background and clears the background.
 * onSizeChanged() then builds a shader that fits the bitmap into the view, and onDraw() paints the
 * wedge with it. Progress updates skip the parent's ring drawing and animation: they store the
 * value and swap in a blank bitmap, which triggers a redraw.
 */
package com.cyvetro.chip.joystick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.cyvetro.chip.utils.ImageUtils;

@SuppressLint("NewApi")
public class ImageCircularProgressView extends CircularProgressView {

	private RectF mOval;
    private Bitmap mBitmap;
    private Paint mPaint;
	private Paint mTextPaint;

	public ImageCircularProgressView(Context context) {
		super(context);
		init();
	}
	
	public ImageCircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ImageCircularProgressView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}	
	
	public void init() {
		// The background, when present, must be a BitmapDrawable; without a background, mPaint and
		// mOval stay null and onDraw paints nothing.
		BitmapDrawable drawable = (BitmapDrawable) getBackground();
        if(drawable!=null) {
        	mBitmap = drawable.getBitmap();
        	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        	mOval = new RectF();
        	mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(48);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(0xFFFFAA00);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            this.setBackgroundResource( 0 );
        }
        // Starts fully revealed.
        setProgress(1);
        scaleX = 1;
        scaleY = 1;        
	}
	
	public void setScale(float x, float y) {
		scaleX = x;
		scaleY = y;
        // Scales the current layout size, so repeated calls compound: 200 px at 1.5 becomes 300,
        // and again 450. The layout params must already be FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
        params.width = (int) (scaleX * params.width);
    	params.height = (int) (scaleY * params.height);
    	this.setLayoutParams(params);
	}
	
	public void setProgress(float progress) {
		setProgress(progress, false);
	}
	public void setProgress(float progress,boolean animated) {
		setProgress(progress, animated, 0);
	}
	public void setProgress(float newProgress,boolean animated,float initalDelay) {
		setProgress(newProgress, animated, initalDelay, null);
	}
    /**
     * Animation, delay and text are ignored; the value is drawn at once and is not clamped.
     */
    public void setProgress(final float newProgress,final boolean animated,float initalDelay,final String text) {
    	drawCircularImageBar(newProgress,text);				      
    }
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(mBitmap!=null) {
        	DisplayMetrics metrics= getResources().getDisplayMetrics();
	        Matrix m = new Matrix();	        
	        //adjust matrix to fit gfx into circle
	        float width = 210 * metrics.scaledDensity;	    	
			float iWidth = mBitmap.getWidth();
			float iHeight = mBitmap.getHeight();
			int nw = (int) (w*(iWidth/width));
	    	int nh = (int) (h*(iHeight/width));
	        RectF src=new RectF(0, 0, iWidth, iHeight);
	        RectF dst=new RectF((width-iWidth)/width/2*w, (width-iHeight)/width/2*h, (width-iWidth)/width/2*w+nw, (width-iHeight)/width/2*h+nh);	        
	        m.setRectToRect(src,dst, Matrix.ScaleToFit.CENTER);
	        Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	        shader.setLocalMatrix(m);
	        mPaint.setShader(shader);
	        // The wedge's bounding oval is the area the bitmap was mapped onto.
	        m.mapRect(mOval,src);
    	}
	}
	
	@Override
	protected void drawCircularImageBar(final float progressValue,final String text) {
		ImageUtils.unloadImageView(this);
		Bitmap bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setImageBitmap(bitmap);
		progress = progressValue;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	// super.onDraw is not called, so the blank bitmap set by drawCircularImageBar is never
    	// painted. Passing useCenter true gives a pie slice rather than a ring.
    	if (mOval != null && mPaint != null) {
    		canvas.drawArc(mOval, -90, 360*progress, true, mPaint);
    	}
    }
	
}
