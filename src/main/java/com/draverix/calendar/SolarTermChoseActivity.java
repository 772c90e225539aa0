/*
 * Lists solar terms in a two-column grid with full-width season headings, and returns the tapped
 * term's name to the caller. `onCreate` attaches the adapter to the still-empty `items` list;
 * `loadSolarTerms` then fills that same list and notifies the adapter. The list runs through this
 * year's terms from index 2 to 23, then next year's indices 0 and 1, with four heading rows placed
 * among them. One term is highlighted according to its day distance from today.
 */
package com.draverix.calendar;

import almanac.LunarCalendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.SolarTermChoseAdapter;

import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;

import app.calendar.net.SolarTermItem;

public class SolarTermChoseActivity extends AppCompatActivity implements SolarTermChoseAdapter.ChoseListener
{

    public List<SolarTermItem> items = new ArrayList<>();
    /**
     * Starts as 24 empty slots and is replaced by the arrays returned from `getSolarTermDates`,
     * indexed like the name arrays.
     */
    public Calendar[] termDates = new Calendar[24];
    /**
     * These static arrays are reloaded each time `loadSolarTerms` runs, so all instances share the
     * latest resource strings.
     */
    public static String[] solarTermNames;
    public static String[] solarTermDescs;
    public SolarTermChoseAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(SolarTermChoseActivity.this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.solar_term_chose_layout);
        ButterKnife.bind(this);

        // The adapter keeps this same list object, so rows added later show up once
        // `notifyDataSetChanged` is called.
        adapter = new SolarTermChoseAdapter(SolarTermChoseActivity.this, items);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // 设置RecyclerView固定大小
        recyclerView.setHasFixedSize(true);
        // 设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(SolarTermChoseActivity.this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int targetSpanSize = 1;

                // These are the heading rows' positions in the list. Heading 0 is followed by
                // indices 2–7 at positions 1–6, a heading at 7, indices 8–13 at 8–13, a heading at
                // 14, indices 14–19 at 15–20, and a heading at 21. Changing the loop's break
                // points means changing these numbers too.
                if (position == 0 || position == 7 || position == 14 || position == 21)
                {
                    targetSpanSize = 2; // 季节标题项占2个单元格
                }

                return targetSpanSize;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        loadSolarTerms();
    }

    private void loadSolarTerms()
    {
        solarTermNames = getResources().getStringArray(R.array.solar_term);
        solarTermDescs = getResources().getStringArray(R.array.solar_term_desc);

        new LunarCalendar(this);
        this.termDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));

        SolarTermItem starter = new SolarTermItem();
        starter.setName("春");
        starter.setDesc("");
        starter.setHeader(true);
        items.add(starter);

        boolean anchor = false;
        // Indices 0 and 1 are taken from next year's dates in the second loop, so this year's list
        // starts at index 2.
        for (int i = 2; i < 24; i++)
        {
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);
            item.setDesc(solarTermDescs[i]);
            item.setHeader(false);
            // Terms with a negative `comp` are never highlighted. The first term with a zero or
            // positive `comp` is highlighted and sets `anchor`. After that, a term is highlighted
            // only if its `comp` is exactly zero. The last branch is reached only when `comp` is
            // positive and `anchor` is false.
            int comp = LunarDateUtil.daysBetween(Calendar.getInstance(), termDates[i]);
            if (comp == 0)
            {
                anchor = true;
                item.setHighlighted(true);
            }
            else if (anchor)
            {
                anchor = true;
                item.setHighlighted(false);
            }
            else if (comp < 0)
            {
                anchor = false;
                item.setHighlighted(false);
            }
            else if (!anchor)
            {
                anchor = true;
                item.setHighlighted(true);
            }

            item.setDate(termDates[i]);
            items.add(item);
            // A season heading follows indices 7, 13 and 19, which gives the list positions 7, 14
            // and 21 that the span lookup widens.
            if (i == 7)
            {
                SolarTermItem xia = new SolarTermItem();
                xia.setName("夏");
                xia.setDesc("");
                xia.setHeader(true);
                items.add(xia);
            }
            else if (i == 13)
            {
                SolarTermItem qiu = new SolarTermItem();
                qiu.setName("秋");
                qiu.setDesc("");
                qiu.setHeader(true);
                items.add(qiu);
            }
            else if (i == 19)
            {
                SolarTermItem dong = new SolarTermItem();
                dong.setName("冬");
                dong.setDesc("");
                dong.setHeader(true);
                items.add(dong);
            }
        }
        // Overwrites the field with next year's dates, so after loading `termDates` no longer
        // holds this year's array.
        termDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // `anchor` carries over from the first loop, so once a term this year is highlighted,
        // these two are highlighted only if `comp` is zero.
        for (int i = 0; i < 2; i++)
        {
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);
            item.setDesc(solarTermDescs[i]);
            item.setHeader(false);
            int comp = LunarDateUtil.daysBetween(Calendar.getInstance(), termDates[i]);
            if (comp == 0)
            {
                anchor = true;
                item.setHighlighted(true);
            }
            else if (anchor)
            {
                anchor = true;
                item.setHighlighted(false);
            }
            else if (comp < 0)
            {
                anchor = false;
                item.setHighlighted(false);
            }
            else if (!anchor)
            {
                anchor = true;
                item.setHighlighted(true);
            }

            item.setDate(termDates[i]);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.back_bt})
    public void onClick(View v)
    {
        if (v.getId() == R.id.back_bt)
        {
            this.finish();
        }
    }

    @Override
    public void onItemClick(String name, String desc, Calendar calendar)
    {
        // Only the name goes back in the result intent; `desc` and `calendar` are not passed on.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
