/*
 * Runs a set of AnimationDrawers on a java.util.Timer thread. Each tick passes the wall-clock time
 * since the previous tick to every drawer's runStep and then calls the optional OnRunListener.
 * Drawing happens on the caller's thread through draw or drawAll, which also destroy and drop any
 * drawer that reports isEnd. Ticks, drawing, adding and removing all lock the same synchronized
 * list, so a drawer is never stepped and drawn at the same moment. Nothing advances until start is
 * called.
 */
package com.cyvetro.chip.drawer;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**用于调用AnimationDrawer的动画播放工厂*/
public class AnimationDrawerFactory
{
	private OnRunListener onRunListener;

	protected final long delay;
	protected final int maxDrawerCount;
	protected List<AnimationDrawer> drawers;
	protected List<AnimationDrawer> drawersBack;
	protected ArrayList<AnimationDrawer> clearDrawersList = new ArrayList<AnimationDrawer>();

	protected Timer timer;
	protected long lastStepTime = 0;

	public AnimationDrawerFactory(long delay, int maxDrawerCount)
	{
		this.delay = delay;
		this.maxDrawerCount = maxDrawerCount;
		drawersBack = new ArrayList<AnimationDrawer>();
		// drawers is a synchronized wrapper around drawersBack, so both names refer to the same
		// contents.
		drawers = Collections.synchronizedList(drawersBack);
	}
	
	/**释放内存*/
	public void destroy()
	{
		// The timer is cancelled before destroying, so no new tick is scheduled. The lock below
		// makes any tick already running finish before the list is cleared.
		stop();
		synchronized(drawers)
		{
			for(Iterator<AnimationDrawer> dIt = drawers.iterator();dIt.hasNext();)
			{
				dIt.next().destroy();
			}
			drawers.clear();
			drawersBack.clear();
		}
	}
	
	public void clear()
	{
		synchronized(drawers)
		{
			for(Iterator<AnimationDrawer> dIt = drawers.iterator();dIt.hasNext();)
			{
				dIt.next().destroy();
			}
			drawers.clear();
			drawersBack.clear();
		}
	}
	
	public void setOnRunListener(OnRunListener onRunListener)
	{
		this.onRunListener = onRunListener;
	}

	/**开始计算动画*/
	public void start()
	{
		if(timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				long newTime = System.currentTimeMillis();
				// The step is measured wall-clock time rather than the nominal delay, so a late
				// tick moves animations by the time that actually passed.
				long stepTime = newTime - lastStepTime;
				synchronized(drawers)
				{
					for(Iterator<AnimationDrawer> dIt = drawers.iterator();dIt.hasNext();)
					{
						dIt.next().runStep(stepTime);
					}
				}
				if(onRunListener != null)
				{
					onRunListener.onRun();
				}
				lastStepTime = newTime;
			}
		}, delay, delay);
		// Set after scheduling, and the first tick fires only after delay, so the first step
		// measures from this moment rather than from zero.
		lastStepTime = System.currentTimeMillis();
	}
	
	/**停止计算动画*/
	public void stop()
	{
		if(timer != null)
		{
			timer.cancel();
			// purge drops the cancelled tasks from the timer's queue.
			timer.purge();
			timer = null;
		}
	}
	
	/**获取当前是否为停止状态*/
	public boolean isStopped()
	{
		return timer == null;
	}

	/**添加一个动画*/
	public boolean addAnimationDrawer(AnimationDrawer a)
	{
		synchronized(drawers)
		{
			// The < check keeps the list within the limit: with maxDrawerCount 3 the list can reach 3.
			// A drawer that is already present (by equals) is refused, and the method returns
			// false.
			if(drawers.size() < maxDrawerCount && !drawers.contains(a))
			{
				drawers.add(a);
				return true;
			}
		}
		return false;
	}

	/**添加一个动画*/
	public boolean addAnimationDrawer(AnimationDrawer a, int index)
	{
		synchronized(drawers)
		{
			if(drawers.size() <= maxDrawerCount && !drawers.contains(a))
			{
				drawers.add(index, a);
				return true;
			}
		}
		return false;
	}
	
	/**删除一个动画*/
	public void removeAnimationDrawer(AnimationDrawer a)
	{
		synchronized(drawers)
		{
			drawers.remove(a);
		}
	}

	public void draw(Canvas c, AnimationDrawer adv)
	{
		synchronized(drawers)
		{
			// Ended drawers are gathered first and removed after the loop, because removing inside
			// the iterator loop would throw ConcurrentModificationException.
			clearDrawersList.clear();
			for(Iterator<AnimationDrawer> dIt = drawers.iterator();dIt.hasNext();)
			{
				AnimationDrawer d = dIt.next();
				// Only the instance passed in, matched by identity, is drawn, but every ended
				// drawer is still destroyed and removed.
				if(d == adv)
				{
					d.draw(c);
				}
				if(d.isEnd())
				{
					d.destroy();
					clearDrawersList.add(d);
				}
			}
			for(AnimationDrawer d : clearDrawersList)
			{
				drawers.remove(d);
			}
			clearDrawersList.clear();
		}
	}

	public void drawAll(Canvas c)
	{
		synchronized(drawers)
		{
			clearDrawersList.clear();
			for(Iterator<AnimationDrawer> dIt = drawers.iterator();dIt.hasNext();)
			{
				AnimationDrawer d = dIt.next();

				// A drawer that is not visible is still stepped and removed when it ends; it is
				// only skipped when drawing.
				if(d.isVisible()) {
					d.draw(c);
				}

				if(d.isEnd())
				{
					d.destroy();
					clearDrawersList.add(d);
				}
			}
			for(AnimationDrawer d : clearDrawersList)
			{
				drawers.remove(d);
			}
			clearDrawersList.clear();
		}
	}
	
	public static interface OnRunListener
	{
		public void onRun();
	}
}
