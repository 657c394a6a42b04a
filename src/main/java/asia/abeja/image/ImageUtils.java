/*
 * Resolves image Uris to file paths, deletes images from disk and from MediaStore, and saves a
 * Bitmap as a JPEG under DCIM/Camera before registering it with MediaStore and the media scanner.
 * removeImage depends on getPath, and an empty path means there is nothing to delete.
 */
package asia.abeja.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvitix.otakucamera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

	private static final String TAG = "ImageUtils";
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0–100 scale.
	 */
	private static final int quality = 80;
	
	public static String getPath(Context context, Uri uri){
		if(uri.toString().startsWith("file://")){
			return uri.toString().replace("file://", "");
		}
		ContentResolver cr = context.getContentResolver();		
		String[] columns = {MediaStore.Images.Media.DATA};
		Cursor c = cr.query(uri, columns, null, null, null);
		// An unresolvable Uri yields an empty string, not null, whether the query returns no
		// cursor or no rows; removeImage tests its length.
		if (c == null) return "";
		c.moveToFirst();
		if(c.getCount() == 0) {
			c.close();
			return "";
		}
		String path = c.getString(0);
		c.close();
		return path;
	}
	public static Boolean removeImage(Context context, Uri uri){
		String filepath = getPath(context, uri);
		if(filepath.length() == 0) return false;
		// The file is deleted first, and if that fails the MediaStore row is left untouched and
		// false is returned.
		Boolean isFileDeleted = new File(filepath).delete();
		if(!isFileDeleted){
			Log.e(TAG, "file is not deleted");
			return false;
		}
		// content:// の場合はMediaStoreからも削除する
		if(!uri.toString().startsWith("file://")){
			ContentResolver contentResolver = context.getContentResolver();
			int ret = contentResolver.delete(uri, null, null);
			// delete returns the number of rows removed, so zero means no MediaStore entry matched
			// even though the file is gone.
			if(ret == 0){
				Log.e(TAG, "uri is not deleted");
				return false;
			}
		}
		return true;
	}
	public static Uri savePhoto(Context context, Bitmap saveImage) throws IOException {
		Log.d(TAG,"savePhoto()");
		Uri uri = null;
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");

		// ディレクトリ作成
		try {
			// mkdir creates only the final Camera level, not any missing parent directories.
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (SecurityException e) {
			Logger.err(e);
			throw e;
		}

		// ファイル名用に保存時間を取得
		Date mDate = new Date();
		SimpleDateFormat fileNameDate = new SimpleDateFormat("");
		String fileName = fileNameDate.format(mDate) + ".jpg";
		String AttachName = dir.getAbsolutePath() + "/" + fileName;
		Log.d(TAG,"save path:" + AttachName);

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(AttachName);
			saveImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Logger.err(e);
			throw e;
		} finally {
			// The finally block also closes the stream on the exception path, and a second close
			// after the normal path has no effect on a FileOutputStream.
			if (out != null) out.close();
		}

		ContentValues values = new ContentValues();
		ContentResolver contentResolver = context.getContentResolver();

		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.TITLE, fileName + ".jpg");
		values.put(MediaStore.Images.Media.DATA, AttachName);
		// insert returns the new content Uri, which becomes the method's result, or null if the
		// provider does not insert the row.
		uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The scan runs asynchronously, and its callback only logs, so it does not change the Uri
		// returned.
		MediaScannerConnection.scanFile(context,new String[]{AttachName}, new String[]{"image/jpeg"}, new OnScanCompletedListener(){
			@Override
			public void onScanCompleted(final String path,
					final Uri uri) {
				Log.d(TAG, "-> path=" + path);
				Log.d(TAG, "-> uri=" + uri);
			}
		});
		return uri;
	}
}
