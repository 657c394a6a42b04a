/*
 * Calls a remote web service and turns its replies into response objects. Each responseXxx method
 * builds a URL from BASE_URL, a fixed endpoint path that already carries an api_key parameter, and
 * the request object's public fields. It logs the URL and passes the text returned by
 * HttpClientUtil.getContentAsString (with "UTF-8") to the matching WsJsonParser. toRequestString
 * builds the query text by reflection, so only public String or List fields reach the server. The
 * fetch methods swallow failures and return null, and requestPostPV instead sends a JSON object by
 * POST and discards the reply.
 */
package com.cyvitix.otakucamera.ws.util;

import android.content.Context;

import com.cyvitix.otakucamera.annotation.UrlEncode;
import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.HttpClientUtil;
import com.cyvitix.otakucamera.util.LogUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleCategory;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleDetails;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleLatestCategory;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleNew;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserArticleTopPost;
import com.cyvitix.otakucamera.ws.parser.WsJsonParserTagAll;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleCategory;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleDetails;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleNew;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleTopPost;
import com.cyvitix.otakucamera.ws.request.WsRequestTagAll;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleDetails;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleLatestCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleTopPost;
import com.cyvitix.otakucamera.ws.response.WsResponseTagAll;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * TOM通信ClientUtility
 *
 *
 */
public class TomWsUtil {
    /**
     * Separates key=value pairs: toRequestString puts it between fields, and each endpoint URL
     * uses it between the api_key parameter and the generated part.
     */
    private static final String PARAMETER_SEPARATOR = "&";
    /**
     * List-valued request fields are sent as one comma-joined value, for example ["a","b"] becomes
     * a,b.
     */
    private static final String LIST_SEPARATOR = ",";
    private static final String KEY_VALUE_SEPARATOR = "=";
    /** Address of the news web service. */
    public static final String BASE_URL = "http://127.0.0.1:18080/v2/";


    /**
     * カテゴリ記事一覧を取得
     */
    public static WsResponseArticleCategory responseArticleCategory(Context context, WsRequestArticleCategory request) {
        WsResponseArticleCategory ret = null;

        try {
            // The endpoint path already carries one parameter, so the generated query is appended
            // after & rather than ?.
            String url = BASE_URL + "articles/all?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            // An exception from building the URL, fetching or parsing lands in the catch below and
            // leaves ret null, so callers must treat null as failure; each fetch method repeats
            // this pattern.
            ret = WsJsonParserArticleCategory.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            // Stack traces are printed only when ApplicationUtil.isDebuggable reports true;
            // otherwise the failure is dropped without output here.
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * 記事詳細
     */
    public static WsResponseArticleDetails responseArticleDetails(Context context, WsRequestArticleDetails request) {
        WsResponseArticleDetails ret = null;

        try {
            String url = BASE_URL + "articles/details?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserArticleDetails.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * カテゴリ別新着記事
     */
    public static WsResponseArticleLatestCategory responseArticleLatestCategory(Context context, WsRequestArticleLatestCategory request) {
        WsResponseArticleLatestCategory ret = null;

        try {
            String url = BASE_URL + "articles/latest_by_category?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserArticleLatestCategory.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * 新着記事
     */
    public static WsResponseArticleNew responseArticleNew(Context context, WsRequestArticleNew request) {
        WsResponseArticleNew ret = null;

        try {
            String url = BASE_URL + "articles/new?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserArticleNew.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * 人気記事
     */
    public static WsResponseArticleTopPost responseArticleTopPost(Context context, WsRequestArticleTopPost request) {
        WsResponseArticleTopPost ret = null;

        try {
            String url = BASE_URL + "articles/top_posts?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserArticleTopPost.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * オタクカメラ記事一覧
     */
    public static WsResponseArticleOtakuCamera responseArticleOtakuCamera(Context context, WsRequestArticleOtakuCamera request) {
        WsResponseArticleOtakuCamera ret = null;

        try {
            String url = BASE_URL + "articles/otaku_camera?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserArticleOtakuCamera.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }

    /**
     * タグ一覧
     */
    public static WsResponseTagAll responseTagAll(Context context, WsRequestTagAll request) {
        WsResponseTagAll ret = null;

        try {
            // Same flow as the article methods, but against the tags endpoint and
            // WsJsonParserTagAll.
            String url = BASE_URL + "tags/all?api_key=YOUR_API_KEY" + PARAMETER_SEPARATOR + toRequestString(request);

            LogUtil.d(context, "TOM", url);

            ret = WsJsonParserTagAll.parse(HttpClientUtil.getContentAsString(url, "UTF-8"));
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        }
        return ret;
    }


    /**
     * ページビューをJSONで送信
     */
    public static void requestPostPV(Context context, JSONObject o) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(BASE_URL + "articles/page_views?api_key=YOUR_API_KEY");

            // The JSON object's toString text is the whole request body.
            StringEntity se = new StringEntity(o.toString());

            httpPost.setEntity(se);
            // Both headers mark the exchange as JSON in each direction.
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // BasicResponseHandler throws on a status of 300 or above, so an error reply lands in
            // the catch; a successful body is read and dropped, as the method returns nothing.
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            httpClient.execute(httpPost, responseHandler);
        } catch (Exception e) {
            if (ApplicationUtil.isDebuggable(context)) e.printStackTrace();
        } finally {
            // Each post has its own client, so its connection is closed here.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Request Object→リクエストクエリ文字列文字列
     */
    private static String toRequestString(Object obj) throws TomException {
        // getFields walks every public field, inherited ones included, and Java does not fix their
        // order, so the parameter order in the URL may vary.
        List<String> parList = new ArrayList<String>();

        for (Field field : obj.getClass().getFields()) {
            String fieldName = field.getName();

            try {
                String fieldValue = null;
                Object value = field.get(obj);
                // Only List and String values are used; any other type, or null, leaves fieldValue
                // null and the field is skipped by the empty check below.
                if (value instanceof List<?>) {
                    fieldValue = StringUtil.join((Collection<?>) value, LIST_SEPARATOR);
                } else if (value instanceof String) {
                    fieldValue = (String) value;
                }

                // Values that StringUtil.isEmpty flags are left out entirely rather than sent as a
                // bare name=.
                if (!StringUtil.isEmpty(fieldValue)) {
                    // Fields marked @UrlEncode get their value encoded with the SJIS charset;
                    // other values go in unchanged, so their text must already be valid in a URL.
                    if (field.getAnnotation(UrlEncode.class) != null) {
                        //UrlEncodeが必要な場合
                        parList.add(fieldName + KEY_VALUE_SEPARATOR + URLEncoder.encode(fieldValue, "SJIS"));
                    } else {
                        parList.add(fieldName + KEY_VALUE_SEPARATOR + fieldValue);
                    }
                }
            } catch (Exception e) {
                // Reflection or encoding errors are wrapped in TomException, which ends the whole
                // conversion at the first failing field.
                throw new TomException(e);
            }
        }
        // For example, page="2" and tags=["a","b"] give page=2&tags=a,b, in getFields order.
        return StringUtil.join(parList, PARAMETER_SEPARATOR);
    }
}
