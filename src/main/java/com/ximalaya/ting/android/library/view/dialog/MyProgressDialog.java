/*
 * Shows a progress dialog whose content is replaced, on each show, by a custom layout with a
 * title, a message and a progress bar. The setters store the title and message in fields and push
 * them into the layout only once show has inflated it; until then, show reads the fields. A
 * placeholder fills an empty title, and a second placeholder fills the message when both are
 * empty.
 */
package com.ximalaya.ting.android.library.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context activity) {
		super(activity);
	}

	private String message,title;
	
	public MyProgressDialog(Context activity, int theme) {
		super(activity, theme);
	}

	private boolean indeterminate = false;

	@Override
	public void setMessage(CharSequence message) {
		// Null becomes the empty string so show can test for emptiness; the text view is updated
		// directly only after show has created the layout.
		this.message = message == null ? "" : message.toString();
		if (layout != null) {
			((TextView)layout.findViewById(R.id.msg_tv)).setText(this.message);
		}
	}
	/**
	 * Stores the title for the custom layout instead of passing it to the dialog's own title.
	 */
	public void setTitle(CharSequence title){
		this.title = title == null ? "" : title.toString();
		if (layout != null) {
			((TextView)layout.findViewById(R.id.title_tv)).setText(this.title);
		}
		
	}
	private View layout;
	
	@Override
	public void show() {
		try {
			super.show();
			// Inflated after super.show and set as the window content, replacing the stock
			// progress views; each show inflates a fresh layout, and the setters then write to
			// that one.
			layout = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog,null);
			this.getWindow().setContentView(layout);
			this.getWindow().setGravity(Gravity.CENTER);
			// Both branches show the title and its border and fall back to a placeholder title;
			// only this branch, where the message is empty, fills in a loading placeholder for it.
			if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title)?"温馨提示":title);
				((TextView)layout.findViewById(R.id.msg_tv)).setText("加载中...");
			}else{
				layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title)?"温馨提示":title);
				((TextView)layout.findViewById(R.id.msg_tv)).setText(message);
			}
			((ProgressBar)layout.findViewById(R.id.progress_bar)).setIndeterminate(indeterminate);
			
			// Dims the screen behind the dialog to half on API 14 and later.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				this.getWindow().setDimAmount(0.5f);
			}
		}catch (Exception e){
			// Any exception thrown while showing is printed and swallowed, so callers of show
			// never see it.
			e.printStackTrace();

		}
	}
	
}
