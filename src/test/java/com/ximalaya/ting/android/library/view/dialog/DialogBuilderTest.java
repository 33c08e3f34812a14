/*
 * Drives DialogBuilder's dialogs through Robolectric and checks their texts, visible buttons and
 * callbacks. Each callback appends its name to a shared log. The log is cleared before each
 * action, so a test sees exactly which callback ran. ShadowAlertDialog supplies the dialog that
 * was shown last.
 */
package com.ximalaya.ting.android.library.view.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {
    private final StringBuilder log = new StringBuilder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * This callback only appends its name to the log, so after an action the log names the
     * callback that ran.
     */
    private DialogBuilder.DialogCallback record(final String name) {
        return new DialogBuilder.DialogCallback() {
            public void onExecute() {
                log.append(name);
            }
        };
    }

    /**
     * All three buttons are set every time, so which ones appear depends only on the show method.
     * The flag is passed to the constructor unchanged, and the extra-button test uses true.
     */
    private DialogBuilder builder(boolean withExtraButton) {
        return new DialogBuilder(activity, withExtraButton).setTitle("T").setMessage("M")
                .setOkBtn("ok", record("ok")).setNeutralBtn("neutral", record("neutral"))
                .setCancelBtn("cancel", record("cancel"));
    }

    /**
     * 1 shows a warning, 2 a confirm, and any other count the three-button dialog.
     */
    private static void show(DialogBuilder builder, int buttons) {
        if (buttons == 1) {
            builder.showWarning();
        } else if (buttons == 2) {
            builder.showConfirm();
        } else {
            builder.showMultiButton();
        }
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean visible(AlertDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachKindShowsItsButtonsAndEachButtonRunsItsCallback() {
        String[] names = {"ok", "cancel", "neutral"};
        int[] ids = {R.id.ok_btn, R.id.cancel_btn, R.id.neutral_btn};
        // Covers 1 + 2 + 3 = 6 cases: each dialog kind, once for each visible button to click.
        // Button i shows only when i is below the count, so a warning shows ok alone, a confirm
        // adds cancel and the multi-button dialog adds neutral. The first separator needs two
        // buttons and the second needs three.
        for (int buttons = 1; buttons <= 3; buttons++) {
            for (int clicked = 0; clicked < buttons; clicked++) {
                show(builder(false), buttons);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("T", text(dialog, R.id.title_tv));
                assertEquals("M", text(dialog, R.id.msg_tv));
                for (int i = 0; i < 3; i++) {
                    assertEquals(names[i], i < buttons, visible(dialog, ids[i]));
                    if (i < buttons) {
                        assertEquals(names[i], text(dialog, ids[i]));
                    }
                }
                assertEquals(buttons > 1, visible(dialog, R.id.btn_separator_border_1));
                assertEquals(buttons > 2, visible(dialog, R.id.btn_separator_border_2));

                log.setLength(0);
                // A click must dismiss the dialog and run that button's callback and no other.
                dialog.findViewById(ids[clicked]).performClick();
                assertFalse(dialog.isShowing());
                assertEquals(names[clicked], log.toString());
            }
        }
    }

    @Test
    public void extraButtonShowsItsTextAndRunsItsCallback() {
        builder(true).setExtraBtn("more", record("extra")).showConfirm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("more", text(dialog, R.id.extra_btn_tv));
        // The click goes to the extra layout, not to the text view that holds the caption.
        dialog.findViewById(R.id.extra_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("extra", log.toString());
    }

    private static void back(AlertDialog dialog) {
        // After back is delivered, the looper is idled so any cancel or dismiss messages it queued
        // are handled before the checks.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cancellingRunsTheCancelCallbackUnlessTurnedOff() {
        builder(false).showWarning();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A warning hides its cancel button, yet going back still runs the cancel callback and
        // closes the dialog.
        assertFalse(visible(dialog, R.id.cancel_btn));
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("cancel", log.toString());

        log.setLength(0);
        builder(false).setCancelable(false).showConfirm();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is not cancelable, so back leaves it open. The empty log checked at the end
        // shows no callback ran here either.
        back(dialog);
        assertTrue(dialog.isShowing());

        builder(false).setOutsideTouchExecCallback(false).showConfirm();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the cancel callback turned off, back still closes the dialog but runs nothing.
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("", log.toString());
    }

    @Test
    public void linkInHtmlMessageGoesToTheUrlCallback() {
        final String[] url = new String[1];
        // The message is parsed as HTML. The tag is dropped from the text, its link becomes the
        // only clickable span, and clicking that span hands the href to the URL callback.
        builder(false).setMessage("see <a href=\"http://example.test/a\">this</a>")
                .setUrlCallback(new DialogBuilder.UrlCallback() {
                    public void goToUrl(String u) {
                        url[0] = u;
                    }
                }).showConfirm();
        TextView msg = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg_tv);
        Spanned text = (Spanned) msg.getText();
        assertEquals("see this", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(msg);
        assertEquals("http://example.test/a", url[0]);
    }
}
