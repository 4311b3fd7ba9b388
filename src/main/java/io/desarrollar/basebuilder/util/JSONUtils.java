/*
 * Builds the JSON request bodies for the translation calls and parses server responses into
 * Translation and Layout objects. Each response parser parses the body once, checks the "code"
 * field through isResponseOK, and only then walks the returned array. JSONException is caught and
 * printed in every method. Callers therefore never see that exception: they get an empty or partly
 * filled list, false, or a request object without the failed fields.
 */
package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.util.Log;

import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.model.Translation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for getting json object for a POJO. These should be used as constants for sending as json request,
 * and to get a POJO object from json response body
 */
public class JSONUtils {

    // JSON key names
    public static final String LAYOUTS = "layouts";
    /**
     * Per-item keys that both layout parsers read from each array element: id, hall_type, level,
     * category, image_url, thumb_url and upload_time_epoch. The remaining keys in this block are
     * not read anywhere in this class.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_HALL_TYPE = "hall_type";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TH_LEVEL = "THLevel";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_THUMB_URL = "thumb_url";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_UPLOAD_TIME = "upload_time";
    public static final String KEY_UPLOAD_TIME_EPOCH = "upload_time_epoch";
    public static final String KEY_IS_FROM_GALLERY = "is_from_gallery";
    public static final String KEY_IS_URI_UPDATED = "is_uri_updated";
    public static final String KEY_TRANSPARENCY_LEVEL = "transparency_level";
    public static final String KEY_IS_FAVOURITE = "is_favourite";

    public static final String KEY_FAVOURITE_LAYOUTS = "favourite_layouts";
    public static final String KEY_LIKED_LAYOUTS = "liked_layouts";
    public static final String KEY_DISLIKED_LAYOUTS = "disliked_layouts";
    public static final String KEY_TOWNHALL = "townhall";
    public static final String KEY_BUILDERBASE = "builderbase";
    public static final String KEY_TOWNHALL_LEVEL = "townhall_level";

    public static final String KEY_BASES = "bases";
    public static final String KEY_USERS = "users";
    public static final String KEY_LAST_ID = "last_id";
    public static final String KEY_QUERY_STATUS = "query_status";

    public static final String KEY_RESPONSE_BODY = "response_body";
    public static final String KEY_HTTP_QUERY = "http_query";


    // private keys of web response
    private static final String KEY_RES_CODE = "code";
    /**
     * Only KEY_RES_CODE is read in this class, by isResponseOK. The message field is not read
     * here.
     */
    private static final String KEY_RES_MESSAGE = "message";

    private static final String TAG = "JSONUtils";


