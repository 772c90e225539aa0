/*
 * Starts short background HTTP calls with AsyncTask: fetchWeather downloads a JSON body and hands
 * it to a Handler, and submitFeedback posts text and a uuid and ignores the reply. Both return
 * immediately. They do nothing at all when NetworkUtils reports no network, and both wait 300 ms
 * on the worker before the request.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import app.calendar.net.UrlConfig;
import util.HttpClient;
import util.NetworkUtils;

public class WeatherTasks {

    /**
     * what code used for the Handler message that carries the downloaded body under the key
     * "json".
     */
    public static final int MSG_WEATHER_LOADED = 12;

    public static void fetchWeather(Context context, final Handler handler) {
        // Without a network the method returns silently and the Handler never gets a message, so
        // callers must not wait for one.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    // Starts as "" so an IOException still delivers a message, with an empty json
                    // string.
                    String str = "";
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        str = HttpClient.get(UrlConfig.danmuListUrl);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return str;
                }

                @Override
                public void onPostExecute(String json) {
                    super.onPostExecute(json);
                    Message msg = new Message();
                    msg.what = MSG_WEATHER_LOADED;
                    Bundle bundle = new Bundle();
                    bundle.putString("json", json);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            };
            task.execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void submitFeedback(Context context, final String content, final String uuid) {
        if(NetworkUtils.isNetworkAvailable(context)){
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    String str = "";
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("content", content);
                        postData.put("uuid", uuid);
                        str = HttpClient.post(UrlConfig.saveAndPushUrl, postData);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch(IOException ex){
                        ex.printStackTrace();
                    }
                    return str;
                }
                @Override
                public void onPostExecute(String content) {
                    super.onPostExecute(content);
                }
            };
            task.execute();
        }
    }
}
