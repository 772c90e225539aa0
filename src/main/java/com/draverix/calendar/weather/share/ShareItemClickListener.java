/*
 * Handles a tap on any share tile. It checks the network, stores the tile's target on the activity
 * and checks that the target app is installed. It then gets the image either by broadcast or from
 * the known path.
 */
package com.draverix.calendar.weather.share;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;

import util.NetworkUtils;
import util.StringUtils;

/**
 * 点击目标进行分享
 */
public class ShareItemClickListener implements View.OnClickListener {
    private final ShareActivity shareActivity;

    public ShareItemClickListener(ShareActivity shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public void onClick(View v) {
        // Without a network nothing changes, not even shareTarget.
        if (!NetworkUtils.isNetworkAvailable(shareActivity)) {
            Toast.makeText(shareActivity, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }
        // The tag is the Integer target set in initShareViews; the receiver later reads this field
        // to dispatch.
        shareActivity.shareTarget = ((Integer) v.getTag());
        if (!ShareActivity.isTargetReady(shareActivity, shareActivity.shareTarget)) {
            return;
        }
        // No image yet: show a progress dialog that cannot be dismissed by an outside tap and
        // broadcast a request; ShareReceiver closes the dialog when the answer arrives.
        if (StringUtils.isEmpty(ShareActivity.getImagePath(shareActivity))) {
            shareActivity.progressDialog = new Dialog(shareActivity, R.style.progress_dialog);
            shareActivity.progressDialog.setContentView(R.layout.progress_layout);
            shareActivity.progressDialog.setCanceledOnTouchOutside(false);
            if (shareActivity.progressDialog.getWindow() != null) {
                // A transparent window background means only the progress layout shows.
                shareActivity.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            TextView msg = (TextView) shareActivity.progressDialog.findViewById(R.id.id_tv_loadingmsg);
            msg.setText("准备分享内容");
            shareActivity.progressDialog.show();
            shareActivity.sendBroadcast(new Intent("com.draverix.calendar.get.share.img"));
        } else {
            // The image is already known (the image extra): the receiver decodes it and shares.
            shareActivity.imageReceiver.onReceive(shareActivity, new Intent("com.draverix.calendar.success.get.share.img")
                    .putExtra(ShareActivity.IMAGE_KEY, ShareActivity.getImagePath(shareActivity)));
        }
    }
}
