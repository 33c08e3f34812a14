/*
 * Builds and shows an AlertDialog whose content is an inflated custom layout with a title, a
 * message and up to four buttons. The constructors create the dialog and inflate the layout. The
 * chained setters only store texts, callbacks and flags, except setTextClickable, which changes
 * the layout at once. One of showWarning, showConfirm or showMultiButton then shows the dialog and
 * fills the views via initMain. It wires each shown button to dismiss the dialog and then run its
 * DialogCallback, and sets separator visibility to match the button count. When a UrlCallback is
 * set, links in the message go to it.
 */
package com.ximalaya.ting.android.library.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.library.R;

/**
 * 常用对话框的创建
 */
public class DialogBuilder {
	/**
	 * Defaults used when the matching setter is never called; the id-based setters resolve their
	 * text at once through the dialog's context.
	 */
	private String title = "温馨提示";
	private CharSequence message = "是否确认？";
	private String okBtnText = "确定";
	private String neutralBtnText = "忽略";
	/**
	 * Read only by applyExtra, which uses it only when the layout with the extra button was
	 * inflated.
	 */
	private String extraBtnText = "";
	private String cancelBtnText = "取消";
	private View layout;
	private DialogCallback okCallback;
	private DialogCallback neutralCallback;
	private DialogCallback cancelCallback;
	private DialogCallback extraCallback;
	/**
	 * The public constructors create it, and every id-based setter and initMain depend on it being
	 * non-null.
	 */
	private AlertDialog dialog;
	/**
	 * 是否可取消
	 */
	private boolean cancelable = true;
	private boolean outsideTouchCancel = true;
	/**
	 * applyCancel installs the cancel listener that runs cancelCallback only when this and
	 * outsideTouchCancel are both true.
	 */
	private boolean outsideTouchExecCallback = true;
	private boolean withExtraButton = false;
	private UrlCallback urlCallback;
	private DialogInterface.OnKeyListener onKeyListener;

	private DialogBuilder() {
		;
	}

