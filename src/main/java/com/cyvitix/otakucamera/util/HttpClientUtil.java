/*
 * Fetches HTTP responses as streams, byte arrays or strings through a shared Apache HttpClient,
 * with request creation, status checking and response decoding delegated to an
 * OnHttpClientListener. toStream is the core: getContentAsBytes wraps it with an in-memory buffer
 * and getContentAsString decodes those bytes. Each overload without a listener falls back to a GET
 * listener. The client is a per-thread override set through setHttpClient, or else the static
 * HTTP_CLIENT built once in the static initializer over a thread-safe connection manager. Both
 * bundled listeners request gzip and decompress a gzip-encoded response body before it is copied.
 */
package com.cyvitix.otakucamera.util;

import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.exception.TomHttpResponseStatusException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClientに関するユーティリティクラス
 *
 */
public final class HttpClientUtil {
    

    private HttpClientUtil() {

    }
    
    /**
     * Per-thread override for getHttpClient; each thread sees only the client it set itself.
     */
    private static ThreadLocal<HttpClient> sHttpClientLocal = new ThreadLocal<HttpClient>();
    
    /**
     * HttpClientを取得します。
     * 
     * @return HttpClient http client
     */
    public static HttpClient getHttpClient() {
        HttpClient client = sHttpClientLocal.get();
        if (client == null) {
            // Falls back to the shared client when this thread has set no override.
            client = HTTP_CLIENT;
        }
        return client;
    }    
    
    /**
     * アクセス対象のresponseデータをストリームに出力します。
     * 
     * @param url アクセス対象のurl
     * @param outStream ストリーム
     * @throws TomException TomException
     */
    public static void toStream(
            final String url, final OutputStream outStream)
            throws TomException {

        // A null listener makes the three-argument overload use OnGetRequestListener.
        toStream(url, outStream, null);
    }

    
    /**
     * アクセス対象のresponseデータをストリームに出力します。
     * 
     * @param url アクセス対象のurl
     * @param outStream bytesデータ
     * @param listener callback listener
     * @throws TomException TomException
     */
    public static void toStream(
            final String url, final OutputStream outStream, OnHttpClientListener listener)
            throws TomException {
        
        if (listener == null) {
            // Default is a plain GET that accepts only status 200.
            listener = new OnGetRequestListener();
        }

        InputStream responseIn = null;
        try {
            HttpUriRequest request = null;
            try {
                request = listener.onCreateRequest(url);
                // The client is resolved on each call, so a setHttpClient on this thread takes
                // effect at the next request.
                final HttpResponse response = getHttpClient().execute(request);
                
                // 接続確認
                if (!listener.onStatusCheck(response.getStatusLine())) {
                    // A rejected status, e.g. 404 under the default listener, becomes
                    // TomHttpResponseStatusException with url, code and reason phrase, and the
                    // body is not read.
                    throw new TomHttpResponseStatusException(url,
                            response.getStatusLine().getStatusCode(),
                            response.getStatusLine().getReasonPhrase());
                }
                
                // response読み込み、ファイル保存
                responseIn = listener.onCreateResponseStream(response);
                // copy flushes but does not close outStream; the caller keeps ownership of it.
                IOUtil.copy(responseIn, outStream);
                
                // Connection をリリースするために、ストリームを消費
                response.getEntity().consumeContent();
                
            } catch (TomException e) {
                if (request != null) {
                    // Aborting the request shuts down its connection so it is not left held after
                    // a failure; TomException and its subclasses, such as the status exception,
                    // are rethrown unchanged.
                    request.abort();
                }
                throw e;
                
            } catch (Exception e) {
                if (request != null) {
                    request.abort();
                }
                // Any other failure, such as an IOException from execute or an unchecked exception
                // from a listener, is wrapped with the url in the message.
                throw new TomException("Failed to access " + url, e);
            }
            
        } finally {
            // Runs on success and failure alike; responseIn is still null when the failure came
            // before the response stream was created.
            IOUtil.closeQuietly(responseIn);
        }
    }    
    
    /**
     * アクセス対象のresponseデータをbytesで取得します。 HttpGetへアクセスされます。
     * 
     * @param url アクセス対象のurl
     * @return bytesデータ
     * @throws TomException TomException
     */
    public static byte[] getContentAsBytes(final String url)
            throws TomException {
        
        return getContentAsBytes(url, null);
    }
    
