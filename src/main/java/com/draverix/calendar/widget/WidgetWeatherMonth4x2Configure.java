/*
 * Runs the setup screen for a 4x2 weather-and-month home-screen widget, previewing font colour,
 * background colour or a blurred picked image, and background opacity before saving them. onCreate
 * reads the launch intent, loads the saved values from WidgetConfigStore, then initViews builds
 * the preview and pickers whose listeners update the shared fields bgColor, fontColor, bgAlpha and
 * bgImagePath. Choosing the first background item chains two activities, an image picker and a
 * crop screen, with results arriving in onActivityResult. Confirming via onClick calls
 * saveWidgetAndFinish, which writes the fields to the store, redraws the widget and returns
 * RESULT_OK.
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

public class WidgetWeatherMonth4x2Configure extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays INVALID_APPWIDGET_ID when opened with the "setting" extra, and that value is then
     * passed unchanged to updateWidget and the result intent.
     */
    public int appWidgetId= AppWidgetManager.INVALID_APPWIDGET_ID;
    public DataManager dataHelper;
    public WidgetConfigStore settings;
    public BackgroundAdapter bgAdapter;
    @BindView(R.id.preview_bg) public ImageView previewBg;
    @BindView(R.id.font_color_recyclerView) public RecyclerView fontColorRecyclerView;
    @BindView(R.id.seek_bar) public SeekBar bgAlphaSeekBar;
    @BindView(R.id.progress_text) public TextView progressText;
    @BindView(R.id.bg_recyclerView) public RecyclerView bgRecyclerView;
    /**
     * Forty-two cells of the preview month grid; applyTextColor writes day labels only into
     * entries 1 to 30, and the other entries are not touched here.
     */
    public int[] solarDateViewIds={R.id.solarDate0,R.id.solarDate1,R.id.solarDate2,R.id.solarDate3,R.id.solarDate4,R.id.solarDate5,R.id.solarDate6,R.id.solarDate7,R.id.solarDate8,R.id.solarDate9,R.id.solarDate10,
            R.id.solarDate11,R.id.solarDate12,R.id.solarDate13,R.id.solarDate14,R.id.solarDate15,R.id.solarDate16,R.id.solarDate17,R.id.solarDate18,R.id.solarDate19,R.id.solarDate20,R.id.solarDate21,R.id.solarDate22,
            R.id.solarDate23,R.id.solarDate24,R.id.solarDate25,R.id.solarDate26,R.id.solarDate27,R.id.solarDate28,R.id.solarDate29,R.id.solarDate30,R.id.solarDate31,R.id.solarDate32,R.id.solarDate33,R.id.solarDate34,
            R.id.solarDate35,R.id.solarDate36,R.id.solarDate37,R.id.solarDate38,R.id.solarDate39,R.id.solarDate40,R.id.solarDate41};
    public int[] weekViewIds={R.id.one,R.id.two,R.id.three,R.id.four,R.id.five,R.id.six,R.id.seven};
    /**
     * Index-aligned with weekViewIds: both hold seven entries, and applyTextColor pairs them by
     * position.
     */
    public String[] weekNames={"一","二","三","四","五","六","日"};
    /**
     * Opacity as a percentage, 0 to 100, matching the SeekBar progress; every drawable call scales
     * it to 0 to 255, e.g. 50 gives (int)(0.5*255) = 127.
     */
    public int bgAlpha=100;
    public String bgColor="#ffffff",fontColor="#000000",bgImagePath="";
    /**
     * Set only by the confirm paths in onClick; onDestroy reads it to show the cancellation toast.
     */
    public boolean added=false;
    public boolean fromSetting=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color),false);
        setContentView(R.layout.widget_month_4x2_configure_layout);
        ButterKnife.bind(this);
        setResult(RESULT_CANCELED);//如果前端因为某些原因没有配置小部件，就只会返回RESULT_CANCELED，而不会产生小部件
        Intent intent=getIntent();
        // Opened from the app's settings there is no widget id to check; opened by the widget
        // host, a missing id closes the screen.
        if(intent.hasExtra("setting")) {
            fromSetting = intent.getBooleanExtra("setting", false);
        }else{
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // finish() only schedules the close, so the rest of onCreate, including initViews,
                // still runs.
                finish();
            }
        }
        dataHelper=new DataManager(this);
        settings=new WidgetConfigStore(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!fromSetting&&!added) {
            Toast.makeText(this,"取消添加",Toast.LENGTH_LONG).show();
        }
    }

    //初始化视图
    private void initViews(){
        //获取字体颜色
        fontColor=settings.getFontColor();
        //获取背景颜色
        bgColor=settings.getBgColor();
        //获取透明度
        bgAlpha=settings.getBgAlpha();
        //获取背景图片路径
        bgImagePath=settings.getBgImagePath();
        //为预览视图设置字体颜色
        applyTextColor(fontColor);
        //初始化字体颜色选择器
        FontColorAdapter fontColorAdapter=new FontColorAdapter(this,fontColor);
        // The colour list scrolls horizontally; the adapter receives the saved colour at
        // construction.
        fontColorRecyclerView.setHasFixedSize(true);
        fontColorRecyclerView.setAdapter(fontColorAdapter);
        fontColorRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        //设置字体颜色点击回调
        fontColorAdapter.setOnItemClickListener(new FontColorAdapter.FontColorItemClickListener() {
            @Override
            public void onItemClick(int position,String color) {
                // Storing the pick in the field is what lets saveWidgetAndFinish persist it later.
                fontColor=color;
                applyTextColor(color);
            }
        });
        //用保存的背景颜色初始化背景
        GradientDrawable bgDrawable=new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(Color.parseColor(bgColor));
        bgDrawable.setCornerRadius(30.0F);
        bgDrawable.setAlpha((int)((bgAlpha/100f)*255));
        // When bgColor is "#111111" and an image path is saved, the preview shows that image
        // blurred instead of the plain rounded rectangle.
        if(bgColor.equals("#111111")&&!StringUtils.isEmpty(bgImagePath)){
            Bitmap bitmap= ImageUtils.loadBitmap(this,bgImagePath);
            BlurDrawable blurDrawable=new BlurDrawable(bitmap,20);
            blurDrawable.setAlpha((int)((bgAlpha/100f)*255));
            previewBg.setImageDrawable(blurDrawable);
        }else{
            previewBg.setImageDrawable(bgDrawable);
        }
        //设置进度条的默认进度值
        progressText.setText(bgAlpha+"%");
        // setProgress runs the seek-bar listener below only if it is registered first; here it is
        // attached afterwards, so the preview built above stands.
        bgAlphaSeekBar.setProgress(bgAlpha);
        Drawable seekBarBackground=getResources().getDrawable(R.drawable.seekbar_shape);
        bgAlphaSeekBar.setProgressDrawable(seekBarBackground);
        //设置添加监听器--为进度条设置监听事件
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bgAlpha=progress;
                progressText.setText(progress+"%");
                bgAlphaSeekBar.setProgress(bgAlpha);
                // In image mode each progress step reloads the bitmap from disk and builds a new
                // blurred drawable at the new alpha.
                if(bgColor.equals("#111111")&&!StringUtils.isEmpty(bgImagePath)){
                    Bitmap bitmap= ImageUtils.loadBitmap(WidgetWeatherMonth4x2Configure.this,bgImagePath);
                    BlurDrawable blurDrawable=new BlurDrawable(bitmap,20);
                    blurDrawable.setAlpha((int)((bgAlpha/100f)*255));
                    previewBg.setImageDrawable(blurDrawable);
                }else{
                    // Only the alpha changes here; the colour set earlier on bgDrawable is kept.
                    bgDrawable.setAlpha((int)((bgAlpha/100f)*255));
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

        //初始化显示背景单色选择器
        bgAdapter=new BackgroundAdapter(this,bgColor);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        bgAdapter.setOnItemClickListener(new BackgroundAdapter.BgItemClickListener() {
            @Override
            public void onItemClick(int position,String color) {
                // bgColor is assigned before the branch, so the picker path also records the
                // colour reported for position 0.
                bgColor=color;
                if(position==0){
                    // Request code 1003 is matched in onActivityResult, which forwards the picked
                    // image to the crop screen.
                    Intent choiceIntent=new Intent(Intent.ACTION_PICK,null);
                    choiceIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    startActivityForResult(choiceIntent, 1003);
                }else{
                    if(position==1){
                        // Position 1 forces full opacity; setProgress also fires the seek-bar
                        // listener, which redraws the preview once more.
                        bgAlpha=100;
                        progressText.setText(bgAlpha+"%");
                        bgAlphaSeekBar.setProgress(bgAlpha);
                    }
                    // Items after position 0 always switch the preview back to the plain drawable,
                    // even if an image path is still stored.
                    bgDrawable.setAlpha((int)((bgAlpha/100f)*255));
                    bgDrawable.setColor(Color.parseColor(bgColor));
                    previewBg.setImageDrawable(bgDrawable);
                }
            }
        });

        ImageView backBt=(ImageView)findViewById(R.id.back_bt);
        // The back arrow only appears when opened from settings; from the widget host, leaving is
        // done by the system back action.
        if(fromSetting){
            backBt.setVisibility(View.VISIBLE);
            backBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            backBt.setVisibility(View.GONE);
        }
    }

    //保存设置，更新小部件，退出配置页面
    private void saveWidgetAndFinish(){
        //更新数据
        //保存背景颜色
        settings.setBgColor(bgColor);
        //保存背景透明度
        settings.setBgAlpha(bgAlpha);
        //保存字体颜色
        settings.setFontColor(fontColor);
        //保存背景图片路径
        settings.setBgImagePath(bgImagePath);
        //新增小部件
        AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(WidgetWeatherMonth4x2Configure.this);
        new WidgetWeatherMonth4x2().updateWidget(WidgetWeatherMonth4x2Configure.this,appWidgetManager,appWidgetId);
        Intent resultValue=new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        // RESULT_OK with the widget id replaces the RESULT_CANCELED set in onCreate, which is what
        // lets the host keep the widget.
        setResult(RESULT_OK,resultValue);
        finish();
    }

    /**
     * Looks the view up in the activity layout each call, so the id must exist in
     * widget_month_4x2_configure_layout.
     */
    private void setTextAndColor(int id,String text,int textColor){
        TextView txtView=(TextView)findViewById(id);
        txtView.setText(text);
        txtView.setTextColor(textColor);
    }
    private void setTextColorAndBackground(int id,String text,int textColor,int resId){
        TextView txtView=(TextView)findViewById(id);
        txtView.setText(text);
        txtView.setTextColor(textColor);
        txtView.setBackgroundResource(resId);
    }

    //为预览视图设置字体颜色
    private  void applyTextColor(String textColor){
        setTextAndColor(R.id.curr_temp,"26",Color.parseColor(textColor));
        setTextAndColor(R.id.temp_du,"°",Color.parseColor(textColor));
        setTextColorAndBackground(R.id.quality_text,"优",Color.WHITE,R.drawable.weather_aqi_bg);
        setTextAndColor(R.id.curr_condition,"多云",Color.parseColor(textColor));
        setTextAndColor(R.id.city,"北京市",Color.parseColor(textColor));
        setTextAndColor(R.id.high_low_temp,"20~30°",Color.parseColor(textColor));
        ((ImageView)findViewById(R.id.weather_icon)).setBackgroundResource(R.drawable.weather_1);
        findViewById(R.id.refresh_layout).setVisibility(View.GONE);
        ImageView locationImg=(ImageView)findViewById(R.id.location_img);
        Bitmap locationBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.location_icon);
        // The location icon bitmap is tinted so it matches the chosen font colour.
        locationImg.setImageBitmap(ImageUtils.tintBitmap(locationBitmap,Color.parseColor(textColor)));
        setTextAndColor(R.id.month_day_text,"05月24日",Color.parseColor(textColor));

        // i runs from 1 to 30, so each cell shows its own index as the day number.
        for (int i=1;i<31;i++){
            setTextAndColor(solarDateViewIds[i],i+"",Color.parseColor(textColor));
        }
        for (int i=0;i<7;i++){
            setTextAndColor(weekViewIds[i],weekNames[i],Color.parseColor(textColor));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks or crops fall through untouched, leaving the previous background state.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1003:
                    try {
                        Uri imgUrl = data.getData();
                        if (imgUrl != null) {
                            Intent intent = new Intent(this, CorpImgActivity.class);
                            intent.putExtra(CorpImgActivity.IMAGE_URL_KEY, imgUrl);
                            intent.putExtra("layoutSize","4x2");
                            // Request code 1002 brings the crop result back into this same method.
                            startActivityForResult(intent, 1002);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1002:
                    // Only the path is replaced here; bgColor keeps the value set when position 0
                    // was tapped.
                    bgImagePath=data.getStringExtra(CorpImgActivity.IMAGE_PATH_KEY);
                    if(!StringUtils.isEmpty(bgImagePath)){
                        Bitmap bitmap= ImageUtils.loadBitmap(this,bgImagePath);
                        BlurDrawable blurDrawable=new BlurDrawable(bitmap,20);
                        blurDrawable.setAlpha((int)((bgAlpha/100f)*255));
                        previewBg.setImageDrawable(blurDrawable);
                    }
                    break;
            }
        }
        // Called after handling so the superclass still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ButterKnife routes these four ids here through the binding class.
     */
    @OnClick({R.id.setting_layout,R.id.help_bt,R.id.back_bt,R.id.add_bt})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_layout:
                // From the widget host, opening settings also saves and closes; from settings it
                // only opens them.
                StatusBarUtils.openSettings(this);
                if(!fromSetting){
                    added=true;
                    saveWidgetAndFinish();
                }
                break;
            case R.id.add_bt:
                added=true;
                saveWidgetAndFinish();
                break;
            case R.id.back_bt:
                finish();
                break;
            // The help button is bound but has no action.
            case R.id.help_bt:
                break;
        }
    }
}
