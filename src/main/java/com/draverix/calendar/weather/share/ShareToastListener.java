/*
 * Result callback for QZone shares: success and error each show a toast, and every outcome,
 * including cancel, finishes the activity.
 */
package com.draverix.calendar.weather.share;

import android.widget.Toast;

import b6.CallbackError;

public class ShareToastListener extends ShareActivity.ShareListener {
    private final ShareActivity shareActivity;

    public ShareToastListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    /**
     * Overrides onComplete itself, so the response is never cast to JSONObject.
     */
    @Override
    public void onComplete(Object response) {
        Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_SHORT).show();
        shareActivity.finish();
    }

    @Override
    public void onError(CallbackError e) {
        Toast.makeText(shareActivity, "分享失败", Toast.LENGTH_SHORT).show();
        shareActivity.finish();
    }

    @Override
    public void onCancel() {
        shareActivity.finish();
    }

}
