/*
 * Shows setup steps for one phone brand or security app, chosen by the "type" extra, with the
 * "title" extra as the page title. onCreate reads both extras, wires the header, then loadSteps
 * turns the matching pair of static arrays (one of images, one of texts) into StepEntry lists.
 * initViews shows the first list and, only when it has entries, the second, then
 * updateSectionHeaders sets the headings. The calls must run in that order, since each step reads
 * fields the one before it sets.
 */
package com.draverix.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapter.StepAdapter;

import util.StringUtils;

import display.DisplayUtils;

public class HelpDetailActivity extends AppCompatActivity {
    public LinearLayoutManager layoutManager;
    public RecyclerView stepRecycler;

    /**
     * First list: every key fills it, including the security app branches, and each static steps
     * array holds at least one string, so it is never empty after loadSteps.
     */
    public List<StepEntry> autostartSteps;

    /**
     * Filled only for "vivo" and "huawei"; for every other key it stays an empty list, which hides
     * the second RecyclerView and its header.
     */
    public List<StepEntry> whitelistSteps;

    public RecyclerView whitelistRecycler;

    public TextView sectionOneText;
    public TextView sectionTwoText;

    // Value of the "type" extra: a phone brand or a security app key
    public String brand;
    /**
     * Raw "title" extra; it may hold "\n", which initHeader removes before display.
     */
    public String pageTitle;

    /**
     * The int and String arrays are parallel: loadSteps indexes the image array with the text
     * array's length, so each images array must be at least as long as its steps array or an
     * ArrayIndexOutOfBoundsException follows. Every pair here has equal length, for example vivo 3
     * and 3.
     */
    public static int[] vivoAutostartImages = {R.drawable.vivo_setting, R.drawable.vivo_quanxian, R.drawable.vivo_ziqidong};
    /**
     * The first text of some sets holds a menu path, a blank line and step 1 in one string, so
     * both appear in a single list item.
     */
    public static String[] vivoAutostartSteps = {"设置-更多设置-权限管理-应用列表\n\n1.首先打开手机的设置，找到\"更多设置\"", "2.点击\"更多设置\"进入后点击\"权限管理\"", "3.应用列表中找到幸福万年历，找到自启动选项，并选择开启。"};
    public static int[] vivoLockImages = {R.drawable.vivo_background, R.drawable.vivo_background_lock};
    public static String[] vivoLockSteps = {"1.手机桌面单击左菜单键，弹出卡片式后台", "2.下滑 \"幸福万年历 \"应用视图，即可锁定后台程序，操作成功后视图右上角会出现锁的图案。"};
    public static int[] oppoAutostartImages = {R.drawable.oppo_quanxian, R.drawable.oppo_ziqidong};
    public static String[] oppoAutostartSteps = {"手机管家-权限隐私-自启动管理-找到\"幸福万年历\"选择开启\n\n1.启动手机管家，点击权限隐私", "2.点击自启动管理，进入后台列表中找到\"幸福万年历\"，选择开启"};
    public static int[] xiaomiAutostartImages = {R.drawable.xiaomi_quanxian, R.drawable.xiaomi_ziqidong, R.drawable.xiaomi_list};
    public static String[] xiaomiAutostartSteps = {"安全中心-授权管理-自启动管理-找到\"幸福万年历\"选择开启\n\n1.启动手机自带的安全中心，点击权限隐私", "2.进入后选择\"自启动管理\"", "3.列表中，找到\"幸福万年历\"，选择开启"};
    public static int[] huaweiAutostartImages = {R.drawable.huawei_ziqi, R.drawable.huawei_list};
    public static String[] huaweiAutostartSteps = {"手机管家-自启动管理-列表中找到\"幸福万年历\"选择开启\n\n1.启动手机管家，点击自启管理", "2.进入后列表中找到\"幸福万年历\"，选择开启"};
    public static int[] huaweiWhitelistImages = {R.drawable.huawei_qinli, R.drawable.huawei_setting, R.drawable.huawei_baimingdan, R.drawable.huawei_bg_list};
    public static String[] huaweiWhitelistSteps = {"手机管家-清理加速-右上角设置-内存加速白名单，找到\"幸福万年历\"选择开启\n\n1.启动手机管家，点击清理加速", "2.点击右上角的设置按钮，进入设置页面", "3.找到内存加速白名单，点击内存加速白名单", "4.进入后在列表中找到\"幸福万年历\"，选择开启"};
    public static int[] t360Images = {R.drawable.qingli_360, R.drawable.setting_360, R.drawable.baimingdan_360, R.drawable.neicun_360};
    public static String[] t360Steps = {"1.启动360手机卫士，找到\"清理加速\"点击进入", "2.扫描完后，点击右上角设置按钮", "3.在清理加速设置页面，点击内存加速忽略名单", "4.点击添加内存忽略名单，添加幸福万年历即可"};
    public static int[] baiduImages = {R.drawable.baidu_jiasu, R.drawable.baidu_menu, R.drawable.baidu_baimingdan, R.drawable.baidu_move};
    public static String[] baiduSteps = {"1.启动百度手机卫士，点击手机加速", "2.点击右上角的设置选项", "3.选择白名单选项", "4.进入白名单后，将幸福万年历加入白名单"};
    public static int[] lbeImages = {R.drawable.lbe_jiasu, R.drawable.lbe_zineng, R.drawable.lbe_baimingdan, R.drawable.lbe_mingdan};
    public static String[] lbeSteps = {"1.启动LBE安全大师，在首页找到手机加速", "2.点击进入手机加速，选择智能加速", "3.进入智能加速页面，选择白名单任务", "4.将幸福万年历添加进白名单"};
    public static int[] liebaoImages = {R.drawable.liebao_jiasu, R.drawable.liebao_baimingdan, R.drawable.liebao_mingdan};
    public static String[] liebaoSteps = {"1.启动猎豹清理大师，点击手机加速", "2.进入手机加速页面，点击设置按钮，选择进程白名单", "3.白名单页面，点击右上角+，将幸福万年历加入进程白名单"};
    public static int[] tencentImages = {R.drawable.tx_denglu, R.drawable.tx_setting, R.drawable.tx_qingli, R.drawable.tx_jiasu};
    public static String[] tencentSteps = {"1.启动腾讯手机管家，点击右上角头像", "2.进入页面后，点击右上角设置按钮", "3.进入设置页面，选择清理加速保护名单", "4.选择加速保护名单，将幸福万年历添加进保护名单即可"};

