/*
 * Lets the user choose a font colour, a background colour or a cropped gallery image, and a
 * background opacity for a month widget, and shows a live preview of each choice before saving it.
 * onCreate reads the launch intent, which is either a settings launch marked by the "setting"
 * extra or a widget-host launch carrying the widget id. initViews then loads the stored values
 * from WidgetConfigStore into the fields and wires the colour lists and seek bar to redraw the
 * preview. An image is chosen in two steps: the gallery pick starts CorpImgActivity, and the path
 * it returns becomes bgImagePath. saveAndFinish writes the fields back to the store, refreshes the
 * widget and returns RESULT_OK with the widget id.
 */
package com.draverix.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class WidgetMonth4x3Configure extends AppCompatActivity implements View.OnClickListener {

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
     * Stays INVALID_APPWIDGET_ID in settings mode, because the id is read only when the "setting"
     * extra is absent.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Forty-two day-cell ids, six rows of seven; the preview fills only indexes 1 to 30.
     */
    public int solarDateIds[] = {R.id.solarDate0, R.id.solarDate1, R.id.solarDate2, R.id.solarDate3, R.id.solarDate4, R.id.solarDate5
            , R.id.solarDate6, R.id.solarDate7, R.id.solarDate8, R.id.solarDate9, R.id.solarDate10, R.id.solarDate11, R.id.solarDate12
            , R.id.solarDate13, R.id.solarDate14, R.id.solarDate15, R.id.solarDate16, R.id.solarDate17, R.id.solarDate18, R.id.solarDate19
            , R.id.solarDate20, R.id.solarDate21, R.id.solarDate22, R.id.solarDate23, R.id.solarDate24, R.id.solarDate25, R.id.solarDate26
            , R.id.solarDate27, R.id.solarDate28, R.id.solarDate29, R.id.solarDate30, R.id.solarDate31, R.id.solarDate32, R.id.solarDate33
            , R.id.solarDate34, R.id.solarDate35, R.id.solarDate36, R.id.solarDate37, R.id.solarDate38, R.id.solarDate39, R.id.solarDate40
            , R.id.solarDate41};
    /**
     * weekIds and weekNames are paired by index, so the label at weekNames[i] is written into the
     * view weekIds[i].
     */
    public int weekIds[] = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven};
    public String weekNames[] = {"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Background opacity as a percentage from 0 to 100, matching the seek bar's progress; it is
     * scaled to 0 to 255 wherever it is applied to a drawable.
     */
    public int bgAlpha = 100;
    public String bgColor = "#ffffff";
    public String fontColor = "#000000";
    public String bgImagePath = "";
    /**
     * Set just before saveAndFinish, so onDestroy can tell a saved configuration from an abandoned
     * one.
     */
    public boolean saved = false;
    /**
     * True when opened from settings rather than by the widget host; it controls whether the back
     * button shows and whether setting_layout saves.
     */
    public boolean isSetting = false;
    public WidgetConfigStore config;
    public BackgroundAdapter bgAdapter;//背景适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color),false);
        setContentView(R.layout.widget_4x4_configure_layout);
        ButterKnife.bind(this);
        // Set before anything else so that leaving by back or by the early finish() reports a
        // cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent.hasExtra("setting")) {
            isSetting = intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // A host launch without a usable widget id cannot be saved against any widget, so the
            // activity closes.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
        initViews();
    }

    private void initViews() {
        // The fields are overwritten from the store here, so the defaults in their declarations
        // are only used until this point.
        config = new WidgetConfigStore(this);
        fontColor = config.getFontColor();
        bgColor = config.getBgColor();
        bgAlpha = config.getBgAlpha();
        bgImagePath = config.getBgImagePath();
        applyColorToViews(fontColor);

        FontColorAdapter fontColorAdapter = new FontColorAdapter(this, fontColor);
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontColorAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        fontColorAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position, String colorStr) {
                fontColor = colorStr;
                applyColor(WidgetMonth4x3Configure.this, colorStr);
            }
        });

        // 预览背景
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setColor(Color.parseColor(bgColor));
        myGrad.setCornerRadius(30);
        // Converts the percentage to a 0 to 255 alpha, e.g. bgAlpha 50 gives 127.5, which the cast
        // truncates to 127.
        float alpha = 255 * (bgAlpha / 100f);
        myGrad.setAlpha((int) alpha);
        // The blurred image preview is used only when the background colour is "#111111" and an
        // image path is stored; any other state shows the rounded colour rectangle.
        if(bgColor.equals("#111111")&&!StringUtils.isEmpty(bgImagePath)){
            Bitmap b = ImageUtils.loadBitmap(WidgetMonth4x3Configure.this, bgImagePath);
            BlurDrawable blurBackgroundDrawable = new BlurDrawable(b, 20);
            float bgalpha = 255 * (bgAlpha / 100f);
            blurBackgroundDrawable.setAlpha((int) bgalpha);
            previewBg.setImageDrawable(blurBackgroundDrawable);
        }else{
            previewBg.setImageDrawable(myGrad);
        }


        progressText.setText(bgAlpha + "%");
        bgAlphaSeekBar.setProgress(bgAlpha);
        Drawable drawable = getResources().getDrawable(R.drawable.seekbar_shape);
        bgAlphaSeekBar.setProgressDrawable(drawable);
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar move stores the new percentage and then redraws whichever preview
                // form the same "#111111" and image-path rule selects.
                bgAlpha = progress;
                progressText.setText(progress + "%");
                bgAlphaSeekBar.setProgress(bgAlpha);

                if(bgColor.equals("#111111")&&!StringUtils.isEmpty(bgImagePath)){
                    Bitmap b = ImageUtils.loadBitmap(WidgetMonth4x3Configure.this, bgImagePath);
                    BlurDrawable blurBackgroundDrawable = new BlurDrawable(b, 20);
                    float bgalpha = 255 * (bgAlpha / 100f);
                    blurBackgroundDrawable.setAlpha((int) bgalpha);
                    previewBg.setImageDrawable(blurBackgroundDrawable);
                }else{
                    myGrad.setAlpha((int) (255 * (bgAlpha / 100f)));
                    previewBg.setImageDrawable(myGrad);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bgAdapter = new BackgroundAdapter(WidgetMonth4x3Configure.this, bgColor);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bgAdapter.setOnItemClickListener(new BackgroundAdapter.BgItemClickListener() {
            @Override
            public void onItemClick(int position, String colorStr) {
                // bgColor is updated on every tap, including the gallery item, so the blur check
                // elsewhere sees the colour that came with that item.
                bgColor = colorStr;

                // Position 0 opens the gallery instead of applying a colour; the result arrives in
                // onActivityResult under request code 1003.
                if(position==0){
                    //打开图库
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1003);
                }else{
                    //直接应用颜色
                    if (position == 1) {
                        bgAlpha = 100;
                        progressText.setText(bgAlpha + "%");
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }
                    myGrad.setAlpha((int) (255 * (bgAlpha / 100f)));
                    myGrad.setColor(Color.parseColor(bgColor));
                    previewBg.setImageDrawable(myGrad);
                }
            }
        });

        ImageView back_bt = findViewById(R.id.back_bt);
        if (isSetting) {
            back_bt.setVisibility(View.VISIBLE);
            back_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            back_bt.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry point so the font-colour click listener can repaint through the activity
     * reference it is given.
     */
    public static void applyColor(WidgetMonth4x3Configure activity, String colorStr) {
        activity.applyColorToViews(colorStr);
    }

    /**
     * The order matters: the store is written first, so the updateWidget call that follows can
     * draw with the new values, and only then is RESULT_OK returned and the activity closed.
     */
    private void saveAndFinish() {
        config.setBgColor(bgColor);
        config.setBgAlpha(bgAlpha);
        config.setFontColor(fontColor);
        config.setBgImagePath(bgImagePath);
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(this);
        Widget4x4 widget4x4 = new Widget4x4();
        widget4x4.updateWidget(this, appWidgetManager, appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void setTextAndColor(int resId, String text, int color) {
        TextView t = findViewById(resId);
        t.setText(text);
        t.setTextColor(color);
    }

    private void setTextColorAndBackground(int resId, String text, int color, int backGroundRes) {
        TextView t = findViewById(resId);
        t.setText(text);
        t.setTextColor(color);
        t.setBackgroundResource(backGroundRes);
    }

    /**
     * Decodes the drawable resource, recolours the bitmap to colorStr through
     * ImageUtils.tintBitmap and shows it in the given ImageView.
     */
    private void setTintedIcon(int imageViewId, int drawableRes, String colorStr) {
        ImageView image = findViewById(imageViewId);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), drawableRes);
        bitmap1 = ImageUtils.tintBitmap(bitmap1, Color.parseColor(colorStr));
        image.setImageBitmap(bitmap1);
    }

    /**
     * Repaints every preview text and icon in one colour and fills them with fixed sample content,
     * so the preview shows the colour on a full layout.
     */
    private void applyColorToViews(String colorStr) {
        setTextAndColor(R.id.year_month_text, "2026-05", Color.parseColor(colorStr));
        setTextAndColor(R.id.todo_num, "0", Color.parseColor(colorStr));
        setTextAndColor(R.id.finish_num, "0", Color.parseColor(colorStr));
        setTextAndColor(R.id.city, "北京市", Color.parseColor(colorStr));
        setTextAndColor(R.id.temp, "20℃" + "  " + "多云", Color.parseColor(colorStr));
        setTextAndColor(R.id.todo_name, "待办", Color.parseColor(colorStr));
        setTextAndColor(R.id.finish, "完成", Color.parseColor(colorStr));
        ImageView weatherImage = findViewById(R.id.weather_img);
        weatherImage.setBackgroundResource(R.drawable.weather_1);

        findViewById(R.id.refresh_layout).setVisibility(View.GONE);

        // Only day numbers 1 to 30 are written, at the same indexes in solarDateIds.
        for (int i = 1; i < 31; i++) {
            setTextAndColor(solarDateIds[i], "" + i, Color.parseColor(colorStr));
        }

        for (int i = 0; i < 7; i++) {
            setTextAndColor(weekIds[i], weekNames[i], Color.parseColor(colorStr));
        }

        setTintedIcon(R.id.refresh_icon, R.drawable.widget_black_refresh, colorStr);
        setTintedIcon(R.id.add_schedule, R.drawable.widget_add_schedule, colorStr);
        setTintedIcon(R.id.left_bt, R.drawable.widget_huangli_left_icon, colorStr);
        setTintedIcon(R.id.right_bt, R.drawable.widget_huangli_right_icon, colorStr);

        // Adds an alpha byte in front of a six-digit colour so the divider lines are partly
        // transparent, e.g. "#000000" becomes "#B3000000".
        String lineColor = colorStr.replace("#", "#B3");
        ((FrameLayout) findViewById(R.id.line)).setBackgroundColor(Color.parseColor(lineColor));
        ((FrameLayout) findViewById(R.id.line2)).setBackgroundColor(Color.parseColor(lineColor));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored, so the earlier preview stays as it was.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 1003:
                    try {
                        // The gallery URI is passed on to CorpImgActivity together with the "4x3"
                        // layout size, and the crop result comes back under request code 1002.
                        Uri selectedImage = data.getData();
                        if(selectedImage!=null){
                            Intent intent = new Intent(this, CorpImgActivity.class);
                            intent.putExtra(CorpImgActivity.IMAGE_URL_KEY, selectedImage);
                            intent.putExtra("layoutSize", "4x3");
                            startActivityForResult(intent, 1002);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case 1002:
                    // The crop screen returns a file path; an empty path leaves the preview
                    // unchanged, but the path is still stored and is the one saveAndFinish writes.
                    bgImagePath = data.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);
                    if(!StringUtils.isEmpty(bgImagePath)){
                        Bitmap b = ImageUtils.loadBitmap(WidgetMonth4x3Configure.this, bgImagePath);
                        BlurDrawable myDrawable = new BlurDrawable(b, 20);
                        float alpha = 255 * (bgAlpha / 100f);
                        myDrawable.setAlpha((int) alpha);
                        previewBg.setImageDrawable(myDrawable);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @OnClick({R.id.add_bt, R.id.back_bt,R.id.setting_layout, R.id.help_bt})
    public void onClick(View view) {
        // Branches on the clicked view id, since the binding class routes all four buttons to this
        // one method.
        switch (view.getId()) {
            case R.id.add_bt:
                saved = true;
                saveAndFinish();
                break;
            case R.id.back_bt:
                finish();
                break;
            case R.id.setting_layout:
                StatusBarUtils.setLightStatusBar(WidgetMonth4x3Configure.this);
                // In settings mode this button only changes the status bar style and does not
                // save.
                if(!isSetting){
                    saved = true;
                    saveAndFinish();
                }
                break;
            case R.id.help_bt:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast appears only for a host launch that is closed without saving.
        if (!isSetting) {
            if (!saved) {
                Toast.makeText(WidgetMonth4x3Configure.this, "取消添加", Toast.LENGTH_LONG).show();
            }
        }
    }
}
