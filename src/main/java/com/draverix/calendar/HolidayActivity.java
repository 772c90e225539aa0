/*
 * Builds two lists from CalendarProvider on the main thread in onCreate. The current year's
 * holidays fill the top list, which is hidden when empty, and loadFestivals scans a year of days
 * for the bottom list. Both adapters pass taps as a name and date to openDetail, which always
 * marks the detail as not a solar term.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.draverix.calendar.fragment.SolarTermListFragment;

import app.adapter.HolidayListAdapter;
import app.adapter.HolidayListAdapter2;
import app.calendar.net.HolidayItem;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;

/**
 * The holiday list opened from the home card's "more": this year's public holidays with their
 * rest periods, then the festivals of the coming year under year headers. A row opens
 * HolidayDetailActivity. The tools tab's rows pass "type": 0 the festivals, 1 the solar terms
 * (SolarTermListFragment), 2 the public holidays.
 */
public class HolidayActivity extends AppCompatActivity {

    public HolidayListAdapter holidayAdapter;
    public HolidayListAdapter2 festivalAdapter;
    public List<Reminder> holidays = new ArrayList<>();
    public List<HolidayItem> festivals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_list_layout_calendar);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The type is -1 when the extra is absent, and then both lists are shown. Type 0 skips the
        // holidays and type 2 skips the festivals, which leaves that adapter with an empty list.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            getSupportFragmentManager().beginTransaction().add(R.id.list_layout, new SolarTermListFragment()).commit();
            // The solar-term fragment takes the place of both lists, so no adapters are set up.
            return;
        }
        CalendarProvider provider = new CalendarProvider();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (type != 0) {
            holidays.addAll(provider.getHolidays(year));
        }
        RecyclerView holidayList = findViewById(R.id.holiday_recycler_view);
        holidayList.setLayoutManager(new LinearLayoutManager(this));
        holidayList.setNestedScrollingEnabled(false);
        holidayAdapter = new HolidayListAdapter(this, holidays);
        holidayAdapter.setFilter(String.valueOf(year));
        holidayAdapter.listener = new HolidayListAdapter.OnHolidayClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the same holidays list that was handed to the adapter.
                Reminder reminder = holidays.get(position);
                openDetail(reminder.getTitle(), reminder.getNote());
            }
        };
        holidayList.setAdapter(holidayAdapter);
        holidayList.setVisibility(holidays.isEmpty() ? View.GONE : View.VISIBLE);

        if (type != 2) {
            loadFestivals(provider);
        }
        RecyclerView festivalList = findViewById(R.id.recycler_view);
        festivalList.setLayoutManager(new LinearLayoutManager(this));
        festivalList.setNestedScrollingEnabled(false);
        festivalAdapter = new HolidayListAdapter2(this, festivals);
        festivalAdapter.setClickListener(new HolidayListAdapter2.HolidayClickListener() {
            @Override
            public void onHolidayClick(String name, String date) {
                openDetail(name, date);
            }
        });
        festivalList.setAdapter(festivalAdapter);
    }

    /** The solar and lunar festivals of the next 365 days, with a header row per year. */
    private void loadFestivals(CalendarProvider provider) {
        // Locale.US keeps the digits of the date strings ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        int headerYear = -1;
        // Starts at today and advances one day per pass, so 365 passes cover today and the 364
        // days after it.
        for (int i = 0; i < 365; i++) {
            String lunar = provider.getLunarFestival(new app.weather.LunarDate(day));
            String solar = provider.getSolarFestival(day);
            if (lunar.length() > 0 || solar.length() > 0) {
                // A header row comes before the first festival of each calendar year. When the
                // span crosses New Year, the first festival in January gets a second header with
                // the new year.
                if (day.get(Calendar.YEAR) != headerYear) {
                    headerYear = day.get(Calendar.YEAR);
                    // Header rows carry 0 as their third value and false as their fourth, while
                    // festival rows carry 1 as their third value.
                    festivals.add(new HolidayItem(String.valueOf(headerYear), format.format(day.getTime()), 0, false));
                }
                if (lunar.length() > 0) {
                    // A day with both a lunar and a solar festival gives two rows, lunar first,
                    // with true on the lunar row and false on the solar row.
                    festivals.add(new HolidayItem(lunar, format.format(day.getTime()), 1, true));
                }
                if (solar.length() > 0) {
                    festivals.add(new HolidayItem(solar, format.format(day.getTime()), 1, false));
                }
            }
            // The same Calendar instance is reused, so this add moves the date that the next pass
            // reads.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void openDetail(String name, String date) {
        Intent intent = new Intent(this, HolidayDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("date", date);
        // Both lists here hold holidays and festivals, never solar terms.
        intent.putExtra("is_solar_term", false);
        startActivity(intent);
    }
}
