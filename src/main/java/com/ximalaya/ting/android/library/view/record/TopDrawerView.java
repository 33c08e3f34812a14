/*
 * A vertical LinearLayout holding two FrameLayouts: a drawer on top and a main area below. Views
 * given to addView go to the main area, and views given to addDrawerView go to the drawer. The
 * drawer is shown or hidden by scrolling the whole layout, where a scroll of one drawer height
 * pushes the drawer above the visible area. The first layout hides it at once, and setDrawerDown
 * animates between the two states. With setEnablePull(true), vertical drags move the layout by
 * hand and snap it on release. A Scroller holds the target scroll, and computeScroll applies it
 * frame by frame.
 */
package com.ximalaya.ting.android.library.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 一个可以拉伸，隐藏其中View的View
 */
public class TopDrawerView extends LinearLayout {

    private Context mContext;

    /**
     * The minimum finger travel, in pixels, before a move counts as a drag.
     */
    private float mMinSlop;

    private float mLastY;
    private float mLastX;

    /**
     * The sum of vertical moves applied in the current drag, positive when pulling down. It is
     * reset on both down and release.
     */
    private float mScrollOffset;

    private FrameLayout mTopContainer;
    private FrameLayout mMainContainer;
    private LinearLayout.LayoutParams mMainContainerLp;
    private LinearLayout.LayoutParams mTopContainerLp;

    private Scroller mScroller;
    /**
     * While true, the first layout jumps the scroll down by the drawer height with no animation,
     * so the drawer starts hidden unless setDrawerDown(true) came first. A touch in pull mode clears
     * it early.
     */
    private boolean mFirst = true;

    /**
     * The animation length in ms, used for drag steps, release snaps and setDrawerDown.
     */
    private int mScrollDuration = 300;

    private boolean mDrawerDown = false;// 默认隐藏
    /**
     * Set during measure to the drawer container's measured height, and never more than the height
     * inside the padding.
     */
    private int mDrawerHeight;

    private boolean mEnablePull = false;
    /**
     * Set by onInterceptTouchEvent once a move qualifies. From then on, the rest of the gesture
     * goes to onTouchEvent.
     */
    private boolean mBeginDrag = false;

    public TopDrawerView(Context context) {
        this(context, null);
    }

