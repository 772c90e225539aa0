/*
 * Shows a vertical list of `HuangliEntry` items passed in the launching intent under "shichens",
 * marks the entry at index "sel", and scrolls toward that entry on creation. `onCreate` binds
 * views before reading the extras and building the adapter, so `mRecyclerView` exists when
 * `setupRecyclerView` uses it. `scrollToItem` chooses between a position jump and a pixel scroll
 * by comparing the target with the rows currently laid out. `scrollMode` selects smooth or
 * immediate pixel scrolling, and a jump past the last visible row records the target in
 * `pendingScroll` and `scrollTargetPosition`.
 */
package com.draverix.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draverix.calendar.huangli.ShiChenListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import almanac2.HuangliEntry;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.feedback.StatusBarUtils;

public class ShiChenListActivity extends AppCompatActivity
{

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    public List<HuangliEntry> shiChens = new ArrayList<>();
    public int selectedIndex = 0;

    public ShiChenListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(ShiChenListActivity.this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.shichen_list_layout);
        ButterKnife.bind(this);

        // Replaces the empty initial list with the list from the intent; the cast is unchecked, so
        // the extra must hold a List of `HuangliEntry`.
        shiChens = (List<HuangliEntry>) getIntent().getSerializableExtra("shichens");
        // With no "sel" extra the first entry is treated as selected.
        selectedIndex = getIntent().getIntExtra("sel", 0);
        setupRecyclerView();
    }

    public void setupRecyclerView()
    {

        // The adapter gets the selected index as well as the list, so it can mark that row itself.
        adapter = new ShiChenListAdapter(this, selectedIndex, shiChens);
        // 设置RecyclerView固定大小
        mRecyclerView.setHasFixedSize(true);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // This runs in `onCreate`, right after `setAdapter`, before any layout pass has placed
        // rows.
        scrollToItem(mRecyclerView, selectedIndex);
    }


    public boolean pendingScroll = false;
    public int scrollTargetPosition;

    public int scrollMode = 0; //0 means smooth scrolling, 1 means immediate scrolling

    private void scrollToItem(RecyclerView recyclerView, int position)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager makes this method do nothing.
        if (layoutManager instanceof LinearLayoutManager)
        {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // With no rows laid out yet, both calls return `RecyclerView.NO_POSITION` (-1). Any
            // position of 0 or more then fails both comparisons below and falls to the final jump
            // branch: for example, position 5 with first = last = -1 goes to
            // `scrollToPosition(5)`.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            if (position < firstVisibleItemPosition)
            {
                // 目标项在第一个可见项之前，完整滚动
                recyclerView.scrollToPosition(position);
            }
            else if (position <= lastVisibleItemPosition)
            {
                // 目标项在最后一个可见项之前，简单滚动
                int targetIndex = position - firstVisibleItemPosition;
                // Child indices count only attached rows, so adapter position 5 with first visible
                // 3 is child 2. The bounds check skips the scroll if that child is not attached.
                if (targetIndex >= 0 && targetIndex < recyclerView.getChildCount())
                {
                    View targetView = recyclerView.getChildAt(targetIndex);
                    // `getTop` is the row's offset from the list's top edge, so scrolling by it
                    // brings the row to the top. A row at top 240 scrolls the list 240 px, and a
                    // row partly above the edge gives a negative value and scrolls back.
                    int scrollDistance = targetView.getTop();
                    if (scrollMode == 0)
                    {
                        recyclerView.smoothScrollBy(0, scrollDistance);
                    }
                    else
                    {
                        recyclerView.scrollBy(0, scrollDistance);
                    }
                }
            }
            else
            {
                // 目标项在最后一个可见项之后，完整滚动
                recyclerView.scrollToPosition(position);
                // Records that a jump toward a row past the visible range was requested, and which
                // position it was.
                pendingScroll = true;
                scrollTargetPosition = position;
            }
        }
    }

    @OnClick({R.id.back_bt})
    public void onClick(View v)
    {
        // The listener is attached only to `back_bt`, but the id is still checked before
        // finishing.
        if (v.getId() == R.id.back_bt)
        {
            this.finish();
        }
    }

}
