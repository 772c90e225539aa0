/*
 * Shows a detail screen for one followed schedule, loaded by id from ScheduleStore, with rows for
 * title, time, reminders, description, link, category and repeat, and lets the user change
 * reminders and category or remove the schedule. onCreate reads the "id" extra and registers an
 * update receiver, then initView loads the schedule, wires the remove area and title bar, and
 * calls refreshViews, which runs every bind method. Reminder and category edits go to child
 * activities under request codes 1 and 8, and onActivityResult saves their results and binds them
 * again. The fields schedule, repository, scheduleHelper, alarms and repeatItems are shared state
 * that loadSchedule must fill before any bind method runs.
 */
package com.draverix.calendar.schedule;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;

import app.calendar.reminder.ReminderOptions;
import app.calendar.reminder.AlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.schedule.json.ScheduleInfo;
import app.schedule.ScheduleHelper;
import app.schedule.json.ScheduleStore;

import util.StringUtils;

import display.DisplayUtils;

import dialog.AlertDialogs;

/**
 * 跟随日程预览界面
 */
public class FollowSchedulePreviewActivity extends AppCompatActivity {
    public static final String INVITE_SOURCE = "wx_invite";
    public static final int MAX_IMAGE_COUNT = 10;
    public static final int MAX_LINE_COUNT = 6;

    /** 日程 */
    public Schedule schedule;
    /** 日程ID */
    public long scheduleId;
    /**
     * Created by loadSchedule and used afterwards to find a linked draft and to save reminder and
     * category changes. Removal builds its own store instead.
     */
    public ScheduleStore repository;
    /**
     * Created by loadSchedule. It reads the stored reminder records and cancels and sets alarms
     * when the reminder screen returns.
     */
    public ScheduleHelper scheduleHelper;

    /**
     * Display density saved by loadSchedule and used there to turn the 50-unit margin into pixels.
     */
    public float density;

    /** 重复提取码 */
    public List<ScheduleInfo> repeatItems;

    /**
     * Extra key that carries the current category to the category screen. CATEGORY_EXTRA is the
     * key read back from its result.
     */
    public static final String TAG_CATEGORY_EXTRA = "tag_cat";
    public static final String CATEGORY_EXTRA = "category";


    /** 提醒集合 */
    public ArrayList<Integer> alarms = new ArrayList<>();
    /**
     * Created in onCreate before initView, because bindAlarm needs it for sorting and labels on
     * the first bind.
     */
    public ReminderOptions alarmOptionHelper;

    public String inviteSource;
    public String inviteCode;
    public int inviteType;


    /** 重新加载日程 */
    public static boolean loadScheduleFrom(FollowSchedulePreviewActivity previewActivity2){
        return previewActivity2.loadSchedule();
    }

    /**
     * Uses the titleText field assigned in initScheduleViews, so it must run after that method.
     */
    private void bindTitle() {
        titleText.setText(schedule.getTitle());
    }