    public TopDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // parseAttrs stores the context that init needs, so it must run first.
        parseAttrs(context, attrs, defStyle);
        init();
    }

    private void parseAttrs(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;

    }

    private void init() {

        setOrientation(LinearLayout.VERTICAL);

        ViewConfiguration vc = ViewConfiguration.get(mContext);

        mMinSlop = vc.getScaledTouchSlop();

        mScroller = new Scroller(mContext);

        mTopContainer = new FrameLayout(mContext);
        // WRAP_CONTENT lets the drawer's height follow its content, up to the limit set in
        // onMeasure.
        mTopContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mMainContainer = new FrameLayout(mContext);
        mMainContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // addViewInLayout places the two containers directly. The overridden addView methods would
        // instead redirect them into mMainContainer.
        this.addViewInLayout(mTopContainer, 0, mTopContainerLp);
        this.addViewInLayout(mMainContainer, 1, mMainContainerLp);

    }

    public void addDrawerView(View view) {
        mTopContainer.addView(view);
    }

    public void addDrawerView(View view, ViewGroup.LayoutParams lp) {
        mTopContainer.addView(view, lp);
    }

    public void removeDrawerView(View v) {
        mTopContainer.removeView(v);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves the layout to the scroller's current point and requests another
            // frame until the animation ends.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        // 必须对super进行调用
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (mEnablePull) {

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    mLastX = ev.getX();
                    mLastY = ev.getY();

                    // Each gesture starts unclaimed, so the children receive events until a
                    // qualifying move.
                    mBeginDrag = false;

                    break;
                case MotionEvent.ACTION_MOVE:

                    float x = ev.getX() - mLastX;
                    float y = ev.getY() - mLastY;

                    // Intercepts only mostly-vertical moves past the touch slop in the direction that
                    // toggles the drawer, and only within one drawer height of the down point. Moves
                    // that are more horizontal or shorter go to the children.
                    if (Math.abs(y) > Math.abs(x) && Math.abs(y) > mMinSlop) {
                        if (mDrawerDown) {
                            if (y < 0 && y > -mDrawerHeight) {
                                mBeginDrag = true;
                            }
                        } else {
                            if (y > 0 && y < mDrawerHeight) {
                                mBeginDrag = true;
                            }
                        }
                    }

                    break;
            }

            // Returning true takes the gesture away from the children, and its later events come
            // to onTouchEvent.
            return mBeginDrag;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mEnablePull) {

            // Any touch handled here also ends the first-layout jump.
            mFirst = false;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            final float x = event.getX();
            final float y = event.getY();

            // The action is not masked, so multi-touch actions such as a second pointer going down
            // match no case and fall through to super.onTouchEvent.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mLastX = x;
                mLastY = y;

                mScrollOffset = 0;

                // Claiming the down event is what makes later moves arrive here when no child
                // takes the touch.
                return true;

            case MotionEvent.ACTION_MOVE:

                boolean move = true;
                float offsetX = x - mLastX;
                float offsetY = y - mLastY;

                // A mostly vertical step moves the layout only toward the other state, and only
                // while the drag total stays within one drawer height. For example, with a height
                // of 300, the drawer up and 280 already pulled, a further 30 px step is refused.
                if (Math.abs(offsetX) < Math.abs(offsetY)) {
                    if (mDrawerDown) {
                        if (offsetY > 0) {
                            move = false;
                        } else if (mScrollOffset + offsetY < -mDrawerHeight) {
                            move = false;
                        }
                    } else {
                        if (offsetY < 0) {
                            move = false;
                        } else if (mScrollOffset + offsetY > mDrawerHeight) {
                            move = false;
                        }
                    }
                    if (move) {
                        mScrollOffset += offsetY;
                        // 让Layout滑动的关键
                        this.mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), 0, (int) -offsetY, mScrollDuration);
                        invalidate();
                    }
                }

                // The last position is updated even for refused steps, so each step is measured
                // from the previous event.
                mLastX = x;
                mLastY = y;

                Log.e("", "scrollY " + this.getScrollY() + ", " + mDrawerHeight);

                return move;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // On release the drag snaps back if it covered under a third of the drawer height,
                // and otherwise completes. With a height of 300 and the drawer up, a pull of 120
                // completes by scrolling a further -180 and marks the drawer down. A pull of 80
                // scrolls +80 back.
                int scrollY = 0;// 移动的距离
                // offsetX is reused here to hold the absolute drag distance.
                offsetX = (int) Math.abs(mScrollOffset);

                if (mScrollOffset > 0) {
                    if (offsetX < mDrawerHeight / 3) {
                        scrollY = (int) offsetX;
                    } else {
                        scrollY = -(int) (mDrawerHeight - offsetX);
                        mDrawerDown = true;
                    }
                } else {
                    if (offsetX < mDrawerHeight / 3) {
                        scrollY = -(int) offsetX;
                    } else {
                        scrollY = (int) (mDrawerHeight - offsetX);
                        mDrawerDown = false;
                    }
                }

                this.mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), 0, scrollY, mScrollDuration);
                this.invalidate();
                mScrollOffset = 0;

                // The event is reported as handled only when a snap scroll was started.
                return scrollY != 0;

            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heghtMode = MeasureSpec.getMode(heightMeasureSpec);

        int paddingWith = width - getPaddingLeft() - getPaddingRight();
        int paddingHeight = height - getPaddingTop() - getPaddingBottom();

        // mDrawerHeight starts at 0, so the first measure offers the whole inner height. Later
        // measures reuse the last measured drawer height as the limit, capped at the inner height.
        if (mDrawerHeight == 0 || mDrawerHeight > paddingHeight) {
            mDrawerHeight = paddingHeight;
        }

        // AT_MOST lets the drawer take its wrap-content height up to the limit.
        mTopContainer.measure(MeasureSpec.makeMeasureSpec(paddingWith, widthMode), MeasureSpec.makeMeasureSpec(mDrawerHeight, MeasureSpec.AT_MOST));

        mDrawerHeight = mTopContainer.getMeasuredHeight();

        // 测量Content
        mMainContainer.measure(MeasureSpec.makeMeasureSpec(paddingWith, widthMode), MeasureSpec.makeMeasureSpec(paddingHeight, heghtMode));

        // The sizes from the parent are reported as given, whatever their mode.
        this.setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mFirst) {
            // Scrolls the content down by the drawer height at once, which pushes the drawer above
            // the visible area, unless the drawer was already set down.
            this.mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), 0, mDrawerDown ? 0 : mDrawerHeight, 0);
            invalidate();

            mFirst = false;
        }
    }

    @Override
    public void addView(View child) {
        // Every addView overload sends children to the main area, so views declared inside this
        // layout in XML end up below the drawer.
        mMainContainer.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        mMainContainer.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        mMainContainer.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        mMainContainer.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        mMainContainer.addView(child, index, params);
    }

    public void setEnablePull(boolean enable) {
        mEnablePull = enable;
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    public void setDrawerDown(boolean upOrDown) {
        // Nothing happens if the drawer is already in the requested state. Showing scrolls by
        // minus the drawer height, and hiding scrolls by plus it.
        if (mDrawerDown != upOrDown) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            this.mScroller.startScroll(mScroller.getFinalX(), mScroller.getCurrY(), 0, upOrDown ? -mDrawerHeight : mDrawerHeight, mScrollDuration);
            this.postInvalidate();

            mDrawerDown = upOrDown;
        }
    }

    public boolean isDrawerDown() {
        return mDrawerDown;
    }

    public interface PullListener {

        /**
         * 实时调用
         * @param down 是否已经落下去
         * @param ofsset
         */
        void onPulling(boolean down, float ofsset);

        /**
         * 向上拉动
         * 
         * @param ofsset
         */
        void onPullUp(float ofsset);

        /**
         * 向下拉动
         * 
         * @param ofsset
         */
        void onPullDown(float ofsset);

        /**
         * 停止拉动之后
         * 
         * @param down 是否已经落下去
         */
        void onPullEnd(boolean down);
    }

}
