/*
 * Provides a SurfaceView for audio recording and editing that stores waveform state and hands
 * drawing and touch handling to a WaveformController. The constructor reads the XML attributes
 * first and then builds the controller, which gets copies of the colour values and is registered
 * as both the surface-holder callback and the touch listener. The controller gets all the state it
 * needs from this view through getters: mode, amplitude list, bar sizes, play progress, pointer
 * and cutter bitmaps, and coloured segments. Visibility flags, mode and progress are volatile so
 * that a write on one thread is seen by readers on another.
 */
package com.ximalaya.ting.android.library.view.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ximalaya.ting.android.library.R;
import com.ximalaya.ting.android.library.util.BitmapUtils;
import com.ximalaya.ting.android.library.util.ToolUtilLib;

import java.util.ArrayList;
import java.util.List;

/**
 * 可录音频的控件
 */
public class WaveformView extends SurfaceView {
    public static final int MODE_IDLE = 0;

    public static final int MODE_RECORD = 1;

    public static final int MODE_EDIT = 2;

    public static final int MODE_PLAY = 3;

    public static final int MODE_STOP = 4;

    /**
     * The list reference passed to setAmps is kept as is, without a copy, and setMarkedColor locks
     * on it while reading its size.
     */
    private List<Integer> mAmps;

    /**
     * 当前的录音模式
     */
    private volatile int mMode = MODE_IDLE;

    /**
     * 控制波形
     */
    private WaveformController mController;

    /**
     * 波形颜色
     */
    private int mWaveformColor;

    /**
     * 播放指针的图片
     */
    private Bitmap mPointer;

    private Bitmap mCutter;

    private Drawable mPointerDrawable;

    private Drawable mCutterDrawable;
    /**
     * 标记位置
     */
    private int mMark = -1;

    /**
     * 每个波普条的宽度*
     */
    private int mBarWidth;

    /**
     * 波形间距
     */
    private int mBarPadding;

    /**
     * 波形分隔
     */
    private List<Integer> mIndexs = new ArrayList<Integer>();

    /**
     * 波形颜色
     */
    private List<Integer> mColors = new ArrayList<Integer>();

    /**
     * Filled from XML or from setBackgroundColor. An XML value is only stored here and is not
     * applied to the view itself.
     */
    private int mBackgroundColor = Color.WHITE;

    private int mRecordingColor = Color.parseColor("#ff6000");

    private int mBackgroundSoundColor = Color.GRAY;

    private int mPlayedColor = Color.BLUE;

    /**
     * 当前播放进度(unit percent)
     */
    private volatile float mPlayPercent;

    /**
     * 编辑分界线是否可见
     */
    private volatile boolean mCutterVisible = false;

    /**
     * 播放时是否出现播放时针
     */
    private volatile boolean mPlayPointerVisible = false;

    /**
     * 播放指针的高度
     */
    private int mPlayPointerHeight;


    public interface OnCutListener {
        void onStartDrag(float percent);

        void onDragging(float percent);

        void onStopDrag(float percent);
    }

