/*
 * Renders circular progress into a fresh bitmap that is set as this ImageView's image: a full
 * track ring, plus an arc that starts at the top and sweeps clockwise by 360 degrees times the
 * progress, with optional centered text. Every setProgress overload ends in the four-argument one.
 * That method either redraws at once or starts a background thread that posts small redraws to the
 * UI thread. Each redraw stores the value it drew in progress, which the next animation step
 * reads. Animated updates need the context to be an Activity.
 */
package com.cyvetro.chip.joystick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetro.chip.utils.ChipConfig;
import com.cyvetro.chip.utils.ImageUtils;

public class CircularProgressView extends ImageView{

	protected int width = 246;
	protected int height = 246;
	protected int strokeWidth = 10;
	protected int boundary=20;
	protected float scaleX;
	protected float scaleY;
    protected int textSize=60;
    protected float progress;
    protected int indeterminate;
    protected float indeterminateDuration;
    protected boolean isReverse;
    protected int clockwiseProgress;
    protected int progressTintColor;
    protected int trackTintColor;
    protected float thicknessRatio;
    protected int roundedCorners;
    protected Thread threadAnimating;

	public CircularProgressView(Context context) {
		super(context);
		init(context);
	}
	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CircularProgressView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Sizes are converted from dp to pixels: a 123 dp square, a 5 dp stroke and a 10 dp inset of
	 * the ring from each edge.
	 */
	public void init(Context context) {
		progress = 0;
		trackTintColor = Color.parseColor("#c4c4c4");
		progressTintColor = Color.parseColor("#FFDB4C");
		width = (int) (ChipConfig.getInstance().pxFromDp(getContext(), 123));
		height = (int) (ChipConfig.getInstance().pxFromDp(getContext(), 123));
		strokeWidth = (int) (ChipConfig.getInstance().pxFromDp(getContext(), 5));
		boundary = (int) (ChipConfig.getInstance().pxFromDp(getContext(), 10));
	}
	
	public void setScale(float x,float y) {
		scaleX = x;
		scaleY = y;
	}
		
	public void setProgress(float progress) {
		setProgress(progress, false);
	}
	public void setProgress(float progress,boolean animated) {
		setProgress(progress, animated, 0);
	}
	public void setProgress(float newProgress,boolean animated,final float initalDelay) {
		setProgress(newProgress, animated, initalDelay, null);
	}
	public void setProgress(final float newProgress,final boolean animated,final float initalDelay,final String text) {
        // Interrupting and nulling the field stops an older animation, because its loop keeps
        // running only while threadAnimating still refers to it.
        if(threadAnimating != null) {
            threadAnimating.interrupt();
            threadAnimating = null;
        }
        final float pinnedProgress = Math.min(Math.max(newProgress,0),1);
		    if(animated) {
		    	// Duration counts 0.005 increments, each followed by a 5 ms sleep, so it is
		    	// roughly in seconds. From 0 to 0.5, duration is 0.5 and offsetValue 0.005, over
		    	// about 100 steps. From 0.9 to 1.0 the 0.15 floor applies, giving an offsetValue
		    	// of about 0.0033 over about 30 steps.
		    	final float duration = Math.max(Math.abs(progress - pinnedProgress),0.15f);
		    	final float fromValue = progress;
		    	final float toValue = pinnedProgress;
		    	final float beginTime = initalDelay;
		    	final float increment = 0.005f;
		    	final float offsetValue = (toValue-fromValue)/duration*increment;
		        threadAnimating = new Thread(new Runnable () {
		            public void run() {
                        if(beginTime > 0){
                            try {
                                Thread.sleep((long) (beginTime*1000));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
		    			float currentTime = 0;
		              	do {
		            		if(threadAnimating == Thread.currentThread()) {
		            			((Activity)getContext()).runOnUiThread(new Runnable () {
		            		    	public void run() {
		            		    		// Reads progress when the UI thread runs this, so steps
		            		    		// accumulate from whatever was last drawn rather than from
		            		    		// fromValue.
		            		    		drawCircularImageBar(progress+offsetValue,text);
		        		  	      	}
		            		  	});
		            		}
			            	if(threadAnimating == Thread.currentThread()) {
		            			currentTime += increment;
		            			try {
		            			    Thread.sleep(5);
		            			} catch (InterruptedException e) {
		            			    e.printStackTrace();
		            			}	            				
			            	}
		              	}while(currentTime <= duration && threadAnimating == Thread.currentThread());
		            	// The final draw snaps exactly to the target, absorbing any drift from the
		            	// accumulated steps.
		            	if(threadAnimating == Thread.currentThread()) {
		            		((Activity)getContext()).runOnUiThread(new Runnable () {
		            			public void run() {
	        				      	drawCircularImageBar(toValue, text);
			            		}
			            	});
		            	}
		            }
		          });
		          threadAnimating.start();
		        } else {
		        	// Non-animated updates draw synchronously on the calling thread.
		        	drawCircularImageBar(pinnedProgress,text);				      
		    }
	}
	private void drawCircularImageBar(float progress2) {
		drawCircularImageBar(progress2, null);
	}
	
	protected void drawCircularImageBar(float progressValue, String text) {
		// Only the lower bound is enforced here; setProgress does the clamping to 0..1.
		if(progressValue < 0)
			progressValue = 0;
		// A new bitmap of the current width and height is created on every call, so setWidth,
		// setHeight, setStrokeWidth and setBoundary take effect at the next draw.
		Bitmap bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		    	    
	    Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(progressTintColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL);        
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(boundary, boundary, width - boundary, height - boundary);
        paint.setColor(trackTintColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressTintColor);
        canvas.drawArc(oval, -90, 360 * progressValue, false, paint);
        if(text != null) {
            paint.setStrokeWidth(0);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(trackTintColor);
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            // The baseline is lowered by a third of the text size so the glyphs sit near the
            // vertical center.
            canvas.drawText(text, width / 2, height / 2 + (float) paint.getTextSize() / 3, paint);
        }
	    ImageUtils.unloadImageView(this);
	    setImageBitmap(bitmap);		  
	    // Stored last, after the image is replaced; the animation steps read this value.
	    this.progress = progressValue;
	}	
	
	public float getProgress() {
		return progress;
	}
	
	public void setWidth(int width) {
        this.width = width;
    }
	public void setHeight(int height) {
        this.height = height;
    }
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
    }
	public void setBoundary(int boundary) {
		this.boundary = boundary;
    }
	public void setProgressTintColor(int a,int r,int g,int b) {
		progressTintColor = Color.argb(a, r, g, b);
    }
	public void setTrackTintColor(int a,int r,int g,int b) {
		trackTintColor = Color.argb(a, r, g, b);
    }
	
	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
    }
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
    }
}
