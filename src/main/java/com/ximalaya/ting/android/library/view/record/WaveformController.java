package com.ximalaya.ting.android.library.view.record;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 控制波形: runs a RenderThread while the view's surface exists, gives it the colors and scaled
 * bitmaps it draws with, and turns touches into cutter drags and clicks.
 */
public class WaveformController implements SurfaceHolder.Callback, View.OnTouchListener {

    private WaveformView mView;

    private RenderThread mRenderThread;

    private int mRecordingColor;

    private int mBackgroundSoundColor;

    private int mPlayedColor;

    private WaveformView.OnCutListener mCutListener;

    private WaveformView.ClickListener mClickListener;

    /**
     * 是否正在拖动滑块, read by the render thread
     */
    private volatile boolean mInDrag = false;

    private float mDownX;

    private int mTouchSlop;

    /**
     * The last source bitmaps and their scaled copies, rebuilt only when the source or size changes
     */
    private Bitmap mCutter, mScaledCutter, mPointer, mScaledPointer;

    public WaveformController(WaveformView view) {
        this.mView = view;
        // Touches that move less than this count as taps, and the cutter's hit zone is widened by
        // it on both sides.
        this.mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * The stop mode draws its bars in the view's waveform color, which follows the recording color.
     */
    public void setRecordingColor(int color) {
        this.mRecordingColor = color;
        mView.setWaveformColor(color);
    }

    public void setBackgroundSoundClolor(int color) {
        this.mBackgroundSoundColor = color;
    }

    public void setPlayedColor(int color) {
        this.mPlayedColor = color;
    }

    int getRecordingColor() {
        return mRecordingColor;
    }

    int getBackgroundSoundColor() {
        return mBackgroundSoundColor;
    }

    int getPlayedColor() {
        return mPlayedColor;
    }

    public void setOnCutListener(WaveformView.OnCutListener cutListener) {
        this.mCutListener = cutListener;
    }

    public void setOnClickListener(WaveformView.ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void onPause() {
        if (mRenderThread != null) {
            mRenderThread.pauseRender();
        }
    }

    public void onResume() {
        if (mRenderThread != null) {
            mRenderThread.resumeRender();
        }
    }

    boolean isInDrag() {
        return mInDrag;
    }

    /**
     * 波形下方留给播放指针的高度
     */
    int getBaseLine() {
        return mView.getPlayPointerHeight();
    }

    /**
     * The cutter scaled to the height above the baseline, keeping its proportions; null without one.
     */
    Bitmap getScaledCutter() {
        Bitmap cutter = mView.getCutterBitmap();
        if (cutter == null) {
            return null;
        }
        int height = mView.getHeight() - getBaseLine();
        // The first call finds mCutter null, so the check stops before reading mScaledCutter while
        // it is still unset. Width needs no check because it follows from the height.
        if (cutter != mCutter || mScaledCutter.getHeight() != height) {
            mScaledCutter = Bitmap.createScaledBitmap(cutter, getScaledCutterWidth(), height, true);
            mCutter = cutter;
        }
        return mScaledCutter;
    }

    int getScaledCutterWidth() {
        Bitmap cutter = mView.getCutterBitmap();
        if (cutter == null) {
            return 0;
        }
        // Keeps the aspect ratio with integer division: a 20x100 cutter in a 300 px view with a 60
        // px baseline is 20 * 240 / 100 = 48 px wide.
        return cutter.getWidth() * (mView.getHeight() - getBaseLine()) / cutter.getHeight();
    }

    /**
     * The play pointer scaled to one bar's width and the baseline's height; null while it is hidden or
     * has no drawable.
     */
    Bitmap getScaledPlayPointer() {
        Bitmap pointer = mView.getPlayPointerVisible() ? mView.getPointerBitmap() : null;
        if (pointer == null) {
            return null;
        }
        // mScaledPointer is set whenever mPointer is, so a new source is caught before the old
        // copy is read. A change of bar width or baseline also rebuilds it.
        if (pointer != mPointer || mScaledPointer.getWidth() != mView.getBarWidth()
                || mScaledPointer.getHeight() != getBaseLine()) {
            mScaledPointer = Bitmap.createScaledBitmap(pointer, mView.getBarWidth(), getBaseLine(), true);
            mPointer = pointer;
        }
        return mScaledPointer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface gets a new thread, because surfaceDestroyed stops the previous one and
        // drops it.
        mRenderThread = new RenderThread(this, mView);
        mRenderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mRenderThread != null) {
            mRenderThread.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the field makes onPause, onResume and onTouch do nothing until the next surface
        // exists.
        if (mRenderThread != null) {
            mRenderThread.stopRender();
            mRenderThread = null;
        }
    }

    /**
     * In edit mode a press on the cutter drags it along the drawn waveform; a tap anywhere reports
     * where it fell on the waveform.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 没有波形数据时, the render thread has no positions to give
        if (mRenderThread == null || mView.getAmps() == null || mView.getAmps().isEmpty()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for every press so the up event can tell a tap from a swipe.
                mDownX = x;
                // Example hit zone: cutter at 200, scaled width 48 and slop 16 accept x from 136
                // to 216.
                int cutterPos = mRenderThread.getCutterPos();
                // The cutter bitmap is drawn to the left of its position
                if (mView.getMode() == WaveformView.MODE_EDIT && x > cutterPos - getScaledCutterWidth() - mTouchSlop
                        && x < cutterPos + mTouchSlop) {
                    mInDrag = true;
                    if (mCutListener != null) {
                        mCutListener.onStartDrag(getPercent(cutterPos));
                    }
                }
                // Returning true on every down keeps the move and up events coming, even when the
                // press misses the cutter.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mInDrag) {
                    float percent = moveCutter(x);
                    if (mCutListener != null) {
                        mCutListener.onDragging(percent);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel ends a drag like an up but never counts as a click.
            case MotionEvent.ACTION_CANCEL:
                if (mInDrag) {
                    float percent = moveCutter(x);
                    mInDrag = false;
                    if (mCutListener != null) {
                        mCutListener.onStopDrag(percent);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(x - mDownX) < mTouchSlop
                        && mClickListener != null) {
                    // Only an up that was not a drag and moved less than the touch slop from the
                    // press reports a click.
                    mClickListener.onClick(getPercent(x));
                }
                return true;
        }
        return false;
    }

    /**
     * Places the cutter at x, kept within the drawn waveform, and returns its percent.
     */
    private float moveCutter(float x) {
        // Clamped so the cutter never leaves the range from startPos to endPos.
        mRenderThread.setCutterPos(Math.max(mRenderThread.getStartPos(), Math.min(mRenderThread.getEndPos(), x)));
        return getPercent(mRenderThread.getCutterPos());
    }

    /**
     * x 在已画波形上的位置 (0.0 - 1.0)
     */
    private float getPercent(float x) {
        int start = mRenderThread.getStartPos();
        int end = mRenderThread.getEndPos();
        // Example: start 100, end 300 and x 250 give (250 - 100) / 200 = 0.75; an x outside the
        // range gives 0 or 1.
        return (Math.max(start, Math.min(end, x)) - start) / (end - start);
    }
}
