/*
 * Shows a paged list of articles fetched from a web service, and offers three ways into the frame
 * screen: a camera shot, a gallery pick, or an image handed to the activity. Online, an
 * OtakuCameraTask fetches one page at a time and writes the rows through OtakuCameraDao under this
 * instance's tag. The two cursor adapters then read those rows back by that tag; offline, the
 * lists show every stored row and offer a reload instead. The page counter, the running task and
 * the read-more footer's visibility are shared state: a new fetch starts only when no task is
 * running and that footer is visible. Each image path ends by putting a bitmap, bounded by the
 * screen width, into ImageDataHolder and then starting FrameSelectActivity.
 */
package com.cyvitix.otakucamera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.abeja.image.BitmapImageResizer;
import asia.abeja.image.ImageUtils;
import asia.abeja.utils.NetUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.ds.columns.OtakuCameraDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.OtakuCameraDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.adapter.OtakuCameraCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;
import com.cyvitix.otakucamera.FrameSelectActivity;
import com.cyvitix.otakucamera.FrameStoreListActivity;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;

import java.util.ArrayList;

public class OtakuCameraFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; the camera and gallery codes are the ones
     * matched in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLARY = 1;
    public static final int REQUEST_EXTERNAL_INTENT = 2;

    private static final String TAG = "OtakuCameraFragment";
    /**
     * How close to the end of the list, in items, the next page is requested; lists holding this
     * many items or fewer never trigger it from scrolling.
     */
    private static final int READ_MORE_LOAD_DIFF = 3;
    private View root;
    private ListView articleListView;
    private ListView simpleArticleListView;
    private OtakuCameraCursorAdapter otakuCameraCursorAdapter;
    private SimpleCursorAdapter simpleCursorAdapter;
    private View readMoreFooter;
    private View reloadFooter;
    private OtakuCameraDao otakuCameraDao;
    private View otakuCameraHeader;
    /**
     * Sent as the request's page by the task, incremented after each accepted ok response, and
     * recomputed from the stored row count by readMore.
     */
    private int page = 1; // 次に読むページのデフォルト値。
    private WsRequestArticleOtakuCamera request;
    private ProgressBar firstProgressBar;
    /**
     * Non-null while a fetch is in flight; onPostExecute sets it back to null, and that is what
     * lets readMore start the next one.
     */
    private OtakuCameraTask otakuCameraTask;
    /**
     * Time-based string written into every row this instance inserts and used as the selection of
     * the online cursors, so those lists show only rows fetched by this instance.
     */
    private String tag;
    /**
     * The MediaStore row the camera is told to write into; it is kept across re-creation through
     * onSaveInstanceState and onCreate, and cleared or deleted once the capture result is handled.
     */
    private Uri mImageUri = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag is fixed before init because init's cursors and the first fetch both use it; it
        // is the current time minus 60000 ms, written as a decimal string.
        tag = Long.toString(System.currentTimeMillis() - 60000);
        init(inflater);
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so the visible list follows the stored preference each time the
        // screen returns; any value but "1", including none, shows the full list.
        String simpleMode = PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY");
        if ("1".equals(simpleMode)) {
            articleListView.setVisibility(View.GONE);
            simpleArticleListView.setVisibility(View.VISIBLE);
        } else {
            simpleArticleListView.setVisibility(View.GONE);
            articleListView.setVisibility(View.VISIBLE);
        }
        GAUtil.trackPageView("/otaku_camera", getActivity().getApplication());
        // Buttons are bound here as well as in init; each call replaces the listeners set before.
        setButtons();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running when the screen goes would end with no activity, so it is
        // cancelled, and the lists' cursors are closed.
        if (otakuCameraTask != null) {
            otakuCameraTask.cancel(true);
        }
        otakuCameraCursorAdapter.changeCursor(null);
        simpleCursorAdapter.changeCursor(null);
    }
    // 下までスクロールしたら次ページを取得
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
        // Both lists use the same threshold: it fires when the last visible position comes within
        // three of the total, e.g. total 13, first 8 and 2 visible gives 10 <= 10. readMore drops
        // calls while a task runs or the footer is hidden, so repeated scroll events start at most
        // one fetch at a time.
        if (view.getId() == articleListView.getId()) {
            if ((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount) && totalItemCount > READ_MORE_LOAD_DIFF) {
                readMore();
            }
        } else if (view.getId() == simpleArticleListView.getId()) {
            if ((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount) && totalItemCount > READ_MORE_LOAD_DIFF) {
                readMore();
            }
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        // A footer tap requests the next page and, 100 ms later, turns the footer into its
        // spinner.
        if (v.equals(readMoreFooter)) {
            readMore();
            showLoadinFooter();
        } else if (v.equals(reloadFooter)) {
            // 自身をリロードする
            MainActivity mainActivity = (MainActivity) getActivity();
            // Reloading replaces this fragment with a new instance, which takes a new tag and
            // checks connectivity again in init.
            mainActivity.switchContents(new OtakuCameraFragment(), "Otaku Camera");
        }
    }

    /**
     * 一時タグが付けてあるカーソルを取得
     *
     * @return Cursor
     */
    private Cursor newCursor() {
        // Only rows inserted with this instance's tag are returned; rows left by earlier instances
        // are not shown, and the first page's deleteAll removes them.
        Cursor c = getActivity().getContentResolver().query(OtakuCameraDao.URI, OtakuCameraDataColumns.PROJECTION, "TAG=?", new String[] { tag }, null);
        return (c);
    }

    private Cursor offlineNewCursor() {
        // No selection: offline, every stored row is shown whatever its tag.
        Cursor c = getActivity().getContentResolver().query(OtakuCameraDao.URI, OtakuCameraDataColumns.PROJECTION, null, null, null);
        return (c);
    }

    private void init(LayoutInflater inflater) {
        root = inflater.inflate(R.layout.otaku_camera_list, null);
        otakuCameraDao = new OtakuCameraDao(getActivity());

        articleListView = (ListView) root.findViewById(R.id.otaku_camera_list_ListView);
        simpleArticleListView = (ListView) root.findViewById(R.id.otaku_camera_simple_list_ListView);

        firstProgressBar = (ProgressBar) root.findViewById(R.id.first_read_progressbar);
        otakuCameraHeader = inflater.inflate(R.layout.otaku_camera_content, null);

        // Connectivity is checked once, here. The branch fixes which footer exists, so
        // readMoreFooter is null offline and reloadFooter is null online, and only the online
        // lists get the scroll listener.
        if (ApplicationUtil.isConnected(getActivity())) {

            otakuCameraCursorAdapter = new OtakuCameraCursorAdapter(getActivity(), newCursor(), getActivity(), OtakuCameraDao.URI, tag);
            simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), newCursor(), getActivity(), OtakuCameraDao.URI, tag, "Otaku Camera");

            readMoreFooter = inflater.inflate(R.layout.readmore, null);

            articleListView.setOnScrollListener(this);
            simpleArticleListView.setOnScrollListener(this);

            readMoreFooter.setOnClickListener(this);
            // The footer starts hidden, which keeps readMore from starting a second fetch until
            // the first result shows it again.
            readMoreFooter.setVisibility(View.GONE);
            // Online, the header goes on the full list only.
            articleListView.addHeaderView(otakuCameraHeader);
            articleListView.addFooterView(readMoreFooter);
            articleListView.setAdapter(otakuCameraCursorAdapter);

            simpleArticleListView.addFooterView(readMoreFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);

            // The first fetch asks for page 1; firstProgressBar stays up until its result arrives.
            otakuCameraTask = new OtakuCameraTask();
            otakuCameraTask.execute();
        } else {
            otakuCameraCursorAdapter = new OtakuCameraCursorAdapter(getActivity(), offlineNewCursor(), getActivity(), OtakuCameraDao.URI, null);
            simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), offlineNewCursor(), getActivity(), OtakuCameraDao.URI, null, "Otaku Camera");

            reloadFooter = inflater.inflate(R.layout.reload, null);

            reloadFooter.setOnClickListener(this);
            firstProgressBar.setVisibility(View.GONE);
            reloadFooter.setVisibility(View.VISIBLE);
            // Must come after reloadFooter is inflated, since it looks up views inside it.
            showReloadFooter();

            articleListView.addHeaderView(otakuCameraHeader);
            articleListView.addFooterView(reloadFooter);
            articleListView.setAdapter(otakuCameraCursorAdapter);

            simpleArticleListView.addHeaderView(otakuCameraHeader);
            simpleArticleListView.addFooterView(reloadFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);

        }
        setButtons();
        // This runs on both branches, so a shared or picked image opens the frame screen even when
        // offline (once: it is then dropped from the activity's intent).
        handleReceiveImageOnCreate();

    }

    private void readMore() {
        // The footer's visibility is the gate: it is hidden at start and when the service reports
        // no more pages, and shown after each successful page with more available or after a
        // failure.
        if (otakuCameraTask == null && readMoreFooter.getVisibility() == View.VISIBLE) {
            ArrayList<Article> articles = otakuCameraDao.findByTag(OtakuCameraDao.URI, tag);
            // The page stays 1 while the first page has not loaded (its request failed), so it is
            // asked for again.
            if (this.page != 1) {
                // Otherwise the page is derived from the rows stored under the tag with integer
                // division, e.g. 20 rows gives (20 - 2) / 10 + 2 = 3 and 10 rows gives 2.
                this.page = (articles.size() - 2) / 10 + 2;
            }
            otakuCameraTask = new OtakuCameraTask();
            otakuCameraTask.execute();
        }
    }
    private void showLoadinFooter() {
        // The change is posted 100 ms later on a Handler of the calling thread, so the footer
        // becomes visible, and readMore accepts calls again, only after that delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.VISIBLE);
                ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.GONE);
                readMoreFooter.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void showReadMoreFooter() {
        // A failed first page also ends the first progress bar, and its footer offers the retry.
        firstProgressBar.setVisibility(View.GONE);
        readMoreFooter.setVisibility(View.VISIBLE);
        readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.GONE);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setText(R.string.readmore);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.VISIBLE);
    }

    private void showReloadFooter() {
        // Hides the spinner and sets the reload label.
        reloadFooter.findViewById(R.id.reload_progressbar).setVisibility(View.GONE);
        ((TextView) reloadFooter.findViewById(R.id.reload_textview)).setText(R.string.reload);
    }

    private void setButtons() {
        // The buttons are looked up in root, so root must be inflated before this runs.
        Button cameraButton = (Button) root.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().trackEvent("ui_action", "button_press", "camera", null);
                onCameraSelected();
            }
        });

        Button photoButton = (Button) root.findViewById(R.id.photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().trackEvent("ui_action", "button_press", "photo", null);
                onPhotoSelected();
            }
        });

        Button storeButton = (Button) root.findViewById(R.id.framestore_button);
        storeButton.setBackgroundResource(R.drawable.button_framestore);
        storeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not taken from init's result, so the store
                // opens whenever the network is up at that moment.
                boolean connected = NetUtil.isConnected(getActivity());
                if (connected == false) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.alert_title_internet_is_offline_error);
                    alertDialogBuilder.setMessage(R.string.alert_message_internet_is_offline_error);
                    alertDialogBuilder.setPositiveButton(R.string.alert_button_ok, null);
                    alertDialogBuilder.create().show();
                } else {
                    EasyTracker.getTracker().trackEvent("ui_action", "button_press", "store", null);
                    // ストア画面へ遷移
                    Intent intent = new Intent(getActivity(), FrameStoreListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void onCameraSelected() {
        ImageDataHolder holder = ImageDataHolder.getInstance();
        // Images held from an earlier capture are flushed before a new one begins.
        holder.flushImages();

        // The title is the current time in ms followed by ".jpg".
        String name = System.currentTimeMillis() + ".jpg";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        mImageUri = null;
        try {
            // An empty MediaStore row is made first so the camera writes its photo there; the URI
            // is kept in the field because the result may come back without data, and
            // onActivityResult then falls back to it.
            mImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (UnsupportedOperationException e) {
            Logger.warm(e);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.alert_title_image_open_error);
            alertDialog.setMessage(R.string.alert_message_image_open_error);
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.setPositiveButton("OK", null);
            alertDialog.create();
            alertDialog.show();
            return;
        }
        // A null URI means no row was made, so the camera is not started.
        if (mImageUri == null) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "mImageUri == null");
        } else {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            // The result comes back to this fragment's onActivityResult under
            // REQUEST_IMAGE_CAPTURE.
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void onPhotoSelected() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The picked image's URI comes back in the result data under REQUEST_GALLARY.
        startActivityForResult(intent, REQUEST_GALLARY);
    }

    /**
     * アクティビティ終了時の処理
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;

                // A URI in the result data wins over the row made before the capture.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = mImageUri;
                }

                if (uri == null) {
                    Log.e(TAG, "uri == null");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.alert_title_image_open_error);
                    alertDialog.setMessage(R.string.alert_message_image_open_error);
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.create();
                    alertDialog.show();
                    return;
                }

                // 撮影した画像を取り出す
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                // Both bounds are the screen width, so the image is sampled to fit a square, e.g.
                // 1080 x 1080 on a screen 1080 pixels wide.
                int height = metrics.widthPixels;
                // The decoder takes a file path, which ImageUtils derives from the URI.
                String filePath = ImageUtils.getPath(getActivity().getApplicationContext(), uri);

                try {
                    Bitmap resizedBitmap = BitmapImageResizer.decodeSampledBitmapFromFile(filePath, width, height);
                    // 撮影した画像をホルダーに保持
                    ImageDataHolder holder = ImageDataHolder.getInstance();
                    holder.setCapturedImage(resizedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.alert_title_image_open_error);
                    alertDialog.setMessage(R.string.alert_message_image_open_error);
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.create();
                    alertDialog.show();
                    return;
                }

                // The MediaStore image is removed only after the bitmap is held; on a decode
                // failure the method returns first and the image stays.
                ImageUtils.removeImage(getActivity().getApplicationContext(), uri);

                mImageUri = null;

                // FrameSelectActivity is started only after the holder has the bitmap.
                Intent intent = new Intent(getActivity(), FrameSelectActivity.class);
                startActivity(intent);
            } else {
                // キャンセルした場合
                if (mImageUri != null) {
                    // On cancel, the placeholder row made by onCameraSelected is deleted.
                    getActivity().getContentResolver().delete(mImageUri, null, null);
                }
            }
        } else if (requestCode == REQUEST_GALLARY) {

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // SetCaptureImage shows its own error dialog, so a false result just means the
                // screen does not change.
                boolean status = SetCaptureImage(uri);

                if (status == true) {
                    Intent intent = new Intent(getActivity(), FrameSelectActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns true only when an image was decoded and FrameSelectActivity was started.
     */
    private boolean handleReceiveImageOnCreate() {
        boolean status = false;
        Intent activityIntent = getActivity().getIntent();
        String action = activityIntent.getAction();
        // The URI defaults to the intent's data, so an intent of any action that carries data is
        // handled; GET_CONTENT reads the same value again, and ACTION_SEND replaces it with
        // EXTRA_STREAM, which gives null when that extra is absent.
        Uri uri = activityIntent.getData();

        // 受信画像取得
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            uri = activityIntent.getData();
        }
        if (Intent.ACTION_SEND.equals(action)) {
            uri = activityIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if (uri != null) {
            // The received image is taken once, so a reload or a new view does not open it again.
            activityIntent.setData(null);
            activityIntent.removeExtra(Intent.EXTRA_STREAM);
            boolean tempStatus = SetCaptureImage(uri);
            if (tempStatus == true) {
                Intent intent = new Intent(getActivity(), FrameSelectActivity.class);
                startActivity(intent);
                status = true;
            }
        }
        return status;

    }

    /**
     * Returns true when a bitmap was decoded and stored in ImageDataHolder; it returns false after
     * an error dialog or after a null decode.
     */
    private boolean SetCaptureImage(Uri image) {
        boolean status = false;
        Bitmap resizedBitmap = null;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The height is the width as well, the same square bound as the capture path.
        int height = metrics.widthPixels;

        try {
            resizedBitmap = BitmapImageResizer.decodeSampledBitmapFromUri(getActivity().getApplicationContext(), image, width, height);
        } catch (Throwable t) {

            // Throwable is caught, so an OutOfMemoryError from decoding also ends in the dialog.
            Logger.err(t);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.alert_title_image_open_error);
            alertDialog.setMessage(R.string.alert_message_image_open_error);
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.setPositiveButton("OK", null);
            alertDialog.create();
            alertDialog.show();

            return status;
        }

        // A null bitmap gives no dialog, only log lines, and a false result.
        if (resizedBitmap == null) {
            Logger.warm("resized image is null");
            Log.e(TAG, "");
        } else {
            Logger.debug("setCapturedImage");
            ImageDataHolder holder = ImageDataHolder.getInstance();
            holder.setCapturedImage(resizedBitmap);
            status = true;
        }
        return status;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only set while a capture is pending; onCreate reads it back under the same key.
        if (mImageUri != null) {
            outState.putString("EXT_IMAGE_URI", mImageUri.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uri = null;

        // The arguments take precedence over saved state when both hold a URI.
        if (getArguments() != null) {
            uri = getArguments().getString("EXT_IMAGE_URI");
        }
        // 再生成時は保存済みの撮影先URIを復元する
        if (uri == null && savedInstanceState != null) {
            uri = savedInstanceState.getString("EXT_IMAGE_URI");
        }
        if (uri != null) {
            mImageUri = Uri.parse(uri);
        }
    }

    /**
     * Runs one page fetch. It reads and writes the fragment's page, request and otakuCameraTask
     * fields, so it is started from the main thread, as readMore and init do.
     */
    class OtakuCameraTask extends AsyncTask<Void, Void, WsResponseArticleOtakuCamera> {

        @Override
        protected WsResponseArticleOtakuCamera doInBackground(final Void... param) {
            WsResponseArticleOtakuCamera response = null;
            // A task cancelled before it starts work returns null; AsyncTask then calls
            // onCancelled rather than onPostExecute.
            if (isCancelled()) {
                return response;
            }
            request = new WsRequestArticleOtakuCamera();
            request.page = Integer.toString(page);
            // The call blocks on this background thread; a null response is treated as a failure
            // in onPostExecute.
            response = TomWsUtil.responseArticleOtakuCamera(getActivity(), request);
            return response;
        }

        @Override
        protected void onPostExecute(final WsResponseArticleOtakuCamera result) {
            try {
                if (result == null) {
                    // With no response, the footer shows the tappable "read more" state for a
                    // retry.
                    showReadMoreFooter();
                } else if ("ok".equals(result.status)) {
                    firstProgressBar.setVisibility(View.GONE);
                    // While MOVE_ACTIVITY_FLAG is set, the response is dropped: nothing is
                    // deleted or inserted and the page does not advance.
                    if (!PreferenceUtil.getBoolean(getActivity(), "MOVE_ACTIVITY_FLAG", false)) {
                        // Page "1" from the service clears every stored row, whatever its tag,
                        // before the new rows are inserted.
                        if ("1".equals(result.page)) {
                            otakuCameraDao.deleteAll(OtakuCameraDao.URI);
                        }
                        for (WsResponseArticle wsResponseArticle : result.articleList) {
                            otakuCameraDao.insert(OtakuCameraDao.URI, wsResponseArticle, tag);
                        }
                        // more_available is compared as text: only "true" keeps the footer live,
                        // and anything else hides it, which stops further fetches.
                        if ("true".equals(result.more_available)) {
                            showLoadinFooter();
                        } else {
                            readMoreFooter.setVisibility(View.GONE);
                        }
                        // The counter advances only here; after a failure it stays, so the next
                        // attempt asks for the same page unless readMore recomputes it from the
                        // row count.
                        page++;
                    }
                } else {
                    ToastUtil.showToast(getActivity(), R.string.error_network);
                    showReadMoreFooter();
                }
            } finally {
                // Cleared in finally, so even an exception during handling leaves readMore able to
                // start the next fetch.
                otakuCameraTask = null;
            }
        }
    }
}
