/*
 * Turns comment JSON from an HTTP response into Comments objects, each carrying its nested replies
 * as Replies objects built by the same per-field rules. Each field is read only when isExist finds
 * its key present and not JSON null, so a missing key leaves the target field as the Comments or
 * Replies constructor set it. String fields go through getString, which gives an empty string for
 * a missing or null key. The nested "replies", "user", "avatars" and "q" values are read as array
 * or object, and a JSONException propagates to the caller if one holds another type.
 */
package com.cyvitix.otakucamera.util;

import com.cyvitix.otakucamera.ws.response.Comments;
import com.cyvitix.otakucamera.ws.response.Replies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject解析クラス
 *
 */
public class CommentsParserUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private CommentsParserUtil() {
    }

    /**
     * HTTPレスポンス:JSONObjectジェネリクス
     *  
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public static Comments parseComments(final JSONObject jsonObject) throws JSONException {
        final Comments comments = new Comments();
        // comment id
        if (isExist(jsonObject, "id")) {
            comments.commentId = getString(jsonObject, "id");
        }
        // description
        if (isExist(jsonObject, "description")) {
            comments.commentDescription = getString(jsonObject, "description");
        }
        // replies
        if (isExist(jsonObject, "replies")) {
            // getJSONArray throws JSONException if "replies" holds something other than an array,
            // which aborts the whole comment parse.
            JSONArray repliesJsonArray = jsonObject.getJSONArray("replies");
            final int numreplies = repliesJsonArray.length();
            // Presized to the array length; elements are parsed in order, so list index j matches
            // array index j, e.g. a three-element array yields a three-element list.
            final ArrayList<Replies> repliesList = new ArrayList<Replies>(numreplies);
            
            int j = 0;
            while (j < numreplies) {
                // getJSONObject throws if an element is not an object, so one malformed reply
                // fails the whole comment.
                final JSONObject repliesJsonObject = repliesJsonArray.getJSONObject(j);
                repliesList.add(parseReply(repliesJsonObject));
                j++;
            }
            // Assigned only when "replies" exists and is not null, so a comment without replies
            // keeps the field's default value rather than an empty list.
            comments.replies = repliesList;
        }
        // score
        if (isExist(jsonObject, "score")) {
            comments.score = getString(jsonObject, "score");
        }
        // user
        if (isExist(jsonObject, "user")) {
            JSONObject commentsUserJsonObject = jsonObject.getJSONObject("user");
            if (isExist(commentsUserJsonObject, "avatars")) {
                JSONObject commentsAvatarsJsonObject = commentsUserJsonObject.getJSONObject("avatars");
                if (isExist(commentsAvatarsJsonObject, "q")) {
                    // Only the "source" string inside the "q" avatar object is kept; if "q" lacks
                    // "source", getString yields an empty string.
                    comments.q = getString(commentsAvatarsJsonObject.getJSONObject("q"), "source");
                }

            }
            // name 
            if (isExist(commentsUserJsonObject, "name")) {
                comments.name = getString(commentsUserJsonObject, "name");
            }
        }
        // create time 
        if (isExist(jsonObject, "created_time")) {
            comments.create_time = getString(jsonObject, "created_time");
        }
        // update time
        if (isExist(jsonObject, "updated_time")) {
            comments.update_time = getString(jsonObject, "updated_time");
        }
        return comments;
    }

    /**
     * HTTPレスポンス:Repliesジェネリクス
     *  
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public static Replies parseReply(final JSONObject jsonObject) throws JSONException {
        // Same field mapping as parseComments minus the "replies" array, so replies are parsed one
        // level deep only.
        final Replies replies = new Replies();

        // comment id
        if (isExist(jsonObject, "id")) {
            replies.commentId = getString(jsonObject, "id");
        }
        // description
        if (isExist(jsonObject, "description")) {
            replies.commentDescription = getString(jsonObject, "description");
        }
        
        // score
        if (isExist(jsonObject, "score")) {
            replies.score = getString(jsonObject, "score");
        }
        // user
        if (isExist(jsonObject, "user")) {
            JSONObject commentsUserJsonObject = jsonObject.getJSONObject("user");
            if (isExist(commentsUserJsonObject, "avatars")) {
                JSONObject commentsAvatarsJsonObject = commentsUserJsonObject.getJSONObject("avatars");
                if (isExist(commentsAvatarsJsonObject, "q")) {
                    replies.q = getString(commentsAvatarsJsonObject.getJSONObject("q"), "source");
                }
            }
            // name 
            if (isExist(commentsUserJsonObject, "name")) {
                replies.name = getString(commentsUserJsonObject, "name");
            }
        }
        // create time 
        if (isExist(jsonObject, "created_time")) {
            replies.create_time = getString(jsonObject, "created_time");
        }
        // update time
        if (isExist(jsonObject, "updated_time")) {
            replies.update_time = getString(jsonObject, "updated_time");
        }
        return replies;
    }

    /**
     * JSONObjectにnameがTureかFalse を判定する
     * @param jsonObject JSONObject
     * @param name String
     * @return True or False
     * */
    public static boolean isExist(final JSONObject jsonObject,
            final String name) {
        // A key that is present but mapped to JSON null counts as absent here.
        return jsonObject.has(name) && !jsonObject.isNull(name);
    }

    /**
     * JSONObjectによってnameを取得する
     * @param jsonObject JSONObject
     * @param name String
     * @return String if present, otherwise empty string
     * @throws JSONException exception
     */
    public static String getString(final JSONObject jsonObject,
            final String name) throws JSONException {
        // Returns "" for a missing or null key, so callers never receive null from this method.
        return isExist(jsonObject, name) ? jsonObject.getString(name) : "";
    }

}
