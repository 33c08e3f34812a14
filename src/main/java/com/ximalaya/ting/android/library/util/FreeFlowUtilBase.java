/*
 * Opens outgoing HTTP connections either directly or through an HTTP proxy, based on the active
 * network type and a stored order status. getNetType reads the active network through mContext and
 * sorts mobile links into net or wap by their extra info. isOrdered reads the "order_status"
 * integer through SharedPreferencesUtil. getHttpURLConnection combines both results with the
 * shared isNeedFreeFlowProxy flag, picks a proxy host and adds a Basic Authorization header built
 * from APPKEY and KEY. mContext must be assigned before these methods run, since getNetType calls
 * getSystemService on it.
 */
package com.ximalaya.ting.android.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import sun.misc.BASE64Encoder;

public class FreeFlowUtilBase {

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_WAP = 1;
	public static final int TYPE_NET = 2;
	
	/**
	 * 订购状态未知
	 */
	public static final int UNKNOWN_STATUS = -1;
	/**
	 * 没有订购
	 */
	public static final int NO_ORDER_STATUS = 0;
	/**
	 * 已订购
	 */
	public static final int ORDERED_STATUS = 1;
	/**
	 * 需要取消重新订购
	 */
	public static final int REORDER_STATUS = 2;
	/**
	 * Shared by every static method here and null until a caller assigns it; getNetType fails on
	 * null.
	 */
	public static Context mContext = null;
	
	private static final String ORDER_STATUS = "order_status";
	
	public static String NET_PROXY_HOST = "58.254.132.94";
	public static String WAP_PROXY_HOST = "10.123.254.46";
	public static String APPKEY = "YOUR_APP_KEY";
	public static String KEY = "YOUR_KEY";
	/**
	 * Volatile so a value written on one thread is seen by threads calling getHttpURLConnection;
	 * true forces the proxy path whatever the order status or network type.
	 */
	public static volatile boolean isNeedFreeFlowProxy = false;

	/**
	 * 获取当前的网络环境
	 * 
	 * @return 0其他网络，1wap网络，2net网络 
	 */
	public static int getNetType() {
		int result = TYPE_OTHER;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A missing or unavailable network yields TYPE_OTHER, and so does any non-mobile type such
		// as wifi.
		if (netInfo != null && netInfo.isAvailable()) {
			int type = netInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String info = null;
				if (netInfo.getExtraInfo() != null)
					info = netInfo.getExtraInfo().toLowerCase();
				// Example: extra info "MyNet" lowercases to "mynet", which contains "net", giving
				// TYPE_NET; null or "mywap" gives TYPE_WAP.
				if (info != null && info.contains("net")) {
					result = TYPE_NET;
				} else {
					result = TYPE_WAP;
				}
			}
		}
		return result;
	}
	
	
	public static boolean isOrdered() {
		int isOrder = SharedPreferencesUtil.getInstance(mContext).getInt(
				ORDER_STATUS, UNKNOWN_STATUS);
		// A missing key reads as UNKNOWN_STATUS, which counts as not ordered like NO_ORDER_STATUS;
		// REORDER_STATUS counts as ordered.
		return isOrder == ORDERED_STATUS || isOrder == REORDER_STATUS;
	}

	/**
	 * 打开一个HttpURLConnection并且设置好超时
	 */
	public static HttpURLConnection getHttpURLConnection(URL url) throws IOException {
		HttpURLConnection huc = null;
		int netType = FreeFlowUtilBase.getNetType();
		//如果订购成功了，wifi下用原来的网址
		if (!isNeedFreeFlowProxy && (!FreeFlowUtilBase.isOrdered() || netType == FreeFlowUtilBase.TYPE_OTHER)) {
			huc = (HttpURLConnection) url.openConnection();
		} else {
			String proxyHost = null;
			if(netType == FreeFlowUtilBase.TYPE_NET){
				proxyHost = FreeFlowUtilBase.NET_PROXY_HOST;
			} else{
				proxyHost = FreeFlowUtilBase.WAP_PROXY_HOST;
			}
			
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,8080));
			huc = (HttpURLConnection) url.openConnection(proxy);
			
			// Credentials are "APPKEY:KEY" as platform-default-charset bytes, Base64 encoded.
			String cs = APPKEY + ":" + KEY;
			BASE64Encoder encoder = new BASE64Encoder();
			String auth = encoder.encode(cs.getBytes());
			huc.setRequestProperty("Authorization", "Basic " + auth);
		}
		// Both paths get the same 30-second connect and read timeouts.
		huc.setConnectTimeout(30 * 1000);
		huc.setReadTimeout(30 * 1000);
		return huc;
	}

}
