/*
 * Lets the user pick a font colour, a background colour or a cropped image, and a background
 * opacity for the 4x4 month huangli widget, and shows each choice on a live preview before saving.
 * setupViews loads the stored values from WidgetConfigStore into the activity's fields, paints the
 * preview and wires the two colour lists and the seek bar. Their callbacks rewrite those same
 * fields and redraw the preview. Picking background entry 0 starts a gallery pick and then
 * CorpImgActivity, and onActivityResult stores the returned path. The add button, and in the
 * widget-add flow the settings button, writes the fields back, refreshes the widget and returns
 * RESULT_OK; a 'setting' extra instead edits the stored values without a widget id.
 */
package com.draverix.calendar.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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
import android.widget.FrameLayout;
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

import util.StringUtils;

import util.BlurDrawable;
import util.ImageUtils;
import app.feedback.StatusBarUtils;

public class WidgetMonthHuangli4x4Configure extends AppCompatActivity implements View.OnClickListener {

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

    /**
     * Stays INVALID_APPWIDGET_ID in setting mode, because onCreate reads the id from the intent
     * only when no 'setting' extra is present; saveConfigAndFinish passes it to updateWidget and
     * back in the result.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public WidgetConfigStore configStore;

    /**
     * Holds 42 date cells in layout order; applyFontColor writes only indices 1 to 30, so slot 0
     * and slots 31 to 41 keep whatever the layout gives them.
     */
    public int[] solarDateViewIds = {
        R.id.solarDate0, R.id.solarDate1, R.id.solarDate2, R.id.solarDate3,
        R.id.solarDate4, R.id.solarDate5, R.id.solarDate6, R.id.solarDate7,
        R.id.solarDate8, R.id.solarDate9, R.id.solarDate10, R.id.solarDate11,
        R.id.solarDate12, R.id.solarDate13, R.id.solarDate14, R.id.solarDate15,
        R.id.solarDate16, R.id.solarDate17, R.id.solarDate18, R.id.solarDate19,
        R.id.solarDate20, R.id.solarDate21, R.id.solarDate22, R.id.solarDate23,
        R.id.solarDate24, R.id.solarDate25, R.id.solarDate26, R.id.solarDate27,
        R.id.solarDate28, R.id.solarDate29, R.id.solarDate30, R.id.solarDate31,
        R.id.solarDate32, R.id.solarDate33, R.id.solarDate34, R.id.solarDate35,
        R.id.solarDate36, R.id.solarDate37, R.id.solarDate38, R.id.solarDate39,
        R.id.solarDate40, R.id.solarDate41
    };

    public int[] weekdayViewIds = {
        R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven
    };

    /**
     * Parallel to weekdayViewIds: index i of each array goes to the same cell, so both must keep
     * seven entries in the same order.
     */
    public String[] weekdayNames = {"一", "二", "三", "四", "五", "六", "日"};

    // 文字色
    public String fontColor = "#000000";
    // 背景色
    public String bgColor = "#ffffff";
    // 背景透明度
    public int bgAlpha = 100;
    // 背景图片路径
    public String bgImagePath = "";

    /**
     * Set just before saveConfigAndFinish so onDestroy can tell a saved configuration from an
     * abandoned one.
     */
    public boolean added = false;

