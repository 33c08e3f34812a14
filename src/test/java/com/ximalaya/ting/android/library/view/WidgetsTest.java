/*
 * Exercises several custom widgets through Robolectric with real events: MyRadioGroup's two
 * listener calls, ForbidableSeekBar's seek switch, and TryExceptionViewPager's handling of a
 * throwing adapter. It also covers BaselineBottomImageButton's baseline and PaintBuffer's
 * recycling pool. Views whose checks depend on size are laid out in the activity, and the main
 * looper is idled before touching them.
 */
package com.ximalaya.ting.android.library.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.library.view.progress.ForbidableSeekBar;
import com.ximalaya.ting.android.library.view.record.MyRadioGroup;
import com.ximalaya.ting.android.library.view.record.PaintBuffer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Builds a touch at the given x and height 10, with both event times zero and no meta state.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void radioGroupReportsEveryClickButOnlyRealChanges() {
        MyRadioGroup group = new MyRadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        first.setId(1);
        RadioButton second = new RadioButton(activity);
        second.setId(2);
        group.addView(first);
        group.addView(second);
        final List<String> events = new ArrayList<>();
        group.setOnChildStatusChangeListener(new MyRadioGroup.OnChildStatusChangeListener() {
            public void onCheckChange(RadioGroup g, int checkedId) { events.add("change " + checkedId); }
            public void onCheck(RadioGroup g, View v) { events.add("check " + v.getId()); }
        });
        // The first click reports a change and then the click. A second click on the already
        // checked button reports only the click. Switching to the other button again reports the
        // change before the click.
        first.performClick();
        first.performClick();
        second.performClick();
        assertEquals("[change 1, check 1, check 1, change 2, check 2]", events.toString());
    }

    @Test
    public void seekBarMovesOnlyWhenSeekingIsOn() {
        LinearLayout parent = new LinearLayout(activity);
        ForbidableSeekBar bar = new ForbidableSeekBar(activity);
        parent.addView(bar, new LinearLayout.LayoutParams(200, 40));
        activity.setContentView(parent);
        // Lets layout run so the bar is 200 px wide before any touch arrives.
        ShadowLooper.idleMainLooper();
        bar.setCanSeek(false);
        // With seeking off, the bar still consumes the touches but its progress stays at 0.
        assertTrue(bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150)));
        assertTrue(bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150)));
        assertEquals(0, bar.getProgress());
        bar.setCanSeek(true);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        // A tap at 150 of 200 px lies past the middle, so progress must land above half of the
        // default range.
        assertTrue(bar.getProgress() > 50);
    }

    @Test
    public void viewPagerSwallowsExceptionsFromTouchHandling() {
        TryExceptionViewPager pager = new TryExceptionViewPager(activity);
        final boolean[] broken = {false};
        // getCount answers 0 at first so setAdapter succeeds; only afterwards does the flag make
        // it throw.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                if (broken[0]) {
                    throw new IllegalStateException("adapter changed");
                }
                return 0;
            }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
        });
        broken[0] = true;
        // Both entry points must return false instead of letting the adapter's exception escape.
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
        assertFalse(pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
    }

    @Test
    public void imageButtonBottomSitsOnTheTextBaseline() {
        LinearLayout row = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setText("Text");
        BaselineBottomImageButton button = new BaselineBottomImageButton(activity);
        row.addView(text);
        row.addView(button, new LinearLayout.LayoutParams(40, 40));
        activity.setContentView(row, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        // The button's baseline is its own 40 px height, so the row's baseline alignment puts its
        // bottom edge on the text's baseline.
        assertEquals(40, button.getBaseline());
        assertEquals(text.getTop() + text.getBaseline(), button.getBottom());
    }

    @Test
    public void paintBufferResetsRecycledPaintsAndKeepsFive() {
        // The pool is static, so it is emptied first so that earlier tests cannot change what
        // obtain returns.
        PaintBuffer.clearCache();
        Paint used = PaintBuffer.obtain();
        used.setAlpha(10);
        used.setAntiAlias(false);
        PaintBuffer.recycle(used);
        Paint again = PaintBuffer.obtain();
        // A recycled paint comes back as the same object, with alpha reset to 0xFF and
        // anti-aliasing turned on again.
        assertSame(used, again);
        assertEquals(0xFF, again.getAlpha());
        assertTrue(again.isAntiAlias());

        List<Paint> recycled = new ArrayList<>();
        // Six paints go into the empty pool and the first five come back in the order they were
        // recycled. The sixth was not kept, so the next obtain gives a paint that is none of them.
        for (int i = 0; i < 6; i++) {
            recycled.add(new Paint());
            PaintBuffer.recycle(recycled.get(i));
        }
        for (int i = 0; i < 5; i++) {
            assertSame(recycled.get(i), PaintBuffer.obtain());
        }
        assertFalse(recycled.contains(PaintBuffer.obtain()));
    }
}
