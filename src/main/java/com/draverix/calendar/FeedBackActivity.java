/*
 * Collects feedback text and a contact and rejects empty text. It posts both, with app and channel
 * details, to the feedback URL on a worker thread. The outcome returns to the main thread: on
 * success it shows a toast and closes the screen, and on failure it shows a network hint and stays
 * open.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.calendar.net.ServerUrls;
import app.feedback.StatusBarUtils;
import util.HttpClient;
import util.StringUtils;

/**
 * Feedback screen from the settings tab: sends the text (and an optional contact) to the
 * feedback server.
 */
public class FeedBackActivity extends Activity {

    public EditText contentEdit;
    public EditText contactEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        findViewById(R.id.title_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView submit = (TextView) findViewById(R.id.feedback_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so text made only of spaces counts as empty and is not
                // sent.
                String content = contentEdit.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty_start, Toast.LENGTH_SHORT).show();
                    return;
                }
                send(content, contactEdit.getText().toString().trim());
            }
        });
    }

    /**
     * The parameter map is built on the calling thread, and the worker only reads it afterwards.
     */
    private void send(String content, String contact) {
        final Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("aidx", ServerUrls.aidxPrefix);
        params.put("source", StatusBarUtils.getMetaData(this, "BaiduMobAd_CHANNEL"));
        params.put("apkname", getPackageName());
        params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(this)));
        // Toasts and finish must run on the main thread, so the worker posts its result through a
        // handler on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    HttpClient.post(ServerUrls.feedbackUrl, params);
                    sent = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    sent = false;
                }
                // Copied into a final local because sent is assigned twice and the inner runnable
                // can only read effectively final variables.
                final boolean ok = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            Toast.makeText(FeedBackActivity.this, R.string.feedback_sent_start, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, R.string.please_check_network_status, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
