/*
 * Lets the user pick a font colour, a background colour or a cropped gallery picture, and a
 * background opacity for a 1x1 calendar widget, with a live preview built from the same values.
 * setupViews loads the saved settings into fields. The pickers and the seek bar rewrite those
 * fields and redraw previewBg, and confirmWidget writes them back to WidgetConfigStore and redraws
 * the widget. A picture background comes from two chained activity results: a gallery pick (1003),
 * then a crop (1002). The result stays RESULT_CANCELED unless confirmWidget runs, and onDestroy
 * shows a toast when a host-launched session ends unconfirmed.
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

import com.draverix.calendar.widget.DataManager;

import util.StringUtils;

import util.BlurDrawable;
import util.ImageUtils;
import app.feedback.StatusBarUtils;

/**
 * 日历小部件 1x1配置界面
 */

public class Widget1x1Configure extends AppCompatActivity implements View.OnClickListener {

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
     * Stays INVALID_APPWIDGET_ID when opened from settings, because that path never reads the id
     * extra.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Background opacity as a percentage from 0 to 100, matching the seek bar progress; drawables
     * receive it scaled to 0–255.
     */
    public int bgAlpha = 100;

    /**
     * Hex string passed to Color.parseColor; "#111111" together with a non-empty bgImagePath
     * selects the picture background instead of a tint.
     */
    public String bgColor = "#698E6C";

    public String fontColor = "#ffffff";

    public String bgImagePath = "";

    /**
     * Set just before confirmWidget so onDestroy can tell a confirmed add from a cancelled one.
     */
    public boolean added = false;

    public WidgetConfigStore settingStore;

    /**
     * Untinted 1x1 background resource, decoded once in setupViews and tinted again for each
     * colour or opacity change.
     */
    public Bitmap bgBitmap;

    public BackgroundAdapter bgAdapter;

