/*
 * Lets the user pick how a calendar schedule repeats, from a grid of preset choices or a custom
 * editor, and returns the chosen rule to the caller as JSON. The rule comes in through the intent
 * extras and is decoded into originalRule, and initRepeatType maps it to a grid position. Each tap
 * stores that position in selectedType, and applyRepeatType then builds a fresh repeatRule from
 * the original start time and duration. A tap on the custom cell opens ScheduleRepeatEdit, and
 * onActivityResult either adopts the edited rule or restores the previous choice. The right title
 * button encodes repeatRule back into the result.
 */
package com.draverix.calendar.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.ScheduleRepeatEdit;

import java.util.Calendar;
import java.util.Date;

import dialog.DialogBuilder;
import dialog.DialogBuilder2;
import app.weather.LunarDate;
import app.schedule.json.RepeatParser;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleCodec;
import app.schedule.json.ScheduleData;
import app.feedback.ScreenHelper;
import app.feedback.StatusBarUtils;
import util.StringUtils;

public class ScheduleRepeatActivity extends AppCompatActivity {
    
    /**
     * Request code for the custom repeat editor, checked again in onActivityResult.
     */
    public static final int REQUEST_REPEAT_EDIT = 10;
    
    public static final String EXTRA_REPEAT = "repeat";
    
    public static final String EXTRA_ALL_DAY = "allday";
    
    public static final String EXTRA_START_TIME = "starttime";
    
    /**
     * Indexed by grid position (selectedType); onCreate compares an entry with the original rule's
     * duration. Positions 0 and 8 hold Long.MAX_VALUE, so no-repeat and custom never fail that
     * check. Position 5 holds the same one-day value as position 1.
     */
    public static long[] REPEAT_INTERVALS = {
            Long.MAX_VALUE,
            24 * 60 * 60L,
            7 * 24 * 60 * 60L,
            30 * 24 * 60 * 60L,
            365 * 24 * 60 * 60L,
            24 * 60 * 60L,
            29 * 24 * 60 * 60L,
            354 * 24 * 60 * 60L,
            Long.MAX_VALUE
    };
    
    public TextView leftText;
    
    public TextView rightText;
    
    public TextView summaryText;
    
    public GridView gridView;
    
    /**
     * Rule being built and finally returned; it is replaced wholesale by applyRepeatType or by the
     * editor's result.
     */
    public ScheduleData repeatRule = new ScheduleData();
    
    /**
     * Rule as received; its start time and duration seed every rebuilt rule.
     */
    public ScheduleData originalRule = new ScheduleData();
    
    /**
     * Custom rule handed to the editor, so reopening it starts from the last saved custom
     * settings.
     */
    public ScheduleData backupRule = new ScheduleData();
    
    /**
     * Grid position of the current choice; 8 means custom. It stays -1 only when there were no
     * extras or the type code is unknown, and then every grid cell is drawn highlighted.
     */
    public int selectedType = -1;
    
    /**
     * Position to restore when the custom editor returns without saving.
     */
    public int previousType = -1;
    
    /**
     * Set on the first tap; it enables the save button and makes leaving ask for confirmation.
     */
    public boolean modified = false;
    
    public boolean allDay;
    
    /**
     * Day of month for monthly repeats: the start day, -1 for the last day of the month, or 0 when
     * the type is not monthly.
     */
    public int monthDay;
    
    /**
     * Index ticked in the month-end dialog.
     */
    public int monthDayChoice;
    
