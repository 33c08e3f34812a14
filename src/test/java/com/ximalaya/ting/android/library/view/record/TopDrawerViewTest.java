/*
 * Tests a TopDrawerView under Robolectric: a 90 px drawer over a 200 px content child in a 320 by
 * 400 view, laid out and settled by hand instead of by frames. layOut builds a new view for each
 * setting, and drag feeds one down, move and up event and then settles, so each check reads the
 * finished scroll position and drawer state.
 */
package com.ximalaya.ting.android.library.view.record;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TopDrawerViewTest {
    /**
     * Replaced by each layOut call, so a test that calls layOut again checks the new view, not the
     * one from setUp.
     */
    private TopDrawerView drawer;
    private View content;

    @Before
    public void setUp() {
        layOut(false);
    }

    /**
     * setDrawerDown runs before the first layout, so layOut(true) checks the state the view starts
     * in rather than an animated move.
     */
    private void layOut(boolean down) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        drawer = new TopDrawerView(activity);
        drawer.setDrawerDown(down);
        drawer.addDrawerView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90));
        content = new View(activity);
        // what the inflater does with a child written inside the drawer's XML
        drawer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        // laid out by hand: frames would date the scroll with the animation clock that earlier tests left behind
        drawer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 320, 400);
        // The first layout starts a scroll to the resting position, and settle finishes it before
        // any assertion.
        settle();
    }

    /** Lets the scroll animation run out and applies it, as a frame would. */
    private void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
    }

    private void drag(float fromY, float toY) {
        // A single move step means the drawer sees only the start and end y, so each gesture is
        // judged by that distance alone.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, toY, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, toY, 0));
        settle();
    }

    @Test
    public void startsHiddenWithTheContentBelowTheDrawer() {
        // Scrolled by exactly the drawer's 90 px height, which pushes the drawer above the top
        // edge.
        assertEquals(90, drawer.getScrollY());
        assertFalse(drawer.isDrawerDown());
        // The content is wrapped in one extra parent, and that parent sits below the drawer.
        assertSame(drawer, content.getParent().getParent());
        assertEquals(90, ((View) content.getParent()).getTop());
    }

    @Test
    public void setDrawerDownMovesIt() {
        drawer.setDrawerDown(true);
        settle();
        assertEquals(0, drawer.getScrollY());
        drawer.setDrawerDown(false);
        settle();
        assertEquals(90, drawer.getScrollY());
        layOut(true);
        assertEquals(0, drawer.getScrollY());
    }

    @Test
    public void pullPastAThirdOpensAndAShorterOneSnapsBack() {
        drawer.setEnablePull(true);
        // A third of 90 is 30, so a 25 px pull snaps back and a 40 px pull opens the drawer.
        drag(100, 125);
        assertFalse(drawer.isDrawerDown());
        assertEquals(90, drawer.getScrollY());
        drag(100, 140);
        assertTrue(drawer.isDrawerDown());
        assertEquals(0, drawer.getScrollY());
        // Closing uses the same 30 px rule: pushing up 20 px leaves the drawer open, and pushing
        // up 50 px closes it.
        drag(100, 80);
        assertTrue(drawer.isDrawerDown());
        assertEquals(0, drawer.getScrollY());
        drag(100, 50);
        assertFalse(drawer.isDrawerDown());
        assertEquals(90, drawer.getScrollY());
    }

    @Test
    public void aTapThatMovesLessThanTheSlopStaysWithTheChild() {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final int[] last = {-1};
        content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                last[0] = event.getAction();
                return true;
            }
        });
        drawer.setEnablePull(true);
        // A 1 px move stays under the touch slop, so the drawer does not take over the gesture and
        // the child gets the whole tap, up event included.
        drag(100, 101);
        assertEquals(MotionEvent.ACTION_UP, last[0]);
    }
}
