/*
 * Sends one request with OkHttp on an AsyncTask thread and reports the body text through a
 * Callback. The caller passes a URL and a string to execute(), and isForm decides whether the
 * string becomes a form-encoded POST body or is appended to the URL for a GET. doInBackground
 * returns null on any failure or empty body, and onPostExecute turns null into onEmpty and
 * anything else into onResult.
 */
package app.calendar.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import util.StringUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GetRequestTask extends AsyncTask<Object, Void, String> {

    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public Context context;
    public Callback listener;
    /**
     * Timeouts are in seconds, as passed to the OkHttp builder below; the six-argument constructor
     * overrides all three.
     */
    public int connectTimeout = 10;
    public int writeTimeout = 10;
    public int readTimeout = 15;

    public boolean isForm = true;

    public GetRequestTask(Context context, Callback listener) {
        this.context = context;
        this.listener = listener;
        isForm = true;
    }

    public GetRequestTask(Context context, Callback listener, boolean isForm) {
        this.context = context;
        this.listener = listener;
        this.isForm = isForm;
    }

    public GetRequestTask(Context context, Callback listener, boolean isForm, int connectTo, int writeTo, int readTo) {
        this.context = context;
        this.listener = listener;
        this.isForm = isForm;
        this.connectTimeout = connectTo;
        this.writeTimeout = writeTo;
        this.readTimeout = readTo;
    }

    @Override
    public final String doInBackground(Object... params) {
        String result = null;
        try {
            // params[0] is the URL, run through ServerUrls.route so a calendar.server property can
            // redirect it; params[1] is the payload string.
            String url = ServerUrls.route((String) params[0]);
            String json = (String) params[1];

            // A new client is built for each call so that this task's own timeout fields apply.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();

            Request.Builder requestBuilder;

            if(isForm) {
                RequestBody body = RequestBody.create(formMediaType, json);
                requestBuilder = new Request.Builder().url(url).post(body);
            } else {
                requestBuilder = new Request.Builder().url(url + json);
            }
            Request request = requestBuilder.build();

            Response response = client.newCall(request).execute();

            // When isSuccessful() is false, code() is printed and result stays null, so the caller gets
            // onEmpty.
            if(response.isSuccessful()) {
                result = response.body().string();
                if (StringUtils.isEmpty(result)) {
                    // An empty 2xx body is treated like a failure and leads to onEmpty.
                    return null;
                }
            } else {
                System.out.println("@@@@ response.code() is  " + response.code());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        if(result != null) {
            if (listener != null) {
                listener.onResult(result);
            }
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }
        super.onPostExecute(result);
    }

    public interface Callback {
        void onResult(String result);
        void onEmpty();
    }

}
