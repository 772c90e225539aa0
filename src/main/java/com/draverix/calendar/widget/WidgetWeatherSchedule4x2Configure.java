/*
 * Runs the configuration screen for a 4x2 weather-and-schedule home-screen widget, either while
 * the widget is being added or, when launched with a "setting" extra, as a later settings page.
 * onCreate reads the launch mode and widget id. setupViews then loads the saved font color,
 * background color, alpha and image path from WidgetConfigStore and wires the two color lists and
 * the alpha seek bar, each of which redraws a live preview. Choosing a custom background goes
 * through an image picker and then a crop screen, handled in onActivityResult. Tapping add, or the
 * settings row while adding, makes saveSettings store the choices, ask the widget to redraw,
 * return RESULT_OK and close.
 */
package com.draverix.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.CorpImgActivity;
import com.draverix.calendar.R;

import app.adapter.BackgroundAdapter;
import app.adapter.FontColorAdapter;

import app.prefs.WidgetConfigStore;

import com.draverix.calendar.widget.DataManager;

import util.StringUtils;

import util.BlurDrawable;
import util.ImageUtils;
import app.feedback.StatusBarUtils;

public class WidgetWeatherSchedule4x2Configure extends AppCompatActivity implements View.OnClickListener {

    public DataManager dataManager;
    /**
     * Stays INVALID_APPWIDGET_ID in settings mode, because onCreate reads the id from the launch
     * extras only when no "setting" extra is present.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @BindView(R.id.preview_bg)
    public ImageView previewBg;
    @BindView(R.id.font_color_recyclerView)
    public RecyclerView fontColorRecyclerView;
    @BindView(R.id.seek_bar)
    public SeekBar bgAlphaSeekBar;
    @BindView(R.id.progress_text)
    public TextView progressText;
    @BindView(R.id.bg_recyclerView)
    public RecyclerView bgRecyclerView;

    public BackgroundAdapter bgAdapter;
    /**
     * Opacity as a percentage; every use turns it into a drawable alpha of 255 * bgAlpha / 100, so
     * 100 gives 255 and 50 gives 127 once the cast truncates 127.5.
     */
    public int bgAlpha = 100;
    public String bgColor = "#ffffff";
    public String fontColor = "#000000";
    /**
     * Path of the cropped background image, with empty meaning none. setupViews and the seek bar
     * listener draw it only while bgColor equals "#111111".
     */
    public String bgImagePath = "";//背景图片
    /**
     * Set just before saveSettings runs, so that onDestroy can tell a finished add from a
     * cancelled one.
     */
    public boolean widgetAdded = false;//是否添加了widget
    /**
     * True when launched with the "setting" extra. It shows the back button, skips the widget id
     * check, and suppresses the cancel toast.
     */
    public boolean isSettingMode = false;//是否为设置界面，非添加页面

    public WidgetConfigStore widgetPrefs;//本地存储

