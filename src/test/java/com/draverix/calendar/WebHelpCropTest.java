/*
 * Covers three groups of screens. Web pages: app urls have their scheme and host replaced by the
 * calendar.server property, while outside urls load unchanged. Help: a brand row in HelpActivity
 * opens HelpDetailActivity with that brand's steps. Image cropping: CorpImgActivity saves a
 * cropped file and returns its path, and when the picked image is missing it still closes with
 * RESULT_CANCELED on back.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebHelpCropTest {

    @Test
    public void webPagesLoadThroughTheServerSetting() {
        // Port 9 on the loopback address is only used to build the expected url; the property
        // value becomes the new base of app urls.
        System.setProperty("calendar.server", "http://127.0.0.1:9");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent web = new Intent(app, WebViewActivity.class).putExtra("url", "https://www.appserver.example/appchanneldata/zhongli_privacy?source=draverix");
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            // The scheme and host are replaced, while the path and query string are kept as they
            // were.
            assertEquals("http://127.0.0.1:9/appchanneldata/zhongli_privacy?source=draverix",
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

            Intent record = new Intent(app, RecordNumWebViewActivity.class).putExtra("url", "https://beian.miit.gov.cn/");
            RecordNumWebViewActivity recordPage = Robolectric.buildActivity(RecordNumWebViewActivity.class, record).setup().get();
            // A url outside the app's own server is loaded exactly as given.
            assertEquals("https://beian.miit.gov.cn/", shadowOf((WebView) recordPage.findViewById(R.id.web_view)).getLastLoadedUrl());
        } finally {
            // Clearing the property in finally keeps the rewrite from leaking into later tests,
            // even when an assertion fails.
            System.clearProperty("calendar.server");
        }
    }

    @Test
    public void helpBrandOpensItsSteps() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The idle lets the help list fill in before row 3 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) help.findViewById(R.id.recycler_view)).getChildAt(3).performClick();
        // Row 3 passes its brand key as the "type" extra, and the detail screen turns that key
        // into the title shown below.
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals("huawei", open.getStringExtra("type"));

        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("华为", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // For this brand the second list, recycler_view1, is visible, and the step list has at
        // least one item.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recycler_view1).getVisibility());
        assertTrue(((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void cropSavesTheFramedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 600 by 400 PNG is written into the cache directory to act as the image to crop, so a
        // real file exists at image_path.
        File source = new File(app.getCacheDir(), "widget_bg.png");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The image is given as a file path under "image_path", unlike the next test, which passes
        // a Uri under IMAGE_URL_KEY.
        Intent intent = new Intent(app, CorpImgActivity.class).putExtra("image_path", source.getPath()).putExtra("layoutSize", "2x2");
        ActivityController<CorpImgActivity> controller = Robolectric.buildActivity(CorpImgActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Focus is delivered after the looper is idle, so whatever the activity does on gaining
        // focus runs after its queued setup work.
        controller.windowFocusChanged(true);
        CorpImgActivity crop = controller.get();
        // the handler the ButterKnife binding routes the button to (its click debouncer is global)
        crop.OnClick(crop.findViewById(R.id.save_bt));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The returned path has to point to a file that was actually written.
        assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("image_path")).exists());
    }

    @Test
    public void cropOfAPickedImageThatIsGoneStaysOpenAndGoesBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The Uri names a file that is never created, so the picked image is missing.
        Uri picked = Uri.fromFile(new File(app.getCacheDir(), "removed.png"));
        Intent intent = new Intent(app, CorpImgActivity.class).putExtra(CorpImgActivity.IMAGE_URL_KEY, picked).putExtra("layoutSize", "4x3");
        ActivityController<CorpImgActivity> controller = Robolectric.buildActivity(CorpImgActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        CorpImgActivity crop = controller.get();
        crop.OnClick(crop.findViewById(R.id.back_bt));
        assertTrue(crop.isFinishing());
        // Going back from the crop screen finishes it with RESULT_CANCELED, with no result data
        // checked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
