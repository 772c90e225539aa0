package com.draverix.calendar.weather.share;

import org.json.JSONObject;

/**
 * Login callback: a successful authorization goes straight on to the QZone share.
 */
public class AuthCallbackListener extends ShareActivity.ShareListener {
    private final ShareActivity shareActivity;

    public AuthCallbackListener(ShareActivity shareActivity) {
        shareActivity.super();
        this.shareActivity = shareActivity;
    }

    @Override
    public void onResult(JSONObject response) {
        // Any successful login leads to QZone, including a login started from the QQ tile.
        ShareActivity.triggerQzoneShare(shareActivity);
    }
}
