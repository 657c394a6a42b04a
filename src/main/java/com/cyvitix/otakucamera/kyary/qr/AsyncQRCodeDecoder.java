/*
 * Decodes a QR code from one camera preview frame on a loader thread, reading only the finder
 * region of the raw YUV data. The loader returns the decoded text, or null when no code is found
 * or the code cannot be read.
 */
package com.cyvitix.otakucamera.kyary.qr;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cyvitix.otakucamera.loader.BaseAsyncTaskLoader;
import com.cyvitix.otakucamera.utils.Logger;

/**
 * QRコードの非同期処理
 */
public class AsyncQRCodeDecoder extends BaseAsyncTaskLoader<String> {

	/** QRCodeリーダー */
	private final QRCodeReader mReader;
	/** プレビュー画像のサイズ */
	private final Camera.Size mSize;
	/** フレームサイズ */
	private final Rect mRect;
	/** プレビュー画像のデータ */
	private final byte[] mData;

	public AsyncQRCodeDecoder(final Context context, final byte[] data, final Camera.Size size, final Rect rect) {
		super(context);
		mData = data;
		mSize = size;
		mRect = rect;
		mReader = new QRCodeReader();
	}

	@Override
	public String loadInBackground() {
		Logger.debug(String.format("preview: %d x %d / frame: %d %d %d %d",
				mSize.width, mSize.height,
				mRect.left, mRect.top, mRect.width(), mRect.height()));

		// プレビュー画像からテキスト(QRコードなど)を抽出するための変換を済ませたオブジェクト作成
		// frameメンバはsetRectInPreviewで事前に算出済み
		final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
				mData,
				mSize.width,
				mSize.height,
				mRect.left,
				mRect.top,
				mRect.width(),
				mRect.height(),
				false);

		if (source != null) {
			final HybridBinarizer bin = new HybridBinarizer(source);
			final BinaryBitmap bitmap = new BinaryBitmap(bin);

			// NotFoundException is a subclass of ReaderException, so it is caught first to log the
			// missing-code case on its own; both cases return null.
			try {
				final Result result = mReader.decode(bitmap, null);
				return result.getText();
			} catch (final NotFoundException e) {
				// QRコードは見つからない場合
				Logger.error("QR Code not found", e);
			} catch (final ReaderException e) {
				// QRコードまたはそのエンコーディングに不備がある場合
				Logger.error("Error while reading", e);
			}
		}

		return null;
	}

}
