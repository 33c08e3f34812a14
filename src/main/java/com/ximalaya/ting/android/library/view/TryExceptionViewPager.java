/*
 * ViewPager whose three touch entry points wrap the superclass call in try/catch. Any Exception is
 * printed and the method returns false, so the event counts as unhandled or not intercepted
 * instead of propagating out of the touch dispatch.
 */
package com.ximalaya.ting.android.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 捕获ViewPager触摸事件处理中的异常
 */
public class TryExceptionViewPager extends ViewPager {
	public TryExceptionViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public TryExceptionViewPager(Context context) {

		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stays false when the superclass throws, so the parent treats the event as not consumed
		// by this view.
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {

			result = super.onTouchEvent(ev);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}
}