	public DialogBuilder(Context actvity) {
		// The themed AlertDialog.Builder constructor exists only from API 11, so older versions
		// use the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(actvity, R.style.menuDialog).create();
		} else {
			dialog = new AlertDialog.Builder(actvity).create();
		}
		layout = LayoutInflater.from(actvity).inflate(R.layout.alert_dialog, null);
	}
	
	public DialogBuilder(Context actvity, boolean withExtraButton) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(actvity, R.style.menuDialog).create();
		} else {
			dialog = new AlertDialog.Builder(actvity).create();
		}
		// The extra-button layout must contain extra_layout and extra_btn_tv, which applyExtra
		// looks up.
		if(withExtraButton){
			layout = LayoutInflater.from(actvity).inflate(R.layout.alert_dialog_with_button, null);
		} else{
			layout = LayoutInflater.from(actvity).inflate(R.layout.alert_dialog, null);
		}
		this.withExtraButton = withExtraButton;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	public DialogBuilder setTitle(int titleId) {
		this.title = dialog.getContext().getString(titleId);
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}
	
	public DialogBuilder setMessage(int messageId) {
		this.message = dialog.getContext().getString(messageId);
		return this;
	}

	/**
	 * 让消息文本中的链接可点击
	 */
	public DialogBuilder setTextClickable() {
		// Acts on the layout right away rather than at show time; the movement method stays when
		// initMain later sets the message text.
		TextView msg = (TextView) layout.findViewById(R.id.msg_tv);
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		 return this;
	}

	public DialogBuilder setOkBtn(String okBtnText) {
		this.okBtnText = okBtnText;
		return this;
	}
	
	public DialogBuilder setOkBtn(int okBtnTextId) {
		this.okBtnText = dialog.getContext().getString(okBtnTextId);
		return this;
	}

	public DialogBuilder setOkBtn(String okBtnText, DialogCallback okCallback) {
		this.okBtnText = okBtnText;
		this.okCallback = okCallback;
		return this;
	}

	public DialogBuilder setOkBtn(DialogCallback okCallback) {
		this.okCallback = okCallback;
		return this;
	}
	
	public DialogBuilder setOkBtn(int okBtnTextId, DialogCallback okCallback) {
		this.okBtnText = dialog.getContext().getString(okBtnTextId);
		this.okCallback = okCallback;
		return this;
	}

	public DialogBuilder setNeutralBtn(String neutralBtnText, DialogCallback neutralCallback) {
		this.neutralBtnText = neutralBtnText;
		this.neutralCallback = neutralCallback;
		return this;
	}
	public DialogBuilder setNeutralBtn(int neutralBtnTextId, DialogCallback neutralCallback) {
		this.neutralBtnText = dialog.getContext().getString(neutralBtnTextId);
		this.neutralCallback = neutralCallback;
		return this;
	}


	public DialogBuilder setCancelBtn(String cancelBtnText, DialogCallback cancelCallback) {
		this.cancelBtnText = cancelBtnText;
		this.cancelCallback = cancelCallback;
		return this;
	}
	
	public DialogBuilder setCancelBtn(int cancelBtnTextId, DialogCallback cancelCallback) {
		this.cancelBtnText = dialog.getContext().getString(cancelBtnTextId);
		this.cancelCallback = cancelCallback;
		return this;
	}

	public DialogBuilder setCancelBtn(DialogCallback cancelCallback) {
		this.cancelCallback = cancelCallback;
		return this;
	}

	public DialogBuilder setCancelBtn(String cancelBtnText) {
		this.cancelBtnText = cancelBtnText;
		return this;
	}
	
	public DialogBuilder setCancelBtn(int cancelBtnTextId) {
		this.cancelBtnText = dialog.getContext().getString(cancelBtnTextId);
		return this;
	}

	public DialogBuilder setExtraBtn(String extraBtnText, DialogCallback callback) {
		this.extraBtnText = extraBtnText;
		this.extraCallback = callback;
		return this;
	}
	
	/**
	 * Turning cancel off also clears outside-touch cancel and its callback; turning it back on
	 * restores neither.
	 */
	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		if(!cancelable){
			setOutsideTouchCancel(false);
			setOutsideTouchExecCallback(false);
		}
		return this;
	}

	/**
	 * Passing false also clears outsideTouchExecCallback. Setting that flag back to true has no
	 * effect while this one is false, because applyCancel checks this flag first.
	 */
	public DialogBuilder setOutsideTouchCancel(boolean outsideTouchCancel) {
		if(!outsideTouchCancel){
			outsideTouchExecCallback = false;
		}
		this.outsideTouchCancel = outsideTouchCancel;
		return this;
	}

	public DialogBuilder setOutsideTouchExecCallback(boolean execute) {
		this.outsideTouchExecCallback = execute;
		return this;
	}
	
	public DialogBuilder setUrlCallback(UrlCallback urlCallback){
		this.urlCallback = urlCallback;
		return this;
	}
	
	public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
		this.onKeyListener = onKeyListener;
		return this;
	}

	/**
	 * Shows only the ok button: neutral and cancel are hidden, all separators are hidden, and the
	 * ok background is replaced after applyOk has wired it.
	 */
	public void showWarning() {
		initMain();
		applyExtra();
		applyNeutral(false);
		// With false the cancel button is hidden, but applyCancel may still install the
		// outside-touch cancel listener.
		applyCancel(false);
		applyOk(true);
		// 这里设置ok按钮图片
		layout.findViewById(R.id.ok_btn).setBackgroundResource(R.drawable.round_bottom_btn_bg_selector);
		refreshBorder(0);
	}

	/**
	 * Each apply call touches its own views, so the order of applyOk, applyCancel and applyNeutral
	 * here does not change the result.
	 */
	public void showConfirm() {
		initMain();
		applyExtra();
		applyOk(true);
		applyCancel(true);
		applyNeutral(false);
		refreshBorder(1);
	}
	
	public void showMultiButton() {
		initMain();
		applyExtra();
		applyOk(true);
		applyCancel(true);
		applyNeutral(true);
		refreshBorder(2);
	}
	
	/**
	 * show() runs before setContentView because AlertDialog builds its own content when it is
	 * first shown; setting the layout afterwards replaces that content instead of being replaced
	 * by it.
	 */
	private void initMain() {
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(outsideTouchCancel);
		// Dims the screen behind the dialog to half strength on API 14 and above only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setDimAmount(0.5f);
		}
		if(onKeyListener != null){
			dialog.setOnKeyListener(onKeyListener);
		}
		((TextView) layout.findViewById(R.id.title_tv)).setText(title);
		// The message is parsed as HTML only when a UrlCallback is set; otherwise it is shown as
		// plain text with any tags left as they are.
		if (urlCallback != null) {
			setTextWithHtml((TextView) layout.findViewById(R.id.msg_tv), message, urlCallback);
		} else {
			((TextView) layout.findViewById(R.id.msg_tv)).setText(message);
		}
	}
	
	/**
	 * Values other than 0, 1 or 2 leave both separators as they are.
	 */
	private void refreshBorder(int borderCount) {
		if(borderCount == 0){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
		} else if(borderCount == 1){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
		} else if(borderCount == 2){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);
		}
	}
	
	private void applyOk(boolean visible) {
		if (visible) {
			Button okBtn = (Button) layout.findViewById(R.id.ok_btn);
			okBtn.setText(okBtnText);
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismisses before running the callback, so a callback that opens another
					// dialog does so after this one is closed.
					if (dialog != null) {
						dialog.dismiss();
					}
					if (okCallback != null) {
						okCallback.onExecute();
					}
				}
			});
			okBtn.setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.ok_btn).setVisibility(View.GONE);
		}
	}
	
	private void applyExtra() {
		if(withExtraButton){
			RelativeLayout extraBtnLayout = (RelativeLayout) layout.findViewById(R.id.extra_layout);
			extraBtnLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (extraCallback != null) {
						extraCallback.onExecute();
					}
				}
			});
			TextView btnTv = (TextView) layout.findViewById(R.id.extra_btn_tv);
			btnTv.setText(extraBtnText);
		}
	}
	
	/**
	 * The visible branch never calls setVisibility, so whether the neutral button shows then
	 * depends on the layout.
	 */
	private void applyNeutral(boolean visible) {
		if (visible) {
			Button neutralBtn = (Button) layout.findViewById(R.id.neutral_btn);
			neutralBtn.setText(neutralBtnText);
			neutralBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (neutralCallback != null) {
						neutralCallback.onExecute();
					}
				}
			});
			
		} else {
			layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
		}
	}
	
	private void applyCancel(boolean visible) {
		if (visible) {
			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
			cancelBtn.setText(cancelBtnText);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (cancelCallback != null) {
						cancelCallback.onExecute();
					}
				}
			});
			
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		}
		// Back-key and outside-touch cancels call onCancel, but button clicks only dismiss, so
		// cancelCallback runs once for whichever path closes the dialog.
		if(outsideTouchCancel){
			if(outsideTouchExecCallback){
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						
						if (cancelCallback != null) {
							cancelCallback.onExecute();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Parses content as HTML and replaces each URLSpan with a MyURLSpan over the same range, so
	 * clicks go to the callback; content.toString() drops any spans the caller passed in.
	 */
	private static void setTextWithHtml(TextView tv, CharSequence content, final UrlCallback callback) {
		tv.setText(Html.fromHtml(content.toString()));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence charSequence = tv.getText();
		// setMovementMethod above makes the TextView store its text as a Spannable, so this check
		// normally passes.
		if (charSequence instanceof Spannable) {
			int end = charSequence.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
			
			for (URLSpan url : urls) {
				style.removeSpan(url);
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), callback);
				// Start and end come from sp, the text shown before, whose offsets match the copy
				// in style.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(style);
		}
	}
	
	/**
	 * ClickableSpan that passes its stored link target to the UrlCallback instead of opening it; a
	 * null callback makes the click do nothing.
	 */
	private static class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private UrlCallback mCallback;

		MyURLSpan(String url, UrlCallback callback) {
			mUrl = url;
			mCallback = callback;
		}

		@Override
		public void onClick(View widget) {
			if (mCallback != null) {
				mCallback.goToUrl(mUrl);
			}
		}
	}
	
	/**
	 * Receives the href of a tapped message link when the message was parsed as HTML.
	 */
	public interface UrlCallback {
		void goToUrl(String url);
	}
	
	/**
	 * Run after the dialog is dismissed by the matching button or, for the cancel callback, after
	 * a cancel.
	 */
	public interface DialogCallback {
		
		void onExecute();
	}
}
