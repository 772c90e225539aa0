/*
 * Lets the user pick the 2x2 widget's theme from a two-item gallery and saves the choice as the
 * 2x2 theme type in WidgetPrefs. When the host launches it to add a widget, it needs a valid
 * widget id and returns RESULT_OK with that id. When started with the setting extra, it only saves
 * and broadcasts a refresh. Selecting in the gallery sets selectedIndex, the OK, help and
 * auto-start controls all end in saveSettings, which finishes the activity, and the confirmed flag
 * decides whether onDestroy shows the cancel toast.
 */
package com.draverix.calendar.widget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.prefs.CityPrefs;
import app.feedback.StatusBarUtils;
import app.prefs.WidgetPrefs;

import calendar.widget.ImageAdapter;

import com.draverix.calendar.R;
import com.draverix.calendar.view.ecogallery.EcoGallery;
import com.draverix.calendar.view.ecogallery.EcoGalleryAdapterView;

/**
 * 桌面插件配置页面
 */
public class Widget2x2Configure extends AppCompatActivity
        implements EcoGalleryAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, View.OnClickListener {

    public ImageSwitcher imageSwitcher;
    public EcoGallery gallery;
    public TextView themeNameView;
    public ImageView pointImage1;
    public ImageView pointImage2;


    public ImageAdapter adapter;
    public CityPrefs configStore;

    /**
     * Stays INVALID_APPWIDGET_ID in setting mode, where no widget is being added.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Gallery position, saved unchanged as the theme type: 0 for the white theme and 1 for the
     * green one, matching Widget2x2's check for 0.
     */
    public int selectedIndex = 0;

    /**
     * Indexed by gallery position, in the same order as previewImages.
     */
    public String[] themeNames = new String[]{"\u767d\u8272\u4e3b\u9898/\u9ed1\u5b57", "\u7eff\u8272\u4e3b\u9898/\u767d\u5b57"};

    public int[] previewImages = {R.drawable.widget_2x2_white_pre, R.drawable.widget_2x2_pre};

    /**
     * settingMode is true when the screen is opened with the setting extra instead of by the
     * widget host. confirmed records that a saving control was used and suppresses the cancel
     * toast.
     */
    public boolean settingMode = false;
    public boolean confirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        // Set first so that leaving without saving tells the host to drop the widget being added.
        setResult(RESULT_CANCELED);

        configStore = new CityPrefs(this);
        Intent intent = getIntent();

        // The setting extra takes precedence; in that mode the widget-id extra is never read.
        if (intent.hasExtra("setting")) {
            settingMode = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // finish() only schedules the close, so initViews below still runs.
                finish();
            }
        }

        // 初始化UI
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.widget_4x2_configure_layout);

        ImageView back = (ImageView) findViewById(R.id.back_bt);
        // The back button is shown only in setting mode.
        if (settingMode) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        pointImage1 = (ImageView) findViewById(R.id.point1);
        pointImage2 = (ImageView) findViewById(R.id.point2);
        // The adapter gets the preview list, so gallery positions line up with themeNames and with
        // the saved theme type.
        adapter = new ImageAdapter(previewImages, this, 1);

        gallery = (EcoGallery) findViewById(R.id.gallery);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(selectedIndex);

        // This activity acts as the factory, so makeView supplies the switcher's image views.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        ImageView image = (ImageView) findViewById(R.id.widget_img);
        int permissionCheck1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCheck2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The wallpaper backdrop is loaded only when both storage permissions are granted;
        // otherwise the layout's own image stays.
        boolean hasPermission = permissionCheck1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck2 == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            try {
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                Drawable wd = wpm.getDrawable();
                // The cast expects a bitmap wallpaper. Any exception, including a failed cast, is
                // swallowed and the default image stays.
                if (wd != null) {
                    image.setImageBitmap(((BitmapDrawable) wd).getBitmap());
                }
            } catch (Exception e) {

            }
        }

        themeNameView = (TextView) findViewById(R.id.theme_name);

        LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
        helpLayout.setOnClickListener(this);

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        TextView gotoSetting = (TextView) findViewById(R.id.go_to_setting);
        gotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusBarUtils.openAutoStartSettings(Widget2x2Configure.this);
                // Both auto-start controls mark the choice as confirmed and save, so opening the
                // system settings still completes the widget add.
                confirmed = true;
                finishFromClick(Widget2x2Configure.this);
            }
        });

        ImageView autoStart = (ImageView) findViewById(R.id.auto_start_img);
        autoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                StatusBarUtils.openAutoStartSettings(Widget2x2Configure.this);
                finishFromClick(Widget2x2Configure.this);
            }
        });

        ImageView qq = (ImageView) findViewById(R.id.qq);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Static entry point used by the listeners; it calls saveSettings on the given activity.
     */
    public static void finishFromClick(Widget2x2Configure context) {
        context.saveSettings();
    }

    private void saveSettings() {
        WidgetPrefs widgetPrefs = new WidgetPrefs(this);
        // Saved before the widget is drawn, so Widget2x2 reads the new theme during this update.
        widgetPrefs.set2x2ThemeType(selectedIndex);
        if (!settingMode) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(this);
            Widget2x2 widget = new Widget2x2();
            widget.updateWidget(this, appWidgetManager, appWidgetId);
            Intent resultValue = new Intent();
            // The host expects RESULT_OK carrying the same widget id before it keeps the added
            // widget.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        } else {
            // 通知插件刷新
            Intent intent = new Intent(
                    "com.draverix.calendar.update.widget");
            // Limiting the broadcast to this package keeps it inside the app. Placed widgets are
            // refreshed by whichever of its receivers handles this action.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    private void updatePointIndicator(int selectedIndex) {
        // Both dots are reset before one is highlighted. Any position other than 0 or 1 leaves
        // both dots unhighlighted.
        pointImage1.setBackgroundResource(R.drawable.widget_point_icon);
        pointImage2.setBackgroundResource(R.drawable.widget_point_icon);
        if (selectedIndex == 0) {
            pointImage1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (selectedIndex == 1) {
            pointImage2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return i;
    }

    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the background index within previewImages, even for a larger position.
        imageSwitcher.setBackgroundResource(previewImages[position
                % previewImages.length]);
        selectedIndex = position;
        themeNameView.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                confirmed = true;
                saveSettings();
                break;

            case R.id.help:
                // Help saves and closes without setting confirmed, so onDestroy's toast condition
                // still holds in add mode.
                saveSettings();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast shows only in add mode when no confirming control was used, for example after
        // pressing back or after an invalid widget id.
        if (!settingMode && !confirmed) {
            Toast.makeText(this, "\u53d6\u6d88\u6dfb\u52a0", Toast.LENGTH_LONG).show();
        }
    }
}