    /**
     * True when launched with the "setting" extra rather than by the widget host; it shows the
     * back button, keeps the settings shortcut from confirming, and suppresses the cancel toast.
     */
    public boolean fromSetting = false;
    public DataManager helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.widget_1x1_configure_layout);
        ButterKnife.bind(this);

        // Set first so that leaving by any path other than confirmWidget tells the widget host the
        // add was cancelled.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();

        if (intent.hasExtra("setting")) {
            fromSetting = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // finish() only schedules the close, so onCreate still goes on to create the helpers
            // and build the views below.
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        helper = new DataManager(this);
        settingStore = new WidgetConfigStore(this);

        setupViews();
    }

    private void setupViews() {
        // The fields start from the stored settings, so the preview and pickers open on the
        // current configuration rather than the field defaults.
        fontColor = settingStore.getFontColor();
        bgColor = settingStore.getBgColor();
        bgAlpha = settingStore.getBgAlpha();
        bgImagePath = settingStore.getBgImagePath();

        applyTextColor(fontColor);

        FontColorAdapter fontColorAdapter = new FontColorAdapter(this, fontColor);
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontColorAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Choosing a colour only changes the field and the preview; nothing is stored until
        // confirmWidget.
        fontColorAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                fontColor = color;
                applyTextColor(color);
            }
        });

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_1x1_bg);
        // "#111111" together with a saved image path means a custom picture background
        if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
            Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
            BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
            // Percent to alpha: 60 gives 0.6 × 255 = 153 and 100 gives 255, with the int cast
            // truncating any fraction.
            blurDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
            previewBg.setImageDrawable(blurDrawable);
        } else {
            Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
            Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
            bgDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
            previewBg.setImageDrawable(bgDrawable);
        }
        progressText.setText(bgAlpha + "%");
        bgAlphaSeekBar.setProgress(bgAlpha);
        bgAlphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_shape));
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws with the same picture-or-tint rule as setupViews; in picture mode the
                // file is reloaded and blurred again on every progress step.
                bgAlpha = progress;
                progressText.setText(progress + "%");
                bgAlphaSeekBar.setProgress(bgAlpha);
                if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
                    Bitmap bitmap = ImageUtils.loadBitmap(Widget1x1Configure.this, bgImagePath);
                    BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                    blurDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
                    previewBg.setImageDrawable(blurDrawable);
                } else {
                    Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
                    Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
                    bgDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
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
                // bgColor takes the item's colour before the branch, including for the gallery
                // item at position 0.
                bgColor = color;
                if (position == 0) {
                    // first item picks a picture from the gallery
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1003);
                } else {
                    // Position 1 also forces full opacity and moves the seek bar back to 100
                    // before tinting.
                    if (position == 1) {
                        bgAlpha = 100;
                        progressText.setText(bgAlpha + "%");
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }
                    Bitmap bitmap = ImageUtils.tintBitmap(bgBitmap, Color.parseColor(bgColor));
                    Drawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
                    bgDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
                    previewBg.setImageDrawable(bgDrawable);
                }
            }
        });

        ImageView backBt = findViewById(R.id.back_bt);
        // The back button is shown only on the settings path and is hidden for a host-launched
        // session.
        if (fromSetting) {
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

    /**
     * Writes all four values to the store before updateWidget runs, so any read of the store
     * during that redraw sees them, then returns RESULT_OK carrying widgetId. When opened from
     * settings, widgetId is still INVALID_APPWIDGET_ID here.
     */
    private void confirmWidget() {
        settingStore.setBgColor(bgColor);
        settingStore.setBgAlpha(bgAlpha);
        settingStore.setFontColor(fontColor);
        settingStore.setBgImagePath(bgImagePath);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        Widget1x1 widget1x1 = new Widget1x1();
        widget1x1.updateWidget(this, appWidgetManager, widgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /**
     * Looks up the preview TextView by id and applies both the text and the parsed colour.
     */
    private void setTextAndColor(int id, String text, int color) {
        TextView textTextView = findViewById(id);
        textTextView.setText(text);
        textTextView.setTextColor(color);
    }

    private void setTextColorAndBackground(int id, String text, int color, int bgRes) {
        TextView textTextView = findViewById(id);
        textTextView.setText(text);
        textTextView.setTextColor(color);
        textTextView.setBackgroundResource(bgRes);
    }

    private void hideText(int id) {
        TextView textTextView = findViewById(id);
        textTextView.setVisibility(View.GONE);
    }

    /**
     * Decodes the drawable again on each call and tints the result with the parsed colour.
     */
    private void setTintedImage(int id, int drawableId, String color) {
        ImageView imageView = findViewById(id);
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        Bitmap tintedBitmap = ImageUtils.tintBitmap(originalBitmap, Color.parseColor(color));
        imageView.setImageBitmap(tintedBitmap);
    }

    /**
     * Fills the preview with a fixed sample date and tints its top image, so each font colour
     * change repaints all four pieces.
     */
    private void applyTextColor(String color) {
        setTextAndColor(R.id.month_text, "07月", Color.parseColor(color));
        setTextAndColor(R.id.widget_day, "09", Color.parseColor(color));
        setTextAndColor(R.id.data_lunar, "六月十五", Color.parseColor(color));
        setTintedImage(R.id.img1, R.drawable.widget_1x1_top_img, color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a dismissed picker, leaves the current background
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                // picked image goes to the crop screen
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(this, CorpImgActivity.class);
                        intent.putExtra(CorpImgActivity.IMAGE_URL_KEY, uri);
                        // Tells the crop screen which widget size the picture is being cut for.
                        intent.putExtra("layoutSize", "1x1");
                        startActivityForResult(intent, 1002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1002) {
                // The cropped file path replaces bgImagePath, and the blurred preview keeps the
                // current opacity.
                bgImagePath = data.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);
                if (!StringUtils.isEmpty(bgImagePath)) {
                    Bitmap bitmap = ImageUtils.loadBitmap(this, bgImagePath);
                    BlurDrawable blurDrawable = new BlurDrawable(bitmap, 20);
                    blurDrawable.setAlpha((int) (((float) bgAlpha / 100.0f) * 255));
                    previewBg.setImageDrawable(blurDrawable);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @OnClick({R.id.back_bt, R.id.add_bt, R.id.help_bt, R.id.setting_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.help_bt:
                break;
            // Opens system settings and, for a host-launched session, also confirms and closes
            // with the current choices saved.
            case R.id.setting_layout:
                StatusBarUtils.openSettings(this);
                if (!fromSetting) {
                    added = true;
                    confirmWidget();
                }
                break;
            case R.id.add_bt:
                added = true;
                confirmWidget();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a host-launched session that ended without confirmWidget shows the cancel toast.
        if (!fromSetting && !added) {
            Toast.makeText(this, "取消添加", Toast.LENGTH_LONG).show();
        }
    }
}
