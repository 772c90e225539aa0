/*
 * Shows a detail page. The header shows the name, the date text and a festival or solar-term
 * label. The cards come from JSON stored in the time field of the reminder that CalendarProvider
 * finds for the name. When that gives no cards, the desc extra becomes one card, and an
 * empty-state text shows only when neither source gives any.
 */
package com.draverix.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HolidayDetailAdapter;
import app.calendar.net.WeatherSection;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;

/**
 * Detail of a holiday, festival or solar term. Extras: name, desc, date (text), is_solar_term,
 * is_from_notify. The cards come from the description reminder of the name; without one the desc
 * extra makes a single card.
 */
public class HolidayDetailActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public HolidayDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_detail_layout_calendar);
        String name = getIntent().getStringExtra("name");
        String desc = getIntent().getStringExtra("desc");
        // A missing date extra is shown as empty text in the header.
        String date = getIntent().getStringExtra("date");
        boolean isSolarTerm = getIntent().getBooleanExtra("is_solar_term", false);

        ((TextView) findViewById(R.id.title_text)).setText(name);
        ((TextView) findViewById(R.id.date_text)).setText(date == null ? "" : date);
        ((TextView) findViewById(R.id.type_text)).setText(isSolarTerm ? R.string.solar_term_label_calendar : R.string.festival_label_calendar);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<WeatherSection.WeatherCard> cards = null;
        Reminder reminder = new CalendarProvider().getReminder(this, name);
        // The time field of the reminder is read as JSON here; a null reminder or a null field
        // leaves the list null.
        if (reminder != null && reminder.getTime() != null) {
            try {
                WeatherSection section = new Gson().fromJson(reminder.getTime(), WeatherSection.class);
                if (section != null) {
                    cards = section.getCards();
                }
            } catch (RuntimeException e) {
                cards = null;
            }
        }
        if ((cards == null || cards.isEmpty()) && desc != null && desc.length() > 0) {
            WeatherSection.WeatherCard card = new WeatherSection.WeatherCard();
            card.setTitle(name);
            ArrayList<String> details = new ArrayList<>();
            // Commas become line breaks, so a desc of "a,b" shows as two lines.
            details.add(desc.replace(",", "\n"));
            card.setDetails(details);
            cards = new ArrayList<>();
            cards.add(card);
        }
        findViewById(R.id.empty_text).setVisibility(cards == null || cards.isEmpty() ? View.VISIBLE : View.GONE);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter may receive a null list when both sources give nothing.
        adapter = new HolidayDetailAdapter(this, cards, name, date);
        recyclerView.setAdapter(adapter);
    }
}
