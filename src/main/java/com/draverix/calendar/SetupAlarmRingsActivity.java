/*
 * Hosts a two-page ring picker: a ViewPager holding a RingPickerFragment and a
 * RingtonePickerFragment, with a tab strip built by a CommonNavigator that is kept in sync with
 * the pager. onCreate binds the views, builds the pages and registers a receiver for three ring
 * actions. Each broadcast is routed to one fragment by its position in the list. On API 23 and
 * above it also asks for storage read permission, and on a grant it broadcasts an action that
 * makes the second fragment refresh.
 */
package com.draverix.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.view.magicindicator.MagicIndicator;

import app.weather.citylist.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.prefs.CalendarPrefs;

import app.feedback.StatusBarUtils;

import com.draverix.calendar.view.magicindicator.CommonNavigator;

import app.news.RingPickerFragment;

import app.news.RingtonePickerFragment;

import app.adapter2.CommonNavigatorAdapter;

import app.adapter2.IPagerIndicator;

import app.adapter2.IPagerTitleView;

import com.draverix.calendar.view.magicindicator.CommonPagerTitleView;

import com.draverix.calendar.view.magicindicator.ViewPagerHelper;

public class SetupAlarmRingsActivity extends AppCompatActivity{

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    /**
     * Order matters: the receiver casts index 0 to RingPickerFragment and index 1 to
     * RingtonePickerFragment.
     */
    public List<Fragment> fragments;
    /**
     * Created in setupPages and used again in onRequestPermissionsResult, so setupPages must run
     * first.
     */
    public CalendarPrefs ringManager;
    /**
     * Bound by ButterKnife.bind in onCreate, which runs before setupPages may make it visible.
     */
    @BindView(R.id.permission_dialog)
    public LinearLayout permissionDialog;
    /**
     * Read by the navigator adapter for both the tab count and each tab's label.
     */
    public List<String> titles = new ArrayList<>();
    public int currentIndex = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only gets broadcasts while the
     * activity exists.
     */
    public RingSettingReceiver ringReceiver = new RingSettingReceiver();

    /**
     * Needs viewPager and magicIndicator already found by initViews, because the adapter and
     * indicator are attached to them here.
     */
    private void setupPages() {

        // Clearing first keeps the tab list at two entries if this runs again.
        titles.clear();
        titles.add("系统铃声");
        titles.add("本地铃声");

        RingPickerFragment localRingFragment = new RingPickerFragment();
        RingtonePickerFragment systemRingFragment = new RingtonePickerFragment();

        fragments = new ArrayList<>();
        fragments.add(localRingFragment);
        fragments.add(systemRingFragment);

        // The pager gets its adapter before initIndicator, so ViewPagerHelper.bind links the
        // indicator to a pager that already has pages.
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        initIndicator();

        ringManager = new CalendarPrefs(this);

        // Below API 23 no runtime check is made.
        if(Build.VERSION.SDK_INT>=23){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 应用没有存储权限
                if(ringManager!=null && ringManager.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                }
                else{
                    Toast.makeText(this, "请打手动开存储权限",Toast.LENGTH_LONG).show();
                }
                // The request is made on a new thread; its outcome is handled in
                // onRequestPermissionsResult.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtils.requestStoragePermission(SetupAlarmRingsActivity.this);
                    }
                });
                thread.start();
            }
        }
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(SetupAlarmRingsActivity.this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The null guard gives zero tabs rather than a crash.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                final CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(SetupAlarmRingsActivity.this);
                pagerTitleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView title = (TextView) pagerTitleView.findViewById(R.id.title);
                title.setText(titles.get(i).toString());
                final ImageView iv = (ImageView) pagerTitleView.findViewById(R.id.indicator_line);
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) { // 未选中状态
                        // In the unselected state the text colour is set from a hex string and the
                        // underline is removed.
                        title.setTextColor(Color.parseColor("#F6F4ED"));
                        iv.setBackground(null);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        title.setTextColor(getResources().getColor(R.color.white));
                        iv.setBackgroundResource(R.drawable.indicator_line);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The false argument switches pages without the smooth-scroll animation.
                        viewPager.setCurrentItem(i, false);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // With no separate indicator, the per-tab underline image is the only selection
                // marker.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initBackButton() {
        ImageView image = (ImageView) findViewById(R.id.back);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom transition is applied right after finish so that it replaces the
                // default exit animation.
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before setContentView, from the title background colour.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.setup_alarm_ring_layout);
        ButterKnife.bind(this);
        initBackButton();
        initViews();
        // Must follow ButterKnife.bind and initViews, since it uses permissionDialog, viewPager
        // and magicIndicator.
        setupPages();
        // currentIndex is 0 here, so the first fragment in the list is the page shown at start.
        viewPager.setCurrentItem(currentIndex);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draverix.calendar.local.ring.setting");
        filter.addAction("com.draverix.calendar.system.ring.setting");
        filter.addAction("com.draverix.calendar.get.system.ring");
        registerReceiver(ringReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled; grantResults[0] is the result for the one requested
        // permission.
        if (requestCode == 123) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户已经同意该权限
                Intent intent = new Intent("com.draverix.calendar.get.system.ring");
                // This broadcast is caught by ringReceiver, which calls refresh on the fragment at
                // index 1.
                sendBroadcast(intent);
            }
            // The banner is hidden whether or not the permission was granted.
            permissionDialog.setVisibility(View.GONE);

            // 读取存储权限 不再提示下次不再提示
            boolean b = ActivityCompat.shouldShowRequestPermissionRationale(SetupAlarmRingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // When the rationale check returns false, the flag is cleared, so later visits without
            // the permission show the toast instead of the banner.
            if (!b) {
                // 这里就是用户选择了“不再询问”选项后的逻辑代码
                ringManager.setPermissionShow(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registerReceiver call in onCreate.
        unregisterReceiver(ringReceiver);
        super.onDestroy();
    }

    /**
     * Routes each action to a fragment by index. Each one is touched only if isAdded is true, so a
     * fragment not attached to the activity is skipped.
     */
    public class RingSettingReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The local setting action calls refreshSelection on the fragment at index 0.
            if(action!=null && action.equals("com.draverix.calendar.local.ring.setting")){
                RingPickerFragment localFragment = (RingPickerFragment)fragments.get(0);
                if(localFragment!=null && localFragment.isAdded()){
                    localFragment.refreshSelection(SetupAlarmRingsActivity.this);
                }
            }
            else if(action.equals("com.draverix.calendar.system.ring.setting")){
                RingtonePickerFragment systemFragment = (RingtonePickerFragment)fragments.get(1);
                if(systemFragment!=null && systemFragment.isAdded()){
                    systemFragment.reloadSelection(SetupAlarmRingsActivity.this);
                }
            }
            else if(action.equals("com.draverix.calendar.get.system.ring")){
                RingtonePickerFragment systemFragment = (RingtonePickerFragment)fragments.get(1);
                if(systemFragment!=null && systemFragment.isAdded()){
                    systemFragment.refresh();
                }
            }
        }
    }
}
