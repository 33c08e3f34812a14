/*
 * Checks MenuDialog's list rows, click forwarding, title, width and caption editing. Rows are
 * built by asking the list's adapter for a fresh view, so each helper call also runs the dialog's
 * per-row callback.
 */
package com.ximalaya.ting.android.library.view.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    /**
     * No view is passed for reuse, so every call builds a new row and runs the per-row callback
     * once more.
     */
    private static View row(MenuDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static String caption(MenuDialog dialog, int position) {
        return ((TextView) row(dialog, position).findViewById(R.id.group_item)).getText().toString();
    }

    /**
     * Runs at xhdpi, where the content layout's width must come out as 700 px.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void listRowsClicksTitleIconCaptionsAndPadWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] clicked = {-1};
        final List<String> captions = new ArrayList<>();
        MenuDialog dialog = new MenuDialog(activity, new ArrayList<>(Arrays.asList("a", "b", "c")), true,
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clicked[0] = position;
                    }
                }, new MenuDialog.ExtraCallback() {
                    public void execute(String caption, MenuDialog.ViewHolder holder) {
                        captions.add(caption);
                    }
                });
        // The title and the new-icon row are set before show and must still appear once the dialog
        // is shown.
        dialog.setHeaderTitle("H");
        dialog.showListNewIcon(2);
        dialog.show();

        assertEquals("H", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(700, dialog.findViewById(R.id.context_ll).getLayoutParams().width);
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // show has already built rows, so the captions list is cleared first. Building rows 0 and
        // 2 must then report exactly their captions, in that order.
        captions.clear();
        assertEquals("a", caption(dialog, 0));
        assertEquals("c", caption(dialog, 2));
        assertEquals(Arrays.asList("a", "c"), captions);

        // A row click reaches the listener with its position.
        list.performItemClick(row(dialog, 1), 1, 0);
        assertEquals(1, clicked[0]);

        // Moving the new icon to row 1 hides it on row 0.
        dialog.showListNewIcon(1);
        assertEquals(View.GONE, row(dialog, 0).findViewById(R.id.new_feature).getVisibility());
        assertEquals(View.VISIBLE, row(dialog, 1).findViewById(R.id.new_feature).getVisibility());

        dialog.setSelection(1, "B");
        // Indexes past either end are ignored. Only the in-range call replaces its caption, and
        // rows built afterwards show the new text.
        dialog.setSelection(3, "x");
        dialog.setSelection(-1, "x");
        assertEquals(Arrays.asList("a", "B", "c"), dialog.getSelections());
        assertEquals("B", caption(dialog, 1));
    }

    @Test
    public void rowsFromAStringArrayResource() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CharSequence[] titles = activity.getResources().getTextArray(android.R.array.emailAddressTypes);
        // Built from a string-array resource: one row per entry, and with no title set the header
        // shows the default 请选择需要的操作.
        MenuDialog dialog = new MenuDialog(activity, android.R.array.emailAddressTypes);
        dialog.show();
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.listview)).getAdapter();
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i].toString(), caption(dialog, i));
        }
        assertEquals("请选择需要的操作", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
    }
}
