/*
 * A SeekBar whose dragging can be switched off at run time. It keeps taking touches while switched
 * off, so its parent never takes over a gesture that starts on the bar.
 */
package com.ximalaya.ting.android.library.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 能够禁用滑动的SeekBar
 */
public class ForbidableSeekBar extends SeekBar {
    
    private static final String TAG = "ForbidableSeekBar";
    /**
     * True by default, so the bar seeks normally until setCanSeek(false) is called.
     */
    private boolean isCanSeek = true;

    public ForbidableSeekBar(Context context) {
        super(context);
    }

    public ForbidableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ForbidableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanSeek(boolean isCanSeek) {
        this.isCanSeek = isCanSeek;
    }
    
    public boolean isCanSeek() {
        return isCanSeek;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is requested on every event, even while seeking is off, so a scrolling parent
        // cannot intercept a gesture begun on the bar.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        // When seeking is off, the event is reported as handled but never reaches SeekBar, so
        // progress and its listener stay unchanged.
        return isCanSeek ? super.onTouchEvent(event) : true;
    }
}