    /**
     * Produces {"locale_code": localeShortName}. In org.json, putting a null value removes the
     * mapping, so a null locale yields an empty object.
     */
    public static JSONObject getGetTranslationsJSONEntity(String localeShortName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("locale_code", localeShortName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Produces {"locale_code": ..., "items": [{"text_id": ..., "translated_text": ...}, ...]},
     * with items in list order. An empty list gives an empty "items" array. The array is attached
     * only after the loop finishes. If a put fails partway through, the returned object holds only
     * locale_code.
     */
    public static JSONObject getSubmitTranslationsJSONEntity(String localeCode, List<Translation> translations) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("locale_code", localeCode);

            JSONArray itemsArray = new JSONArray();
            for (Translation translation : translations) {
                JSONObject translationItem = new JSONObject();
                translationItem.put("text_id", translation.getTextID());
                translationItem.put("translated_text", translation.getTranslatedText());
                itemsArray.put(translationItem);
            }

            jsonObject.put("items", itemsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + jsonObject.toString());
        return jsonObject;
    }

    public static JSONObject getEmptyJsonEntity() {

        JSONObject jsonObject = new JSONObject();
        Log.i(TAG, "JSON: " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Returns true only when the body parses and its "code" reads as the integer 1. Malformed
     * JSON, a missing code, or any other value such as 0 gives false.
     */
    public static boolean isResponseOK(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int code = jsonResponse.getInt(KEY_RES_CODE);
            if (code == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same check as the String overload, for an object that is already parsed. The parsers below
     * use this one so the body is parsed only once.
     */
    public static boolean isResponseOK(JSONObject jsonResponse) {
        try {
            int code = jsonResponse.getInt(KEY_RES_CODE);
            if (code == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Each item becomes a Translation built from text_id, the English text, and an empty
     * translated text. If an item lacks a field, the exception ends the loop and the list keeps
     * only the earlier items. For example, with three items where the second has no english_text,
     * the list holds one Translation. A code other than 1 gives an empty list.
     */
    public static List<Translation> parseGetTextsResponse(Context context, String responseBody) {
        List<Translation> translations = new ArrayList<>();
        try {
            JSONObject jsonResponse = new JSONObject(responseBody);

            if (isResponseOK(jsonResponse)) {
                JSONArray textItems = jsonResponse.getJSONArray("items");
                if (textItems != null && textItems.length() > 0) {
                    for (int i = 0; i < textItems.length(); i++) {
                        //iterate and get items
                        JSONObject textItem = textItems.getJSONObject(i);
                        int textID = textItem.getInt("text_id");
                        String text = textItem.getString("english_text");

                        //create Translation object
                        translations.add(new Translation(textID, text, ""));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return list  with empty or default value
        return translations;
    }

    /**
     * Returns true when the code is 1 and every array element contains all seven layout fields. An
     * empty array also returns true. If any element is missing a field, or has one of the wrong
     * type, getInt, getString or getLong throws, status stays false, and false is returned.
     */
    public static boolean parseLayoutsJsonResponse(Context context, String responseBody) {
        boolean status = false;
        try {
            JSONObject jsonResponse = new JSONObject(responseBody);

            if (isResponseOK(jsonResponse)) {
                JSONArray layouts = jsonResponse.getJSONArray("layouts");
                if (layouts != null && layouts.length() > 0) {
                    for (int i = 0; i < layouts.length(); i++) {
                        //iterate and get items
                        JSONObject layout = layouts.getJSONObject(i);
                        int id = layout.getInt(JSONUtils.KEY_ID);
                        String hallType = layout.getString(JSONUtils.KEY_HALL_TYPE);
                        int level = layout.getInt(JSONUtils.KEY_LEVEL);
                        String category = layout.getString(JSONUtils.KEY_CATEGORY);
                        String thumbUrl = layout.getString(JSONUtils.KEY_THUMB_URL);
                        String imageUrl = layout.getString(JSONUtils.KEY_IMAGE_URL);
                        long uploadTimeEpoch = layout.getLong(JSONUtils.KEY_UPLOAD_TIME_EPOCH);
                    }
                    // Reached only after every element has been read without an exception, so a
                    // partial read never reports success.
                    status = true;
                } else if (layouts.length() == 0) {
                    // nothing to update, return true status
                    status = true;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns one Layout per array element. A code other than 1 gives an empty list. If an element
     * fails to read, the list keeps only the layouts before it.
     */
    public static List<Layout> getLayoutsFromJsonResponse(Context context, String responseBody) {
        List<Layout> layouts = new ArrayList<>();
        try {
            JSONObject jsonResponse = new JSONObject(responseBody);

            if (isResponseOK(jsonResponse)) {
                JSONArray layoutsArray = jsonResponse.getJSONArray(LAYOUTS);
                if (layoutsArray != null && layoutsArray.length() > 0) {
                    for (int i = 0; i < layoutsArray.length(); i++) {
                        //iterate and get items
                        JSONObject layoutObject = layoutsArray.getJSONObject(i);
                        int id = layoutObject.getInt(KEY_ID);
                        String hallType = layoutObject.getString(KEY_HALL_TYPE);
                        int level = layoutObject.getInt(KEY_LEVEL);
                        String category = layoutObject.getString(KEY_CATEGORY);
                        String imageUrl = layoutObject.getString(KEY_IMAGE_URL);
                        String thumbUrl = layoutObject.getString(KEY_THUMB_URL);
                        long uploadTimeEpoch = layoutObject.getLong(KEY_UPLOAD_TIME_EPOCH);
                        // The numeric id is passed as a String, and the last argument is always
                        // false. The constructor order here is image URL, thumb URL, epoch,
                        // category, level, hall type, which differs from the order the fields are
                        // read above.
                        layouts.add(new Layout(String.valueOf(id), imageUrl, thumbUrl, uploadTimeEpoch, category, level, hallType, false));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // return list  with empty or default value
        return layouts;
    }


}
