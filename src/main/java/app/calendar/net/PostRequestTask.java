/*
 * Posts an encrypted JSON payload to a server URL with OkHttp and returns the decrypted reply
 * through a Callback. The caller passes a URL and a JSON string. doInBackground wraps the JSON
 * with a fresh random key and sends it as a form, adding conditional-request headers drawn from
 * CalendarPrefs. It stores the reply's ETag and Last-Modified back, then unwraps the data field of
 * the JSON reply. useEtag picks which of two stored header pairs is read and written, so two kinds
 * of request keep separate values, and any failure leaves null, which becomes onEmpty.
 */
package app.calendar.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.feedback.AesUtils;
import app.feedback.CipherUtils;
import app.feedback.RandomUtils;
import app.prefs.CalendarPrefs;
import util.StringUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequestTask extends AsyncTask<Object, Void, String> {
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public Context context;
    public Callback listener;

    /**
     * true reads and writes the Hol ETag pair in CalendarPrefs, false the HolDesc pair.
     */
    public boolean useEtag = false;
    public PostRequestTask(Context context, boolean useEtag, Callback callback) {
        this.context = context;
        this.listener = callback;
        this.useEtag = useEtag;
    }

    @Override
    public final String doInBackground(Object... params) {
        String result = null;
        try {
            String url = ServerUrls.route((String) params[0]);
            String json = (String) params[1];

            // A new 16-character random string for each request is passed with the JSON to
            // AesUtils.encrypt. The string itself goes through CipherUtils.encrypt and is sent as
            // the key field.
            String keyStr = RandomUtils.randomString(16);
            String value = AesUtils.encrypt(json, keyStr);
            String key = CipherUtils.encrypt(keyStr);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            CalendarPrefs prefs = new CalendarPrefs(context);

            String formData = buildBody(key, value);
            RequestBody body = RequestBody.create(formMediaType, formData);
            Request.Builder requestBuilder;
            if(useEtag) {
                // With no stored ETag the request carries no conditional headers, so the server is
                // asked for a full reply.
                if(StringUtils.isEmpty(prefs.getHolEtag())) {
                    requestBuilder = new Request.Builder().url(url).post(body);
                } else {
                    requestBuilder = new Request.Builder()
                            .header("If-None-Match", prefs.getHolEtag())
                            .header("If-Modified-Since", prefs.getHolLastModified())
                            .url(url).post(body);
                }
            } else {
                if(StringUtils.isEmpty(prefs.getHolDescEtag())) {
                    requestBuilder = new Request.Builder().url(url).post(body);
                } else {
                    requestBuilder = new Request.Builder()
                            .header("If-None-Match", prefs.getHolDescEtag())
                            .header("If-Modified-Since", prefs.getHolDescLastModified())
                            .url(url).post(body);
                }
            }

            Request request = requestBuilder.build();

            Response response = client.newCall(request).execute();

            String responseHol = response.body().string();
            if(response != null) {
                if(useEtag) {
                    // The headers are saved after every reply, whatever its status; a reply
                    // without these headers passes null to the setters.
                    prefs.setHolEtag(response.header("ETag"));
                    prefs.setHolLastModified(response.header("Last-Modified"));
                } else {
                    prefs.setHolDescEtag(response.header("ETag"));
                    prefs.setHolDescLastModified(response.header("Last-Modified"));
                }
            }
            if(!StringUtils.isEmpty(responseHol)) {
                JSONObject jsonObject = new JSONObject(responseHol);
                // The reply is used only when it holds ret, data and key. Then key is run through
                // CipherUtils.decrypt and parsed as JSON, and its value field is the key for
                // AesUtils.decrypt of data. A reply missing any of the three leaves result null.
                if(jsonObject.has("ret") && jsonObject.has("data") && jsonObject.has("key")) {
                    String strData = jsonObject.getString("data");
                    String strKey = jsonObject.getString("key");
                    String decryKey = CipherUtils.decrypt(strKey);
                    JSONObject objKey = new JSONObject(decryKey);
                    String aesKey = objKey.has("value") ? objKey.getString("value") : "";
                    result = AesUtils.decrypt(strData, aesKey);
                }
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

    /**
     * Builds "key=<key>&paramd=<value>" with no URL-encoding of either part, so both are sent
     * exactly as the encrypt calls returned them.
     */
    private String buildBody(String key, String paramd) {
        StringBuffer builder = new StringBuffer();
        builder.append("key=").append(key);
        builder.append("&paramd=").append(paramd);
        return builder.toString();
    }

    public interface Callback {
        void onResult(String result);
        void onEmpty();
    }
}
