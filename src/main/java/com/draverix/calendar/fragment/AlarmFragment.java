/*
 * Shows the tools tab as a vertical list whose titles come from the tools_titles_start array, and
 * opens a screen for the tapped position. Position decides the target: the first two open
 * ScheduleList with different actions, the next three open BirthdayActivity, and the rest open
 * HolidayActivity, each with an index counted from the first position of its group.
 */
package com.draverix.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draverix.calendar.HolidayActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayActivity;
import com.draverix.calendar.schedule.ScheduleList;

import app.adapter.ToolsAdapter;

/**
 * Tab 3: the tools list (all items, schedules, birthdays, memorial days, countdowns and three
 * holiday lists), each opening its screen.
 */
public class AlarmFragment extends Fragment {

    /**
     * Set only in onCreateView, so it is null until the view exists.
     */
    public ToolsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alarm_fragment_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ToolsAdapter(getContext(), getResources().getStringArray(R.array.tools_titles_start));
        adapter.setListener(new ToolsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * For example, position 3 gives item_type 1 and position 6 gives type 1.
     */
    private void openItem(int position) {
        Intent intent;
        if (position == 0) {
            intent = new Intent(getActivity(), ScheduleList.class);
            // Position 0 differs from position 1 by this extra and by its own action.
            intent.putExtra("birthdayList", true);
            intent.setAction("android.intent.action.all.ScheduleList");
        } else if (position == 1) {
            intent = new Intent(getActivity(), ScheduleList.class);
            intent.setAction("android.intent.action.ScheduleList");
        } else if (position <= 4) {
            intent = new Intent(getActivity(), BirthdayActivity.class);
            intent.putExtra("item_type", position - 2);
        } else {
            intent = new Intent(getActivity(), HolidayActivity.class);
            intent.putExtra("type", position - 5);
        }
        startActivity(intent);
    }

    /**
     * Recounts the birthday, memorial and countdown items.
     */
    public void refresh() {
        // Calls made before the view is created are ignored.
        if (adapter != null) {
            adapter.refresh();
        }
    }
}
