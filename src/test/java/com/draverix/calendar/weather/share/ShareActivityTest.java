/*
 * Robolectric tests for the share panel. A setup step writes a small PNG to the cache directory,
 * and open starts ShareActivity with that path, a title, a content line and a city id. Each test
 * taps one target and checks the toast, the intent started or whether the panel finishes. A client
 * counts as installed only when install registered its package before open: without it the Weibo
 * and Weixin taps only toast, while the QQ tap closes the panel. The QQ test follows the login
 * request for a result into the share request.
 */
package com.draverix.calendar.weather.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.draverix.calendar.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import b6.TencentClient;
import u5.QqShareApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Absolute path of the PNG written before each test; the panel and the QQ share must pass this
     * same path through.
     */
    private String imagePath;

    @Before
    public void makeImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        // A 60 by 40 single-colour bitmap gives a real image file without depending on app
        // resources.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4A90E2);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        imagePath = file.getAbsolutePath();
    }

    private ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra(ShareActivity.IMAGE_KEY, imagePath);
        intent.putExtra(ShareActivity.TITLE_KEY, "北京天气");
        intent.putExtra(ShareActivity.CONTENT_KEY, "晴 -5~5℃");
        intent.putExtra(ShareActivity.CITY_ID_KEY, "2");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Registers a fake package under the given name and version code, so package-manager checks
     * find that client installed.
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void panelOpensWithTheImageAndTheFourTargets() {
        ShareActivity panel = open();
        assertEquals(imagePath, ShareActivity.getImagePath(panel));
        // The four buttons are told apart by their tags, each checked against its own target
        // constant.
        assertEquals(ShareActivity.TARGET_SINA_WEIBO, panel.findViewById(R.id.sina_weibo).getTag());
        assertEquals(ShareActivity.TARGET_QQ, panel.findViewById(R.id.qq).getTag());
        assertEquals(ShareActivity.TARGET_WEIXIN, panel.findViewById(R.id.weixin).getTag());
        assertEquals(ShareActivity.TARGET_WEIXIN_CIRCLE, panel.findViewById(R.id.weixin_circle).getTag());
    }

    @Test
    public void weiboWithoutClientSaysNotInstalled() {
        ShareActivity panel = open();
        panel.findViewById(R.id.sina_weibo).performClick();
        assertEquals(panel.getString(R.string.not_installed_sina), ShadowToast.getTextOfLatestToast());
        // A missing client leaves the panel open so another target can still be picked.
        assertFalse(panel.isFinishing());
    }

    @Test
    public void weiboClientGetsTheRequestAndItsAnswerClosesThePanel() {
        install(WeiboShareSDK.WEIBO_PACKAGE, 10400);
        ShareActivity panel = open();
        panel.findViewById(R.id.sina_weibo).performClick();
        Intent sent = shadowOf(panel).getNextStartedActivity();
        assertEquals(WeiboShareSDK.ACTION_SHARE, sent.getAction());
        assertEquals("北京天气", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The title, not the content line, becomes the Weibo text, and the image is signalled by a
        // boolean extra.
        assertTrue(sent.getBooleanExtra("_weibo_has_image", false));

        Intent answer = new Intent();
        answer.putExtra(WeiboShareSDK.EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
        // The client's reply comes back through onNewIntent. An OK error code shows the success
        // toast and finishes the panel.
        panel.onNewIntent(answer);
        assertEquals(panel.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void weixinWithoutClientSaysNotInstalled() {
        ShareActivity panel = open();
        panel.findViewById(R.id.weixin).performClick();
        assertEquals(panel.getString(R.string.not_installed_wx), ShadowToast.getTextOfLatestToast());
        // Both Weixin targets go through the same not-installed check and toast.
        panel.findViewById(R.id.weixin_circle).performClick();
        assertEquals(panel.getString(R.string.not_installed_wx), ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void qqWithoutClientClosesThePanel() {
        ShareActivity panel = open();
        panel.findViewById(R.id.qq).performClick();
        // Without a QQ client nothing is started and the panel finishes at once, unlike the Weibo
        // and Weixin targets.
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void qqLoginAnswerRunsTheQqShareOnce() {
        install(TencentClient.QQ_PACKAGE, 1);
        ShareActivity panel = open();
        ShadowActivity shadow = shadowOf(panel);
        panel.findViewById(R.id.qq).performClick();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(TencentClient.ACTION_LOGIN, login.intent.getAction());

        Intent answer = new Intent();
        // A JSON login reply with ret 0, a token and an openid is returned as the login result,
        // which must lead the panel to start the QQ share.
        answer.putExtra(TencentClient.EXTRA_RESPONSE, "{\"ret\":0,\"access_token\":\"t1\",\"openid\":\"o1\"}");
        shadow.receiveResult(login.intent, Activity.RESULT_OK, answer);

        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertNotNull(share);
        assertEquals(QqShareApi.ACTION_SHARE, share.intent.getAction());
        Bundle extras = share.intent.getExtras();
        // The QQ message (not the QZone one) carries the summary text, and it is sent once.
        assertEquals("晴 -5~5℃", extras.getString("summary"));
        assertEquals(imagePath, extras.getString("imageLocalUrl"));
        // A second pending request here would mean the share ran twice.
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