    /**
     * Binds the summary, the grid and both title buttons. The grid listener is set before the
     * adapter, and rightText is looked up near the end, although the listener reads it only when a
     * tap happens.
     */
    private void initViews() {
        // 初始化顶部的日期描述
        summaryText = findViewById(R.id.summary_text);
        // -1 means no rule could be mapped to a grid position, so no summary is computed.
        if (selectedType == -1) {
            summaryText.setText("不重复");
        } else {
            String dateSummary = DayMarkProvider.getSummary(this, repeatRule, allDay);
            summaryText.setText(dateSummary);
        }
        
        gridView = findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping the already selected cell turns repeating off, except for custom, which
                // can be tapped again to reopen the editor.
                if (selected() == position && selected() != 8) {
                    selectedType = 0;
                    summaryText.setText("不重复");
                } else {
                    // Saved so that a cancelled custom edit can fall back to it.
                    previousType = selected();
                    selectedType = position;
                    if (selected() == 8) {
                        // 选择的是自定义重复，进入自定义重复设置页面
                        Intent intent = new Intent(ScheduleRepeatActivity.this, ScheduleRepeatEdit.class);
                        intent.putExtra(ScheduleRepeatActivity.EXTRA_REPEAT, ScheduleCodec.toJson(backupRule));
                        // The editor is always told the schedule is all-day, whatever the allDay
                        // field holds, and gets seven false alarm flags.
                        intent.putExtra(ScheduleRepeatActivity.EXTRA_ALL_DAY, true);
                        intent.putExtra("alarms", new boolean[7]);
                        startActivityForResult(intent, ScheduleRepeatActivity.REQUEST_REPEAT_EDIT);
                    }
                    // 开始时间是当月最后一天且选择每月重复时，选择每月最后一天还是每月n号
                    if (isMonthEnd() && position == 3) {
                        // Monthly repeat from a month-end start asks whether to keep that day
                        // number or to use the last day. The dialog then builds the rule itself.
                        showMonthDayDialog();
                    } else {
                        // 更新日期描述
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(originalRule.getStartTime());
                        // For custom (8) this branch still runs, but applyRepeatType returns at
                        // once, so the summary shows the current repeatRule.
                        monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                        applyRepeatType();
                        summaryText.setText(DayMarkProvider.getSummary(ScheduleRepeatActivity.this, repeatRule, allDay));
                    }
                }
                ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();// 刷新选中状态
                // Only the first change restyles the save button; after that the flag just stays
                // true.
                if (!modified) {
                    modified = true;
                    rightText.setEnabled(true);
                    rightText.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                }
            }
        });
        gridView.setAdapter(new RepeatAdapter(this));
        
        TextView centerText = findViewById(R.id.center_text);
        centerText.setText(R.string.schedule_activity_repeat);
        
        leftText = findViewById(R.id.left_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unmodified screen closes silently; otherwise the user must confirm discarding
                // the edits. The negative button only lets the dialog close.
                if (modified) {
                    DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(ScheduleRepeatActivity.this);
                    dialogBuilder.setTitle(R.string.edit_des_cancellation);
                    dialogBuilder.setMessage("本次编辑的内容将不保存");
                    dialogBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing to do
                        }
                    });
                    dialogBuilder.create().show();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        
        rightText = findViewById(R.id.right_text);
        // Save starts disabled and greyed until the first tap sets modified.
        rightText.setEnabled(false);
        rightText.setTextColor(getResources().getColor(R.color.white_4));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Monthly is left alone because its rule was already built by the tap or the
                // dialog with the chosen monthDay. Custom is unaffected either way, since
                // applyRepeatType ignores position 8.
                if (selected() != 3) {
                    applyRepeatType();
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REPEAT, ScheduleCodec.toJson(repeatRule));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    private int selected() {
        return selectedType;
    }
    
    /**
     * Copies the start time into a new Date before reading the calendar fields.
     */
    private boolean isMonthEnd() {
        Calendar calendar = Calendar.getInstance();
        Date startTime = new Date();
        startTime.setTime(originalRule.getStartTime().getTime());
        calendar.setTime(startTime);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: a start on the 30th of a 30-day month gives 30 == 30, so the result is true;
        // the 30th of a 31-day month gives false.
        int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return dayOfMonth == maxDayOfMonth;
    }
    
    private void showMonthDayDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(originalRule.getStartTime());
        
        String[] items = new String[2];
        items[0] = "每月" + calendar.get(Calendar.DAY_OF_MONTH) + "重复";
        items[1] = "每月最后一天重复";
        // Reset to match the preselected first item; it changes only on a tap.
        monthDayChoice = 0;
        
        // The first item is preselected, so monthDayChoice is reset to 0 to match it. Tapping
        // outside cannot close the dialog, leaving only OK or the back key.
        Dialog dialog = new DialogBuilder2.Builder(this)
                .setMessage("您的开始时间是当月最后一天，请选择")
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        monthDayChoice = which;
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The -1 case switches the choice to no-repeat, so the applyRepeatType
                        // call below then builds a non-repeating rule.
                        switch (monthDayChoice) {
                            case -1:
                                selectedType = 0;
                                summaryText.setText("不重复");
                                ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                                break;
                            case 0:
                                monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                                break;
                            case 1:
                                // -1 is stored as the repeat month day to mean the last day of the
                                // month.
                                monthDay = -1;
                                break;
                            default:
                                break;
                        }
                        // selectedType is still 3 here, so applyRepeatType keeps the monthDay just
                        // set instead of zeroing it.
                        applyRepeatType();
                        summaryText.setText(DayMarkProvider.getSummary(ScheduleRepeatActivity.this, repeatRule, allDay));
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Backing out undoes the monthly choice by showing no-repeat. The callback
                        // returns false, so the dialog's own back handling still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // 未选择即返回时，改为选择不重复
                            selectedType = 0;
                            summaryText.setText("不重复");
                            ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                        return false;
                    }
                }).create();
        
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * Maps the incoming rule to a grid position. Any feature the presets cannot express falls to
     * custom (8): an interval above 1, a repeat count, a stop time, a monthly rule without a day,
     * or a weekly rule with more than one day. Unknown type codes leave selectedType unchanged.
     */
    private void initRepeatType() {
        // 重复间隔大于1、有重复次数或终止日期时，标记为自定义
        if (originalRule.getRepeatFrequency() > 1) {
            selectedType = 8;
            return;
        }
        if (originalRule.getRepeatCount() != 0) {
            selectedType = 8;
            return;
        }
        if (originalRule.getRepeatStopTime() != null) {
            selectedType = 8;
            return;
        }
        // 每月重复但未设置日期时，标记为自定义
        if (originalRule.getRepeatType() == 31 && StringUtils.isEmpty(originalRule.getRepeatMonthDay())) {
            selectedType = 8;
            return;
        }
        // Rule type codes map to positions as 0→0, 1→1, 7→2, 31→3, 365→4, 5→5, 29→6, 354→7.
        switch (originalRule.getRepeatType()) {
            case 0:
                selectedType = 0;
                break;
            case 1:
                selectedType = 1;
                break;
            case 7:
                // 每周内重复多日时，标记为自定义
                if (RepeatParser.parseDays(originalRule.getRepeatDay()).size() == 5
                        && originalRule.getRepeatDay().contains("MON")
                        && originalRule.getRepeatDay().contains("TUE")
                        && originalRule.getRepeatDay().contains("WED")
                        && originalRule.getRepeatDay().contains("THU")
                        && originalRule.getRepeatDay().contains("FRI")) {
                    // Both weekly branches give custom: the named five-weekday set, or any other
                    // set with more than one day. Only a single day maps to the weekly preset.
                    selectedType = 8;
                } else if (RepeatParser.parseDays(originalRule.getRepeatDay()).size() > 1) {
                    selectedType = 8;
                } else {
                    selectedType = 2;
                }
                break;
            case 31:
                selectedType = 3;
                break;
            case 365:
                selectedType = 4;
                break;
            case 5:
                selectedType = 5;
                break;
            case 29:
                selectedType = 6;
                break;
            case 354:
                selectedType = 7;
                break;
            default:
                break;
        }
    }
    
    /**
     * Rebuilds repeatRule from scratch, so any count, stop time or extra days in the old rule are
     * dropped. Custom returns early and keeps whatever rule the editor produced.
     */
    private void applyRepeatType() {
        if (selectedType == 8) {
            return;
        }
        
        Calendar calendar = Calendar.getInstance();
        Date startTime = originalRule.getStartTime();
        calendar.setTime(startTime);
        
        // 初始化默认的重复日程
        repeatRule = new ScheduleData();
        repeatRule.setStartTime(originalRule.getStartTime());
        repeatRule.setDuration(originalRule.getDuration());
        // Every preset repeats at interval 1.
        repeatRule.setRepeatFrequency(1);
        // Only monthly uses monthDay, so other types clear it before they build.
        if (selectedType != 3) {
            monthDay = 0;
        }
        
        switch (selected()) {
            case 0:
                repeatRule.setRepeatType(0);
                break;
            case 1:
                repeatRule.setRepeatType(1);
                break;
            case 2:
                // Weekly uses the weekday of the start date, as a code from DayMarkProvider.
                repeatRule.setRepeatDay(DayMarkProvider.getWeekDayCode(calendar.get(Calendar.DAY_OF_WEEK)));
                repeatRule.setRepeatType(7);
                break;
            case 3:
                repeatRule.setRepeatMonthDay(String.valueOf(monthDay));
                repeatRule.setRepeatType(31);
                break;
            case 4:
                repeatRule.setRepeatMonthDay(calendar.get(Calendar.DAY_OF_MONTH) + "");
                // Calendar.MONTH is zero-based, so the stored month string is too.
                repeatRule.setRepeatMonth(calendar.get(Calendar.MONTH) + "");
                repeatRule.setRepeatType(365);
                break;
            case 5:
                repeatRule.setRepeatType(5);
                break;
            case 6:
                // Lunar monthly stores the lunar day of the start date; lunar yearly below also
                // stores the lunar month.
                LunarDate lunarDate = new LunarDate(calendar);
                repeatRule.setRepeatMonthDay(String.valueOf(lunarDate.getDay()));
                repeatRule.setRepeatType(29);
                break;
            case 7:
                LunarDate lunarDate1 = new LunarDate(calendar);
                repeatRule.setRepeatMonthDay(String.valueOf(lunarDate1.getDay()));
                repeatRule.setRepeatMonth(String.valueOf(lunarDate1.getMonth()));
                repeatRule.setRepeatType(354);
                break;
            default:
                break;
        }
    }
    
    /**
     * A saved custom edit replaces repeatRule and is cloned into backupRule. Any other result code
     * restores previousType and rebuilds that preset's rule.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_REPEAT_EDIT:
                switch (resultCode) {
                    case RESULT_OK:
                        repeatRule = ScheduleCodec.fromJson(data.getStringExtra(EXTRA_REPEAT));
                        backupRule = (ScheduleData) repeatRule.clone();// 存储自定义重复日程，下次重新打开该编辑框时保留
                        summaryText.setText(DayMarkProvider.getSummary(this, repeatRule, allDay));
                        break;
                    default:
                        // 未自定义保存的，重新跳转回原有选项
                        selectedType = previousType;
                        // Assumes previousType is a valid position. If it is -1 or 8, no rule is
                        // rebuilt, but the grid and summary are still refreshed.
                        applyRepeatType();
                        summaryText.setText(DayMarkProvider.getSummary(this, repeatRule, allDay));
                        ((RepeatAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        break;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_select_grid_layout);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        
        Bundle extras = getIntent().getExtras();// 日程信息
        // Without extras, all three rules stay empty and selectedType stays -1.
        if (extras != null) {
            originalRule = ScheduleCodec.fromJson(extras.getString(EXTRA_REPEAT));
            repeatRule = (ScheduleData) originalRule.clone();
            backupRule = (ScheduleData) originalRule.clone();
            allDay = extras.getBoolean(EXTRA_ALL_DAY);
            initRepeatType();
        }
        
        initViews();
        
        // The selectedType >= 0 guard keeps the array index in range. When the preset's interval
        // is shorter than the original duration, a notice offers only "OK", which closes the
        // screen without setting a result.
        if (selectedType >= 0 && REPEAT_INTERVALS[selectedType] < originalRule.getDuration()) {
            DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(this);
            dialogBuilder.setTitle("此重复设置不可修改");
            dialogBuilder.setMessage("此重复设置在新版中不可用，您可以尝试重新创建一个新的重复日程。");
            dialogBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogBuilder.create().show();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the cancel button, so the discard confirmation also applies to
                // it.
                leftText.performClick();// 返回与取消按钮一样
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Fills the grid with the names from R.array.repeat_types. The cell at selectedType, or every
     * cell while it is -1, is drawn highlighted.
     */
    public class RepeatAdapter extends BaseAdapter {
        
        public LayoutInflater inflater;// 用于将一个xml布局文件转化为view
        
        public String[] repeatTypes;// String类型的数组
        
        public final Float density;
        
        public RepeatAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            density = context.getResources().getDisplayMetrics().density;
            repeatTypes = context.getResources().getStringArray(R.array.repeat_types);
        }
        
        @Override
        public int getCount() {
            return repeatTypes.length;
        }
        
        @Override
        public String getItem(int position) {
            return repeatTypes[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public class ViewHolder {// 记录GridView的Item中的控件对象
            
            public TextView nameText;
            
            public ImageView selectionImage;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            
            // New cells are inflated and sized once and keep a ViewHolder as their tag; recycled
            // cells reuse it.
            if (convertView == null) {// 如果convertView为null，表明第一次加载，则使用inflate加载一个View对象
                view = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder = new ViewHolder();
                holder.nameText = view.findViewById(R.id.name_text);
                holder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                holder.nameText.setTextSize(15);
                holder.selectionImage = view.findViewById(R.id.selection_image);
                
                // 确保屏幕信息已初始化
                ScreenHelper.getInstance(ScheduleRepeatActivity.this);
                // getInstance runs before the static getters so the screen values are ready.
                float screenWidth = ScreenHelper.getScreenWidth();
                ScreenHelper.getInstance(ScheduleRepeatActivity.this);
                // Makes a square cell a quarter of the width left after 46 dp of spacing. Example:
                // width 1080 and density 3 give (int)(1080 − 138) = 942, and 942 / 4 = 235 in
                // integer division.
                int dimension = (int) (screenWidth - ScreenHelper.getDensity() * 46) / 4;
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(dimension, dimension);
                view.setLayoutParams(param);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();// 通过getTag取得ViewHolder
            }
            
            holder.nameText.setText(getItem(position));// 填充每一个子项的名称
            
            // Every cell is restyled on each bind, because a recycled view may still carry the
            // other state.
            if (selected() == position || selected() == -1) {
                holder.selectionImage.setImageResource(R.drawable.ic_arrow);
                holder.nameText.setTextColor(Color.WHITE);
                view.setBackgroundColor(getResources().getColor(R.color.main_color));
            } else {
                holder.selectionImage.setImageDrawable(null);
                holder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }
}
