/*
 * Shows a modal list of text choices under a header title, built from either a string list or a
 * string-array resource. Every constructor ends in the five-argument list constructor, which only
 * stores state; the views are built in onCreate, which Dialog runs on the first show. The inner
 * adapter reads the outer list, icon type and highlighted position directly, so the setters that
 * change them call notifyDataSetChanged to redraw. Each row goes through an optional ExtraCallback
 * after its title and icon are set, so callers can adjust the row. The click listener is attached
 * in show, so it must be set before showing.
 */
package com.ximalaya.ting.android.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;
import com.ximalaya.ting.android.library.util.ToolUtilLib;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {
    public static final int TYPE_NEW = 0;
    public static final int TYPE_WIFI = 1;
    private ListView mListView;
    private MenuAdapter mAdapter;
    /**
     * Header text is applied only in onCreate, so setHeaderTitle must be called before the first
     * show to take effect.
     */
    private String mTitle = "请选择需要的操作";
    private List<String> mSelections;
    private Activity mContext;
    private OnItemClickListener mListener;
    /**
     * Picks the row icon: TYPE_NEW (the default 0) or TYPE_WIFI, while any other value keeps the
     * layout's own image. It is read only when a row view is first inflated, so it must be set
     * before the list is drawn.
     */
    private int mDrawableType = 0;
    private boolean isPad = false;
    /**
     * Index of the one row whose icon is visible; -1 matches no row, so every icon is hidden.
     */
    private int mPosition2showNewIcon = -1;
    private ExtraCallback mCallback;

    public MenuDialog(Activity context, int titlesId, boolean isPad, OnItemClickListener listener) {
        this(context, getTitles(context, titlesId), isPad, listener, null);
    }

    public MenuDialog(Activity context, int titlesId, OnItemClickListener listener) {
        this(context, getTitles(context, titlesId), false, listener, null);
    }

    public MenuDialog(Activity context, int titlesId, boolean isPad, OnItemClickListener listener,
            ExtraCallback callback) {
        this(context, getTitles(context, titlesId), isPad, listener, callback);
    }

    public MenuDialog(Activity context, int titlesId, OnItemClickListener listener,
            ExtraCallback callback) {
        this(context, getTitles(context, titlesId), false, listener, callback);
    }

    public MenuDialog(Activity context, List<String> titles, boolean isPad, OnItemClickListener listener) {
        this(context, titles, isPad, listener, null);
    }

    public MenuDialog(Activity context, List<String> titles, boolean isPad, OnItemClickListener listener,
            int newDrawable) {
        this(context, titles, isPad, listener, null);
        // The drawable type is set after the chained constructor returns, but onCreate has not run
        // yet, so rows built later use it.
        setDrawable(newDrawable);
    }


    public MenuDialog(Activity context, List<String> titles, OnItemClickListener listener) {
        this(context, titles, false, listener, null);
    }

    public MenuDialog(Activity context, List<String> titles, boolean isPad) {
        this(context, titles, isPad, null, null);
    }

    public MenuDialog(Activity context, List<String> titles) {
        this(context, titles, false, null, null);
    }

    public MenuDialog(Activity context, int titlesId) {
        this(context, getTitles(context, titlesId), false, null, null);
    }

    /**
     * Copies a string-array resource into a new ArrayList through the application context, turning
     * each CharSequence into a String; the list is mutable, so setSelection can replace its
     * entries.
     */
    private static List<String> getTitles(Context context, int resId) {
        List<String> target = new ArrayList<>();
        CharSequence[] arrays = context.getApplicationContext().getResources().getTextArray(resId);
        for (CharSequence title : arrays) {
            target.add(title.toString());
        }
        return target;
    }

    /**
     * Every other constructor delegates here, and this one only stores its arguments, leaving view
     * setup to onCreate. The titles list is kept by reference, so later changes to it show up in
     * the menu.
     */
    public MenuDialog(Activity context, List<String> titles, boolean isPad, OnItemClickListener listener,
            ExtraCallback callback) {
        super(context, R.style.menuDialog);
        mContext = context;
        mSelections = titles;
        this.isPad = isPad;
        mListener = listener;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the layout's own title_tv shows the header instead of a
        // window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_dialog);

        if (isPad) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.context_ll);
            ViewGroup.LayoutParams lp = ll.getLayoutParams();
            // On tablets the content container is fixed at 350 dp, converted to pixels for this
            // display.
            lp.width = ToolUtilLib.dp2px(getContext(), 350);
            ll.setLayoutParams(lp);
        }

        mListView = (ListView) findViewById(R.id.listview);
        ((TextView) findViewById(R.id.title_tv)).setText(mTitle);

        // The anonymous subclass passes each bound row to mCallback when one is set, so the
        // callback sees every row as it is drawn.
        mAdapter = new MenuAdapter() {

            @Override
            public void refreshExtra(String caption, ViewHolder holder) {
                if (mCallback != null) {
                    mCallback.execute(caption, holder);
                }
            }
        };

        mListView.setAdapter(mAdapter);
    }

    public void setHeaderTitle(String title) {
        mTitle = title;
    }

    /**
     * Swaps in the backing list; the adapter reads mSelections on every call, so notifying is
     * enough to redraw. Before onCreate the adapter is null, and the new list is used once the
     * adapter is built.
     */
    public void setSelections(List<String> selections) {
        mSelections = selections;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public List<String> getSelections() {
        return mSelections;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    /**
     * Calls with a null list or an index out of range are ignored. The entry is replaced in place,
     * so the list must support set; for example, index 1 in a three-item list redraws the second
     * row.
     */
    public void setSelection(int index, String selection) {
        if (mSelections == null || index < 0 || index >= mSelections.size()) {
            return;
        }
        mSelections.set(index, selection);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setDrawable(int drawable) {
        mDrawableType = drawable;
    }

    /**
     * Moves the visible icon to one row: 2 on a four-row menu shows only the third row's icon, and
     * any index outside 0..3 hides them all.
     */
    public void showListNewIcon(int position) {
        mPosition2showNewIcon = position;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getListNewIconPosition() {
        return mPosition2showNewIcon;
    }

    @Override
    public void show() {

        super.show();
        // Attached after super.show because mListView exists only once onCreate has run on the
        // first show; a listener set later applies at the next show.
        mListView.setOnItemClickListener(mListener);
    }

    public interface ExtraCallback {
        public void execute(String caption, MenuDialog.ViewHolder holder);
    }

    abstract class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSelections.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so listeners should rely on the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and keep their views in a holder stored as the tag; recycled
            // rows reuse theirs, so the icon image chosen below is not set again for them.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_dialog_item,
                        null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(R.id.group_item);
                holder.icon = (ImageView) convertView.findViewById(R.id.new_feature);

                switch (mDrawableType) {
                case TYPE_NEW:
                    holder.icon.setImageResource(R.drawable.new_img);
                    break;
                case TYPE_WIFI:
                    holder.icon.setImageResource(R.drawable.wifi_device_selected);
                default:
                    break;
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(mSelections.get(position));
            // Visibility is reset on every bind because a recycled row may still show a previous
            // row's state.
            if (position == mPosition2showNewIcon) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            // Called last so the callback can override the title or icon that was just set.
            refreshExtra(mSelections.get(position), holder);
            return convertView;
        }

        public abstract void refreshExtra(String caption, ViewHolder holder);
    }


    /**
     * Row views handed to ExtraCallback; as a non-static inner class, an instance needs a
     * MenuDialog.
     */
    public class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
