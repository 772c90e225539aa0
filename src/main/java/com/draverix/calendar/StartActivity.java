/*
 * Shows a splash screen that opens `MainTab` after a short delay. While the agreement flag in
 * `CalendarPrefs` is set, it first shows a dialog that cannot be cancelled. Accepting clears the
 * flag, runs the application's `onCreate` again, and sends a config request. Its response may set
 * `BaseApplication.launchCount` before `mainHandler` receives `GO_TO_MAIN_WHAT` and opens
 * `MainTab`. Declining shows a visitor dialog for one device brand string and finishes the
 * activity otherwise. `buildQueryParams` builds the request query, adds device identifiers only
 * outside visitor mode, and encodes the result as one `data` parameter.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.weather.entities.BaseApplication;

import java.util.concurrent.Executors;

import app.prefs.CalendarPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import app.feedback.PrivacyDialogs;
import app.feedback.StatusBarUtils;

import dialog.DialogBuilder;

import app.calendar.net.GetRequestTask;
import app.calendar.net.ServerUrls;

public class StartActivity extends Activity
{

    public Handler delayHandler;
    /**
     * Delay in milliseconds before `MainTab` opens when no agreement dialog is needed.
     */
    public final int splashDelay = 300;

    public CalendarPrefs prefs;

    /**
     * Message code shared by `fetchConfig`'s callbacks and `mainHandler`; only messages with this
     * `what` open `MainTab`.
     */
    private static final int GO_TO_MAIN_WHAT = 238;


    /**
     * Created when the activity is constructed, so it uses the main thread's looper. The
     * navigation it does runs there whichever thread sends the message.
     */
    public Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {

            if (message.what == GO_TO_MAIN_WHAT)
            {
                Intent intent = new Intent(StartActivity.this, MainTab.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
                StartActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(StartActivity.this, 0, true);
        setContentView(R.layout.start_activity_layout);
        // Reset before either path runs, so a value from an earlier launch never carries over;
        // `fetchConfig` resets it again before its request.
        BaseApplication.launchCount = 0;

        StatusBarUtils.getDeviceBrand(StartActivity.this);
        ImageView logoImg = (ImageView) findViewById(R.id.logo);
        logoImg.setBackgroundResource(R.mipmap.calendar_logo);
        prefs = new CalendarPrefs(StartActivity.this);
        // A true flag means the dialog still has to be shown. Accepting it sets the flag to false,
        // so later launches take the delayed path.
        if (prefs.isAgreementShown())
        {
            showAgreementDialog(StartActivity.this);
        }
        else
        {
            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Same navigation as `mainHandler`'s, used when no config request is made.
                    Intent intent = new Intent(StartActivity.this, MainTab.class);
                    StartActivity.this.startActivity(intent);
                    StartActivity.this.finish();
                    StartActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            }, splashDelay);
        }


    }

    private void showAgreementDialog(Context context)
    {
        final DialogBuilder dialog = new DialogBuilder(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.agreement_dialog_layout, null);
        dialog.setContentView(view);
        // The dialog ignores outside taps and the back key, so it closes only through its own
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView proText = (TextView) view.findViewById(R.id.agreement_text);
        proText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.calendar-app.example/legal/userAgreement.html");
                StartActivity.this.startActivity(intent);
            }
        });

        TextView secretText = (TextView) view.findViewById(R.id.secret_text);
        secretText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String channel = StatusBarUtils.getMetaData(StartActivity.this, "BaiduMobAd_CHANNEL");
                // The privacy page URL gets the channel metadata value as `source` plus a fixed
                // `aidx` value appended to the base URL.
                String pageUrl = ServerUrls.getPrivacyUrl() + "source=";
                pageUrl += channel + "&aidx=18_";
                Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                intent.putExtra("url", pageUrl);
                StartActivity.this.startActivity(intent);
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefs.setAgreementShown(false);
                dialog.dismiss();
                // Runs the application object's `onCreate` a second time, now that the agreement
                // has been accepted.
                BaseApplication.getInstance().onCreate();
                fetchConfig(StartActivity.this);
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                String channel = StatusBarUtils.getDeviceBrand(StartActivity.this);
                // For any other brand, declining closes the splash screen and `MainTab` is never
                // opened.
                if (channel.equals("samsung"))
                {
                    PrivacyDialogs.showVisitorDialog(StartActivity.this);
                }
                else
                {
                    StartActivity.this.finish();
                }
            }
        });
        dialog.show();
    }

    private void fetchConfig(final StartActivity act)
    {
        BaseApplication.launchCount = 0;
        GetRequestTask task = new GetRequestTask(act, new GetRequestTask.Callback()
        {
            @Override
            public void onEmpty()
            {
                // An empty response still leads to `MainTab`, with `launchCount` left at 0.
                act.getMainHandler(act).sendEmptyMessage(GO_TO_MAIN_WHAT);
            }

            @Override
            public void onResult(String message)
            {
                if (!StringUtils.isEmpty(message))
                {
                    try
                    {
                        JSONObject object = new JSONObject(message);
                        if (object.has("preps"))
                        {
                            // `optInt` returns 0 when "preps" is present but not a number, so
                            // `launchCount` stays 0 in that case.
                            BaseApplication.launchCount = object.optInt("preps");
                        }
                    }
                    catch (JSONException je)
                    {
                        je.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Sent whether or not parsing succeeded, so every non-empty result also ends in
                // `MainTab`.
                act.getMainHandler(act).sendEmptyMessage(GO_TO_MAIN_WHAT);
            }
        }, true);
        // Each call creates a new cached thread pool to run the task.
        task.executeOnExecutor(Executors.newCachedThreadPool(), ServerUrls.getDoWhatUrl(), buildQueryParams(act));
    }

    private String buildQueryParams(Context ctx)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("aidx=18_");
        sb.append("&source=");
        sb.append(StatusBarUtils.getMetaData(ctx, "BaiduMobAd_CHANNEL"));
        sb.append("&currentversion=");
        sb.append(StatusBarUtils.getVersionName(ctx));
        sb.append("&apkname=");
        sb.append(ctx.getPackageName());
        // In visitor mode, the IMEI, MAC address and device parameters are left out of the query.
        if (!prefs.isVisitorMode())
        {
            sb.append("&imei=");
            sb.append(StatusBarUtils.getImei(ctx));
            sb.append("&mac=");
            sb.append(StatusBarUtils.getMacAddress());
            sb.append(StatusBarUtils.getDeviceParams(ctx));
        }
        // The whole query is encoded into a single value. For example, `aidx=18_&source=…` becomes
        // `data=` followed by the encoded string.
        String ret = StatusBarUtils.encodeData(sb.toString());
        return "data=" + ret;
    }

    /**
     * Lets the task callbacks in `fetchConfig` reach this activity's handler through the activity
     * reference they hold.
     */
    public static Handler getMainHandler(StartActivity act)
    {
        return act.mainHandler;
    }

}
