/*
 * Fills the screen outside a centered square window with the mask color and outlines the window,
 * as a guide for aiming at a QR code. The window is computed once from the display resolution and
 * cached. The fragment reads the same rectangle through getFrameRect and the display size through
 * getDisplayResolution, and uses them to map the window into camera preview coordinates.
 */
package com.cyvitix.otakucamera.kyary.qr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.utils.DisplaySize;

/**
 * QRリーダー用のファインダー枠
 */
public class FinderView extends View {
	/** 表示枠大きさ最大値 */
	private static final int MAX_FRAME_WIDTH = 540;
	/** 表示枠大きさ最大値 */
	private static final int MAX_FRAME_HEIGHT = 540;
	/** 表示枠大きさ最低値 */
	private static final int MIN_FRAME_WIDTH = 240;
	/** 表示枠大きさ最低値 */
	private static final int MIN_FRAME_HEIGHT = 240;

	/** コンテキスト */
	private final Context mContext;
	/** ペイント */
	private final Paint mPaint;
	/** ウィンドウマネージャ */
	private final WindowManager mWindowManager;
	/** ディスプレイ解像度 */
	private Point mDisplayResolution = null;
	/** ファインダー枠 */
	private Rect mFrameRect = null;
	private int mScannerAlpha = 0;

	/**
	 * コンストラクタ
	 */
	public FinderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The resolution must be read before getFrameRect, which uses it to size the window; both
		// results are cached, so later calls return the same objects.
		mDisplayResolution = getDisplayResolution();
		mFrameRect = getFrameRect();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final Resources res = getResources();
		// 描画サイズ取得
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		// 塗りつぶす色を設定
		mPaint.setColor(res.getColor(R.color.viewfinder_mask));
		// マスクする部分の描画
		canvas.drawRect(0, 0, width, mFrameRect.top, mPaint);
		canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom + 1, mPaint);
		canvas.drawRect(mFrameRect.right + 1, mFrameRect.top, width, mFrameRect.bottom + 1, mPaint);
		canvas.drawRect(0, mFrameRect.bottom + 1, width, height, mPaint);


		mPaint.setColor(res.getColor(R.color.viewfinder_frame));
		// 長方形4つの合成でフレームを表示
		// 上枠
		canvas.drawRect(
				mFrameRect.left,
				mFrameRect.top,
				mFrameRect.right + 1,
				mFrameRect.top + 2,
				mPaint);
		// 左枠
		canvas.drawRect(
				mFrameRect.left,
				mFrameRect.top + 2,
				mFrameRect.left + 2,
				mFrameRect.bottom - 1,
				mPaint);
		// 右枠
		canvas.drawRect(
				mFrameRect.right - 1,
				mFrameRect.top,
				mFrameRect.right + 1,
				mFrameRect.bottom - 1,
				mPaint);
		// 下枠
		canvas.drawRect(
				mFrameRect.left,
				mFrameRect.bottom - 1,
				mFrameRect.right + 1,
				mFrameRect.bottom + 1,
				mPaint);
	}

	/**
	 * QRコードの読み取り枠を返す
	 */
	public Rect getFrameRect() {
		if (mFrameRect == null) {
			// 枠サイズ(表示サイズの3/4)を算出
			final int frameWidth = Math.max(Math.min(mDisplayResolution.x * 3 / 4, MAX_FRAME_WIDTH), MIN_FRAME_WIDTH);
			final int frameHeight = Math.max(Math.min(mDisplayResolution.y * 3 / 4, MAX_FRAME_HEIGHT), MIN_FRAME_HEIGHT);
			// 枠座標を算出
			final int leftOffset = (mDisplayResolution.x - frameWidth) / 2;
			final int topOffset = (mDisplayResolution.y - frameHeight) / 2;
			mFrameRect = new Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
		}
		return mFrameRect;
	}

	/**
	 * 表示サイズを取得
	 */
	public Point getDisplayResolution() {
		if (mDisplayResolution == null) {
			final Display display = mWindowManager.getDefaultDisplay();
			mDisplayResolution = DisplaySize.get(display);
		}
		return mDisplayResolution;
	}
}
