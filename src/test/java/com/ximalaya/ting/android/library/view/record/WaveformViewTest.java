/*
 * Tests WaveformView by drawing its frames into a bitmap that FrameHolder supplies in place of a
 * real surface, then reading pixel colors and bar heights along the row just above the play
 * pointer. setUp sizes the view to 120 by 50, hands it one shared sample list, and calls the
 * surface callbacks by hand. Each test refills that list and sets a mode through show, then waits
 * until frames are posted, because drawing happens apart from the test thread. Touch tests record
 * listener callbacks as strings, and the last test checks the XML attributes and that pausing
 * stops frames.
 */
package com.ximalaya.ting.android.library.view.record;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveformViewTest {
    /**
     * Assertions use row BASE - 1, the lowest bar row, and bar heights are counted upward from it.
     */
    private static final int W = 120, H = 50, BASE = 47; // the play pointer takes 3 dp below the bars
    /**
     * Opaque ARGB forms of the hex colors given as attributes in setUp, so a pixel read from the
     * bitmap compares equal to them.
     */
    private static final int RECORDING = 0xffff0000, SOUND = 0xff00ff00, PLAYED = 0xffff00ff, BACKGROUND = 0xff202020;

    /**
     * Given to the view once by setAmps and then refilled in place by show, so the view keeps
     * reading this same list.
     */
    private final List<Integer> amps = new ArrayList<>();
    private final FrameHolder holder = new FrameHolder();
    private WaveformView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new WaveformView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barWidth, "4px").addAttribute(R.attr.barPadding, "2px")
                .addAttribute(R.attr.recordingColor, "#ff0000").addAttribute(R.attr.backgroundSoundColor, "#00ff00")
                .addAttribute(R.attr.playedColor, "#ff00ff").addAttribute(R.attr.backgroundColor, "#202020")
                .addAttribute(R.attr.cutter, "@drawable/wifi_device_selected").build());
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(W, H));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        view.setAmps(amps);
        // The holder's addCallback does nothing, so the surface lifecycle is driven directly here,
        // with the same size as the layout.
        view.getController().surfaceCreated(holder);
        view.getController().surfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
    }

    @After
    public void tearDown() {
        // Ends the surface lifecycle that setUp began, once for each test.
        view.getController().surfaceDestroyed(holder);
    }

    private void show(int mode, int... values) {
        // The list is refilled under its own monitor because frames are drawn outside the test
        // thread while it changes.
        synchronized (amps) {
            amps.clear();
            for (int v : values) {
                amps.add(v);
            }
        }
        view.setMode(mode);
    }

    private static int[] repeat(int value, int count) {
        int[] values = new int[count];
        java.util.Arrays.fill(values, value);
        return values;
    }

    /** Height of the colored run standing on the baseline at x. */
    private static int barHeight(Bitmap frame, int x) {
        int h = 0;
        // Stops at the first background pixel or after BASE rows, so a bar of sample 10 reads as
        // 10 and an empty column reads as 0.
        while (h < BASE && frame.getPixel(x, BASE - 1 - h) != BACKGROUND) {
            h++;
        }
        return h;
    }

    @Test
    public void recordModeRightAlignsBarsAndDropsTheOldest() throws Exception {
        show(WaveformView.MODE_RECORD, 10, 20, 30);
        // Two frames are awaited because a frame already in progress when show returns may have
        // been drawn from the old data.
        Bitmap frame = holder.awaitFrames(2);
        // 3 bars of 4 px with 2 px gaps end at the right edge
        assertEquals(BACKGROUND, frame.getPixel(103, BASE - 1));
        assertEquals(RECORDING, frame.getPixel(105, BASE - 1));
        // Bars start at x 104, 110 and 116 with a 6 px step, and each one's height in px equals
        // its sample value.
        assertEquals(10, barHeight(frame, 105));
        assertEquals(20, barHeight(frame, 111));
        assertEquals(30, barHeight(frame, 117));

        int[] many = new int[25];
        for (int i = 0; i < many.length; i++) {
            many[i] = i + 1;
        }
        show(WaveformView.MODE_RECORD, many);
        frame = holder.awaitFrames(2);
        // (120 + 2) / 6 = 20 bars fit: the first 5 samples are dropped
        assertEquals(6, barHeight(frame, 1));
        // The last bar covers x 114 to 117 and holds sample 25, and the first covers x 0 to 3 and
        // holds sample 6.
        assertEquals(25, barHeight(frame, 115));
    }

    @Test
    public void playModeSplitsColorsAtTheProgress() throws Exception {
        view.updatePlayerProgress(0.5f);
        show(WaveformView.MODE_PLAY, repeat(10, 34));
        Bitmap frame = holder.awaitFrames(2);
        // 120 px less half the 47 px cutter hold 17 bars; 34 samples average down to them
        assertEquals(PLAYED, frame.getPixel(1, BASE - 1));
        assertEquals(10, barHeight(frame, 1));
        assertEquals(PLAYED, frame.getPixel(43, BASE - 1));
        assertEquals(SOUND, frame.getPixel(55, BASE - 1));
        assertEquals(SOUND, frame.getPixel(97, BASE - 1));
        assertEquals(BACKGROUND, frame.getPixel(110, BASE - 1));
    }

    private List<String> listen() {
        final List<String> events = new ArrayList<>();
        view.setOnCutListener(new WaveformView.OnCutListener() {
            public void onStartDrag(float percent) { events.add("start " + percent); }
            public void onDragging(float percent) { events.add("drag " + percent); }
            public void onStopDrag(float percent) { events.add("stop " + percent); }
        });
        view.setClickListener(new WaveformView.ClickListener() {
            public void onClick(float percent) { events.add("click " + percent); }
        });
        return events;
    }

    @Test
    public void editModeDragsTheCutterAndReportsTaps() throws Exception {
        // The view reports each callback as a percent, and the string shows the order they arrived
        // in.
        List<String> events = listen();
        show(WaveformView.MODE_EDIT, repeat(10, 34));
        holder.awaitFrames(2);
        // 17 bars end at 100, where the cutter rests
        touch(MotionEvent.ACTION_DOWN, 100);
        // The percent is x over the 100 px bar span, clamped to 0 to 1: 50 gives 0.5, 300 gives
        // 1.0, -20 gives 0.0, and a tap at 25 gives 0.25.
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, -20);
        touch(MotionEvent.ACTION_DOWN, 25);
        touch(MotionEvent.ACTION_UP, 25);
        assertEquals("[start 1.0, drag 0.5, drag 1.0, stop 0.0, click 0.25]", events.toString());
    }

    @Test
    public void editModeIgnoresTouchesWithoutWaveformData() throws Exception {
        List<String> events = listen();
        show(WaveformView.MODE_EDIT);
        holder.awaitFrames(2);
        // The cutter rests at the right edge; a press there, a drag, a release and a tap
        float[][] touches = {{MotionEvent.ACTION_DOWN, W}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_UP, 60}, {MotionEvent.ACTION_DOWN, 30}, {MotionEvent.ACTION_UP, 30}};
        for (float[] t : touches) {
            // With no samples, the view consumes none of these events and calls no listener.
            assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) t[0], t[1], 20, 0)));
        }
        assertEquals("[]", events.toString());
    }

    private void touch(int action, float x) {
        // Requires the view to consume every event, so that no event in a gesture is dropped.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0)));
    }

    @Test
    public void stopModeDrawsVisibleBarsFromTheLeft() throws Exception {
        show(WaveformView.MODE_STOP, 10, 20, 30);
        Bitmap frame = holder.awaitFrames(2);
        assertEquals(RECORDING, frame.getPixel(1, BASE - 1));
        assertEquals(10, barHeight(frame, 1));
        // The last of three samples appears at x 97, near the end of the bar span, not in the
        // third 6 px slot.
        assertEquals(30, barHeight(frame, 97));
    }

    @Test
    public void attributesFromXmlAndPauseResume() throws Exception {
        // The 4px and 2px attributes come back as the same pixel counts, and the cutter's width
        // comes from its drawable.
        assertEquals(4, view.getBarWidth());
        assertEquals(2, view.getBarPadding());
        assertEquals(BACKGROUND, view.getBackgroundColor());
        assertEquals(16, view.getCutterBitmap().getWidth());
        show(WaveformView.MODE_RECORD, 10);
        holder.awaitFrames(1);
        view.onPause();
        // The first sleep lets any frame already under way finish; the count must then stay the
        // same across the second one.
        Thread.sleep(300);
        int posted = holder.posted();
        Thread.sleep(300);
        assertEquals(posted, holder.posted());
        view.onResume();
        // A fresh frame after onResume shows that drawing starts again.
        holder.awaitFrames(1);
    }

    /** Stands for the device's screen: each frame is drawn into a bitmap. */
    private static class FrameHolder implements SurfaceHolder {
        private final Bitmap surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        private Bitmap last;
        private int posted;

        synchronized int posted() {
            return posted;
        }

        /**
         * The target is set from the count when the call begins, and waiting in 50 ms steps
         * releases the monitor so unlockCanvasAndPost can run. It gives up after 5 s, and the
         * frame it returns may be newer than the target.
         */
        synchronized Bitmap awaitFrames(int count) throws InterruptedException {
            int target = posted + count;
            long end = System.currentTimeMillis() + 5000;
            while (posted < target && System.currentTimeMillis() < end) {
                wait(50);
            }
            assertTrue("no frame drawn", posted >= target);
            return last;
        }

        /**
         * Every frame draws over the same bitmap, so content from the previous frame stays unless
         * the view paints over it.
         */
        public Canvas lockCanvas() { return new Canvas(surface); }
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // The copy keeps the returned frame fixed while the next frame draws into the surface.
            last = surface.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
            notifyAll();
        }
        public boolean isCreating() { return false; }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
        public Surface getSurface() { return null; }
    }
}
