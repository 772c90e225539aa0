/*
 * Keeps a work service alive by holding an RxJava interval subscription that ticks every 3
 * seconds. Nothing observes the ticks; the service counts as running while that Disposable is
 * live. startWork registers a receiver for connectivity and time changes, posts message 0 to the
 * handler, and starts the interval. shutdown disposes the subscription, which calls
 * cancelJobAlarmSub through doOnDispose, and then calls cancelJobAlarmSub directly. The static
 * running and task fields are shared by every instance and by the static shutdown.
 */
package com.draverix.calendar.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.draverix.calendar.weather.keepalive.AbsWorkService;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.weather.CityStore;

import util.NetworkUtils;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;

/**
 * 保活服务，每隔3秒轮询一次
 */
public class KeepAliveService extends AbsWorkService {
    /**
     * Set to true only by shutdown, and returned by shouldStopService. Once shut down, the service
     * reports that it should stop.
     */
    public static boolean running = false;

    /**
     * Static so that shutdown can reach it without an instance. Each call to startWork replaces
     * it.
     */
    public static Disposable task;

    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return running;
    }

    @Override
    public void onServiceKilled(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent, Void aVoid) {
        return null;
    }

    public final int count = 0;

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        // 网络状态变化
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 时间变化
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // The receiver is registered again every time startWork runs.
        registerReceiver(connectivityReceiver, intentFilter);

        final int repeatSecond;
        Message message = Message.obtain();
        message.what = 0;
        handler.sendMessage(message);
        repeatSecond = 3;

        // interval emits on RxJava's computation scheduler by default. subscribe() with no
        // consumer ignores every tick, so only disposal has an effect.
        task = Observable.interval(repeatSecond, TimeUnit.SECONDS)
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        cancelJobAlarmSub();
                    }
                })
                .subscribe();
    }

    public static void shutdown() {
        running = true;
        if(task != null) {
            task.dispose();
        }
        // When a task exists, cancelJobAlarmSub runs twice: once from doOnDispose and once here.
        // With no task it runs once.
        cancelJobAlarmSub();
    }

    /**
     * 任务是否正在运行
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // True only between startWork and disposal of the interval. It stays false if startWork
        // never ran.
        return task != null && !task.isDisposed();
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        shutdown();
    }

    /**
     * 网络变化监听的广播
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false passes the message on to Handler.handleMessage, which is not
            // overridden. So message 0 from startWork has no visible effect.
            return false;
        }
    });

    /**
     * Returns early when offline or when no city is stored. Otherwise it blocks its timer thread
     * for 60 seconds, then refreshes, even if that wait was interrupted.
     */
    public class WakeTask extends TimerTask {
        @Override
        public void run() {
            if(!NetworkUtils.isNetworkAvailable(KeepAliveService.this)) {
                return;
            }
            if(!CityStore.hasCity(KeepAliveService.this)) {
                return;
            }
            try {
                Thread.sleep(60 * 1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            CityStore.refreshWeather(KeepAliveService.this, 0);
        }
    }
}
