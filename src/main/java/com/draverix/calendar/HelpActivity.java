/*
 * Shows a help screen with two four-column grids: one of phone brands and one of security apps,
 * each entry pairing an image resource with a title and a key. onCreate inflates the layout, tints
 * the status bar, wires the back button, then fills both lists in loadBrands before
 * initRecyclerViews hands them to a BrandAdapter each. The keys are the same strings
 * HelpDetailActivity.loadSteps compares against its "type" extra. Each list's insertion order is
 * its grid order.
 */
package com.draverix.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapter.BrandAdapter;

import display.DisplayUtils;

public class HelpActivity extends AppCompatActivity {
    public RecyclerView brandRecycler;
    /**
     * Built by loadBrands and stays null until then, so any reader must run after it.
     */
    public List<BrandEntry> phoneBrands;
    public List<BrandEntry> securityApps;
    public RecyclerView securityRecycler;

    /**
     * Plain holder for one grid cell: a drawable id, the text shown, and the key that picks a step
     * set on the detail screen.
     */
    public class BrandEntry {
        public int imageRes;
        public String title;
        /**
         * Matched exactly against the branches of HelpDetailActivity.loadSteps; a key that matches
         * none of them falls into its final else branch and gets the tencent steps.
         */
        public String key;

        public BrandEntry() {
        }

        public int getImageRes() {
            return this.imageRes;
        }

        public void setKey(String str) {
            this.key = str;
        }

        public String getKey() {
            return this.key;
        }

        public void setImageRes(int i) {
            this.imageRes = i;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String str) {
            this.title = str;
        }
    }

    /**
     * Each call replaces both lists with new ArrayLists rather than appending, so calling it twice
     * does not duplicate entries.
     */
    private void loadBrands() {
        this.phoneBrands = new ArrayList();
        BrandEntry brandEntry2 = new BrandEntry();
        brandEntry2.setImageRes(R.drawable.vivo);
        brandEntry2.setTitle("vivo");
        brandEntry2.setKey("vivo");
        this.phoneBrands.add(brandEntry2);
        BrandEntry brandEntry3 = new BrandEntry();
        brandEntry3.setImageRes(R.drawable.oppo);
        brandEntry3.setTitle("oppo");
        brandEntry3.setKey("oppo");
        this.phoneBrands.add(brandEntry3);
        BrandEntry brandEntry4 = new BrandEntry();
        brandEntry4.setImageRes(R.drawable.xiaomi);
        brandEntry4.setTitle("小米");
        brandEntry4.setKey("xiaomi");
        this.phoneBrands.add(brandEntry4);
        BrandEntry brandEntry5 = new BrandEntry();
        brandEntry5.setImageRes(R.drawable.huawei);
        brandEntry5.setTitle("华为");
        brandEntry5.setKey("huawei");
        this.phoneBrands.add(brandEntry5);
        // Security app titles carry a "\n" so they show on two lines in the grid;
        // HelpDetailActivity strips every "\n" when it uses a "title" extra as its page title.
        this.securityApps = new ArrayList();
        BrandEntry brandEntry6 = new BrandEntry();
        brandEntry6.setImageRes(R.drawable.icon_360);
        brandEntry6.setTitle("360\n手机卫士");
        brandEntry6.setKey("t360");
        this.securityApps.add(brandEntry6);
        BrandEntry brandEntry7 = new BrandEntry();
        brandEntry7.setImageRes(R.drawable.baidu);
        brandEntry7.setTitle("百度\n手机卫士");
        brandEntry7.setKey("baidu");
        this.securityApps.add(brandEntry7);
        BrandEntry brandEntry8 = new BrandEntry();
        brandEntry8.setImageRes(R.drawable.leb);
        brandEntry8.setTitle("LBE\n安全大师");
        brandEntry8.setKey("lbe");
        this.securityApps.add(brandEntry8);
        BrandEntry brandEntry9 = new BrandEntry();
        brandEntry9.setImageRes(R.drawable.liebao);
        brandEntry9.setTitle("猎豹\n清理大师");
        brandEntry9.setKey("liebao");
        this.securityApps.add(brandEntry9);
        BrandEntry brandEntry10 = new BrandEntry();
        brandEntry10.setImageRes(R.drawable.tx);
        brandEntry10.setTitle("腾讯\n手机管家");
        brandEntry10.setKey("tencent");
        this.securityApps.add(brandEntry10);
    }

    /**
     * The back control is a TextView with a click listener rather than a button.
     */
    private void initBackButton() {
        ((TextView) findViewById(R.id.help_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpActivity.this.finish();
                // Called right after finish() so the given animations apply to this screen closing
                // instead of the default transition.
                HelpActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    /**
     * Both grids use four columns: the four phone brands fill one row, while the five security
     * apps take two rows (four, then one).
     */
    private void initRecyclerViews() {
        BrandAdapter brandAdapter = new BrandAdapter(this, this.phoneBrands);
        this.brandRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        this.brandRecycler.setHasFixedSize(true);
        // Nested scrolling is turned off so this list does not dispatch nested scroll events to a
        // scrolling parent.
        this.brandRecycler.setNestedScrollingEnabled(false);
        this.brandRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        this.brandRecycler.setAdapter(brandAdapter);
        BrandAdapter brandAdapter2 = new BrandAdapter(this, this.securityApps);
        this.securityRecycler = (RecyclerView) findViewById(R.id.recycler_view1);
        this.securityRecycler.setHasFixedSize(true);
        this.securityRecycler.setNestedScrollingEnabled(false);
        this.securityRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        this.securityRecycler.setAdapter(brandAdapter2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.help_layout);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        initBackButton();
        // Must run before initRecyclerViews, because the adapters are built from phoneBrands and
        // securityApps and would otherwise receive null.
        loadBrands();
        initRecyclerViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
