/*
 * Unpacks the PNG frames of a purchased frame package from a local zip into the frame database,
 * after checking the stored package record and free storage. The extract path looks up the record
 * through FramePackageInfoDAO and refuses unknown or unpurchased packages. It refreshes size and
 * language from the server's meta.json, checks disk space, and streams each qualifying PNG entry
 * into FrameInfoDAO. It then marks the record downloaded and deletes the zip. extractAsync runs
 * that path off the main thread and reports only success or failure, while the default-package
 * variants skip the metadata fetch and the zip deletion.
 */
package com.cyvitix.otakucameralibrary.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import asia.abeja.utils.DiskUtil;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageExtracter {

	private static final String TAG = PackageExtracter.class.getSimpleName();
	/**
	 * Gates only logd; the Log.w and Log.e calls below always print.
	 */
	private static final boolean ENABLE_LOG = false;

	/**
	 * Holds the four fields parsed from a package's meta.json; extract copies only filesize and
	 * lang onto the stored package record.
	 */
	private class FramePackageMetaInfo {
		public String sha256sum;
		public long filesize;
		public long timestamp;
		public String lang;

		public FramePackageMetaInfo(String sumstr, long size, long time, String ln) {
			sha256sum = sumstr;
			filesize = size;
			timestamp = time;
			lang = ln;
		}

		@Override
		public String toString() {
			return "sum:" + sha256sum + " size:" + filesize + " time:" + timestamp + " ln:" + lang;
		}

	}

	/**
	 * Thrown by the extract methods when checkDiskStorage reports too little free internal storage
	 * for the package.
	 */
	public class OutOfDiskSpaceException extends Exception {
		private static final long serialVersionUID = 1L;

		public OutOfDiskSpaceException() {
			super();
		}

		public OutOfDiskSpaceException(String detailMessage,
				Throwable throwable) {
			super(detailMessage, throwable);
		}

		public OutOfDiskSpaceException(Throwable throwable) {
			super(throwable);
		}

	}

	public class PackageIsNotPurchasedException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public class PackageInfoNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public class ThumbnailDownloadErrorException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Receives the outcome of extractAsync on the main thread; exactly one method is called per
	 * task, and the callback must not be null.
	 */
	public interface PackageExtractCallback {
		public void onSuccess();

		public void onFailue();
	}

	private static final String getTag() {
		// Takes the stack frame at fixed depth 4 and formats it as Class.method:line, so which
		// frame gets named depends on the call chain through logd and would shift if getTag were
		// called from elsewhere.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		String result = ste.getClassName();
		result = result.substring(result.lastIndexOf(".") + 1);
		String methodName = ste.getMethodName();
		int lineNum = ste.getLineNumber();
		return result + "." + methodName + ":" + lineNum;
	}

	private static void logd(String msg) {
		if (ENABLE_LOG) {
			Log.d(getTag(), msg);
		}
	}

	public static boolean checkDiskStorage(long filesizeByte) {
		long usableMemSize = DiskUtil.getInternalUseableMem();
		// Free space must be strictly above 2.5 times the package size: a 10,000,000-byte package
		// needs more than 25,000,000 bytes free, and the float product is truncated to a long.
		long necessaryMemSize =
				(long) (filesizeByte * 2.5F);
		logd("usable mem:" + usableMemSize + " , necessaryMemSize: "
				+ necessaryMemSize);
		if (usableMemSize > necessaryMemSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches the package thumbnail into the app's private files directory and returns the bare
	 * file name. It returns null on a network error, a non-200 status or a write error; the name
	 * is set only after the whole body has been copied.
	 */
	@Deprecated
	private String downloadThumbnail(Context context, String packageIdStr) {
		logd("downloadThumbnail");
		String url = APIUtil.getThumbUrl(packageIdStr);

		DefaultHttpClient httpClient =
				new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpClient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			return null;
		}

		String pathString = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			String outputPath = getThumbnailSavePath(packageIdStr);
			// Open new file for the thumb image.
			BufferedInputStream input = null;
			BufferedOutputStream output = null;
			FileOutputStream os = null;
			try {
				// openFileOutput takes a bare file name, which getThumbnailSavePath supplies, and
				// MODE_PRIVATE replaces any earlier copy.
				os = context.openFileOutput(outputPath, Context.MODE_PRIVATE);
				InputStream instream = response.getEntity().getContent();
				input = new BufferedInputStream(instream, 8192);
				output = new BufferedOutputStream(os, 8192);

				byte[] buffer = new byte[8192];
				int size;
				while (-1 != (size = input.read(buffer))) {
					output.write(buffer, 0, size);
				}

				pathString = outputPath;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					output.flush();
					output.close();
					input.close();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Aborting the request releases the connection whether or not the copy succeeded.
			httpget.abort();
		}

		return pathString;
	}

	/**
	 * Fetches and parses meta.json for the package. It returns null on a network error, a non-200
	 * status, an unreadable body, invalid JSON, or any of the four keys missing or of the wrong
	 * type.
	 */
	private FramePackageMetaInfo downloadMetaInfo(String packageIdStr) {
		logd("downloadMetaInfo");
		String url = APIUtil.getMetaInfoUrl(packageIdStr);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpClient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			return null;
		}
		FramePackageMetaInfo info = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				response.getEntity().writeTo(outputStream);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// Decodes the response body with the platform default charset.
			String bufferStr = outputStream.toString();
			JSONObject json;
			try {
				json = new JSONObject(bufferStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			logd("responce:" + json.toString());

			try {
				info = new FramePackageMetaInfo(
						json.getString("sha256sum"),
						json.getLong("filesize"),
						json.getLong("timestamp"),
						json.getString("lang"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Installs a purchased package from the zip already at path. Each check throws before anything
	 * is written, so an unknown ID, an unpurchased package, a failed metadata fetch or too little
	 * space leaves both the database record and the zip untouched.
	 */
	public void extract(String packageIdStr, String path)
			throws OutOfDiskSpaceException, ZipException,
			FrameInfoDAO.FrameInsertionErrorException,
			PackageInfoNotFoundException,
			ThumbnailDownloadErrorException, PackageIsNotPurchasedException {
		FramePackageInfoDAO dao = FramePackageInfoDAO.getDataSource();
		FramePackageInfo info = dao.findPackageInfo(packageIdStr);
		if (info == null) {
			throw new PackageInfoNotFoundException();
		}

		if (!info.isPurchased()) {
			throw new PackageIsNotPurchasedException();
		}

		FramePackageMetaInfo meta = downloadMetaInfo(info.getPackageId());
		if (meta == null) {
			throw new PackageInfoNotFoundException();
		}
		// The server's size and language replace the stored values, so the disk check below uses
		// the fresh size.
		info.setFilesize(meta.filesize);
		info.setLangage(meta.lang);

		boolean isStorageLeft = checkDiskStorage(info.getFilesize());
		logd("checkDiskStorage:" + isStorageLeft + " filesize:" + info.getFilesize());
		if (!isStorageLeft) {
			throw new OutOfDiskSpaceException();
		}

		logd("path:" + path);
		// If extraction throws, the method leaves here, so the record is not marked downloaded and
		// the zip is kept; frames inserted before the failure stay in the database.
		extractPackage(packageIdStr, path, info.getPassword());
		info.setDownloaded(true);

		logd("updatePackageInfo:" + info);
		dao.updatePackageInfo(info);

		// The zip is deleted only after the record update; a failed delete is only logged.
		File file = new File(path);
		boolean ret = file.delete();
		if (!ret) {
			Log.w(TAG, "zip cannot delete");
		} else {
			logd("zip file deleted!");
		}
	}

	/**
	 * Runs extract on an AsyncTask background thread. Any of its checked exceptions is printed and
	 * becomes a false result, which onPostExecute delivers as onFailue on the main thread.
	 */
	public void extractAsync(final String packageIdStr, final String path,
			final PackageExtractCallback callback) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean ret = false;
				try {
					extract(packageIdStr, path);
					ret = true;
				} catch (OutOfDiskSpaceException e) {
					e.printStackTrace();
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (FrameInfoDAO.FrameInsertionErrorException e) {
					e.printStackTrace();
				} catch (PackageInfoNotFoundException e) {
					e.printStackTrace();
				} catch (ThumbnailDownloadErrorException e) {
					e.printStackTrace();
				} catch (PackageIsNotPurchasedException e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					callback.onSuccess();
				} else {
					callback.onFailue();
				}
			}
		};
		// The single null Void matches the varargs signature; doInBackground never reads params.
		task.execute((Void) null);
	}

	/**
	 * Installs a bundled package without contacting the server. The stored file size drives the
	 * space check, and the zip at path is left in place afterwards.
	 */
	public void extractDefaultFramePackage(Context context, String packageIdStr,
			String path) throws OutOfDiskSpaceException,
			ZipException,
			FrameInfoDAO.FrameInsertionErrorException, PackageInfoNotFoundException,
			PackageIsNotPurchasedException {
		FramePackageInfoDAO dao = FramePackageInfoDAO.getDataSource();
		FramePackageInfo info = dao.findPackageInfo(packageIdStr);
		if (info == null) {
			throw new PackageInfoNotFoundException();
		}

		if (!info.isPurchased()) {
			throw new PackageIsNotPurchasedException();
		}

		boolean isStorageLeft = checkDiskStorage(info.getFilesize());
		if (!isStorageLeft) {
			throw new OutOfDiskSpaceException();
		}

		extractPackage(packageIdStr, path, info.getPassword());
		info.setDownloaded(true);

		logd("updatePackageInfo:" + info);
		dao.updatePackageInfo(info);
	}

	/**
	 * Works like the three-argument variant but also records thumbAbsPath on the package; the path
	 * is saved only if extraction succeeds, since the update comes after it.
	 */
	@Deprecated
	public void extractDefaultFramePackage(Context context, String packageIdStr,
			String path, String thumbAbsPath) throws OutOfDiskSpaceException,
			ZipException,
			FrameInfoDAO.FrameInsertionErrorException, PackageInfoNotFoundException,
			ThumbnailDownloadErrorException, PackageIsNotPurchasedException {
		FramePackageInfoDAO dao = FramePackageInfoDAO.getDataSource();
		FramePackageInfo info = dao.findPackageInfo(packageIdStr);
		if (info == null) {
			throw new PackageInfoNotFoundException();
		}

		if (!info.isPurchased()) {
			throw new PackageIsNotPurchasedException();
		}

		boolean isStorageLeft = checkDiskStorage(info.getFilesize());
		logd("checkDiskStorage:" + isStorageLeft + " filesize:" + info.getFilesize());
		if (!isStorageLeft) {
			throw new OutOfDiskSpaceException();
		}

		info.setThumbPath(thumbAbsPath);
		logd("path:" + path);
		extractPackage(packageIdStr, path, info.getPassword());
		info.setDownloaded(true);

		logd("updatePackageInfo:" + info);
		dao.updatePackageInfo(info);
	}

	/**
	 * Streams every non-hidden PNG entry of the zip at path into the frame database, keyed by the
	 * entry's base name. Directories, other files and null headers are logged and skipped. An
	 * invalid extension from the DAO skips only that entry, while an insertion error aborts the
	 * loop and leaves earlier entries inserted.
	 */
	private void extractPackage(String packageIdStr, String path,
			String passwordStr) throws ZipException,
			FrameInfoDAO.FrameInsertionErrorException {

		ZipFile zipFile = new ZipFile(path);
		// The stored password is applied only to encrypted archives.
		if (zipFile.isEncrypted()) {
			logd("setPwd");
			zipFile.setPassword(passwordStr);
		}

		@SuppressWarnings("unchecked")
		List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
		for (int i = 0; i < fileHeaderList.size(); i++) {
			FileHeader fileHeader = fileHeaderList.get(i);
			if (fileHeader != null) {
				if (fileHeader.isDirectory()) {
					Log.w(TAG, "is dir");
				} else {
					// Only the last path segment is kept, so "set/frame_ja.png" becomes
					// "frame_ja.png"; entries with the same base name in different folders get the
					// same frame name.
					String[] str = fileHeader.getFileName().split("/");
					String filename = str[str.length - 1];
					logd("filename:" + filename);

					// Names starting with a dot, such as "._frame_ja.png", are excluded even
					// though they end in .png.
					if (filename.endsWith(".png") && !filename.startsWith(".")) {
						ZipInputStream inputStream = zipFile
								.getInputStream(fileHeader);

						try {
							insertFrameInfo(packageIdStr, filename,
									inputStream);
						} catch (FrameInfoDAO.InvalidExtensionException e) {
							e.printStackTrace();
						} catch (FrameInfoDAO.FrameInsertionErrorException e) {
							throw e;
						} finally {
							// The entry stream is closed after every insert attempt, whether it
							// succeeded or not, before the next header is read.
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						logd("Done extracting: " + fileHeader.getFileName());
					} else {
						Log.w(TAG, "not png file:" + filename);
					}
				}

			} else {
				Log.e(TAG, "FileHeader does not exist");
			}
		}

	}

	/**
	 * For package "42" this yields "42_thumb.png", a bare name suitable for openFileOutput.
	 */
	private String getThumbnailSavePath(String packageId) {
		return packageId + "_thumb.png";
	}

	/**
	 * Derives the colour flag and language from the file name and passes the open entry stream to
	 * FrameInfoDAO. Any "@" sets the colour flag, and the language is the second "_"-separated
	 * field, so "frame01_ja_02@.png" gives colour true and language "ja". A name without "_"
	 * throws ArrayIndexOutOfBoundsException, which extractPackage does not catch.
	 */
	private void insertFrameInfo(String packageId, String filename,
			InputStream inputStream) throws FrameInfoDAO.InvalidExtensionException,
			FrameInfoDAO.FrameInsertionErrorException {
		Boolean isColor = false;
		if (filename.contains("@")) {
			isColor = true;
		}
		String frame = filename;
		String str[] = filename.split("_");
		String lang = str[1];

		FrameInfoDAO dao = FrameInfoDAO.getDataSource();
		dao.insertFrame(packageId, frame, lang, isColor, inputStream);
	}
}