    public interface ClickListener {
        void onClick(float percent);
    }

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // parseAttr must run before init, because init copies the parsed colours into the
        // controller once. Changing the fields afterwards does not update the controller.
        parseAttr(context, attrs, defStyleAttr);
        init();
    }

    private void parseAttr(Context ctx, AttributeSet attrs, int defStyleAttr) {
        // Without attributes, bar width, bar padding and pointer height all stay 0, and the
        // colours keep their field defaults.
        if (attrs != null) {
            TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.WaveformView);

            // The defaults of 3 and 1 are raw pixels, not dp.
            this.mBarWidth = ta.getDimensionPixelSize(R.styleable.WaveformView_barWidth, 3);

            this.mBarPadding = ta.getDimensionPixelSize(R.styleable.WaveformView_barPadding, 1);

            this.mRecordingColor = ta.getColor(R.styleable.WaveformView_recordingColor,
                    mRecordingColor);

            this.mBackgroundSoundColor = ta.getColor(R.styleable.WaveformView_backgroundSoundColor,
                    mBackgroundSoundColor);

            this.mPlayedColor = ta.getColor(R.styleable.WaveformView_playedColor, mPlayedColor);

            this.mBackgroundColor = ta.getColor(R.styleable.WaveformView_backgroundColor,
                    mBackgroundColor);
            // Only the drawable is kept here; the cutter bitmap is built later, on the first call
            // to getCutterBitmap.
            this.mCutterDrawable = ta.getDrawable(R.styleable.WaveformView_cutter);
            // 根据密度值，转换画线高度
            mPlayPointerHeight = ToolUtilLib.dp2px(getContext(), 3.0f);

            ta.recycle();
        }
    }

    private void init() {
        this.mController = new WaveformController(this);
        this.mController.setRecordingColor(mRecordingColor);
        this.mController.setBackgroundSoundClolor(mBackgroundSoundColor);
        this.mController.setPlayedColor(mPlayedColor);
        this.setKeepScreenOn(true);
        this.setFocusableInTouchMode(true);

        this.getHolder().addCallback(mController);
        this.setOnTouchListener(mController);
    }

    /**
     * 设置剪切指针是否可见*
     */
    public void setCutterVisible(boolean cutterVisible) {
        this.mCutterVisible = cutterVisible;
    }

    /**
     * 是否出现剪切时针
     */
    public boolean isCutterVisible() {
        return this.mCutterVisible;
    }

    /**
     * 是否显示播放指针
     */
    public void setPlayPointerVisible(boolean playPointerVisible) {
        this.mPlayPointerVisible = playPointerVisible;
    }

    public boolean getPlayPointerVisible() {
        return mPlayPointerVisible;
    }

    /**
     * 设置波形的宽度
     */

    public void setWaveBarWidth(int widthDp) {
        // The value is stored unchanged, with no density conversion, just as in setBarWidth.
        mBarWidth = widthDp;
    }

    /**
     * 设置波形间距
     */

    public void setWaveBarPadding(int paddingDp) {
        mBarPadding = paddingDp;
    }

    /**
     * 获取控制波形的对象
     */
    public WaveformController getController() {
        return mController;
    }

    public void setCutterResId(int drawableResId) {
        if (drawableResId > 0) {
            // The cached bitmap is cleared first so that getCutterBitmap converts the new drawable
            // instead of returning the old one. A resource id of 0 or less removes the cutter
            // completely.
            mCutter = null;

            mCutterDrawable = this.getResources().getDrawable(drawableResId);

            mCutter = this.getCutterBitmap();
        } else {
            mCutter = null;

            mCutterDrawable = null;
        }
    }

    /**
     * 设置裁剪的Drawable*
     */
    public void setCutterDrawable(Drawable drawable) {
        if (drawable != null) {
            mCutter = null;
            mCutterDrawable = drawable;
            mCutter = this.getCutterBitmap();
        } else {
            mCutter = null;
            mCutterDrawable = null;
        }
    }

    public Bitmap getCutterBitmap() {
        // The bitmap is created lazily from the current drawable and cached until a setter clears
        // it.
        if (mCutter == null) {
            mCutter = BitmapUtils.drawable2bitmap(mCutterDrawable);
        }
        return mCutter;
    }

    /**
     * 设置播放指针View*
     */
    public void setPointerDrawable(int drawableResId) {
        if (drawableResId > 0) {
            // This follows the same cache-reset rule as setCutterResId, applied to the play
            // pointer.
            mPointer = null;
            mPointerDrawable = this.getResources().getDrawable(drawableResId);
            mPointer = this.getPointerBitmap();
        } else {
            mPointerDrawable = null;
            mPointer = null;
        }
    }

    public Bitmap getPointerBitmap() {
        if (mPointer == null) {
            mPointer = BitmapUtils.drawable2bitmap(mPointerDrawable);
        }
        return mPointer;
    }

    /**
     * 更新音频播放时的进度最新进度百分比(0.0 - 1.0)
     */
    public void updatePlayerProgress(float percent) {
        // Takes a fraction from 0.0 to 1.0. The value is not clamped, so out-of-range values reach
        // the controller unchanged.
        this.mPlayPercent = percent;
    }

    float getPlayerProgress() {
        return this.mPlayPercent;
    }

    int getPlayPointerHeight() {
        return this.mPlayPointerHeight;
    }

    /**
     * 设置录音的模式(@seeMODE_IDLE,@seeMODE_RECORD,@seeMODE_EDIT)
     */
    public void setMode(int mode) {
        // Any int is accepted, and the value is not checked against the MODE_ constants.
        this.mMode = mode;
    }

    /**
     * 获取当前的录音模式
     *
     * @return 当前录音的状态
     */
    public int getMode() {
        return mMode;
    }

    int getWaveformColor() {
        return this.mWaveformColor;
    }

    void setWaveformColor(int color) {
        this.mWaveformColor = color;
    }

    int getMarkedIndex() {
        return this.mMark;
    }

    void clearMarkColor() {
        this.mIndexs.clear();
        this.mColors.clear();
    }

    @Deprecated
    void setMarkedIndex(int index) {
        this.mMark = index;
    }

    int getMarkedColor(int index) {
        // Walks the segments from last to first and returns the colour of the last segment whose
        // start is at or before index. For example, with starts [0, 10, 25] and colours [A, B, C],
        // index 12 fails the check at 25 and matches at 10, giving B. An index before the first
        // start, or an empty list, gives 0.
        for (int i = mIndexs.size() - 1; i >= 0; i--) {
            if (index >= mIndexs.get(i)) {
                return mColors.get(i);
            }
        }
        return 0;
    }

    void setMarkedWaveformColor(int index, int color) {
        synchronized (mIndexs) {
            // A start lower than the last stored start resets all segments, so the list begins
            // again from this entry. With starts [0, 25], adding 20 leaves just [20]. An equal
            // start is appended, and getMarkedColor then finds the newer entry first because it
            // searches backwards.
            if (mIndexs.size() > 0 && index < mIndexs.get(mIndexs.size() - 1)) {
                mIndexs.clear();
                mColors.clear();
            }

            mIndexs.add(index);

            mColors.add(color);
        }
    }

    void setMarkedColor(final int color) {
        final int tempIndex;

        // The current amplitude count is the start index, so the colour applies to bars added from
        // now on. For example, with 40 amplitudes, a segment starting at 40 is recorded. If no
        // amplitude list is set, nothing is recorded.
        if (this.mAmps != null) {
            synchronized (this.mAmps) {
                tempIndex = this.mAmps.size();
            }
        } else {
            tempIndex = -1;
        }

        if (tempIndex > -1) {
            setMarkedWaveformColor(tempIndex, color);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // A copy is kept so that getBackgroundColor can return it.
        super.setBackgroundColor(color);

        this.mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getBarWidth() {
        return this.mBarWidth;
    }

    public int getBarPadding() {
        return this.mBarPadding;
    }

    public void setBarWidth(int width) {
        this.mBarWidth = width;
    }

    public void setBarPadding(int padding) {
        this.mBarPadding = padding;
    }

    public List<Integer> getAmps() {
        // Returns the same list that was passed to setAmps, or null if none was set.
        return mAmps;
    }

    public void onPause() {
        // Forwards the lifecycle call to the controller so it can pause its work along with the
        // host screen.
        if (this.mController != null) {
            this.mController.onPause();
        }
    }

    public void onResume() {
        if (this.mController != null) {
            this.mController.onResume();
        }
    }

    public void setAmps(List<Integer> amp) {
        this.mAmps = amp;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置裁剪监听
     */
    public void setOnCutListener(OnCutListener cutListener) {
        if (this.mController != null) {
            // The listener is stored on the controller, which reports drag start, drag progress
            // and drag end as percentages.
            this.mController.setOnCutListener(cutListener);
        }
    }

    /**
     * 设置单击事件的监听
     */
    public void setClickListener(ClickListener clickListener) {
        if (mController != null) {
            mController.setOnClickListener(clickListener);
        }
    }
}
