/*
 * A background thread that redraws a waveform onto a SurfaceHolder's canvas about every 100 ms. On
 * each pass it reads the bar size and the amplitude list from the WaveformView. Then, holding the
 * list's monitor, it draws one of three pictures chosen by the view's mode: a recording strip, a
 * player strip colored by playback progress, or that player strip with a cutter overlay. Nothing
 * is drawn until surfaceChanged supplies a holder. pauseRender, resumeRender and stopRender steer
 * the loop through this object's monitor. The start, end and cutter positions written while
 * drawing can be read through package-level getters.
 */
package com.ximalaya.ting.android.library.view.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;

import com.ximalaya.ting.android.library.util.ToolUtilLib;

import java.util.ArrayList;
import java.util.List;

public class RenderThread extends Thread{

	private static final int REFRESH_TIME = 100;//ms

	/**
	 * Volatile because other threads set these flags while run reads them on each pass.
	 */
	private volatile boolean mStop = false;
	private volatile boolean mPause = false;
	private int mWidth, mHeight;
	private Paint mCutterPaint, mClearPaint;
	private int mBarWidth, mBarPadding, mLastAmpSize;
	private SurfaceHolder mSurfaceHolder;
	//volatile消除操作指令重排
	private volatile int mCutterPos, mStartPos, mEndPos;

	//即将被画的数据
	private List<Integer> mAmps;
	//如果波形太宽，对波形进行降采样
	private List<Integer> mCachedScaledAmp = new ArrayList<Integer>();

	private WaveformView mView;
	private WaveformController mController;

	public RenderThread(WaveformController controller, WaveformView view) {
		mController = controller;
		mView = view;
		mCutterPaint = new Paint();
		mClearPaint = new Paint();
		mWidth = mView.getWidth();
		mHeight = mView.getHeight();
		// The cutter starts at the right edge, and drawEditor later pulls it back to the end of
		// the drawn bars.
		mCutterPos = mWidth;
	}