    private void bindDescription() {
        TextView descText = (TextView) findViewById(R.id.desc_text);

        // TextUtils.isEmpty treats null as empty, so a null or blank description hides the row.
        if (!TextUtils.isEmpty(schedule.getDescription())) {
            descText.setText(schedule.getDescription());
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
    }


    private void bindRepeat() {
        // Repeat type 0 hides both the row and its divider. Any other value fills the shared item
        // layout's icon and title with the text from getRepeatDescription. The local titleText
        // shadows the field of the same name.
        if (schedule.getRepeatType() == 0) {
            this.findViewById(R.id.lay_repeat).setVisibility(View.GONE);
            this.findViewById(R.id.repeat_line).setVisibility(View.GONE);
        } else {
            View repeat = this.findViewById(R.id.lay_repeat);
            ImageView icon = (ImageView) repeat.findViewById(R.id.icon_image);
            icon.setImageResource(R.drawable.schedule_edit_item_repeat);
            TextView titleText = (TextView) repeat.findViewById(R.id.title_text);
            titleText.setText(ScheduleHelper.getRepeatDescription(this, schedule, schedule.isAllDayEvent()));
            repeat.setVisibility(View.VISIBLE);
            this.findViewById(R.id.repeat_line).setVisibility(View.VISIBLE);
        }
    }

    /** 绑定提醒描述信息 */
    private void bindAlarmDescriptions() {
        // Builds one row per entry in alarms. The left text is the reminder label followed by a
        // colon, and the right text is the absolute trigger time from AlarmScheduler.getAlarmTime,
        // formatted to the minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
        alarmDescLayout.setVisibility(View.VISIBLE);
        // Clearing first means that calling this again after a result or broadcast replaces the
        // rows instead of stacking them.
        alarmDescLayout.removeAllViews();

        // A separate ReminderOptions is fed the current list so that labels are resolved against
        // these alarms.
        ReminderOptions alarmHelper = new ReminderOptions();
        alarmHelper.setAlarms(alarms);
        for(int i=0;i<alarms.size();i++){
            int alarm = alarms.get(i);
            String alarmText = alarmHelper.getReminderLabel(alarm);
            View descView = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);

            TextView leftText = (TextView) descView.findViewById(R.id.left_text);
            leftText.setText(alarmText+":");
            TextView rightText = (TextView)descView.findViewById(R.id.right_text);
            rightText.setText(format.format(AlarmScheduler.getAlarmTime(this, schedule, alarm)));
            alarmDescLayout.addView(descView);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private boolean loadSchedule(){
        // The density is read before the schedule lookup, so it is stored even when the lookup
        // fails.
        float scale = getResources().getDisplayMetrics().density;
        density = scale;

        repository = new ScheduleStore(this);

        schedule = repository.getSchedule(scheduleId);
        // A missing schedule, or one whose sync state is "d", closes the screen. Returning false
        // makes initView skip all view setup.
        if (schedule == null||"d".equals(schedule.getSyncState())){
            finish();
            return false;
        }

        // Three square cells fit across the screen after a 50-unit margin. For example, 1080 px at
        // density 3 gives (1080 - 150) / 3 = 310 px each way.
        itemWidth = (int)((DisplayUtils.getScreenWidth(this)- scale *50)/3);
        itemHeight = itemWidth;

        scheduleHelper = new ScheduleHelper();

        // 获取重复提取码
        repeatItems = scheduleHelper.getReminders(this, schedule.getId());

        return true;
    }

    public void bindAlarm() {
        // Rebuilt from repeatItems each time, so this list always mirrors the stored reminders
        // after a bind. Clearing first stops entries from doubling on repeated calls.
        alarms.clear();
        alarms.addAll( alarmOptionHelper.getSortedMinutes(repeatItems));

        View alarmContainer = scheduleLayout.findViewById(R.id.alarm_layout);
        alarmContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reminder editor gets the schedule, the current minute list and the all-day
                // flag. Its result comes back as request code 1.
                Intent editAlarmIntent = new Intent(FollowSchedulePreviewActivity.this,ScheduleAlarmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("schedule", schedule);
                bundle.putIntegerArrayList("alarms", alarms);
                bundle.putBoolean("allday", schedule.isAllDayEvent());
                editAlarmIntent.putExtras(bundle);
                startActivityForResult(editAlarmIntent, 1);
            }
        });

        LinearLayout alarmDescLayout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
        // The per-reminder list starts hidden. Only the more-than-one branch shows it, through
        // bindAlarmDescriptions.
        alarmDescLayout.setVisibility(View.GONE);
        TextView contentText = (TextView) scheduleLayout.findViewById(R.id.alarm_text);
        TextView descText = (TextView) alarmContainer.findViewById(R.id.alarm_desc_text);
        // Zero reminders shows the "add" prompt and "no reminder". More than one shows the count,
        // for example 3 gives "3次", plus the full list. Exactly one shows its label and time.
        if (alarms.size() == 0) {
            contentText.setText("添加提醒");
            descText.setText("不提醒");
        } else if (alarms.size()>1) {
            contentText.setText("提醒次数");
            descText.setText(alarms.size()+"次");

            //显示每一个提醒时间
            bindAlarmDescriptions();
        }else{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // In this branch the list holds exactly one entry, so the loop sets the two texts
            // once.
            for(int i=0;i<alarms.size();i++){
                int alarm = alarms.get(i);
                //单个提醒, 显示提醒时间
                contentText.setText(alarmOptionHelper.getReminderLabel(alarm));
                descText.setText(format.format(AlarmScheduler.getAlarmTime(this, schedule, alarm)));
            }

        }

    }

    /** 日程分类*/
    public void bindCategory() {



        // Kept final so the click listener below can read it. The separate type row and its
        // divider are always hidden here.
        final String category = schedule.getCategory();//得到标签
        View typeLayout = findViewById(R.id.lay_type);
        findViewById(R.id.type_line).setVisibility(View.GONE);//将分割线隐藏
        typeLayout.setVisibility(View.GONE);

        RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);

        TextView tagText = (TextView) categoryLayout.findViewById(R.id.category);//当前选中标签名
        TextView tagContent = (TextView) categoryLayout.findViewById(R.id.category_text);

