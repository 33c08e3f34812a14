/*
 * A RadioGroup that sends two kinds of report to one listener: each change of the checked id, and
 * each click on a RadioButton child. Clicks are reported even on the button that is already
 * checked, which raises no checked-change. At construction the group registers itself as its own
 * hierarchy listener and checked-change listener, and it wires click handling onto RadioButton
 * children as they are added or removed.
 */
package com.ximalaya.ting.android.library.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup implements ViewGroup.OnHierarchyChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	
	private OnChildStatusChangeListener mListener;
	
	
	public MyRadioGroup(Context context) {
		super(context);
		init();
	}
	
	public MyRadioGroup(Context context, AttributeSet attr){
		super(context, attr);
		init();
	}
	
	private void init(){
		// A later call to either of these setters replaces this object as that listener, and the
		// matching reports below then stop.
		setOnHierarchyChangeListener(this);
		setOnCheckedChangeListener(this);
	}
	
	public void setOnChildStatusChangeListener(OnChildStatusChangeListener l){
		mListener = l;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if(parent instanceof MyRadioGroup && ( child instanceof RadioButton)){
			// This replaces any click listener the button already had. The button still toggles
			// itself on click, so the group's checking keeps working.
			child.setOnClickListener(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if(parent instanceof MyRadioGroup && ( child instanceof RadioButton)){
			child.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		if(mListener != null){
			// The clicked child is passed as v, so the listener can tell which button was tapped.
			mListener.onCheck(this, v);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(mListener!=null){
			mListener.onCheckChange(group, checkedId);
		}
	}
	
	public static interface OnChildStatusChangeListener{
		public void onCheckChange(RadioGroup group, int checkedId);
		public void onCheck(RadioGroup group, View v);
	}

}
