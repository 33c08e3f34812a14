/*
 * A small shared pool of Paint objects, holding at most five, that drawing code takes with obtain
 * and returns with recycle.
 */
package com.ximalaya.ting.android.library.view.record;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class PaintBuffer {

	private static final int MAX_CACHE_SIZE = 5;

	private static List<Paint> sCache = new ArrayList<Paint>();

	public static Paint obtain(){
		Paint p = null;
		synchronized (sCache) {
			if(sCache.size() > 0)
				p = sCache.remove(0);
		}
		if(p == null)
			p = new Paint();
		// Only alpha, anti-aliasing and shadow are reset, so a reused Paint keeps its earlier
		// color and must have its color set again.
		resetPaint(p);
		return p;
	}

	private static void resetPaint(Paint p){
		p.setAlpha(0xFF);
		p.setAntiAlias(true);
		p.clearShadowLayer();
	}

	public static void recycle(Paint p){
		synchronized (sCache) {
			// Once five Paints are held, further returns are dropped.
			if(sCache.size() < MAX_CACHE_SIZE)
				sCache.add(p);
		}
	}

	public static void clearCache(){
		synchronized (sCache) {
			sCache.clear();
		}
	}
}