        // A non-empty category goes into the category view with blank secondary text. Otherwise
        // the placeholder label and "未分类" are shown.
        if (!StringUtils.isEmpty(category)) {
            tagText.setText(category);
            tagContent.setText("");
        } else {
            tagContent.setText("未分类");
            tagText.setText("类别");
        }

        categoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowSchedulePreviewActivity.this, ScheduleCategoryActivity.class);//分类
                // The current category is passed only when there is one, and the chosen value
                // comes back under request code 8.
                if(!StringUtils.isEmpty(category)){
                    intent.putExtra(TAG_CATEGORY_EXTRA, category);
                }
                startActivityForResult(intent, 8);//启动标签分类
            }
        });

    }

    /** 描述url */
    public void bindDetail() {
        String url = schedule.getUrl();
        // Stored in a field. A non-empty URL shows the divider, the link icon, the arrow and a
        // single-line title ending in an ellipsis. An empty or null URL hides both the row and the
        // divider.
        detailLayout = findViewById(R.id.lay_detail);
        if(!TextUtils.isEmpty(url)){
            findViewById(R.id.detail_line).setVisibility(View.VISIBLE);
            detailLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            ImageView icon = (ImageView) detailLayout.findViewById(R.id.icon_image);
            icon.setImageResource(R.drawable.schedule_edit_item_url);
            View arrowView = detailLayout.findViewById(R.id.arrow);
            arrowView.setVisibility(View.VISIBLE);
            TextView title = (TextView) detailLayout.findViewById(R.id.title_text);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setText(schedule.getUrl());

        }else{
            detailLayout.setVisibility(View.GONE);
            findViewById(R.id.detail_line).setVisibility(View.GONE);
        }

    }

    /** 绑定时间 */
    public void bindTime() {
        View timeContainer = findViewById(R.id.lay_time);
        ImageView icon = (ImageView) timeContainer.findViewById(R.id.icon_image);
        icon.setImageResource(R.drawable.schedule_edit_item_time);

        TextView contentText = (TextView) timeContainer.findViewById(R.id.title_text);
        // The text comes from getTimeText with the all-day flag. The color is an opaque ARGB
        // value.
        contentText.setText(ScheduleHelper.getTimeText(schedule.isAllDayEvent(), schedule));
        contentText.setTextColor(0xff1b1d1f);

    }

    /** 移除日程 */
    public void showRemoveDialog() {
        // Asks before removing. The negative button's listener is empty.
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(FollowSchedulePreviewActivity.this).setMessage("确定将此日程移出我的日程？");
        builder.setPositiveButton("移出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by id through a new ScheduleStore, then calls triggerNextAlarm, then
                // closes the screen. Any exception along the way prints the stack trace, shows
                // "操作失败" and leaves the screen open.
                try{
                    ScheduleStore repository = new ScheduleStore(FollowSchedulePreviewActivity.this);
                    repository.delete(schedule.getId());

                    AlarmScheduler.triggerNextAlarm(FollowSchedulePreviewActivity.this);

                    // 结束当前界面
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(FollowSchedulePreviewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }});
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }});
        builder.create().show();
    }

    public void initView() {
        // Order matters. loadSchedule fills schedule and repository, initScheduleViews assigns
        // scheduleLayout and titleText, and only then can the bind methods in refreshViews run.
        if(!loadSchedule()){
            return ;
        }

        initScheduleViews();
        initTitleBar();
        refreshViews();
    }

    public void initTitleBar() {
        RelativeLayout titleBackground = (RelativeLayout) this.findViewById(R.id.title);
        View leftButton = titleBackground.findViewById(R.id.left_back);
        TextView centerText = (TextView) titleBackground.findViewById(R.id.title_center_text);
        TextView rightButton2 = (TextView) titleBackground.findViewById(R.id.title_right_button2);
        TextView rightButton = (TextView) titleBackground.findViewById(R.id.title_right_button);

        // All three buttons are shown and given listeners, then both right buttons are hidden
        // again. Only access type 95 makes the first right button visible.
        leftButton.setVisibility(View.VISIBLE);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        centerText.setText("日程详情");

        leftButton.setOnClickListener(new TitleBarClickListener());
        rightButton2.setOnClickListener(new TitleBarClickListener());
        rightButton.setOnClickListener(new TitleBarClickListener());

        rightButton2.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        if(schedule.getAccessType()==95) {
            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /** 删除日程视图 */
    public void initScheduleViews() {

        // Assigns the layout fields that bindAlarm and bindTitle look up views in.
        scheduleLayout = (LinearLayout) this.findViewById(R.id.schedule_linear_layout);
        titleText = (TextView) this.findViewById(R.id.tv_context);

        //移除日程区域
        View deleteLayout = this.findViewById(R.id.delete_layout);
        // The remove area is shown only when no draft links to this schedule (findByLinkId with its
        // id returns null). Otherwise it is hidden and cannot be clicked.
        Schedule linkDraftSchedule = repository.findByLinkId(schedule.getId());
        if (linkDraftSchedule == null) {
            // With access type 95 the remove button reads "退出此日程" and keeps the same removal
            // dialog.
            if(schedule.getAccessType()==95) {
                Button deleteBtn = (Button) this.findViewById(R.id.delete_button);
                //重复跟随日程显示为： 退出此日程
                deleteBtn.setText("退出此日程");
            }

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveDialog();
                }
            });

            deleteLayout.setVisibility(View.VISIBLE);

        } else {
            deleteLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Registered in onCreate before any early finish, so the unregister call in onDestroy always
     * has a matching registration.
     */
    public void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draverix.calendar.action.schedule.update");

        this.registerReceiver(updateReceiver, filter);
    }

    /**
     * Held in a field so that the same instance is registered and unregistered.
     */
    public ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();

    // 刷新视图
    public void refreshViews() {
        // A null schedule closes the screen instead of binding. The binds run title, time,
        // reminders, description, link, category, then repeat.
        if( schedule == null){
            finish();
            return ;
        }

        //刷新日程view
        bindTitle();
        bindTime();
        bindAlarm();
        bindDescription();
        bindDetail();
        bindCategory();

        bindRepeat();
    }

    public class ScheduleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the app's schedule update action causes the schedule to be reloaded from the
            // store and every row to be bound again.
            boolean updateDataAndWidget = action.equals("com.draverix.calendar.action.schedule.update");
            if(updateDataAndWidget){
                loadScheduleFrom(FollowSchedulePreviewActivity.this);
                refreshViews();
            }
        }
    }

    public void unregisterUpdateReceiver() {
        this.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case 1:
                // On success the schedule is saved, its existing alarms are cancelled, and alarms
                // are set again from the returned list. repeatItems is re-read so that bindAlarm,
                // inside refreshViews, rebuilds the list from what was stored.
                if(resultCode==RESULT_OK){
                    repository.update( schedule );
                    scheduleHelper.cancelAlarms(this, schedule.getId());

                    // 提醒设置
                    alarms.clear();
                    // A successful result must carry an "alarms" extra, because ArrayList.addAll
                    // throws NullPointerException when given null.
                    alarms.addAll(data.getIntegerArrayListExtra("alarms"));
                    scheduleHelper.setAlarms(this, alarms, schedule);
                    repeatItems = scheduleHelper.getReminders(this, schedule.getId());
                    refreshViews();
                }else {
                    // Cancelling binds the reminder area again from the unchanged repeatItems.
                    bindAlarm();
                }
                break;

            case 8:
                if(resultCode == RESULT_OK){
                    String category = data.getStringExtra(CATEGORY_EXTRA);
                    // A missing category becomes an empty string, which bindCategory shows as
                    // "未分类". The value is then saved.
                    if(category == null )
                        category="";
                    schedule.setExtensionCategory(category);
                    bindCategory();
                    // 写入数据库
                    repository.update(schedule);
                }
                break;

            default:
                break;
        }
        // Called for every request code after handling, including unknown ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Assigned in initScheduleViews. The reminder views are searched inside it.
     */
    public LinearLayout  scheduleLayout ;
    /** 标题（即内容）视图*/
    public TextView titleText ;

    public int itemWidth ;
    public int itemHeight;

    public View detailLayout ;

    public class TitleBarClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only the two back ids close the screen. Clicks from any other id reach the empty
            // default case.
            switch(v.getId()) {
                case R.id.left_back:
                case R.id.title_left_button:
                    finish();
                    break;
                default:
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmOptionHelper = new ReminderOptions();

        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.follow_schedule_preview_activity);
        registerUpdateReceiver();

        Intent intent = this.getIntent();
        if (intent.hasExtra("id")) {
            // Integer.MAX_VALUE is both the default and a rejected value, so an "id" extra equal to it
            // closes the screen. With no "id" extra at all, scheduleId stays 0 and loading goes
            // ahead with 0.
            scheduleId = intent.getLongExtra("id", Integer.MAX_VALUE);
            // On this path the activity finishes before initView, so the receiver registered above
            // stays registered until onDestroy removes it.
            if (scheduleId == Integer.MAX_VALUE) {
                finish();
                return;
            }
        }

        placeholder();

        initView();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate before the activity is torn down.
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    private void placeholder(){
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
