/*
 * Checks MyProgressDialog's default title and message. Texts given before show must appear once it
 * shows. Texts given afterwards must update the visible views at once.
 */
package com.ximalaya.ting.android.library.view.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProgressDialogTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultsThenTextsSetBeforeAndAfterShow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyProgressDialog dialog = new MyProgressDialog(activity);
        // Nothing is set here, so the defaults 温馨提示 and 加载中... must be shown.
        dialog.show();
        assertEquals("温馨提示", text(dialog, R.id.title_tv));
        assertEquals("加载中...", text(dialog, R.id.msg_tv));

        dialog = new MyProgressDialog(activity);
        dialog.setTitle("T");
        dialog.setMessage("M");
        dialog.show();
        assertEquals("T", text(dialog, R.id.title_tv));
        assertEquals("M", text(dialog, R.id.msg_tv));
        dialog.setTitle("T2");
        dialog.setMessage("M2");
        assertEquals("T2", text(dialog, R.id.title_tv));
        assertEquals("M2", text(dialog, R.id.msg_tv));
    }
}
