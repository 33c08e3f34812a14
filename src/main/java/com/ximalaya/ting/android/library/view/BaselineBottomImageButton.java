/*
 * ImageButton that reports its measured height as its baseline. A parent that aligns children by
 * baseline therefore lines up this button's bottom edge with its siblings' text baselines.
 */
package com.ximalaya.ting.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.ImageButton;

/**
 * 底部对齐图片Button类
 * 
 * 因图片没有java声明的文字基线,因而通过此控件，令图片在父控件的位置底部对齐。
 */
public class BaselineBottomImageButton extends ImageButton {

	public BaselineBottomImageButton(Context context) {

		super(context);
	}

	public BaselineBottomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaselineBottomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@ViewDebug.ExportedProperty(category = "layout")
	public int getBaseline() {
		// Uses the measured height, which is known after the measure pass, before layout has set
		// the view's bounds.
		return this.getMeasuredHeight();
	}

}
