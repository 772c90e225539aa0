package app.calendar.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import app.util.StringUtils;
import x6.b0_2;
import x6.c0_2;
import x6.d0_2;
import x6.w_2;
import x6.y_2;

/**
 * params are the URL, then a payload string. With isForm true, the default of the first two
 * constructors, the payload goes through a form body. Otherwise it is appended directly to the
 * URL, so it must already carry its own separator and encoding.
 */
public class GetRequestTask extends AsyncTask<Object, Void, String> {

    public static final w_2 formMediaType = w_2.c("application/x-www-form-urlencoded; charset=utf-8");

    public Context context;
    public Callback listener;
    /**
     * Timeouts are in seconds, 10, 10 and 15 by default. Only the six-argument constructor
     * overrides them.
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
            String url = (String) params[0];
            String json = (String) params[1];

            y_2 client = new y_2.b_2()
                    .g(connectTimeout, TimeUnit.SECONDS)
                    .B(writeTimeout, TimeUnit.SECONDS)
                    .v(readTimeout, TimeUnit.SECONDS)
                    .d();

            b0_2.b_2 requestBuilder;

            if(isForm) {
                c0_2 body = c0_2.create(formMediaType, json);
                requestBuilder = new b0_2.b_2().u(url).q(body);
            } else {
                requestBuilder = new b0_2.b_2().u(url + json);
            }
            b0_2 request = requestBuilder.g();

            d0_2 response = client.a(request).b();

            // When y0() is false, r0() is printed and result stays null, so the caller gets
            // onEmpty.
            if(response.y0()) {
                result = response.n0().string();
                // An empty body becomes null, so onEmpty fires, not onResult.
                if (StringUtils.isEmpty(result)) {
                    return null;
                }
            } else {
                System.out.println("@@@@ response.code() is  " + response.r0());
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
