/*
 * Lets the user pick one of two themes for the 4x2 solar-term widget, either while the widget is
 * being placed or when opened from settings with a "setting" extra. onCreate reads the intent to
 * choose the mode, then initViews builds the gallery, preview and buttons. Each gallery selection
 * updates selectedIndex, the theme label and the two page dots. Confirming stores selectedIndex
 * through WidgetPrefs, then either refreshes the new widget and returns its id with RESULT_OK, or
 * sends an update broadcast within the package. The confirmed flag decides whether onDestroy shows
 * a cancel toast in placement mode.
 */
package com.draverix.calendar.widget;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.draverix.calendar.R;
import com.draverix.calendar.view.ecogallery.EcoGallery;
import com.draverix.calendar.view.ecogallery.EcoGalleryAdapterView;

import app.prefs.WidgetPrefs;

import app.prefs.CityPrefs;

import app.feedback.StatusBarUtils;

import calendar.widget.ImageAdapter;

public class WidgetSolarTerm4x2Configure extends AppCompatActivity implements View.OnClickListener, EcoGalleryAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    public CityPrefs settingsStore;
    public EcoGallery gallery;
    public ImageView firstPoint;
    public ImageView secondPoint;
    public ImageAdapter adapter;
    /**
     * Stays INVALID_APPWIDGET_ID in settings mode; in placement mode it is read from the launch
     * extras, and onCreate closes the activity if it is still invalid.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Index into themeNames and themeIcons, rewritten on each gallery selection and saved as the
     * 4x2 theme type; it starts at 0, so the gallery opens on the first theme.
     */
    public int selectedIndex = 0;
    public ImageSwitcher imageSwitcher;
    public TextView themeName;

    /**
     * Parallel to themeIcons: entry i labels the preview at index i, so both arrays must keep the
     * same length and order.
     */
    public String[] themeNames = {"白色主题/黑字", "绿色主题/白字"};
    public int[] themeIcons = {
            R.drawable.widget_4x2_white_pre,
            R.drawable.widget_4x2_pre,
    };

    /**
     * True only when the launch intent carried the "setting" extra set to true; it switches the
     * back button, the save path and the cancel toast.
     */
    public boolean fromSettings = false;
    /**
     * Set by the confirm paths just before saving; onDestroy reads it.
     */
    public boolean confirmed = false;

    /**
     * Must run after onCreate has set fromSettings, since the back button's visibility and handler
     * depend on it.
     */
    private void initViews() {
        setContentView(R.layout.widget_4x2_configure_layout);
        ImageView backBt = (ImageView) findViewById(R.id.back_bt);
        if (fromSettings) {
            backBt.setVisibility(View.VISIBLE);
            backBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backBt.setVisibility(View.GONE);
        }
        firstPoint = findViewById(R.id.point1);
        secondPoint = findViewById(R.id.point2);

        adapter = new ImageAdapter(themeIcons, this, 2);
        gallery = findViewById(R.id.gallery);
        imageSwitcher = findViewById(R.id.imageswitcher);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(selectedIndex);

        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        // The wallpaper backdrop is loaded only when both storage permissions are granted;
        // otherwise the preview keeps the layout's default image.
        boolean permission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        ImageView widgetImg = findViewById(R.id.widget_img);
        if (permission) {
            // Show the current wallpaper behind the preview
            try {
                // Any exception here, such as a wallpaper drawable that is not a BitmapDrawable,
                // is swallowed and leaves the preview image unchanged.
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                @SuppressLint("MissingPermission") Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (null != wallpaperDrawable) {
                    widgetImg.setImageBitmap(((BitmapDrawable) wallpaperDrawable).getBitmap());
                }
            } catch (Exception e) {

            }
        }
        themeName = findViewById(R.id.theme_name);
        LinearLayout help = findViewById(R.id.help);
        help.setOnClickListener(this);

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        TextView goToSetting = findViewById(R.id.go_to_setting);
        goToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text link and the image both open settings, mark confirmed and save, so
                // leaving for settings also keeps the current theme choice; they differ only in
                // the order of the flag and the settings call.
                StatusBarUtils.openSettings(WidgetSolarTerm4x2Configure.this);
                confirmed = true;
                applyConfiguration(WidgetSolarTerm4x2Configure.this);
            }
        });
        ImageView autoStartImg = findViewById(R.id.auto_start_img);
        autoStartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed = true;
                StatusBarUtils.openSettings(WidgetSolarTerm4x2Configure.this);
                applyConfiguration(WidgetSolarTerm4x2Configure.this);
            }
        });

        ImageView qqBt = findViewById(R.id.qq);
        qqBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Static entry point that delegates to saveAndFinish on the given activity.
     */
    public static void applyConfiguration(WidgetSolarTerm4x2Configure context) {
        context.saveAndFinish();
    }

    /**
     * In placement mode the widget is updated directly, then RESULT_OK with the same appWidgetId
     * replaces the RESULT_CANCELED set in onCreate. In settings mode there is no id, so a
     * package-restricted broadcast asks existing widgets to refresh. Either way the activity
     * finishes.
     */
    private void saveAndFinish() {
        new WidgetPrefs(this).set4x2ThemeType(selectedIndex);
        if (!fromSettings) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            new WidgetSolarTerm4x2().updateWidget(this, appWidgetManager, appWidgetId);
            // make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        } else {
            Intent intent = new Intent("com.draverix.calendar.update.widget");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Resets both dots, then highlights the one for position; any position other than 0 or 1
     * leaves both unselected.
     */
    private void updatePointIndicator(int position) {
        firstPoint.setBackgroundResource(R.drawable.widget_point_icon);
        secondPoint.setBackgroundResource(R.drawable.widget_point_icon);


        if (position == 0) {
            firstPoint.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 1) {
            secondPoint.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the background index within themeIcons, e.g. position 3 with two icons
        // gives index 1; the theme name lookup uses the raw position.
        imageSwitcher.setBackgroundResource(themeIcons[position % themeIcons.length]);
        selectedIndex = position;
        themeName.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The help area saves and closes without setting confirmed, so in placement mode
            // onDestroy still shows the cancel toast.
            case R.id.help:
                saveAndFinish();
                break;
            case R.id.ok:
                confirmed = true;
                saveAndFinish();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        settingsStore = new CityPrefs(this);

        // Find the widget id from the intent.
        Intent intent = getIntent();

        // The presence of the "setting" extra alone selects settings mode and skips reading the
        // widget id.
        if (intent.hasExtra("setting")) {
            fromSettings = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // finish() only schedules closing, so initViews below still runs and the layout is
            // built even for an invalid id.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast appears only in placement mode when no confirm path ran, for example after a
        // back press or an exit for an invalid id.
        if (!fromSettings) {
            if (!confirmed) {
                Toast.makeText(this, "取消添加", Toast.LENGTH_LONG).show();
            }
        }
    }
}
