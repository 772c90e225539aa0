/*
 * Lets the user pick a 1x1 widget's background (a tinted color or a blurred cropped image), its
 * opacity and its font color, shown on a live preview, then saves the choice and redraws the
 * widget. onCreate reads the launch intent to choose between settings mode and widget-adding mode,
 * which needs a valid widget id. setupViews loads the saved values from WidgetConfigStore and
 * wires the font list, alpha slider and background list to redraw previewBg. A background image
 * comes from a two-step chain in onActivityResult: a gallery pick (request 1003) and then cropping
 * (request 1002). The add button, and the settings button outside settings mode, end in
 * saveAndFinish, which writes the fields back and returns RESULT_OK with the widget id.
 */
package com.draverix.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import util.StringUtils;

import util.BlurDrawable;
import util.ImageUtils;
import app.feedback.StatusBarUtils;

public class WidgetJieQi1x1Configure extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays INVALID_APPWIDGET_ID in settings mode, because the id is read from the extras only
     * when the "setting" extra is absent.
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
    /**
     * Background opacity as a percentage from 0 to 100; each drawable converts it to 0..255 as
     * (bgAlpha / 100f) * 255, so 50 gives 127.5, which the int cast truncates to 127.
     */
    public int bgAlpha = 100;
    public String bgColor = "#698E6C", fontColor = "#ffffff", bgImagePath = "";
    public WidgetConfigStore settings;
    public BackgroundAdapter bgAdapter;
    @BindView(R.id.bg_recyclerView)
    public RecyclerView bgRecyclerView;
    /**
     * Set just before saving so onDestroy can tell a close after adding from a cancel.
     */
    public boolean addClicked = false;
    /**
     * True when launched with the "setting" extra: shows the back button, skips the widget-id
     * check, suppresses the cancel toast and stops the settings button from saving.
     */
    public boolean settingMode = false;
    /**
     * Decoded again from the resource before each tint rather than reused.
     */
    public Bitmap bgBitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        this.setContentView(R.layout.widget_1x11_configure_layout);
        ButterKnife.bind(this);
        // Default result, so leaving by back or finish() reports a cancel to the host; only
        // saveAndFinish replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent.hasExtra("setting")) {
            settingMode = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // With no widget id the activity closes at once; onDestroy then shows the cancel
            // toast, since neither flag is set.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
        }
        settings = new WidgetConfigStore(this);
        setupViews();
    }

    private void setupViews() {

        // Starts from the saved values so the preview matches the current configuration and both
        // adapters receive the current colors.
        fontColor = settings.getFontColor();
        bgColor = settings.getBgColor();
        bgAlpha = settings.getBgAlpha();
        bgImagePath = settings.getBgImagePath();
        setFontColor(fontColor);
        FontColorAdapter fontColorAdapter = new FontColorAdapter(this, fontColor);
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontColorAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontColorAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                fontColor = color;
                setFontColor(color);
            }
        });
        // "#111111" together with a saved image path stands for a custom image background
        if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
            // Image background: the saved file is loaded, blurred with radius 20 and faded by the
            // opacity percentage.
            Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
            BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
            blurDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
            previewBg.setImageDrawable(blurDrawable);
        } else {
            // Color background: the resource bitmap is tinted with bgColor; Color.parseColor
            // throws IllegalArgumentException if the stored string is not a valid color.
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_1x1_bg);
            Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
            Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);

            bgDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
            previewBg.setImageDrawable(bgDrawable);
        }

        progressText.setText(bgAlpha + "%");
        bgAlphaSeekBar.setProgress(bgAlpha);
        bgAlphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_shape));
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider change rebuilds the preview through the same two branches as the
                // first draw, reloading and re-blurring the image or re-decoding and re-tinting
                // the resource.
                bgAlpha = progress;
                progressText.setText(progress + "%");
                bgAlphaSeekBar.setProgress(bgAlpha);
                if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
                    Bitmap bitmap = ImageUtils.loadBitmap(WidgetJieQi1x1Configure.this, bgImagePath);
                    BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                    blurDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
                    previewBg.setImageDrawable(blurDrawable);
                } else {
                    bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_1x1_bg);
                    Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
                    Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
                    bgDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
                    previewBg.setImageDrawable(bgDrawable);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bgAdapter = new BackgroundAdapter(this, bgColor);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgAdapter.setOnItemClickListener(new BackgroundAdapter.BgItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                // bgColor is updated before branching, so for position 0 it already holds that
                // item's value while the gallery opens; bgImagePath changes only when a crop
                // result arrives.
                bgColor = color;
                if (position == 0) {
                    // first item lets the user pick an image from the gallery
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent1, 1003);
                } else {
                    if (position == 1) {
                        // The second item also resets opacity to fully opaque and moves the slider
                        // and label to match before the preview is redrawn.
                        bgAlpha = 100;
                        progressText.setText(bgAlpha + "%");
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }

                    bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_1x1_bg);
                    Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
                    Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
                    bgDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
                    previewBg.setImageDrawable(bgDrawable);
                }
            }
        });

        ImageView backBt = (ImageView) findViewById(R.id.back_bt);
        // In settings mode a visible back button closes without saving; otherwise it is hidden,
        // and the screen ends through add, settings or the system back.
        if (settingMode) {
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
    }


    private void saveAndFinish() {
        // Persists all four values, including an image path that may be empty, before the widget
        // is redrawn.
        settings.setBgColor(bgColor);
        settings.setBgAlpha(bgAlpha);
        settings.setFontColor(fontColor);
        settings.setBgImagePath(bgImagePath);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Widget1x11 widget11 = new Widget1x11();
        // Redraws the widget with appWidgetId right away; the same id goes into the result extra
        // so the host knows which widget was configured.
        widget11.updateWidget(this, appWidgetManager, appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        this.finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cancel toast appears only when the screen ends in widget-adding mode without an add.
        if (settingMode || addClicked) {
            return;
        }
        Toast.makeText(this, "取消添加", Toast.LENGTH_LONG).show();
    }

    @Override
    @OnClick({R.id.back_bt, R.id.add_bt, R.id.help_bt, R.id.setting_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.add_bt:
                addClicked = true;
                saveAndFinish();
                break;
            // Opens settings through StatusBarUtils and, when adding a widget, also saves and
            // closes, so this path counts as an add.
            case R.id.setting_layout:
                StatusBarUtils.openSettings(this);
                if (!settingMode) {
                    addClicked = true;
                    saveAndFinish();
                }
                break;
            default:
        }
    }

    /**
     * Fills the preview texts with fixed sample strings and paints them and the top image in the
     * given color; called at start and on each font color pick.
     */
    private void setFontColor(String color) {

        TextView jieqiText = (TextView) findViewById(R.id.jieqi_text);
        jieqiText.setText("小暑・初候");
        jieqiText.setTextColor(Color.parseColor(color));
        TextView dataSolarText = (TextView) findViewById(R.id.data_solar_text);
        dataSolarText.setText("07月11日");
        dataSolarText.setTextColor(Color.parseColor(color));
        TextView dataLunarText = (TextView) findViewById(R.id.data_lunar_text);
        dataLunarText.setText("六月十五");
        dataLunarText.setTextColor(Color.parseColor(color));

        ImageView img = (ImageView) findViewById(R.id.img1);
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_1x1_top_img);
        imgBitmap = ImageUtils.tintBitmap(imgBitmap, Color.parseColor(color));
        img.setImageBitmap(imgBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick or crop leaves the current
        // background and fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // image picked from the gallery: hand it over for cropping
                case 1003: {
                    try {

                        // A pick without a URI does nothing; otherwise the image goes to
                        // CorpImgActivity with layout size "1x1", and its result comes back as
                        // request 1002.
                        Uri uri = data.getData();
                        if (uri != null) {
                            Intent intent = new Intent(WidgetJieQi1x1Configure.this, CorpImgActivity.class);
                            intent.putExtra(CorpImgActivity.IMAGE_URL_KEY, uri);
                            intent.putExtra("layoutSize", "1x1");
                            startActivityForResult(intent, 1002);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // cropped image saved: show it as the preview background
                case 1002: {
                    // bgImagePath is overwritten even when the returned path is empty, but the
                    // preview changes only for a non-empty path, drawn with the current opacity.
                    bgImagePath = data.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);

                    if (!StringUtils.isEmpty(bgImagePath)) {
                        Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
                        BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                        blurDrawable.setAlpha((int) ((bgAlpha / 100f) * 255));
                        previewBg.setImageDrawable(blurDrawable);
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
