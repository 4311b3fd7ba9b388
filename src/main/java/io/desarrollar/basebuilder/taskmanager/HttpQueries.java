/*
 * Builds request URLs from a base address and fixed path pieces, and builds the header map that is
 * sent with each request.
 */
package io.desarrollar.basebuilder.taskmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpQueries {

    private static final String TAG = HttpQueries.class.getSimpleName();
    /**
     * The basebuilder.api.base_url system property overrides this value. It must end with a slash,
     * since the path pieces are appended directly: base, then api/v2/, then translation/get/ or
     * translation/submit/.
     */
    private static final String BASE_URL = System.getProperty("basebuilder.api.base_url", "https://api.layoutsvc.example/");
    /**
     * Uses plain http, unlike BASE_URL's default.
     */
    private static final String PROMO_BASE_URL = "http://promo.appmaker.example/";
    private static final String SUB_URL = "api/v2/";
    private static final String TRANSLATION_GET_URL = "translation/get/";
    private static final String TRANSLATION_SUBMIT_URL = "translation/submit/";
    private static final String PROMO_SUB_URL = "promotion/list";
    public static final String WEB_URL_DUMMY_IMAGE = "http://cdn.layoutsvc.example/images/placeholder.jpg";

    public static String getTranslationGetQuery() {
        return BASE_URL + SUB_URL + TRANSLATION_GET_URL;
    }

    public static String getTranslationSubmitQuery() {
        return BASE_URL + SUB_URL + TRANSLATION_SUBMIT_URL;
    }

    /**
     * Always sets Accept-Language from the default locale's language code, such as en. The varargs
     * are positional: one value sets Authorization, two add XS-Country, and three add XS-Package.
     * A null array, no values, or four or more values leave only Accept-Language.
     */
    public static Map<String, String> getHeaders(String ...keyValue) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        Log.e(TAG, "Language : " + Locale.getDefault().getLanguage());
        if (keyValue != null && keyValue.length > 0) {
            if (keyValue.length == 1) {
                headers.put("Authorization", keyValue[0]);
            } else if (keyValue.length == 2) {
                headers.put("Authorization", keyValue[0]);
                headers.put("XS-Country", keyValue[1]);
            } else if  (keyValue.length == 3) {
                Log.e(TAG, "Country : " + keyValue[1] + " pkg : " + keyValue[2]);
                headers.put("Authorization", keyValue[0]);
                headers.put("XS-Country", keyValue[1]);
                headers.put("XS-Package", keyValue[2]);
            }
        }
        return headers;
    }

}