    //设置页面视图初始化
    private void setupViews() {
        //读取上次存储的配置
        fontColor = widgetPrefs.getFontColor();
        bgColor = widgetPrefs.getBgColor();
        bgAlpha = widgetPrefs.getBgAlpha();
        bgImagePath = widgetPrefs.getBgImagePath();

        applyColorToViews(fontColor);

        //初始化字体选项
        FontColorAdapter fontAdapter = new FontColorAdapter(this, fontColor);
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        // A font pick only recolors the preview; nothing is stored until saveSettings runs.
        fontAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                fontColor = color;
                applyColorToViews(fontColor);
            }
        });

        //初始化背景选项
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(bgColor));
        drawable.setCornerRadius(30.0f);
        // The same opacity conversion appears here: bgAlpha 40 gives (int)(255 * 0.4) = 102.
        drawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
        // With the "#111111" background and a saved image, the preview shows that image blurred
        // with radius 20 at the same alpha, instead of the flat rounded rectangle.
        if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
            Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
            BlurDrawable mDrawable = new BlurDrawable(bitmap, 20);
            mDrawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
            previewBg.setImageDrawable(mDrawable);
        } else {
            previewBg.setImageDrawable(drawable);
        }

        progressText.setText(bgAlpha + "%");
        bgAlphaSeekBar.setProgress(bgAlpha);
        bgAlphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_shape));
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user and programmatic changes. The image branch reloads and
                // re-blurs the bitmap from bgImagePath on every progress step. The color branch
                // only changes the alpha of the shared drawable.
                bgAlpha = progress;
                progressText.setText(bgAlpha + "%");
                bgAlphaSeekBar.setProgress(bgAlpha);
                if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
                    Bitmap bitmap = ImageUtils.loadBitmap(WidgetWeatherSchedule4x2Configure.this, bgImagePath);
                    BlurDrawable mDrawable = new BlurDrawable(bitmap, 20);
                    mDrawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
                    previewBg.setImageDrawable(mDrawable);
                } else {
                    drawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
                    previewBg.setImageDrawable(drawable);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //初始化背景选择
        bgAdapter = new BackgroundAdapter(this, bgColor);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        bgAdapter.setOnItemClickListener(new BackgroundAdapter.BgItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                // bgColor takes the tapped item's color before the branch, so even the
                // custom-image item at position 0 overwrites it.
                bgColor = color;
                // Position 0 opens the system image picker. Its result returns to onActivityResult
                // with request code 1003, which then forwards it to the crop screen.
                if (position == 0) {//点击了自定义背景
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1003);
                } else {
                    // Position 1 also resets opacity to 100% on the label and the seek bar. If the
                    // value actually changes, setProgress in turn fires onProgressChanged.
                    if (position == 1) {//第二个选项将透明度重置为100
                        bgAlpha = 100;
                        progressText.setText(bgAlpha + "%");
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }
                    // The single GradientDrawable created above is reused, so color and alpha
                    // changes made here and in the seek bar listener all land on the same object.
                    drawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
                    drawable.setColor(Color.parseColor(bgColor));
                    previewBg.setImageDrawable(drawable);
                }
            }
        });

        ImageView backBt = findViewById(R.id.back_bt);
        // The back button is shown only in settings mode. In the add flow, the screen is left
        // through add, the settings row, or the system back key, which keeps the earlier
        // RESULT_CANCELED.
        if (isSettingMode) {
            backBt.setVisibility(View.VISIBLE);
            backBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            backBt.setVisibility(View.GONE);
        }
    }

    //应用颜色到小组件
    private void applyColorToViews(String color) {
        // Fills the preview layout with fixed sample text and tints every text, the six icons and
        // the divider line with the given color. The weather icon keeps its own image, and the
        // location image is hidden.
        setTextAndColor(R.id.city, "朝阳区", Color.parseColor(color));
        setTextAndColor(R.id.temp_aqi_wind_text, "15~32° 优[38] 西南风3级", Color.parseColor(color));
        setTextAndColor(R.id.curr_temp_condition, "28° 多云", Color.parseColor(color));
        setTextAndColor(R.id.time, "13:14", Color.parseColor(color));
        setTextAndColor(R.id.date_week_text, "04月15日 周二 三月十八", Color.parseColor(color));
        setTextAndColor(R.id.schedule_text, "今日暂无待办事项", Color.parseColor(color));

        setTintedIcon(R.id.note_icon, R.drawable.widgte_today_schedule_icon, color);
        setTintedIcon(R.id.all_schedule_icon, R.drawable.widget_all_schedule_icon, color);
        setTintedIcon(R.id.schedule_icon, R.drawable.widget_schedule_icon, color);
        setTintedIcon(R.id.birthday_icon, R.drawable.widget_birthday_icon, color);
        setTintedIcon(R.id.jlr_icon, R.drawable.widget_jlr_icon, color);
        setTintedIcon(R.id.dsr_icon, R.drawable.widget_dsr_icon, color);

        ImageView weatherIcon =  findViewById(R.id.weather_icon);
        weatherIcon.setBackgroundResource(R.drawable.weather_1);

        hideView(R.id.location_img);

        View line = findViewById(R.id.line);
        line.setBackgroundColor(Color.parseColor(color));
    }

    //设置相应View的文字颜色
    private void setTextAndColor(int viewId, String text, int color) {
        TextView tv = findViewById(viewId);
        tv.setText(text);
        tv.setTextColor(color);
    }

    //设置相应View的文字颜色和背景
    private void setTextAndColorWithBackground(int viewId, String text, int color, int backgroundId) {
        TextView tv = findViewById(viewId);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setBackgroundResource(backgroundId);
    }

    //设置相应View的隐藏
    private void hideView(int viewId) {
        View view = findViewById(viewId);
        view.setVisibility(View.GONE);
    }

    //设置UI的颜色
    private void setTintedIcon(int viewId, int iconResId, String fontColorString) {
        ImageView img = findViewById(viewId);
        // The icon resource is decoded again on every call, so each font color change re-decodes
        // and re-tints all six icons.
        Bitmap draw = BitmapFactory.decodeResource(getResources(), iconResId);
        Bitmap weatherIcon = ImageUtils.tintBitmap(draw, Color.parseColor(fontColorString));
        img.setImageBitmap(weatherIcon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color),
                false);

        setContentView(R.layout.widget_weather_schedule_4x2_configure_layout);

        // Binding must come after setContentView, because the generated binding looks up the views
        // in the window's decor view.
        ButterKnife.bind(this);

        //设置结果为用户主动在配置界面点击返回按键而停止视为取消操作
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        // The "setting" extra marks a launch from inside the app; only the add flow reads an app
        // widget id from the extras.
        if (intent.hasExtra("setting")) {
            isSettingMode = intent.getBooleanExtra("setting", false);
        } else {
            //从Intent中解析应用程序小工具ID
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            //如果未传递应用程序小工具ID，则将应用程序设置为完成
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // finish() only schedules the close, so execution still continues into the setup
                // below.
                finish();
            }
        }

        dataManager = new DataManager(this);
        // Both stores are created before setupViews, which reads widgetPrefs straight away.
        widgetPrefs = new WidgetConfigStore(this);
        setupViews();
    }

    @Override
    @OnClick({R.id.back_bt, R.id.add_bt, R.id.help_bt, R.id.setting_layout})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_bt) {
            finish();
        } else if (id == R.id.add_bt) {
            widgetAdded = true;
            saveSettings();
        } else if (id == R.id.setting_layout) {
            // The settings row calls StatusBarUtils.openSettings. In the add flow it also saves
            // and closes the configurator, just as add does.
            StatusBarUtils.openSettings(this);
            if (!isSettingMode) {
                widgetAdded = true;
                saveSettings();
            }
        }
    }

    //保存设置并更新Widget
    private void saveSettings() {
        //保存用户配置到本地
        widgetPrefs.setBgColor(bgColor);
        widgetPrefs.setBgAlpha(bgAlpha);
        widgetPrefs.setFontColor(fontColor);
        widgetPrefs.setBgImagePath(bgImagePath);

        //更新Widget
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(WidgetWeatherSchedule4x2Configure.this);
        // Preferences are written first, and only then is WidgetWeatherSchedule4x2.updateWidget
        // asked to redraw this widget id.
        new WidgetWeatherSchedule4x2().updateWidget(WidgetWeatherSchedule4x2Configure.this, mAppWidgetManager, appWidgetId);

        //创建结果值
        Intent result = new Intent();
        // Returning the widget id with RESULT_OK replaces the earlier RESULT_CANCELED, so the host
        // keeps the newly added widget.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or crop is ignored, leaving the previous background path and preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002://裁剪
                    // The crop screen returns the path of the saved image. The preview shows it
                    // blurred at the current alpha, while bgColor stays as it was set by the list
                    // tap.
                    bgImagePath = intent.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);
                    if (!StringUtils.isEmpty(bgImagePath)) {
                        Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
                        BlurDrawable drawable = new BlurDrawable(bitmap, 20);
                        drawable.setAlpha((int) (255.0f * ((float) bgAlpha / 100.0f)));
                        previewBg.setImageDrawable(drawable);
                    }
                    break;
                case 1003://选择图片
                    try {
                        // The picked image URI is forwarded to CorpImgActivity with a "4x2"
                        // layoutSize, and its result comes back under request code 1002.
                        // Exceptions such as a null intent are only logged.
                        Uri uri = intent.getData();
                        if (uri != null) {
                            Intent intent2 = new Intent(this, CorpImgActivity.class);
                            intent2.putExtra(CorpImgActivity.IMAGE_URL_KEY, uri);
                            intent2.putExtra("layoutSize", "4x2");
                            startActivityForResult(intent2, 1002);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the add flow warns on close, showing the toast when the screen is destroyed before
        // saveSettings has run.
        if (!isSettingMode) {
            if (!widgetAdded) Toast.makeText(this, "取消添加", Toast.LENGTH_LONG).show();
        }
    }
}