    /**
     * Picks one branch by exact, case-sensitive String.equals on brand. For example, "huawei"
     * yields 2 first-list entries and 4 second-list entries, while "lbe" yields 4 and 0.
     */
    private void loadSteps() {
        this.autostartSteps = new ArrayList();
        this.whitelistSteps = new ArrayList();
        // If the "type" extra was absent, brand is null and this call throws a
        // NullPointerException.
        if (this.brand.equals("vivo")) {
            for (int i = 0; i < vivoAutostartSteps.length; i++) {
                StepEntry stepEntry = new StepEntry();
                stepEntry.setImageRes(vivoAutostartImages[i]);
                stepEntry.setText(vivoAutostartSteps[i]);
                this.autostartSteps.add(stepEntry);
            }
            // For vivo the second list is filled from the background-lock arrays, not from a
            // whitelist array.
            for (int i2 = 0; i2 < vivoLockSteps.length; i2++) {
                StepEntry stepEntry2 = new StepEntry();
                stepEntry2.setImageRes(vivoLockImages[i2]);
                stepEntry2.setText(vivoLockSteps[i2]);
                this.whitelistSteps.add(stepEntry2);
            }
        } else if (this.brand.equals("oppo")) {
            for (int i3 = 0; i3 < oppoAutostartSteps.length; i3++) {
                StepEntry stepEntry3 = new StepEntry();
                stepEntry3.setImageRes(oppoAutostartImages[i3]);
                stepEntry3.setText(oppoAutostartSteps[i3]);
                this.autostartSteps.add(stepEntry3);
            }
        } else if (this.brand.equals("xiaomi")) {
            for (int i4 = 0; i4 < xiaomiAutostartSteps.length; i4++) {
                StepEntry stepEntry4 = new StepEntry();
                stepEntry4.setImageRes(xiaomiAutostartImages[i4]);
                stepEntry4.setText(xiaomiAutostartSteps[i4]);
                this.autostartSteps.add(stepEntry4);
            }
        } else if (this.brand.equals("huawei")) {
            for (int i5 = 0; i5 < huaweiAutostartSteps.length; i5++) {
                StepEntry stepEntry5 = new StepEntry();
                stepEntry5.setImageRes(huaweiAutostartImages[i5]);
                stepEntry5.setText(huaweiAutostartSteps[i5]);
                this.autostartSteps.add(stepEntry5);
            }
            for (int i6 = 0; i6 < huaweiWhitelistSteps.length; i6++) {
                StepEntry stepEntry6 = new StepEntry();
                stepEntry6.setImageRes(huaweiWhitelistImages[i6]);
                stepEntry6.setText(huaweiWhitelistSteps[i6]);
                this.whitelistSteps.add(stepEntry6);
            }
        } else if (this.brand.equals("t360")) {
            for (int i7 = 0; i7 < t360Steps.length; i7++) {
                StepEntry stepEntry7 = new StepEntry();
                stepEntry7.setImageRes(t360Images[i7]);
                stepEntry7.setText(t360Steps[i7]);
                this.autostartSteps.add(stepEntry7);
            }
        } else if (this.brand.equals("baidu")) {
            for (int i8 = 0; i8 < baiduSteps.length; i8++) {
                StepEntry stepEntry8 = new StepEntry();
                stepEntry8.setImageRes(baiduImages[i8]);
                stepEntry8.setText(baiduSteps[i8]);
                this.autostartSteps.add(stepEntry8);
            }
        } else if (this.brand.equals("lbe")) {
            for (int i9 = 0; i9 < lbeSteps.length; i9++) {
                StepEntry stepEntry9 = new StepEntry();
                stepEntry9.setImageRes(lbeImages[i9]);
                stepEntry9.setText(lbeSteps[i9]);
                this.autostartSteps.add(stepEntry9);
            }
        } else if (this.brand.equals("liebao")) {
            for (int i10 = 0; i10 < liebaoSteps.length; i10++) {
                StepEntry stepEntry10 = new StepEntry();
                stepEntry10.setImageRes(liebaoImages[i10]);
                stepEntry10.setText(liebaoSteps[i10]);
                this.autostartSteps.add(stepEntry10);
            }
        } else {
            for (int i11 = 0; i11 < tencentSteps.length; i11++) {
                StepEntry stepEntry11 = new StepEntry();
                stepEntry11.setImageRes(tencentImages[i11]);
                stepEntry11.setText(tencentSteps[i11]);
                this.autostartSteps.add(stepEntry11);
            }
        }
    }