	public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
		// Until this is called, run finds a null holder and skips drawing.
		mSurfaceHolder = sh;
		mWidth = width;
		mHeight = height;
	}

	public void pauseRender(){
		mPause = true;
	}

	public void resumeRender(){
		mPause = false;
		// Notifying under the monitor wakes run if it is blocked in wait.
		synchronized (this) {
			notify();
		}
	}

	public void stopRender(){
		mStop = true;
		synchronized (this) {
			notify();
        }
	}

	private void clearCanvas(Canvas c){
		Paint paint = mClearPaint;
		// CLEAR wipes every pixel to transparent before the background is painted. The mode is
		// then set back to SRC for the next use of this Paint.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	/**
	 * 绘制canvas背景 根据模式不同，背景色不一样
	 * @param canvas
	 */
	private void drawBase(Canvas canvas){
		canvas.drawColor(mView.getBackgroundColor());
	}

	/**
	 * 歌词编缉模式  滑块
	 * @param canvas
	 */
	private void drawEditor(Canvas canvas){
		if(mController.isInDrag()){
			mCutterPaint.setAlpha(155);

		}else{
			mCutterPaint.setAlpha(255);
		}

		// mEndPos was just set by drawPlayer in the same pass, so this keeps the cutter from
		// passing the last bar. For example, a cutter at 480 with bars ending at 420 moves to 420.
		if(mCutterPos > mEndPos){
			mCutterPos = mEndPos;
		}
		Paint p = PaintBuffer.obtain();
		p.setColor(Color.parseColor("#eceef1"));//滑块选中之后的背景色
		p.setAlpha(200);
		// Shades everything from the cutter to the right edge, down to the baseline.
		canvas.drawRect(mCutterPos, 0, mWidth, mHeight - mController.getBaseLine(), p);
		if(mController.isInDrag()){
			p.setAlpha(180);
			// The cutter bitmap is placed so its right edge sits 3 dp past the cutter position.
			// Only its alpha differs while dragging.
			canvas.drawBitmap(mController.getScaledCutter(),
					mCutterPos - mController.getScaledCutterWidth() + ToolUtilLib.dp2px(mView.getContext(), 3), 0, p);
		}else{
			p.setAlpha(255);
			canvas.drawBitmap(mController.getScaledCutter(),
					mCutterPos - mController.getScaledCutterWidth() + ToolUtilLib.dp2px(mView.getContext(), 3), 0, p);
		}
		PaintBuffer.recycle(p);
	}


	/**
	 * 录音模式
	 * @param canvas
	 */
	private void drawWaveform(Canvas canvas){
		List<Integer> amp = null;
		boolean fromLeft = false;
		// Edit, play and stop modes draw the resampled list from the left in a single color. Any
		// other mode draws the raw amplitudes right-aligned, in their marked colors.
		if(mView.getMode() == WaveformView.MODE_EDIT || mView.getMode() == WaveformView.MODE_PLAY || mView.getMode() == WaveformView.MODE_STOP){
			amp = computeScaledAmp(false);
			fromLeft = true;
		}else{
			amp = mAmps;
		}
		if(amp == null) return;
		int count = amp.size();
		if(count == 0)
			return;

		// The strip width counts padding only between bars. For example, 10 bars of 4 px with 2 px
		// padding give 6*9+4 = 58 px.
		int stripWidth = (mBarWidth + mBarPadding) * (count - 1) + mBarWidth;
		mStartPos = 0;
		mEndPos = 0;
		int startIndex = 0;
		if(stripWidth > mWidth){
			// When the strip is too wide, the oldest samples are skipped so only the newest that
			// fit are shown. With a width of 100, 4 px bars and 2 px padding, (100+2)/6 = 17 bars
			// fit, so 30 samples start at index 13.
			startIndex = count - (mWidth + mBarPadding) / (mBarWidth + mBarPadding);
			mStartPos = 0;
		}else{
			if(!fromLeft){
				// A short strip is right-aligned so the newest bar touches the right edge.
				mStartPos = mWidth - stripWidth;
			}else{
				mStartPos = 0;
			}
		}


		for(int i=0; i < count - startIndex; i++){
			int left = mStartPos + (mBarWidth + mBarPadding) * i;
			// Bars grow upward from the baseline, which sits getBaseLine() pixels above the
			// bottom, and each amplitude is used directly as a pixel height.
			int top = mHeight - mController.getBaseLine() - amp.get(i + startIndex);
			int right = left + mBarWidth;
			int bottom = mHeight - mController.getBaseLine();
			Paint p = PaintBuffer.obtain();
			if(!fromLeft){
				int color = mView.getMarkedColor(i + startIndex);
				// A marked color of 0 is treated as no mark, and the controller's recording color
				// is used instead.
				if(color == 0){
					color = mController.getRecordingColor();
				}
				p.setColor(color);
			}else{
				p.setColor(mView.getWaveformColor());
			}
			canvas.drawRect(left, top, right, bottom, p);
			PaintBuffer.recycle(p);

		}
		// This is the right edge of the last bar, measured from mStartPos, and it is read back
		// through getEndPos.
		mEndPos = mStartPos + (count - 1) * (mBarWidth + mBarPadding) + mBarWidth;
	}




	/**
	 * 播放模式
	 * @param canvas
	 */
	private void drawPlayer(Canvas canvas){
		List<Integer> amp = computeScaledAmp(true);
		if(amp == null || amp.size() == 0)
			return;
		mStartPos = 0;
		mEndPos = 0;
		int count = amp.size();


		// Bars before this index use the played color. At the split index the play pointer is
		// drawn, and that bar, like the ones after it, uses the background sound color.
		int splitIndex = (int) (count * mView.getPlayerProgress());

		for(int i=0; i < count; i++){
			int left = mStartPos + (mBarWidth + mBarPadding) * i;
			int top = mHeight - mController.getBaseLine() - amp.get(i);
			int right = left + mBarWidth;
			int bottom = mHeight - mController.getBaseLine();
			Paint p = PaintBuffer.obtain();
			if(i < splitIndex){
				p.setColor(mController.getPlayedColor());
			}else if(i == splitIndex){
				p.setColor(mController.getBackgroundSoundColor());
				if(mController.getScaledPlayPointer() != null){
					// The pointer bitmap hangs below the baseline, starting at the left edge of
					// the split bar.
					canvas.drawBitmap(mController.getScaledPlayPointer(), left, mHeight - mController.getBaseLine(), null);
				}
			}else{
				p.setColor(mController.getBackgroundSoundColor());
			}
			canvas.drawRect(left, top, right, bottom, p);
			PaintBuffer.recycle(p);
		}

		mEndPos = mStartPos + (count - 1) * (mBarWidth + mBarPadding) + mBarWidth;
	}


	int getStartPos(){
		return mStartPos;
	}

	int getEndPos(){
		synchronized (mAmps) {
			return mEndPos;
		}
	}

	void setCutterPos(float pos){
		// The position is cut to a whole pixel, and drawEditor may later pull it back to mEndPos.
		mCutterPos = (int) pos;
	}

	int getCutterPos(){
		return mCutterPos;
	}

	/**
	 *
	 * @param playerMode 是否为播放模式，如果为true，则全量计算降采样数组
	 */
	private List<Integer> computeScaledAmp(boolean playerMode){
		// mAmps is non-null and non-empty here, because run only draws in that case. Outside
		// player mode, the cached list is reused while the sample count is unchanged; player mode
		// always rebuilds it.
		if(mLastAmpSize != mAmps.size() ||  playerMode){
			mLastAmpSize = mAmps.size();
			mCachedScaledAmp.clear();
			int size = mAmps.size();
			// The usable width leaves out half of the scaled cutter's width.
			int waveformTotalWidth = mWidth - mController.getScaledCutterWidth() / 2;
			// Bar size is read from the view, the same getters run uses to set mBarWidth and
			// mBarPadding on each pass.
			int actuallyWidth = mView.getBarWidth() + mView.getBarPadding();
			// barCount is the number of bars that fit, rounded up. For example, a width of 101 with
			// 6 px per bar gives 17.
			int barCount = waveformTotalWidth / actuallyWidth;
			if(waveformTotalWidth % actuallyWidth != 0)
				barCount ++;
			if(size > barCount){//要降采样
				// Downsampling: each of the first barCount-1 bars averages step samples, and the
				// last bar averages everything left over. For 50 samples into 17 bars, step is 2
				// and the last bar covers samples 32 to 49.
				int step = size / barCount;
				for(int i=0; i < barCount - 1; i++){
					int total = 0;
					int countStep = i * step;
					int max = (i + 1) * step;
					for(int j=countStep; j < max; j++){
						total += mAmps.get(j);
					}
					total = total / (max - countStep);
					mCachedScaledAmp.add(total);
				}
				int total = 0;
				int countStep = (barCount - 1) * step;
				int max = size;
				for(int i=countStep; i < max; i++){
					total += mAmps.get(i);
				}
				total = total / (max - countStep);
				mCachedScaledAmp.add(total);
			}else{
				//要内插
				size = barCount - size;
				int len = mAmps.size();
				// With a single sample there are no gaps, so the loop is skipped and the list
				// holds just that sample.
				int step = len > 1 ? size / (len - 1) : 0;
				for(int i=0; i< len - 1; i++){
					int startIndex = i * step;
					int endIndex = (i + 1) * step;
					if(i == len - 2){
						endIndex += size % (len - 1);
					}
					mCachedScaledAmp.add(mAmps.get(i));
					for(int j=startIndex; j<endIndex; j++){
						int v = mAmps.get(i) + (mAmps.get(i + 1) - mAmps.get(i)) * (j - startIndex) / (endIndex - startIndex);
						mCachedScaledAmp.add(v);
					}
				}
				mCachedScaledAmp.add(mAmps.get(len - 1));
			}
		}

		return mCachedScaledAmp;
	}

	@Override
	public void run() {
		super.run();

		// Both flags are reset when the thread starts, so it begins unpaused whatever calls came
		// before.
		mStop = false;
		mPause = false;
		while(!mStop){
			if(mPause){
				synchronized(this){
					try {
						// Pausing is checked again under the lock, so a resume or stop that
						// comes before the wait starts is not lost.
						if(mPause && !mStop)
							wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if(mStop)
				break;
			boolean holderLocked = false;
			Canvas c = null;
			try{
				// Without a holder, or while the surface is being created, the pass is skipped.
				// The continue also skips the sleep below, so the loop retries at once.
				if(mSurfaceHolder == null || mSurfaceHolder.isCreating()){
					continue;
				}
				holderLocked = (c = mSurfaceHolder.lockCanvas()) != null;
				if(holderLocked){
					// Bar size is read again on every pass, so changes in the view show on the
					// next frame.
					mBarWidth = mView.getBarWidth();
					mBarPadding = mView.getBarPadding();
					clearCanvas(c);
					drawBase(c);
					mAmps = mView.getAmps();
					if(mAmps != null && mAmps.size() != 0){
						// Holding the list's monitor while drawing keeps any writer that locks the
						// same list from changing it in the middle of a frame.
						synchronized (mAmps) {
							switch(mView.getMode()){
								// The edit mode is the player with the editor cutter over it, and
								// any mode other than edit or play draws the recording waveform.
								case WaveformView.MODE_EDIT:
									drawPlayer(c);
									drawEditor(c);
									break;
								case WaveformView.MODE_PLAY:
									drawPlayer(c);
									break;
								default:
									drawWaveform(c);
									break;
							}
						}
					} else {
						//没有数据时不休眠，直接进入下一轮
						continue;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			} finally{
				// Only a canvas that was actually locked is posted. An exception during drawing
				// still posts the partly drawn frame.
				if(holderLocked){
					try {
						mSurfaceHolder.unlockCanvasAndPost(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// A fixed 100 ms pause between frames, not counting the time spent drawing.
				Thread.sleep(REFRESH_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
