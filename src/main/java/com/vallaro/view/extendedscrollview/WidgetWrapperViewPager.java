/*
 * A ViewPager that, while it handles a touch, disables scrolling in its nearest enclosing
 * ContainerLayout. Scrolling comes back on release, or one second after the last down or move. The
 * ancestor is looked up on the first down or up and cached, including a failed lookup.
 * setNeedsScroll(false) turns all of this off.
 */
package com.vallaro.view.extendedscrollview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class WidgetWrapperViewPager extends ViewPager{

	/**
	 * 当touch时，scroll可用标志
	 */
	private boolean mNeedsScroll = true;
	
	/**
	 * 触发scroll可用标志的延时
	 */
	public static final  long SCROLL_ENABLE_DELAY_TIME = 1000;
	
	/**
	 * 触发scroll可用标志的runnable
	 */
	private Runnable enableScrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// A move before any down posts this runnable while no ancestor has been looked up yet.
			if(containerLayoutParent != null) {
				containerLayoutParent.setEnableScroll(true);
			}
		}
	};
	
	/**
	 *  handler用来发送enableScrollRunnable
	 */
	private Handler handler = new Handler();
	
	/**
	 * 此view的父容器ContainerLayout
	 */
	ContainerLayout containerLayoutParent = null;
	
	/**
	 * 父容器containerLayoutParent是否已被查找
	 */
	boolean getContainerLayoutParentCalled = false;
	
	public WidgetWrapperViewPager(Context context) {
		super(context);
	}
	
	public WidgetWrapperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setNeedsScroll(boolean needsScroll) {
		this.mNeedsScroll = needsScroll;
	}
	
	/**
	 * 查找此view的父容器ContainerLayout并赋值给containerLayoutParent
	 */
	private void getContainerLayoutParent() {
		// Walks up until a ContainerLayout or the root, whose parent is null; the flag is set even
		// when none is found, so a lookup made before attachment is not retried.
		ViewParent parent = this;
		do{  
			parent = parent.getParent();  
			if(parent instanceof ContainerLayout) {
				containerLayoutParent = (ContainerLayout)parent;  
				break;
			}
		}while(parent != null);  
		getContainerLayoutParentCalled = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mNeedsScroll) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Each move pushes the re-enable back, so it fires 1000 ms after the last move.
				handler.removeCallbacks(enableScrollRunnable);
				handler.postDelayed(enableScrollRunnable, SCROLL_ENABLE_DELAY_TIME);
				return super.onInterceptTouchEvent(ev);
			// Falls through to the down case so both share the lookup; an up enables scrolling at
			// once, a down disables it.
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(enableScrollRunnable);
			case MotionEvent.ACTION_DOWN:
				if(!getContainerLayoutParentCalled) {
					getContainerLayoutParent();
				}
				if(containerLayoutParent != null) {
					containerLayoutParent.setEnableScroll(ev.getAction() == MotionEvent.ACTION_UP);
					// A down that no move or up follows here still turns scrolling back on after
					// the delay.
					if(ev.getAction() == MotionEvent.ACTION_DOWN) {
						handler.removeCallbacks(enableScrollRunnable);
						handler.postDelayed(enableScrollRunnable, SCROLL_ENABLE_DELAY_TIME);
					}
				}	
				return super.onInterceptTouchEvent(ev);
			// Other actions, such as a cancel, leave the parent as it is until a pending runnable
			// fires.
			default:
				return super.onInterceptTouchEvent(ev);
			}
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
