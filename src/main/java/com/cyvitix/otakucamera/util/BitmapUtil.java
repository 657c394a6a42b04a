/*
 * Static helpers that decode bitmaps from resources, files, byte arrays, streams, content URIs and
 * HTTP URLs, and that scale, rotate, JPEG-encode and save them. Every getBitmap overload decodes
 * while holding a lock on BitmapUtil.class, so only one of those decodes runs at a time across
 * threads. The sized overloads decode at full size and then scale through resize. The URI, URL and
 * save helpers take no lock; they return null or false for the failures they catch and pass other
 * exceptions to the caller.
 */
package com.cyvitix.otakucamera.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapUtil {

    /**
     * The private constructor keeps the class static-only.
     */
    private BitmapUtil() {
    }

    public static Bitmap getBitmap(Resources res, int resId) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeResource(res, resId);
        }
    }

    public static Bitmap getBitmap(Resources res, int resId, int dstWidth, int dstHeight) {
        synchronized (BitmapUtil.class) {
            // The decoder only reports outWidth and outHeight, so the decoded bitmap is scaled to
            // the asked size; an image that does not decode gives null.
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            // The aspect ratio is not kept: a 400x200 image asked for at 100x100 comes out square
            // and squeezed.
            return bitmap == null ? null : resize(bitmap, dstWidth, dstHeight);
        }
    }

    /**
     * The opts overloads pass Options straight through, so inSampleSize or inJustDecodeBounds
     * apply; with inJustDecodeBounds the result is null and only the opts fields are filled.
     */
    public static Bitmap getBitmap(Resources res, int resId, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeResource(res, resId, opts);
        }
    }

    public static Bitmap getBitmap(String filePath) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeFile(filePath);
        }
    }

    public static Bitmap getBitmap(String filePath, int dstWidth, int dstHeight) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            return bitmap == null ? null : resize(bitmap, dstWidth, dstHeight);
        }
    }

    public static Bitmap getBitmap(String filePath, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeFile(filePath, opts);
        }
    }

    public static Bitmap getBitmap(byte[] data) {
        synchronized (BitmapUtil.class) {
            // A null array throws NullPointerException at data.length, and bytes that don't decode
            // give null.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    public static Bitmap getBitmap(byte[] data, int dstWidth, int dstHeight) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap == null ? null : resize(bitmap, dstWidth, dstHeight);
        }
    }

    public static Bitmap getBitmap(byte[] data, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
    }

    public static Bitmap getBitmap(InputStream is) {
        synchronized (BitmapUtil.class) {
            // The stream is read but not closed here, so closing it is left to the caller.
            return BitmapFactory.decodeStream(is);
        }
    }

    public static Bitmap getBitmap(InputStream is, int dstWidth, int dstHeight) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap == null ? null : resize(bitmap, dstWidth, dstHeight);
        }
    }

    public static Bitmap getBitmap(InputStream is, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            return BitmapFactory.decodeStream(is, null, opts);
        }
    }

    public static Bitmap resize(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        // The true flag turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(srcBitmap, dstWidth, dstHeight, true);
    }

    public static Bitmap transform(Bitmap srcBitmap, int x, int y, int dstWidth, int dstHeight, float scaleWidth, float scaleHeight, float rotate) {
        Matrix matrix = new Matrix();
        // Rotation is applied first and scaling second, both around the origin; createBitmap then
        // shifts the result so it fits inside the new bitmap.
        matrix.postRotate(rotate);
        matrix.postScale(scaleWidth, scaleHeight);
        // x, y, dstWidth and dstHeight select the source region; rotate passes the whole bitmap at
        // scale 1, so a 100x50 bitmap rotated 90 degrees comes out 50x100.
        return Bitmap.createBitmap(srcBitmap, x, y, dstWidth, dstHeight, matrix, true);
    }

    public static Bitmap rotate(Bitmap srcBitmap, float rotate) {
        return transform(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), 1f, 1f, rotate);
    }


	public static Bitmap getBitmapFromUri(Context context, Uri uri, int scale) throws IOException{
			Bitmap image = null;

			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			// inSampleSize decodes at 1/scale of each dimension, so scale 4 turns 4000x3000 into
			// 1000x750; the decoder rounds down to a power of two and treats values below 1 as 1.
			imageOptions.inSampleSize = scale;
			ContentResolver cr = context.getContentResolver();
	        InputStream in = null;
	        try {
	            in = cr.openInputStream(uri);
	            image = BitmapFactory.decodeStream(in, null, imageOptions);
	        }catch(FileNotFoundException e){
	        	// missing source: return null
	        }finally {
	            // Closing in finally runs even when decoding throws, and an IOException from close
	            // reaches the caller.
	            if (in != null) {
	                in.close();
	            }
	        }


			return image;
	}

	public static byte[] changeBitmapToData(Bitmap bitmap) throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 80 drops any alpha channel, and a null bitmap throws
		// NullPointerException.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	public static boolean saveDataToStorage(byte[] data, String fileName) throws Exception{
		FileOutputStream fos = null;
		try {
			// The name is used as a file path, and an existing file there is overwritten.
			fos = new FileOutputStream(fileName);
			fos.write(data);
		} catch (Exception e) {
			// Failures to open or write give false, but an exception thrown by close in finally
			// still propagates.
			return false;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	 public static Bitmap getBitmapFromURL(String photoUrl) {
		    Bitmap bitmap = null;

		    try {
		        URL url = new URL(photoUrl);
		        HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		        // 入力可能の設定
		        connect.setDoInput(true);

		        // http通信開始
		        connect.connect();

		        // レスポンスの入力ストリームを取得
		        InputStream inStream = connect.getInputStream();

		        // ビットマップに変換
		        bitmap = BitmapFactory.decodeStream(inStream);

		    } catch (IOException e) {
		        // Any IOException, such as a malformed URL or a failed connect, is printed and
		        // null is returned.
		        e.printStackTrace();
		    }

		    // 変換したビットマップを返す
		    return bitmap;
		 }
}
