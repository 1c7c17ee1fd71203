/*
 * Base class for timed animations: runStep adds each elapsed step to a running total, and once the
 * start delay has passed it reports progress to runProgess as a fraction of the duration.
 * Subclasses supply draw and runProgess.
 */
package com.cyvetro.chip.drawer;

import android.graphics.Canvas;

/**动画播放器基类*/
public abstract class AnimationDrawer
{
	/**持续时间*/
	protected long duration;
	/**开始时间*/
	protected long startTime;
	protected long progess;
	public boolean isVisible;


	public AnimationDrawer(long duration)
	{
		this(duration, 0);
	}

	public AnimationDrawer(long duration, long startTime)
	{
		this.duration = duration;
		this.startTime = startTime;
		this.progess = 0;
	}

	/**释放内存*/
	public void destroy()
	{

	}

	public void runStep(long stepTime)
	{
		progess += stepTime;
		// A zero duration turns off progress callbacks entirely, because the fraction would divide
		// by zero.
		if(progess > startTime && duration > 0)
		{
			if(isEnd())
			{
				runProgess(1);
			}
			else
			{
				// With startTime 100, duration 400 and 300 ms accumulated, the fraction is
				// (300-100)/400 = 0.5.
				runProgess((progess - startTime) / (float)duration);
			}
		}
	}

	public abstract void draw(Canvas c);

	public abstract void runProgess(float percentage);

	public boolean isEnd()
	{
		// The animation ends once the accumulated time passes startTime + duration, and every step
		// after that reports progress 1.
		return progess > startTime + duration;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public long getDuration()
	{
		return duration;
	}
}
