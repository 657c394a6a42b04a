/*
 * Downloads one URL into the app's cache directory on a background thread while a horizontal
 * progress dialog on the given Activity tracks the bytes written. The saved path or a failure then
 * goes to the callback from onPostExecute. onPreExecute creates the dialog that doInBackground and
 * onProgressUpdate use, so the task has to be started through execute. The file takes the last
 * segment of the URL path as its name, and any non-200 status or caught exception returns null,
 * which becomes onFailue.
 */
package asia.abeja.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncFileDownloader extends AsyncTask<Void, Integer, String> {
	private static final boolean ENABLE_LOG = true;
	private static final String TAG = AsyncFileDownloader.class.getSimpleName();
	private ProgressDialog mProgressDialog = null;
	private FileDownloaderCallback mCallback = null;

	private Activity mActivity;
	private final String mUrl;
	/**
	 * Response content length cast to int; HttpEntity reports a negative value when the length is
	 * unknown.
	 */
	int maxFileSize = 0;
	/**
	 * Set only for a 200 response and returned as the task's result.
	 */
	String mFilePath = null;

	/**
	 * Reads a fixed depth of the current stack trace, so the frame it reports depends on how many
	 * calls lie between it and the logging site; calling it from anywhere but logd shifts the
	 * frame. The class name is cut after the last dot, e.g. asia.abeja.net.AsyncFileDownloader
	 * gives AsyncFileDownloader.
	 */
	private static final String getTag() {
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		String className = ste.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String methodName = ste.getMethodName();
		int lineNum = ste.getLineNumber();
		return className + "." + methodName + ":" + lineNum;
	}

	/**
	 * Receives the outcome from onPostExecute: the saved path, or onFailue when doInBackground
	 * returned null.
	 */
	public interface FileDownloaderCallback {
		void onSuccess(String filePath);

		void onFailue();
	}

	public AsyncFileDownloader(Activity activity, String url, FileDownloaderCallback callback) {
		super();
		mActivity = activity;
		mUrl = url;
		mCallback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = mUrl;
		try {
			final URI uri = new URI(url);
			java.io.File file4Size = new java.io.File(uri.getPath());
			String fileName = file4Size.getName();
			final HttpClient httpClient = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(uri);
			// Connection timeout of 15 000 ms, set through the client parameters before execute.
			final int timeoutMsec = 15 * 1000;
			httpClient.getParams().setParameter("http.connection.timeout", timeoutMsec);
			final HttpResponse httpResponse = httpClient.execute(httpGet);
			final int responseCode = httpResponse.getStatusLine().getStatusCode();
			maxFileSize = (int) httpResponse.getEntity().getContentLength();
			mProgressDialog.setMax(maxFileSize);
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				mFilePath = mActivity.getApplicationContext().getCacheDir() + "/" + fileName;
				logd("filepath:" + mFilePath);
				java.io.File file = new java.io.File(mFilePath);
				InputStream is = httpResponse.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is, 8192);
				// append is false, so an existing cache file with the same name is overwritten.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, false), 8192);
				byte[] buffer = new byte[8192];
				int size = -1;
				while (-1 != (size = bis.read(buffer))) {
					bos.write(buffer, 0, size);
					// Each chunk's byte count is published rather than a running total, and
					// onProgressUpdate adds it to the dialog's current progress.
					publishProgress(size);
				}
				bos.flush();
				bos.close();
				bis.close();
				break;
			// 404 and 408 are logged before returning null, while other non-200 codes return null
			// without logging.
			case HttpURLConnection.HTTP_NOT_FOUND:
				Log.e(TAG, "error: code e" + responseCode);
				return null;
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				Log.e(TAG, "error: code e" + responseCode);
				return null;
			default: // 許可以外は null として返す
				return null;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return mFilePath;
	}

	private void logd(String msg) {
		if (ENABLE_LOG) Log.d(getTag(), msg);
	}

	@Override
	protected void onPostExecute(String filepath) {
		try {
			// Exceptions from dismiss are caught so that the callback below still runs.
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The Activity reference is dropped so that the finished task no longer holds it.
		mActivity = null;
		if (filepath == null) {
			mCallback.onFailue();
		} else {
			mCallback.onSuccess(filepath);
		}
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Downloading...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Starts at 1 until doInBackground replaces it with the response content length.
		mProgressDialog.setMax(1);
		mProgressDialog.show();

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		try {
			// Progress accumulates, e.g. chunks of 8192 and 4000 bytes bring the bar to 12192.
			mProgressDialog.setProgress(mProgressDialog.getProgress() + progress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
