/*
 * Static Android helpers: a check for mounted, writable external storage, a visibility setter for
 * a view and its direct children, and lookups of the channel meta-data value and the default
 * display width, both cached in static fields after the first successful read. A dp-to-pixel
 * conversion rounds to the nearest pixel.
 */
package com.ximalaya.ting.android.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ToolUtilLib
{
	public static boolean checkSdcard()
	{
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag))
		{
			// Storage that is mounted but read-only still returns false, because canWrite is
			// checked.
			return Environment.getExternalStorageDirectory().canWrite();
		}
		return false;
	}
	
	/**
	 * 设置visibility, visibility必须是gone, visible, invisible,否则忽略 
	 * @param view
	 * @param visibility
	 */
	public static void setVisibility(View view, int visibility)
	{
		if (view == null)
			return;
		// Values other than the three cases match no label, so the call does nothing.
		switch (visibility)
		{
		case View.GONE:
		case View.VISIBLE:
		case View.INVISIBLE:
			
			// Only direct children are changed, not deeper descendants, and they are set before
			// the parent itself.
			if (view instanceof ViewGroup)
			{
				ViewGroup group = ((ViewGroup)view);
				int childCount = group.getChildCount();
				if (childCount != 0)
				{
					for (int i = 0; i < childCount; i++)
					{
						View child = group.getChildAt(i);
						if (null != child)
						{
							child.setVisibility(visibility);
						}
					}
				}
			}
			
			view.setVisibility(visibility);
			break;
		}
	}
	//============ share data============
	private static String channel = null;
	/**
	 * Zero means not read yet; once set, the value is kept for the process, so later display width
	 * changes are not picked up.
	 */
	private static int screenWidth = 0;
	
	/**
	 * 获取渠道名
	 */
	public static String getChannel(Context myApplication) {
		// Any exception, including one from missing meta-data, leaves channel null, so the next
		// call tries again.
		if (channel == null) {
			try {
				ApplicationInfo appInfo = myApplication.getPackageManager().getApplicationInfo(myApplication.getPackageName(), PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
			}
		}
		return channel;
	}
	
	/**
	 * 获取窗口的宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		if (screenWidth == 0) {
			if(context == null){
				// A null context returns 0 without caching anything, so a later call with a
				// context still reads the width.
				return 0;
			}
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
		}
		return screenWidth;
	}
	
	public static int dp2px(Resources res, float dpValue) {
		final float scale = res.getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to nearest: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int dp2px(Context context, float dpValue) {
		return dp2px(context.getResources(), dpValue);
	}
}
