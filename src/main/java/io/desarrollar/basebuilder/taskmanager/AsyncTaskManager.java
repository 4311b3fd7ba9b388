/*
 * Runs HTTP calls off the main thread through AsyncTask and reports the response body to a
 * listener. performHttpRequest starts an AsyncHttpQuery on the shared thread pool. Its
 * doInBackground unpacks method, URL, JSON object and headers by position and hands them to
 * performQuery. performQuery retries GET or POST up to three times until a body comes back. For
 * townhall layout queries the body may be parsed through JSONUtils before the listener receives
 * it.
 */
package io.desarrollar.basebuilder.taskmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.desarrollar.basebuilder.listener.OnHttpTaskCompleteListener;
import io.desarrollar.basebuilder.util.JSONUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AsyncTaskManager {

    private static final String TAG = AsyncTaskManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call; the class keeps no other shared state.
     */
    private static AsyncTaskManager instance;

    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    /**
     * GET, POST, PUT, DELETE
     */
    public enum HttpQueryMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * GET, INSERT, UPDATE, DELETE
     */
    public enum DBQueryMethod {
        GET, INSERT, UPDATE, DELETE
    }

    /**
     * Sends the JSON object as a UTF-8 JSON body and adds every caller header with addHeader, so a
     * caller's own Accept is sent beside the default one rather than replacing it. Any response
     * with a body counts as a result, whatever its status code. An exception, including one from a
     * null headers map, is printed and yields null, which performQuery treats as a failed attempt.
     */
    private String performPostRequest(String queryUrl, JSONObject jsonObject, Map<String, String> headers) {
        Log.d(TAG, "URL : " + queryUrl + "    JSON:: " + jsonObject.toString());
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request.Builder request = new Request.Builder()
                    .url(queryUrl)
                    .post(body)
                    .addHeader("Accept", "application/json; charset=utf-8");

            for (Map.Entry<String,String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }

            Response response = client.newCall(request.build()).execute();

            return response.body() == null ? null : response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives GET and POST up to three tries each. The counter runs 1, 2, 3 and the first non-null
     * body is returned at once, so if tries one and two fail and three succeeds, the third body is
     * returned. After three nulls, data is still null. The JSON object is used only for POST.
     */
    private String performQuery(HttpQueryMethod method, String url, JSONObject jsonObject, Map<String, String> headers) {
        String data = null;
        int numOfRetryGetRequest;
        int numOfRetryPostRequest;

        switch (method) {
            case GET:
                Log.i(TAG, "performQuery : GET method called!!");
                numOfRetryGetRequest = 1;
                while (numOfRetryGetRequest <= 3) {
                    Log.e(TAG, "numOfRetryGetRequest : " + numOfRetryGetRequest);
                    data = performGetRequest(url, headers);
                    if (data != null) {
                        return data;
                    }
                    numOfRetryGetRequest++;
                }
                break;

            case POST:
                Log.i(TAG, "performQuery : POST method called!!");
                numOfRetryPostRequest = 1;
                while (numOfRetryPostRequest <= 3) {
                    Log.e(TAG, "numOfRetryPostRequest : " + numOfRetryPostRequest);
                    data = performPostRequest(url, jsonObject, headers);
                    if (data != null) {
                        return data;
                    }
                    numOfRetryPostRequest++;
                }
                break;

            case PUT:
                //TODO : perform PUT request.. to implement
                break;
            case DELETE:
                //TODO : perform DELETE request.. to implement
                break;
        }
        return data;
    }

    /**
     * Unlike the POST path, caller headers are set with header(), which replaces any value of the
     * same name, so a caller's User-Agent or Accept overrides the defaults. The call blocks on
     * execute(), so it needs a background thread.
     */
    public String performGetRequest(String queryUrl, Map<String, String> headers) {
        Log.d(TAG, "URL : " + queryUrl);
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder request = new Request.Builder()
                    .url(queryUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .addHeader("Accept", "application/json; charset=utf-8");

            for (Map.Entry<String,String> entry : headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }

            Response response = client.newCall(request.build()).execute();

            return response.body() == null ? null : response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void performHttpRequest(Context context,
                                   OnHttpTaskCompleteListener listener,
                                   HttpQueryMethod method,
                                   String url,
                                   JSONObject jsonObject,
                                   Map<String, String> headers,
                                   HttpQueryType queryType, boolean parseResponse) {
        // The thread pool executor lets several queries run at once instead of one after another.
        // The four varargs must stay in this order, because doInBackground casts them by position.
        try {
            new AsyncHttpQuery(context, listener, queryType, parseResponse)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, method, url, jsonObject, headers);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AsyncHttpQuery extends AsyncTask<Object, Void, String> {
        /**
         * The context is handed to the layout parser, and the listener is called back when the
         * task finishes.
         */
        private Context context;
        private OnHttpTaskCompleteListener listener;
        private HttpQueryType queryType;
        private boolean parseResponse = false;

        public AsyncHttpQuery(Context context, OnHttpTaskCompleteListener listener, HttpQueryType queryType, boolean parseResponse) {
            this.context = context;
            this.listener = listener;
            this.queryType = queryType;
            this.parseResponse = parseResponse;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected String doInBackground(Object... params) {
            String result;

            System.out.println("Data Request to Network  START : " + System.currentTimeMillis());
            // A wrong type in any of the four positions throws ClassCastException here, which the
            // Throwable catch turns into a null result.
            try {
                //We need to cast the parameters to the real type
                result = performQuery(
                        (HttpQueryMethod) params[0],
                        (String) params[1],
                        (JSONObject) params[2],
                        (Map) params[3]);
            } catch (Throwable th){
                th.printStackTrace();
                result = null;
            }

            System.out.println("Data Request to Network  END : " + System.currentTimeMillis());

            switch (queryType) {
                case TownhallLayoutsQuery:
                    // Only townhall layout queries with parseResponse set are parsed. A failed
                    // parse makes the listener receive null instead of the body, while every other
                    // query type gets the raw body unchanged.
                    if (result != null && parseResponse) {
                        //parse responses to JSONObject
                        boolean parsed = JSONUtils.parseLayoutsJsonResponse(context, result);

                        //if parsing of response json gets fail
                        if (!parsed) {
                            return null;
                        }
                    }
                    break;

                default:
                    break;
            }

            return result;
        }

        /**
         * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
         * listener is not notified.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled called!!!");
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. A null result means every try failed, the parameters were
            // invalid, or layout parsing failed.
            Log.i(TAG, "onPostExecute called!!! result : " + result);
            if (listener != null) {
                listener.onHttpTaskCompleted(queryType, result);
            }
        }
    }

    /**
     * Starts a task on the same pool that only sleeps five seconds and prints its number with
     * start and end times, so overlapping runs can be seen.
     */
    public void performTestTask(int taskNumber) {
        try {
            new AsyncTestQuery(taskNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AsyncTestQuery extends AsyncTask<Void, Void, Void> {
        int taskNumber;

        public AsyncTestQuery(int taskNumber) {
            this.taskNumber = taskNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("Data Request to Network  START : TASK : " + taskNumber + " : " + System.currentTimeMillis());
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("Data Request to Network  END : TASK : " + taskNumber + " : " + System.currentTimeMillis());
        }
    }

}
