/*
 * All gets and posts share one lazily built OkHttp client, and each request URL first goes through
 * ServerUrls.route. execute turns any non-2xx status into an IOException and reads the whole body
 * as one string. Calls block, so they belong on background threads.
 */
package util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.calendar.net.ServerUrls;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the background tasks: the body of a successful reply as text, an
 * IOException otherwise.
 */
public class HttpClient {

    /**
     * Built on first use under the class lock and then reused, so connections can be pooled across
     * calls.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String get(String url) throws IOException {
        return execute(new Request.Builder().url(ServerUrls.route(url)).build());
    }

    /**
     * Appends the parameters, URL-encoded, to the query of url.
     */
    public static String get(String url, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // url must not be empty, because its last character is read. A URL that already ends
            // in ? or & gets no second separator.
            char last = url.charAt(url.length() - 1);
            if (last != '?' && last != '&') {
                // For example, "/list" with {k=v} becomes "/list?k=v", and "/list?x=1" becomes
                // "/list?x=1&k=v".
                sb.append(url.indexOf('?') < 0 ? '?' : '&');
            }
            boolean first = true;
            // Parameters appear in the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // Both keys and values are encoded; a null value becomes an empty one, giving
                // "k=".
                sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return get(sb.toString());
    }

    /**
     * Posts the parameters as a form.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field rather than skipped.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return execute(new Request.Builder().url(ServerUrls.route(url)).post(form.build()).build());
    }

    private static String execute(Request request) throws IOException {
        Response response = getClient().newCall(request).execute();
        try {
            // The exception names the status code and the routed URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            // string() reads the whole body into memory; the finally block closes the response
            // even after a throw.
            return response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * The value URL-encoded as UTF-8; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so in practice this branch is not reached.
            return value;
        }
    }
}
