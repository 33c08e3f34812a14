/*
 * Checks small static helpers of ToolUtilLib on a Robolectric device: view visibility, dp
 * conversion, screen width, the channel read from manifest meta-data and the external storage
 * check.
 */
package com.ximalaya.ting.android.library.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilLibTest {

    @Test
    public void setVisibilityReachesChildrenAndIgnoresOtherValues() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(group.getContext());
        group.addView(child);
        // The value reaches the group and its child. 12345 is not a visibility constant, so the
        // second call must leave both INVISIBLE.
        ToolUtilLib.setVisibility(group, View.INVISIBLE);
        assertEquals(View.INVISIBLE, group.getVisibility());
        assertEquals(View.INVISIBLE, child.getVisibility());
        ToolUtilLib.setVisibility(group, 12345);
        assertEquals(View.INVISIBLE, group.getVisibility());
        assertEquals(View.INVISIBLE, child.getVisibility());
    }

    @Test
    public void dp2pxRounds() {
        // At the default density of 1.0, 2.6 dp is 2.6 px, which must round up to 3 rather than
        // truncate to 2.
        assertEquals(3, ToolUtilLib.dp2px(RuntimeEnvironment.getApplication(), 2.6f));
    }

    @Test
    public void screenWidthIsTheWindowsAndZeroWithoutContext() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A null context gives 0 instead of failing. With an activity, the result must match the
        // width reported by its window manager's default display.
        assertEquals(0, ToolUtilLib.getScreenWidth(null));
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertTrue(width > 0);
        assertEquals(width, ToolUtilLib.getScreenWidth(activity));
    }

    @Test
    public void channelComesFromMetaData() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Without meta-data the channel is null. The test then writes the UMENG_CHANNEL entry
        // straight into the shadow package info so the next read finds it.
        assertNull(ToolUtilLib.getChannel(app));
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "store");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("store", ToolUtilLib.getChannel(app));
    }

    @Test
    public void sdcardFollowsTheStorageState() {
        // The mounted state gives true and the removed state gives false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ToolUtilLib.checkSdcard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(ToolUtilLib.checkSdcard());
    }
}