    /**
     * Must run after ButterKnife.bind because it uses the bound views, and it creates configStore,
     * which saveConfigAndFinish later writes to.
     */
    private void setupViews() {
        configStore = new WidgetConfigStore(this);
        fontColor = configStore.getMonthHuangliFontColor();
        bgColor = configStore.getMonthHuangliBgColor();
        bgAlpha = configStore.getMonthHuangliBgAlpha();
        bgImagePath = configStore.getMonthHuangliBgImagePath();
        // Paints the sample calendar in the stored colour before the list is built, so the preview
        // matches the saved state when the page opens.
        applyFontColor(fontColor);
        // 文字色处理
        FontColorAdapter fontColorAdapter = new FontColorAdapter(this, fontColor);
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontColorAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontColorAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position, String fontColorValue) {
                // Only the field and the preview change here; nothing reaches the store until
                // saveConfigAndFinish.
                fontColor = fontColorValue;
                updateFontColor(fontColor);
            }
        });

        // drawable
        GradientDrawable previewBgDrawable = new GradientDrawable();
        previewBgDrawable.setShape(GradientDrawable.RECTANGLE);
        previewBgDrawable.setColor(Color.parseColor(bgColor));
        previewBgDrawable.setCornerRadius(30);
        // Turns the 0–100 percentage into the 0–255 drawable alpha; for example 50 gives 0.5 × 255
        // = 127.5, truncated to 127, and 100 gives 255.
        previewBgDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
        // set bg image or GradientDrawable
        if(bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
            // Image mode applies only when bgColor is exactly "#111111" and a stored path exists;
            // otherwise the rounded colour drawable is shown even if an old image path is kept.
            Bitmap bitmap = ImageUtils.loadBitmap(WidgetMonthHuangli4x4Configure.this, bgImagePath);
            BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
            blurDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
            previewBg.setImageDrawable(blurDrawable);
        } else {
            previewBg.setImageDrawable(previewBgDrawable);
        }
        progressText.setText(bgAlpha + "%");
        // The listener is attached only afterwards, so this first setProgress does not run the
        // redraw below.
        bgAlphaSeekBar.setProgress(bgAlpha);
        bgAlphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_shape));
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The progress value is used directly as the percentage stored in bgAlpha and
                // shown in progressText.
                bgAlpha = i;
                progressText.setText(i + "%");
                bgAlphaSeekBar.setProgress(bgAlpha);
                // In image mode every progress step reloads and blurs the image from bgImagePath,
                // since no blurred drawable is kept between steps.
                if(bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
                    Bitmap bitmap = ImageUtils.loadBitmap(WidgetMonthHuangli4x4Configure.this, bgImagePath);
                    BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                    blurDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
                    previewBg.setImageDrawable(blurDrawable);
                } else {
                    // drawable
                    previewBgDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
                    // Reuses the one previewBgDrawable made in setupViews, so a colour chosen from
                    // the background list survives later alpha changes.
                    previewBg.setImageDrawable(previewBgDrawable);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // 背景颜色处理
        bgAdapter = new BackgroundAdapter(this, bgColor);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgAdapter.setOnItemClickListener(new BackgroundAdapter.BgItemClickListener() {
            @Override
            public void onItemClick(int position, String bgColorValue) {
                // bgColor is taken from the entry before the position check, so entry 0 also sets
                // it, and that saved value decides whether image mode is shown next time.
                bgColor = bgColorValue;
                if(position == 0) {
                    // open intent
                    Intent intent = new Intent(Intent.ACTION_PICK,null);
                    // Picks from the external images collection; the result arrives in
                    // onActivityResult under REQUEST_CODE_IMAGE_CAMERA, which then starts
                    // cropping.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
                } else {
                    // regular background color
                    if(position == 1) {
                        // 重置透明度为 100%
                        bgAlpha = 100;
                        progressText.setText(bgAlpha + "%");
                        // If the progress actually changes, this fires onProgressChanged, which
                        // redraws the preview once more at 100%.
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }
                    // Any entry other than 0 shows the colour drawable and replaces an image
                    // preview, while bgImagePath itself is left unchanged.
                    previewBgDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
                    previewBgDrawable.setColor(Color.parseColor(bgColor));
                    previewBg.setImageDrawable(previewBgDrawable);
                }
            }
        });

        ImageView backButton = findViewById(R.id.back_bt);
        // Setting mode shows a back button that only closes; the widget-add flow hides it.
        if(settingMode) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

    }

    public BackgroundAdapter bgAdapter;
    // 选择背景图片
    private static final int REQUEST_CODE_IMAGE_CAMERA = 1003;
    // 裁剪背景图片
    private static final int REQUEST_CODE_IMAGE_CORP = 1002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop leaves every field as it was and goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE_CAMERA://相册
                    try {
                        // A pick that returns no URI does nothing, and exceptions here are only
                        // printed.
                        Uri uri = data.getData();
                        if (uri != null) {
                            Intent intent = new Intent(WidgetMonthHuangli4x4Configure.this, CorpImgActivity.class);
                            intent.putExtra(CorpImgActivity.IMAGE_URL_KEY, uri);
                            // Passes the picked URI and the "4x4" layout tag to CorpImgActivity,
                            // whose result comes back under REQUEST_CODE_IMAGE_CORP.
                            intent.putExtra("layoutSize","4x4");
                            startActivityForResult(intent, REQUEST_CODE_IMAGE_CORP);
                        }
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_IMAGE_CORP:
                    // The crop result overwrites bgImagePath; the preview switches to the blurred
                    // image, at the current bgAlpha, only when the returned path is non-empty.
                    bgImagePath = data.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);
                    if(!StringUtils.isEmpty(bgImagePath)) {
                        Bitmap bitmap = ImageUtils.loadBitmap(WidgetMonthHuangli4x4Configure.this, bgImagePath);
                        BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                        blurDrawable.setAlpha((int)((bgAlpha / 100.0f) * 255));
                        previewBg.setImageDrawable(blurDrawable);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * True when the intent carries a 'setting' extra set to true; it shows the back button, keeps
     * the settings button from saving and suppresses the cancel toast.
     */
    public boolean settingMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        setContentView(R.layout.widget_month_huangli_4x4_configure_layout);
        ButterKnife.bind(this);
        // Set right after the layout so every exit that skips saveConfigAndFinish reports
        // RESULT_CANCELED with no widget id.
        setResult(Activity.RESULT_CANCELED);

        Intent intent = getIntent();
        // A 'setting' extra means editing stored values, so no widget id is read or required.
        if(intent.hasExtra("setting")) {
            settingMode = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // A widget-add launch without a valid id closes at once.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        // 配置页面视图
        setupViews();
    }

    @Override
    @OnClick({R.id.back_bt, R.id.add_bt, R.id.help_bt, R.id.setting_layout})
    public void onClick(View view) {
        // help_bt is bound but its case does nothing.
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.help_bt:
                break;
            case R.id.add_bt:
                added = true;
                saveConfigAndFinish();
                break;
            case R.id.setting_layout:
                // Opens settings through StatusBarUtils; in the widget-add flow it also saves and
                // closes, while in setting mode it only opens settings.
                StatusBarUtils.openSettings(this);
                if (!settingMode) {
                    added = true;
                    saveConfigAndFinish();
                }
                break;
        }
    }

    /**
     * 保存配置, 并刷新widget
     */
    private void saveConfigAndFinish() {
        // 更新配置
        configStore.setMonthHuangliBgColor(bgColor);
        // The store is written first, then the widget for appWidgetId is redrawn through a new
        // WidgetMonthHuangLi4x4 instance.
        configStore.setMonthHuangliBgAlpha(bgAlpha);
        configStore.setMonthHuangliFontColor(fontColor);
        configStore.setMonthHuangliBgImagePath(bgImagePath);
        // 刷新 widget
        Context context = WidgetMonthHuangli4x4Configure.this;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetMonthHuangLi4x4 widgetMonthHuangLi4x4 = new WidgetMonthHuangLi4x4();
        widgetMonthHuangLi4x4.updateWidget(context,appWidgetManager,appWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK replaces the CANCELED result set in onCreate, which tells the widget host to
        // keep the new widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cancel toast appears only when a widget-add flow ends without saving, whether
        // through back, a missing id or any other finish.
        if(!settingMode
                && !added) {
            Toast.makeText(this, "取消添加", Toast.LENGTH_LONG).show();
        }
    }

    // 文字色处理

    /**
     * 更新文字色
     *
     * @param fontColorValue 文字色
     */
    private void updateFontColor(String fontColorValue) {
        // Delegates entirely to applyFontColor, which repaints every preview text.
        applyFontColor(fontColorValue);
    }

    /**
     * Sets text as well as colour, so each repaint also restores the sample text.
     */
    private void setTextViewColor(int viewId, String text, int color) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        textView.setTextColor(color);
    }

    private void setTextViewWithBackground(int viewId, String text, int color, int bgResId) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setBackgroundResource(bgResId);
    }

    private void setTintedImage(int viewId, int drawableResId, String colorCode) {
        ImageView imageView = (ImageView) findViewById(viewId);
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
        imageView.setImageBitmap(
            ImageUtils.tintBitmap(sourceBitmap, Color.parseColor(colorCode))
        );
    }

    private void applyFontColor(String colorCode) {
        // Color.parseColor throws IllegalArgumentException on a malformed code; the divider then
        // gets the same colour with "B3" alpha inserted, so "#000000" becomes "#B3000000", 179 of
        // 255 opaque.
        int color = Color.parseColor(colorCode);

        // Text elements
        setTextViewColor(R.id.month_text, "陆月", color);
        // The preview shows fixed sample text, not the current date.
        setTextViewColor(R.id.year_text, "二零二六年", color);
        setTextViewColor(R.id.next_jieqi_text, "[夏至]・还有16天", color);
        setTextViewColor(R.id.current_jieqi_text, "[芒种]・螳螂生", color);

        setTextViewColor(R.id.current_jieqi_title, "当前节气", color);
        setTextViewColor(R.id.next_jieqi_title, "下一个节气", color);

        setTextViewColor(R.id.yi_text, "出行  移徙  立券  交易  入宅  动土  祈福", color);
        setTextViewColor(R.id.ji_text, "嫁娶  出行  移徙  立券  交易  入宅  动土", color);

        // 日期 1-30
        for(int i = 1; i < 31; i++) {
            // i runs from 1 to 30 and writes i into cell i, so solarDate5 shows "5".
            setTextViewColor(solarDateViewIds[i], String.valueOf(i), color);
        }
        for(int i = 0; i < weekdayViewIds.length; i++) {
            setTextViewColor(weekdayViewIds[i], weekdayNames[i], color);
        }

        // Line element (apply alpha)
        String lineColorCode = colorCode.replace("#", "#B3");
        ((FrameLayout) findViewById(R.id.line)).setBackgroundColor(Color.parseColor(lineColorCode));

    }


}
