package com.draverix.calendar.weather.share;

import org.json.JSONObject;

/**
 * Login callback: a successful authorization goes straight on to the share of the chosen target.
 */
public class AuthCallbackListener extends ShareActivity.ShareListener {
    private final ShareActivity shareActivity;

    public AuthCallbackListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    @Override
    public void onResult(JSONObject response) {
        if (shareActivity.shareTarget == ShareActivity.TARGET_QQ) {
            ShareActivity.triggerQqShare(shareActivity);
        } else {
            ShareActivity.triggerQzoneShare(shareActivity);
        }
    }
}