    /**
     * Reads pageTitle, so it must run after onCreate stores the extras.
     */
    private void initHeader() {
        ((TextView) findViewById(R.id.help_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDetailActivity.this.finish();
                HelpDetailActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        TextView textView = (TextView) findViewById(R.id.title);
        // When StringUtils.isEmpty reports the title empty, the title view keeps whatever text the
        // layout gives it.
        if (StringUtils.isEmpty(this.pageTitle)) {
            return;
        }
        // Removes every line break, so "360\n手机卫士" is shown as "360手机卫士".
        textView.setText(this.pageTitle.replace("\n", ""));
    }

    private void initViews() {
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the layout manager size the RecyclerView from its items, which the
        // layout's wrapping sizes depend on.
        this.layoutManager.setAutoMeasureEnabled(true);
        StepAdapter stepAdapter = new StepAdapter(this, this.autostartSteps);
        this.stepRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        this.stepRecycler.setHasFixedSize(true);
        this.stepRecycler.setNestedScrollingEnabled(false);
        this.stepRecycler.setLayoutManager(this.layoutManager);
        this.stepRecycler.setAdapter(stepAdapter);
        this.whitelistRecycler = (RecyclerView) findViewById(R.id.recycler_view1);
        this.whitelistRecycler.setHasFixedSize(true);
        this.whitelistRecycler.setNestedScrollingEnabled(false);
        // A second LinearLayoutManager is required because a layout manager can be attached to
        // only one RecyclerView at a time.
        this.whitelistRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty second list is removed from the layout without an adapter.
        if (this.whitelistSteps != null && this.whitelistSteps.size() > 0) {
            this.whitelistRecycler.setVisibility(View.VISIBLE);
            this.whitelistRecycler.setAdapter(new StepAdapter(this, this.whitelistSteps));
        } else {
            this.whitelistRecycler.setVisibility(View.GONE);
        }
        this.sectionOneText = (TextView) findViewById(R.id.des);
        this.sectionTwoText = (TextView) findViewById(R.id.des1);
        // Runs last because it reads whitelistSteps and the two header views fetched just above.
        updateSectionHeaders();
    }

    // Section headers are shown only for phone brands, not for security apps
    private void updateSectionHeaders() {
        // "vivo" shows both headers; "xiaomi" sets the first and hides the second because its
        // second list is empty. sectionOneText is never set VISIBLE here, so for brands it keeps
        // the layout's own visibility.
        if (this.brand.equals("vivo") || this.brand.equals("oppo") || this.brand.equals("xiaomi") || this.brand.equals("huawei")) {
            this.sectionOneText.setText("一.设置应用自启动");
            if (this.whitelistSteps != null && this.whitelistSteps.size() != 0) {
                this.sectionTwoText.setVisibility(View.VISIBLE);
                this.sectionTwoText.setText("二.设置清理加速白名单");
                return;
            }
            this.sectionTwoText.setVisibility(View.GONE);
            return;
        }
        this.sectionOneText.setVisibility(View.GONE);
        this.sectionTwoText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.help_detail_layout);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        // Must be read before loadSteps and updateSectionHeaders, both of which call equals on it.
        this.brand = getIntent().getStringExtra("type");
        this.pageTitle = getIntent().getStringExtra("title");
        initHeader();
        loadSteps();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Plain holder for one step row: a drawable id and its text, read by StepAdapter.
     */
    public class StepEntry {
        public int imageRes;
        public String text;

        public StepEntry() {
        }

        public int getImageRes() {
            return this.imageRes;
        }

        public String getText() {
            return this.text;
        }

        public void setImageRes(int i) {
            this.imageRes = i;
        }

        public void setText(String str) {
            this.text = str;
        }
    }
}
