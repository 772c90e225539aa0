/*
 * Tencent callback that ignores every outcome; unlike its base class, an error or cancel leaves
 * the activity open.
 */
package com.draverix.calendar.weather.share;

import b6.CallbackError;

import org.json.JSONObject;

public class SilentShareListener extends ShareActivity.ShareListener {
    public SilentShareListener(ShareActivity shareActivity) {
        shareActivity.super();
    }

    @Override
    public void onResult(JSONObject response) {
    }

    @Override
    public void onError(CallbackError e) {
    }

    @Override
    public void onCancel() {
    }
}
