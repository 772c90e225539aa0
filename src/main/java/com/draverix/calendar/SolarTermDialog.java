/*
 * Shows a card for one solar term, or for a "hou" period within it. The card is built from a
 * `Reminder` looked up by the term's name, whose `time` field holds JSON for a `WeatherSection`.
 * `onCreate` reads the extras, loads and parses the JSON, and finishes at once if the reminder or
 * the parsed section is null. In hou mode it shows the first detail item, in the first card, whose
 * title contains the hou name. Otherwise it hides the upper description and shows the first card's
 * first detail string. The enter-detail link opens `HolidayDetailActivity` and closes this dialog.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;

import java.util.List;

import util.StringUtils;

import app.feedback.SolarTermHelper;

import app.calendar.net.WeatherSection;

public class SolarTermDialog extends Activity
{


    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.date_text)
    public TextView dateText;
    @BindView(R.id.desc_text)
    public TextView descText;
    @BindView(R.id.desc_text1)
    public TextView descText1;
    @BindView(R.id.solar_term_img)
    public ImageView solarTermImg;
    @BindView(R.id.line)
    public FrameLayout line;


    /**
     * Empty strings select term mode; both fields are set only when the intent has a "hou" extra.
     */
    public String houName = "";
    public String houDate = "";
    /**
     * Set by the title search in hou mode; it stays null when no title contains `houName`.
     */
    public WeatherSection.WeatherDetailItem matchedDesc;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solar_term_dialog_layout);
        ButterKnife.bind(SolarTermDialog.this);

        String name = getIntent().getStringExtra("name");
        String date = getIntent().getStringExtra("date");
        if (getIntent().hasExtra("hou"))
        {
            houName = getIntent().getStringExtra("hou");
            houDate = getIntent().getStringExtra("houDate");
        }
        CalendarProvider reminderProvider = new CalendarProvider();
        // The reminder is found by the term name, not by the hou name.
        Reminder reminder = reminderProvider.getReminder(SolarTermDialog.this, name);
        if (null == reminder)
        {
            finish();
            return;
        }
        WeatherSection section = null;
        // An empty `time` string skips parsing and leaves `section` null, which finishes the
        // dialog below.
        String json = reminder.getTime();
        if (!StringUtils.isEmpty(json))
        {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
            section = gson.fromJson(json, new TypeToken<WeatherSection>()
            {
            }.getType());
        }

        if (null == section)
        {
            finish();
            return;
        }
        Typeface typeface = Typeface.createFromAsset(SolarTermDialog.this.getAssets(), "fonts/source_han_serif_medium.otf");

        dateText.setTypeface(typeface);
        descText.setTypeface(typeface);
        descText1.setTypeface(typeface);

        // A hou date, when given, replaces the term date on the card.
        if (!StringUtils.isEmpty(houDate))
        {
            dateText.setText(houDate);
        }
        else
        {
            dateText.setText(date);
        }
        solarTermImg.setBackgroundResource(SolarTermHelper.getSolarTermImgRes(name));
        // 25 of 255 dims the background to about 10%. mutate() keeps the dimming to this view's
        // copy of the drawable, so other views using the same resource stay opaque.
        solarTermImg.getBackground().mutate().setAlpha(25);
        if (!StringUtils.isEmpty(this.houName))
        {
            nameText.setText(houName);
            if (section.getCards() != null && section.getCards().size() > 0)
            {
                WeatherSection.WeatherCard card = section.getCards().get(0);
                List<WeatherSection.WeatherDetailItem> items = card.getItems();
                // Matching is by substring, and the loop breaks at the first hit, so the earliest
                // title containing `houName` wins.
                for (int i = 0; i < items.size(); i++)
                {
                    WeatherSection.WeatherDetailItem item = items.get(i);
                    String desc = item.getTitle();
                    if (!StringUtils.isEmpty(desc))
                    {
                        if (desc.contains(houName))
                        {
                            matchedDesc = item;
                            break;
                        }
                    }
                }
            }
            // Without a match, the description views keep the text and visibility the layout gave
            // them.
            if (null != matchedDesc)
            {
                descText.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                descText.setText(matchedDesc.getDesc());
                descText1.setText(matchedDesc.getValue());
            }
        }
        else
        {
            // Term mode hides the upper description and divider, and fills only `descText1`.
            descText.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            nameText.setText(name);
            if (section.getCards() != null && section.getCards().size() > 0)
            {
                WeatherSection.WeatherCard card = section.getCards().get(0);
                // The first card can be null inside a non-empty list, so it is checked before its
                // details are read.
                if (card != null)
                {
                    List<String> details = card.getDetails();
                    if (null != details && details.size() > 0)
                    {
                        descText1.setText(details.get(0));
                    }
                }
            }
        }

        // The link is looked up directly because it has no bound field.
        TextView enterDetailText = (TextView) findViewById(R.id.enter_detail);
        enterDetailText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SolarTermDialog.this, HolidayDetailActivity.class);
                // `name` and `date` are the values read at the start of `onCreate`, captured by
                // the listener.
                intent.putExtra("name", name);
                intent.putExtra("date", date);
                intent.putExtra("is_solar_term", true);
                SolarTermDialog.this.startActivity(intent);
                SolarTermDialog.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                SolarTermDialog.this.finish();
            }
        });

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resets the dimmed background to full opacity only in term mode; in hou mode it stays at
        // alpha 25.
        if (StringUtils.isEmpty(houName) && null != solarTermImg)
        {
            solarTermImg.getBackground().setAlpha(255);
        }
    }
}
