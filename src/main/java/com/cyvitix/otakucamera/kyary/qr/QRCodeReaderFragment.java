/*
 * Runs the camera preview behind the finder view and decodes QR codes from single preview frames
 * until one is found. After each surface change, a one-shot preview callback is armed after 1 s.
 * onPreviewFrame saves that frame and restarts loader 0. onCreateLoader builds an
 * AsyncQRCodeDecoder from the saved frame, the current preview size and the finder rectangle in
 * preview coordinates. onLoadFinished hands any text to the host activity, or else arms another
 * one-shot callback after 200 ms. The camera is opened when the surface is created and released
 * when it is destroyed.
 */
package com.cyvitix.otakucamera.kyary.qr;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.qrcode.QRCodeReader;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.IOException;
import java.util.List;

/**
 * QRCodeの読み取り
 */
public class QRCodeReaderFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback,
		LoaderManager.LoaderCallbacks<String> {
	/** QRが読み取れた時のアクションを定義する */
	public interface QRCodeFoundListener {
		public void onQRCodeFound(String result);
	}

	private boolean mIsAutoFocus = false;
	/** QRコードリーダー */
	private QRCodeReader mReader = new QRCodeReader();
	/** カメラ */
	private Camera mCamera;
	/** AutoFocusを管理 */
	private AutoFocusManager mAutoFocus = null;
	/** サーフェス */
	private SurfaceView mSurfaceView;
	/** フレーム */
	private FinderView mFinderView;
	/** 解像度に変換後のフレームサイズ */
	private Rect mRectInPreview;
	/** 表示枠サイズ */
	private Rect mRect;
	/** プレビュー画像データ */
	private byte[] mData;
	/** ハンドラ */
	private Handler mHandler;
	/** QRコード検出時のアクションリスナー */
	private QRCodeFoundListener mListener = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so the delayed callback-arming runnables run there.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		final View root = inflater.inflate(R.layout.fragment_qrcode_reader, container, false);
		// Define findviews
		mFinderView = (FinderView) root.findViewById(R.id.finder_view);
		// This rectangle is in screen coordinates; setRectInPreview later scales it to the camera
		// preview.
		mRect = mFinderView.getFrameRect();
		mSurfaceView = (SurfaceView) root.findViewById(R.id.preview);

		// Get surfaceHolder
		final SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);

		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement QRCodeFoundListener; otherwise attaching fails with
			// a ClassCastException that names the activity.
			mListener = (QRCodeFoundListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QRCodeFoundListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		try {
			// Tries camera ids in order and keeps the first one that opens; an id whose open
			// throws is logged and skipped. If none opens, mCamera stays null and surfaceChanged
			// starts nothing.
			for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
				try {
					mCamera = Camera.open(cameraId);
				} catch (final RuntimeException e) {
					Logger.err(e);
					continue;
				}
				break;
			}
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}

		} catch (final IOException e) {
			Logger.err(e);
		}
	}

	/**
	 * Autofocus is stopped before the preview, and the preview size is changed only while stopped.
	 * The first one-shot frame callback is armed 1 s after restart. With no camera open, nothing
	 * is restarted.
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		Logger.debug("surfaceChanged");
		if (mAutoFocus != null) {
			mAutoFocus.stop();
			mAutoFocus = null;
		}
		if (mCamera == null) {
			return;
		}
		mCamera.stopPreview();
		updatePreviewSize(mCamera);
		mCamera.startPreview();

		if (mAutoFocus == null) {
			mAutoFocus = new AutoFocusManager(getActivity(), mCamera);
			mAutoFocus.start();
		}

		mHandler.postDelayed(mSetPreviewCallbackRunnable, 1000);
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Logger.debug("surfaceDestroyed");
		if (mAutoFocus != null) {
			mAutoFocus.stop();
			mAutoFocus = null;
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			releaseCamera();
		}
	}

	/**
	 * カメラプレビューのサイズを設定し、ファインダー枠をプレビュー座標に変換
	 */
	private void updatePreviewSize(final Camera camera) {
		final Camera.Parameters params = camera.getParameters();
		final List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		// Takes the first size in the camera's list, in whatever order the camera reports, and
		// converts the finder rectangle for that size before the parameters are applied.
		final Camera.Size size = sizes.get(0);
		params.setPreviewSize(size.width, size.height);
		setRectInPreview(size.width, size.height);
		camera.setParameters(params);
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// プレビュー画像を保持
		mData = data;

		final Activity activity = getActivity();
		// No decode is started once the activity is gone or finishing. Restarting loader 0 makes
		// onCreateLoader build a decoder for this frame.
		if ((activity != null) && !activity.isFinishing()) {
			// 非同期処理開始
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * ファインダーの枠をプレビュー画面における表示領域に合わせる
	 * @param previewWidth プレビュー(カメラ画像)幅
	 * @param previewHeight プレビュー(カメラ画像)高さ
	 */
	private void setRectInPreview(final int previewWidth, final int previewHeight) {
		Logger.debug(String.format("setRectInPreview --> %d x %d", previewWidth, previewHeight));

		// Computed only once; later calls, even with another preview size, keep the first result.
		if (mRectInPreview == null) {
			// 有効な表示枠
			final Rect frameRect = new Rect(mRect);
			// 表示サイズ
			final Point displayResolution = mFinderView.getDisplayResolution();
			// プレビュー(カメラ画像)サイズ
			final Point previewResolution = new Point(previewWidth, previewHeight);

			// 表示サイズからプレビューへの変換率を計算
			final float widthRate = (float) previewResolution.x / displayResolution.x;
			final float heightRate = (float) previewResolution.y / displayResolution.y;
			frameRect.left = (int) (frameRect.left * widthRate);
			frameRect.right = (int) (frameRect.right * widthRate);
			frameRect.top = (int) (frameRect.top * heightRate);
			frameRect.bottom = (int) (frameRect.bottom * heightRate);
			mRectInPreview = frameRect;
		}

		Logger.debug("mRectInPreview = " + mRectInPreview.toString());
	}

	/** プレビューコールバックを1回分登録する */
	private Runnable mSetPreviewCallbackRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null) {
				// Delivers only the next frame, so every decode attempt needs the callback armed
				// again.
				mCamera.setOneShotPreviewCallback(QRCodeReaderFragment.this);
			}
		}
	};

	private void releaseCamera() {
		mCamera.release();
		mCamera = null;
	}

	@Override
	public Loader<String> onCreateLoader(final int id, final Bundle args) {
		final AsyncQRCodeDecoder decoder = new AsyncQRCodeDecoder(
				getActivity().getApplicationContext(),
				mData,
				mCamera.getParameters().getPreviewSize(),
				mRectInPreview);
		// Starts the background decode of the frame saved by onPreviewFrame right away.
		decoder.forceLoad();
		return decoder;
	}

	@Override
	public void onLoadFinished(final Loader<String> loader, final String result) {
		if (result != null) {
			Logger.debug("resutl: " + result);
			if (mListener != null) {
				mListener.onQRCodeFound(result);
			}
		} else if (mHandler != null) {
			// No code was read from this frame, so the next frame is requested after 200 ms.
			mHandler.postDelayed(mSetPreviewCallbackRunnable, 200);
		}
	}

	@Override
	public void onLoaderReset(final Loader<String> loader) {
		// 処理なし
	}
}