    /**
     * アクセス対象のresponseデータをbytesで取得します。
     * 
     * @param url アクセス対象のurl
     * @param listener callback listener
     * @return bytesデータ
     * @throws TomException TomException
     */
    public static byte[] getContentAsBytes(final String url, OnHttpClientListener listener)
            throws TomException {

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
            // The whole body is collected in memory before it is returned.
            HttpClientUtil.toStream(url, baos, listener);
            return baos.toByteArray();

        } finally {
            IOUtil.closeQuietly(baos);
        }
    }

   /**
    * アクセス対象のresponseデータを文字列で取得します。 HttpGetへアクセスされます。
    * 
    * @param url アクセス対象のurl
    * @param encoding エンコード
    * @return 文字列
    * @throws TomException TomException
     */
    public static String getContentAsString(final String url, final String encoding)
            throws TomException {

        return getContentAsString(url, encoding, null);
    }    
    
    /**
     * アクセス対象のresponseデータを文字列で取得します。
     * 
     * @param url アクセス対象のurl
     * @param encoding エンコード
     * @param listener callback listener
     * @return 文字列
     * @throws TomException TomException
      */
    public static String getContentAsString(final String url, final String encoding, final OnHttpClientListener listener)
            throws TomException {
        
        byte[] bytes = getContentAsBytes(url, listener);
        try {
            // Decoding happens after the full download, so an unsupported encoding surfaces only
            // after the request has completed.
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TomException("Unsupported encoding: " + encoding, e);
        }
    }
    
    /**
     * HTTPリクエストヘッダーの設定。
     */
    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String GZIP = "gzip";
    /**
     * Both timeouts are in milliseconds: 3 seconds to connect and 10 seconds of read inactivity
     * before a socket timeout.
     */
    private static final int CONNECTION_TIMEOUT = 3000;
    private static final int SO_TIMEOUT = 10000;

    /**
     * Built once in the static block below and used by every thread that has no ThreadLocal
     * override.
     */
    private static final DefaultHttpClient HTTP_CLIENT;

    static {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");        
        // With stale checking off, a pooled connection is reused without the check that would
        // detect one the server has closed.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);  // timeout
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpClientParams.setRedirecting(params, true);
        
        final SchemeRegistry sr = new SchemeRegistry();
        sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // ThreadSafeClientConnManager lets the single shared client serve concurrent requests from
        // several threads.
        final ClientConnectionManager cm = new ThreadSafeClientConnManager(params, sr);
        
        HTTP_CLIENT = new DefaultHttpClient(cm, params);
    }
    
    /**
     * toStream calls these in order: build the request, accept or reject the status line, then
     * open the body stream that it copies and later closes.
     */
    public interface OnHttpClientListener {
        
        HttpUriRequest onCreateRequest(String url);
        
        boolean onStatusCheck(StatusLine line);
        
        InputStream onCreateResponseStream(HttpResponse response) throws IOException;
    }
    
    public static class OnGetRequestListener implements OnHttpClientListener {
        public HttpUriRequest onCreateRequest(String url) {
            final HttpUriRequest request = new HttpGet(url);
            
            // gzip解凍
            request.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return request;
        }
        
        public boolean onStatusCheck(StatusLine line) {
            return line.getStatusCode() == HttpStatus.SC_OK;
        }
        
        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            // gzip圧縮だった場合は gzipで解凍する
            Header gzipHeader = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // Only a Content-Encoding value of "gzip", in any letter case, triggers decompression;
            // other encodings pass through as received.
            boolean isGziped = (gzipHeader != null && gzipHeader.getValue().equalsIgnoreCase(GZIP));

            final HttpEntity entity = response.getEntity();
            InputStream responseIn = entity.getContent();
            if(isGziped) {
                responseIn = new GZIPInputStream(responseIn);
            }
            // Buffered in 8192-byte chunks, the same size as the socket buffer set on the shared
            // client.
            return new BufferedInputStream(responseIn, 8192);
        }
    }
    
    public static class OnPostRequestListener implements OnHttpClientListener {
        /**
         * Stays null when the form-only constructor receives a null or empty map, in which case
         * the POST carries no body.
         */
        protected HttpEntity mEntity;

        public OnPostRequestListener(Map<String, String> params) throws TomException {
            if (params != null && !params.isEmpty()) {
                final List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                try {
                    // Form values are URL-encoded in the SJIS charset.
                    mEntity = new UrlEncodedFormEntity(formparams, "SJIS");
                } catch (UnsupportedEncodingException e) {
                    throw new TomException(e);
                }
            }
        }
        
        public OnPostRequestListener(Map<String, String> params, Map<String, File> files) throws TomException {
            // Always builds a multipart entity, even when both maps are null or empty, so mEntity
            // is never null after this constructor.
            final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // テキスト
            if (params != null && !params.isEmpty()) {
            	Charset charset = Charset.forName("SJIS");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    try {
                        reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
                    } catch (UnsupportedEncodingException e) {
                        throw new TomException(e);
                    }                    
                }
            }
            // ファイル
            if (files != null && !files.isEmpty()) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    // Every file part is labelled image/jpeg whatever the file's actual content.
                    reqEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), "image/jpeg"));
                }
            }
            mEntity = reqEntity;
        }
        
        public HttpUriRequest onCreateRequest(String url) {
            final HttpPost request = new HttpPost(url);
            // The entity is attached only when a constructor built one.
            if (mEntity != null) {
                request.setEntity(mEntity);
            }
            
            // gzip解凍
            request.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return request;
        }
        
        public boolean onStatusCheck(StatusLine line) {
            return line.getStatusCode() == HttpStatus.SC_OK;
        }
        
        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            // gzip圧縮だった場合は gzipで解凍する
            Header gzipHeader = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // Same gzip detection and decompression as OnGetRequestListener.
            boolean isGziped = (gzipHeader != null && gzipHeader.getValue().equalsIgnoreCase(GZIP));

            final HttpEntity entity = response.getEntity();
            InputStream responseIn = entity.getContent();
            if(isGziped) {
                responseIn = new GZIPInputStream(responseIn);
            }
            return new BufferedInputStream(responseIn, 8192);
        }
    }
    
    /**
     * 　外部から HttpClientを指定します。
     * 
     * @param client HttpClient
     */
    public static void setHttpClient(HttpClient client) {
        if (client == null) {
            // Null clears this thread's override so getHttpClient returns the shared HTTP_CLIENT
            // again; the override is otherwise kept until cleared.
            sHttpClientLocal.remove();
        } else {
            sHttpClientLocal.set(client);
        }
    }    
    
}
