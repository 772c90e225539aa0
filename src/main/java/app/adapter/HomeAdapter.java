/*
 * Turns a list of CalendarItem cards into RecyclerView rows, using the item's runtime class (and,
 * for OptionItem, its type value) to pick one of eight layouts. getItemViewType and
 * onBindViewHolder test the classes in the same order, so each bind method gets a holder whose
 * fields were looked up for its own layout. The row's view tag first carries the view type into
 * HomeViewHolder's constructor; onBindViewHolder then replaces it with the adapter position, which
 * the row click handler reads. The calendar, events, scheduleAdapter and layoutManager fields are
 * shared with the bind methods. scrollToDate works only after a type-16 card has been bound,
 * because that bind creates scheduleAdapter and layoutManager. Most click handlers first check
 * visitor mode and show the privacy dialog instead of acting.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.model.ActionItem;
import app.calendar.model.CalendarItem;
import app.calendar.model.ExpandableItem;
import app.calendar.model.HolidayItem;
import app.calendar.model.ItemGroup;
import app.calendar.model.LunarDayInfo;
import app.calendar.model.OptionItem;
import app.calendar.model.RepeatingItem;
import app.calendar.net.AlarmItem;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.DateUtils;
import app.feedback.PrivacyDialogs;
import app.prefs.CalendarPrefs;
import app.prefs.XingZuoPrefs;
import util.AirQualityUtils;
import util.BitmapUtils;
import util.DayCountFormatter;
import util.NetworkUtils;
import util.StringUtils;
import app.weather.ActivityUtils;
import app.weather.LunarDate;
import app.weather.WeatherIconMapper;
import almanac.LunarCalendar;
import image.ImageLoader;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.HolidayActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;
import com.draverix.calendar.XingZuoActivity;
import com.draverix.calendar.XingZuoDialog;
import com.draverix.calendar.birthday.activity.EditBirthdayActivity;
import com.draverix.calendar.birthday.activity.EditDaysMatterActivity;
import com.draverix.calendar.birthday.activity.EditMemorialActivity;
import com.draverix.calendar.schedule.ScheduleList;
import com.draverix.calendar.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter for the card list: holidays, almanac, weather, constellation, measures and schedules.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {
    /**
     * Used to inflate nothing itself but to start activities, send broadcasts, load images and
     * read resources. bindHolidays casts it to Activity, so it must be an Activity when the
     * holiday card is shown.
     */
    public Context context;
    /**
     * Static and shared by all instances, with the pattern year.month.day. It formats the date of
     * the first holiday event in bindHolidays.
     */
    public static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy.MM.dd");
    /**
     * The constructor replaces this initial empty list with the caller's own list object, so
     * changes the caller makes to that list show up here after a notify call.
     */
    public ArrayList<CalendarItem> items = new ArrayList<>();
    /**
     * Receives the adapter position of a tapped row. It may stay null, in which case row taps do
     * nothing.
     */
    public ItemClickListener listener;
    /**
     * Kept as one list object for the adapter's lifetime. setEvents empties and refills it in
     * place, and bindSchedulePlaceholder passes this object to each new CalendarListAdapter.
     */
    public List<AlarmItem> events = new ArrayList<>();
    /**
     * The day the cards describe. bindAlmanac reads its fields, bindDaySchedules hands it to
     * ScheduleListAdapter, and the add buttons send its time in milliseconds as the "starttime"
     * extra.
     */
    public Calendar calendar;
    /**
     * Supplies the saved index that bindConstellation uses to choose an icon and a name.
     */
    public XingZuoPrefs xingZuoPrefs;
    /**
     * Only its visitor-mode flag is read, before almost every click action.
     */
    public CalendarPrefs calendarPrefs;
    /**
     * Set by each bind of a type-16 card and read by scrollToDate. It stays null until such a card
     * is bound.
     */
    public CalendarListAdapter scheduleAdapter;
    /**
     * Paired with scheduleAdapter. It is the manager of the nested list inside the type-16 card,
     * so scrolling it moves that inner list.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Holds the System.currentTimeMillis value taken just before the latest OptionItem card was
     * bound. No other card type updates it.
     */
    public long lastBindTime = 0;

    /**
     * Stores the given list without copying it and starts the calendar at the current time. Both
     * preference helpers are built from the same context.
     */
    public HomeAdapter(Context context, ArrayList<CalendarItem> items) {
        this.context = context;
        this.items = items;
        this.calendar = Calendar.getInstance();
        xingZuoPrefs = new XingZuoPrefs(context);
        calendarPrefs = new CalendarPrefs(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View types: 0 none, 1 day schedules, 2 almanac, 3 weather, 4 constellation,
    // 5 holidays, 14 measures, 16 full schedule list
    @Override
    public int getItemViewType(int position) {
        // A null entry, or any class not tested below, falls through to type 0, which inflates the
        // empty layout and is never bound.
        CalendarItem item = items.get(position);
        if (item != null) {
            // The tests run in a fixed order and the first match wins. onBindViewHolder repeats
            // this order, so an item whose class matched more than one test would still get the
            // same layout and bind method in both places.
            if (item instanceof ItemGroup)
                return 5;
            if (item instanceof HolidayItem)
                return 2;
            if (item instanceof LunarDayInfo)
                return 3;
            if (item instanceof ExpandableItem)
                return 14;
            if (item instanceof ActionItem)
                return 4;
            // Only OptionItem is split further. A getType() of exactly 16 gives the full-list
            // card, and every other value gives the day-schedule card.
            if (item instanceof OptionItem) {
                if (item.getType() == 16)
                    return 16;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Does nothing until a type-16 card has been bound, because scheduleAdapter and layoutManager
     * are null before then.
     */
    public void scrollToDate(Calendar calendar) {
        if (scheduleAdapter != null) {
            // CalendarListAdapter works out the row for the given day. The check below treats a
            // negative result as no matching row.
            int position = scheduleAdapter.findDayPosition(calendar);
            // A found row is scrolled to the top of the inner list with zero offset. A negative
            // position leaves the list where it is.
            if (position >= 0) {
                if (layoutManager != null)
                    layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    /**
     * Sends each item to the bind method for its class. The if-chain mirrors getItemViewType, so
     * the holder fields the method touches were set up by the constructor for that same type.
     */
    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        // Overwrites the view-type tag set in onCreateViewHolder. From now on
        // HomeViewHolder.onClick reads the tag as the row's position.
        holder.itemView.setTag(position);
        // A null entry is skipped, so its row keeps only the position tag.
        CalendarItem item = items.get(position);
        if (item != null) {
            if (item instanceof ItemGroup) {
                bindHolidays(holder, position);
            } else if (item instanceof HolidayItem) {
                bindAlmanac(holder, position);
            } else if (item instanceof LunarDayInfo) {
                bindWeather(holder, position);
            } else if (item instanceof ExpandableItem) {
                bindMeasure(holder, position);
            } else if (item instanceof ActionItem) {
                bindConstellation(holder, position);
            } else if (item instanceof OptionItem) {
                // The time is read before binding and stored afterwards, so lastBindTime marks
                // when this bind started.
                long now = System.currentTimeMillis();
                if (item.getType() == 16) {
                    bindSchedulePlaceholder(holder, position);
                } else
                    bindDaySchedules(holder, position);
                lastBindTime = now;
            }
        }
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // viewType must be one of the eight values from getItemViewType. Any other value leaves
        // view null, and the setTag call below then throws.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_no_layout, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_holiday_layout, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_huagnli_layout, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_weather_layout, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_xingzuo_layout, parent, false);
                break;
            case 14: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_measure_layout, parent, false);
            }
            break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_schedule_layout, parent, false);
                break;
            case 16:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_schedule_list_layout, parent, false);
                break;
        }
        // the holder reads the view type back from the tag
        view.setTag(viewType);
        // The constructor finds child views for this type only, using the tag set just above.
        return new HomeViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given events into the adapter's own list instead of keeping the caller's list. A
     * null argument leaves the list empty. The type-16 card only rebuilds its inner adapter from
     * this list when it is bound again.
     */
    public void setEvents(List<AlarmItem> events) {
        // Clearing first replaces the contents, so calling this again never adds duplicates from
        // an earlier call.
        this.events.clear();
        if (events != null)
            this.events.addAll(events);
    }

    /**
     * The argument must not be null. The clone keeps later changes the caller makes to its
     * Calendar from moving the day this adapter shows.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar)calendar.clone();
    }

    /**
     * Gets the outer adapter position of a tapped row, after the visitor-mode check has passed.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Each holder fills only the fields for its own view type and leaves the rest null. The bind
     * methods must therefore only run on holders of the matching type.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout todayLayout;
        public TextView holidayDesc, holidayTodayText, holidayText, dayAfter;
        public TextView holidayDate, moreButton, holidayMonth, holidayDay, holidayTodayDate, todayDayAfter;
        public RelativeLayout holidayItemLayout, holidayItemLayout1, holidayItemLayout2;
        public TextView holidayText1, holidayDate1, holidayMonth1, holidayDay1, dayAfter1;
        public TextView holidayText2, holidayDate2, holidayMonth2, holidayDay2, dayAfter2;
        public LinearLayout holidayLayout;

        public LinearLayout almanacLayout;
        public TextView almanacLunarText, week, lunarYearMonth, almanacDayAfter, festival, yiText, jiText;

        public ImageView noScheduleAddButton, addScheduleButton;
        public TextView scheduleTitle;
        public RecyclerView scheduleRecycler;

        public RelativeLayout weatherLayout, hasWeatherLayout;
        public TextView noWeatherText, cityText, currentTemp, currentCondition, highLowTemp;
        public TextView qualityText;
        public ImageView locationIcon, weatherIcon, qualityIcon;

        public LinearLayout constellationLayout;
        public TextView overallFortune, constellationName, constellationDate;
        public ImageView constellationIcon, star1, star2, star3, star4, star5, changeConstellationButton;

        public RelativeLayout measureLayout;
        public TextView measureName, measureTitle1, measureTitle2, measureTitle3,
            measureTitle4, measureTitle5, measureTitle6, measureTitle7, measureTitle8;
        public ImageView measureIcon1, measureIcon2, measureIcon3, measureIcon4,
                measureIcon5, measureIcon6, measureIcon7, measureIcon8, showButton;
        public RelativeLayout measureMoreLayout;
        public RelativeLayout dreamLayout, baziLayout;
        public TextView dreamName, dreamTitle, dreamDesc;
        public ImageView dreamIcon;
        public RoundImageView roundImage;

        public View spareView;

        /**
         * The row's tag must hold an Integer view type when this runs. onCreateViewHolder sets it
         * just before calling the constructor.
         */
        public HomeViewHolder(View view) {
            super(view);
            // Unboxing fails if the tag is missing or not an Integer.
            int type = (Integer)view.getTag();
            // Types 5, 2, 3, 4, 14, 1 and 16 each find their own child views. Type 0 finds none,
            // so its holder has every field null.
            if (type == 5) {
                holidayLayout = (LinearLayout)view.findViewById(R.id.holiday_layout);
                todayLayout = (RelativeLayout)view.findViewById(R.id.item_today_layout);
                holidayDesc = (TextView)view.findViewById(R.id.holiday_des);
                holidayTodayDate = view.findViewById(R.id.holiday_today_date);
                holidayTodayText = (TextView)view.findViewById(R.id.holiday_today_text);
                todayDayAfter = (TextView)view.findViewById(R.id.today_day_after);

                holidayItemLayout = (RelativeLayout)view.findViewById(R.id.item_layout);
                holidayMonth = view.findViewById(R.id.holiday_date_month);
                holidayDay = view.findViewById(R.id.holiday_date_day);
                holidayText = (TextView)view.findViewById(R.id.holiday_text);
                holidayDate = (TextView)view.findViewById(R.id.holiday_date);
                dayAfter = (TextView)view.findViewById(R.id.day_after);

                holidayItemLayout1 = (RelativeLayout)view.findViewById(R.id.item_layout1);
                holidayText1 = (TextView)view.findViewById(R.id.holiday_text1);
                holidayDate1 = (TextView)view.findViewById(R.id.holiday_date1);
                holidayMonth1 = view.findViewById(R.id.holiday_date_month1);
                holidayDay1 = view.findViewById(R.id.holiday_date_day1);
                dayAfter1 = (TextView)view.findViewById(R.id.day_after1);

                holidayItemLayout2 = (RelativeLayout)view.findViewById(R.id.item_layout2);
                holidayText2 = (TextView)view.findViewById(R.id.holiday_text2);
                holidayDate2 = (TextView)view.findViewById(R.id.holiday_date2);
                holidayMonth2 = view.findViewById(R.id.holiday_date_month2);
                holidayDay2 = view.findViewById(R.id.holiday_date_day2);
                dayAfter2 = (TextView)view.findViewById(R.id.day_after2);

                moreButton = (TextView)view.findViewById(R.id.more_button);
            } else if (type == 2) {
                almanacLayout = (LinearLayout)view.findViewById(R.id.huangli_layout);
                almanacLunarText = (TextView)view.findViewById(R.id.huangli_lunar_text);
                week = (TextView)view.findViewById(R.id.week);
                lunarYearMonth = (TextView)view.findViewById(R.id.lunar_year_month);
                almanacDayAfter = (TextView)view.findViewById(R.id.day_after);
                festival = (TextView)view.findViewById(R.id.jieri);
                yiText = (TextView)view.findViewById(R.id.yi_text);
                jiText = (TextView)view.findViewById(R.id.ji_text);
            } else if (type == 3) {
                weatherLayout = (RelativeLayout)view.findViewById(R.id.weather_layout);
                hasWeatherLayout = (RelativeLayout)view.findViewById(R.id.has_weather_layout);
                noWeatherText = (TextView)view.findViewById(R.id.no_weather);
                locationIcon = (ImageView)view.findViewById(R.id.location_img);
                cityText = (TextView)view.findViewById(R.id.city);
                currentTemp = (TextView)view.findViewById(R.id.curr_temp);
                currentCondition = (TextView)view.findViewById(R.id.curr_condition);
                qualityText = (TextView)view.findViewById(R.id.quality_text);
                highLowTemp = (TextView)view.findViewById(R.id.high_low_temp);
                weatherIcon = (ImageView)view.findViewById(R.id.weather_img);
                qualityIcon = (ImageView)view.findViewById(R.id.quality_icon);
            } else if (type == 4) {
                constellationLayout = (LinearLayout)view.findViewById(R.id.xingzuo_layout);
                constellationIcon = view.findViewById(R.id.xingzuo_icon);
                overallFortune = (TextView)view.findViewById(R.id.zongheyunshi);
                constellationName = (TextView)view.findViewById(R.id.name);
                constellationDate = (TextView)view.findViewById(R.id.date);
                star1 = (ImageView)view.findViewById(R.id.star1);
                star2 = (ImageView)view.findViewById(R.id.star2);
                star3 = (ImageView)view.findViewById(R.id.star3);
                star4 = (ImageView)view.findViewById(R.id.star4);
                star5 = (ImageView)view.findViewById(R.id.star5);
                changeConstellationButton = (ImageView) view.findViewById(R.id.change_xing_zuo);
            }
            else if (type == 14) {
                measureLayout = view.findViewById(R.id.measure_layout);
                measureName = view.findViewById(R.id.name);
                measureMoreLayout = view.findViewById(R.id.more_layout);

                dreamLayout = view.findViewById(R.id.dream_layout);
                dreamName = view.findViewById(R.id.dream_name);
                dreamTitle = view.findViewById(R.id.dream_title);
                dreamDesc = view.findViewById(R.id.des);
                dreamIcon = view.findViewById(R.id.icon);

                showButton = view.findViewById(R.id.show_bt);

                baziLayout = view.findViewById(R.id.bazi_layout);
                roundImage = view.findViewById(R.id.image);
                measureIcon1 = view.findViewById(R.id.icon1);
                measureIcon2 = view.findViewById(R.id.icon2);
                measureIcon3 = view.findViewById(R.id.icon3);
                measureIcon4 = view.findViewById(R.id.icon4);
                measureIcon5 = view.findViewById(R.id.icon5);
                measureIcon6 = view.findViewById(R.id.icon6);
                measureIcon7 = view.findViewById(R.id.icon7);
                measureIcon8 = view.findViewById(R.id.icon8);
                measureTitle1 = view.findViewById(R.id.title1);
                measureTitle3 = view.findViewById(R.id.title3);
                measureTitle2 = view.findViewById(R.id.title2);
                measureTitle4 = view.findViewById(R.id.title4);
                measureTitle5 = view.findViewById(R.id.title5);
                measureTitle6 = view.findViewById(R.id.title6);
                measureTitle7 = view.findViewById(R.id.title7);
                measureTitle8 = view.findViewById(R.id.title8);
            }
            else if (type == 1) {
                scheduleTitle = view.findViewById(R.id.schedule_title_text);
                scheduleRecycler = (RecyclerView)view.findViewById(R.id.recycler_view);
                noScheduleAddButton = view.findViewById(R.id.no_schedule_add);
                addScheduleButton = view.findViewById(R.id.add_schedule);
            } else if (type == 16) {
                scheduleRecycler = (RecyclerView)view.findViewById(R.id.recycler_view);
                addScheduleButton = view.findViewById(R.id.add_schedule);
            }
            // The whole row is clickable. Buttons inside the card register their own listeners in
            // the bind methods.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // In visitor mode the privacy dialog is shown and the tap goes no further, a pattern
            // repeated by most click handlers below.
            if (calendarPrefs.isVisitorMode()) {
                PrivacyDialogs.showPrivacyDialog(context);
                return;
            }
            // After binding, the tag holds the adapter position set in onBindViewHolder, not the
            // view type.
            int pos = (Integer)view.getTag();
            // The size check drops a tap whose stored position is past the end of the list, which
            // can happen once items has shrunk but the row has not yet been rebound.
            if (listener != null && items.size() > pos)
                listener.onItemClick(pos);
        }
    }

    /**
     * Fills the holiday card from the ItemGroup's event list. Event 0 goes to the larger today
     * block, and events 1, 2 and 3 go to the three smaller rows. Any events after index 3 are not
     * shown.
     */
    private void bindHolidays(HomeViewHolder holder, int position) {
        // The more button is wired on every bind, even when the group has no events.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPrefs.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(context);
                    return;
                }
                Intent intent = new Intent(context, HolidayActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

            }
        });
        // onBindViewHolder has already checked the class. The repeated instanceof test only guards
        // against a direct call with another item.
        CalendarItem item = items.get(position);
        if (item != null && item instanceof ItemGroup) {
            ItemGroup group = (ItemGroup)item;
            // With a null or empty event list nothing below runs, so the four event blocks keep
            // whatever visibility and text they had from an earlier bind.
            if (group.getItems() != null && group.getItems().size() != 0) {
                // A null first event hides the today block. The smaller rows are still filled from
                // events 1 to 3.
                ItemGroup.Event event = group.getItems().get(0);
                if (event != null) {
                    holder.todayLayout.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(event.getDate());
                    String detail = event.getDetail();
                    // The detail is added only when it is non-empty and contains "月". Every "年" in
                    // it becomes "." so it fits the dotted date, giving text like "formatted date
                    // | converted detail".
                    if (!StringUtils.isEmpty(detail) && detail.contains("月"))
                        holder.holidayTodayDate.setText(dateFormat.format(calendar.getTime()) + " | " + event.getDetail().replace("年","."));
                    else
                        holder.holidayTodayDate.setText(dateFormat.format(calendar.getTime()));
                    // DayCountFormatter builds an HTML string for this event's date using the
                    // given color, and Html.fromHtml turns it into styled text.
                    String formatted = DayCountFormatter.formatDayText(context, calendar, "#698E6C");
                    holder.todayDayAfter.setText(Html.fromHtml(formatted));
                    if (!StringUtils.isEmpty(event.getSummary())) {
                        holder.holidayDesc.setText(event.getSummary());
                        holder.holidayDesc.setVisibility(View.VISIBLE);
                    } else
                        holder.holidayDesc.setVisibility(View.GONE);
                    holder.holidayTodayText.setText(event.getName());
                    holder.todayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (calendarPrefs.isVisitorMode()) {
                                PrivacyDialogs.showPrivacyDialog(context);
                                return;
                            }
                            context.startActivity(event.getIntent());
                        }
                    });
                }
                else
                    holder.todayLayout.setVisibility(View.GONE);

                // Each smaller row is hidden either when the list is too short or when the entry
                // at that index is null. This keeps a recycled holder from showing an earlier
                // group's row.
                if (group.getItems().size() > 1) {
                    ItemGroup.Event event2 = group.getItems().get(1);
                    if (event2 != null) {
                        holder.holidayItemLayout.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(event2.getDate());
                        holder.holidayDate.setText(event2.getDetail().replace("年","."));
                        holder.holidayDay.setText(DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH)) + "");
                        // Calendar.MONTH is zero-based, so 1 is added. For example, a MONTH value
                        // of 2 gives 3, which goes through DateUtils.fillZero and then gets "月"
                        // appended.
                        holder.holidayMonth.setText(DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1) + "月");
                        String formatted = DayCountFormatter.formatDayText(context, calendar, "#698E6C");
                        holder.dayAfter.setText(Html.fromHtml(formatted));
                        holder.holidayText.setText(event2.getName());
                        holder.holidayItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (calendarPrefs.isVisitorMode()) {
                                    PrivacyDialogs.showPrivacyDialog(context);
                                    return;
                                }
                                context.startActivity(event2.getIntent());
                            }
                        });
                    }
                    else
                        holder.holidayItemLayout.setVisibility(View.GONE);
                }
                else
                    holder.holidayItemLayout.setVisibility(View.GONE);

                // The same steps as the row above, using the index-2 event and the fields ending
                // in 1.
                if (group.getItems().size() > 2) {
                    ItemGroup.Event event2 = group.getItems().get(2);
                    if (event2 != null) {
                        holder.holidayItemLayout1.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(event2.getDate());
                        holder.holidayDate1.setText(event2.getDetail().replace("年","."));
                        holder.holidayDay1.setText(DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH)) + "");
                        holder.holidayMonth1.setText(DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1) + "月");
                        String formatted = DayCountFormatter.formatDayText(context, calendar, "#698E6C");
                        holder.dayAfter1.setText(Html.fromHtml(formatted));
                        holder.holidayText1.setText(event2.getName());
                        holder.holidayItemLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (calendarPrefs.isVisitorMode()) {
                                    PrivacyDialogs.showPrivacyDialog(context);
                                    return;
                                }
                                context.startActivity(event2.getIntent());
                            }
                        });
                    }
                    else
                        holder.holidayItemLayout1.setVisibility(View.GONE);
                }
                else
                    holder.holidayItemLayout1.setVisibility(View.GONE);

                // The same steps again, using the index-3 event and the fields ending in 2.
                if (group.getItems().size() > 3) {
                    ItemGroup.Event event2 = group.getItems().get(3);
                    if (event2 != null) {
                        holder.holidayItemLayout2.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(event2.getDate());
                        holder.holidayDate2.setText(event2.getDetail().replace("年","."));
                        holder.holidayDay2.setText(DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH)) + "");
                        holder.holidayMonth2.setText(DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1) + "月");
                        String formatted = DayCountFormatter.formatDayText(context, calendar, "#698E6C");
                        holder.dayAfter2.setText(Html.fromHtml(formatted));
                        holder.holidayText2.setText(event2.getName());
                        holder.holidayItemLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (calendarPrefs.isVisitorMode()) {
                                    PrivacyDialogs.showPrivacyDialog(context);
                                    return;
                                }
                                context.startActivity(event2.getIntent());
                            }
                        });
                    }
                    else
                        holder.holidayItemLayout2.setVisibility(View.GONE);
                }
                else
                    holder.holidayItemLayout2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the almanac card. The festival line comes from the adapter's calendar field, not from
     * the item. The other six text fields are copied straight from the HolidayItem getters.
     */
    private void bindAlmanac(HomeViewHolder holder, int position) {
        // Returns without touching the holder when the position is outside the list.
        if (items == null || items.size() <= position || position < 0)
            return;
        CalendarItem item = items.get(position);
        if (item != null && item instanceof HolidayItem) {
            final HolidayItem holidayItem = (HolidayItem)item;
            CalendarProvider provider = new CalendarProvider();
            // CalendarProvider gives a solar-term string and a lunar-festival string for the
            // adapter's calendar. LunarCalendar gives a day string for the same year, 1-based
            // month and day.
            String solarTerm = provider.getSolarTerm(calendar);
            String festival1 = provider.getLunarFestival(new LunarDate(calendar));
            // Calendar.MONTH is zero-based, so 1 is added before the value is passed on.
            String festival2 = new LunarCalendar(context).getDayAlmanac(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            String value = "";
            // Each non-empty piece is wrapped in a font tag with its own color. The first two are
            // followed by three spaces. For example, if only the solar term S is present, the
            // result is "<font color='#B98146'>S</font>" followed by three spaces.
            if (!StringUtils.isEmpty(solarTerm))
                value += "<font color='#B98146'>" + solarTerm + "</font>" + "   ";
            if (!StringUtils.isEmpty(festival1))
                value += "<font color='#B98146'>" + festival1 + "</font>" + "   ";
            if (!StringUtils.isEmpty(festival2))
                value += "<font color='#698E6C'>" + festival2 + "</font>";

            // value starts as "" and is only ever added to, so it is never null. With all three
            // pieces empty, the field is cleared so a recycled holder shows no stale text.
            if (value != null && !value.equals(""))
                holder.festival.setText(Html.fromHtml(value));
            else
                holder.festival.setText("");
            // The getters are mapped to views by position in the layout. Their names do not match
            // the views they fill, so change both together.
            holder.almanacLunarText.setText(holidayItem.getTag());
            holder.week.setText(holidayItem.getDescription());
            holder.almanacDayAfter.setText(holidayItem.getLunarText());
            holder.lunarYearMonth.setText(holidayItem.getExtra());
            holder.yiText.setText(holidayItem.getWorkInfo());
            holder.jiText.setText(holidayItem.getRemark());

            // The listener captures the final holidayItem, so a tap uses the item from this bind
            // even after the holder is recycled.
            holder.almanacLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (calendarPrefs.isVisitorMode()) {
                        PrivacyDialogs.showPrivacyDialog(context);
                        return;
                    }
                    // The item's intent is sent as a broadcast, not used to start an activity as
                    // the other cards' intents are.
                    context.sendBroadcast(holidayItem.getIntent());
                }
            });
        }
    }

    /**
     * Fills the measure card from an ExpandableItem. The child list goes to the eight icon slots.
     * The end item fills the dream block, and the start item fills the bazi block. All three parts
     * are shown only while the item is expanded.
     */
    private void bindMeasure(HomeViewHolder viewHolder, int position) {
        if (items == null)
            return;
        CalendarItem item = items.get(position);
        if (item != null && item instanceof ExpandableItem) {
            ExpandableItem expandable = (ExpandableItem)item;
            // A collapsed item, or one with a null child list, hides the whole measure block but
            // leaves its slots as they were.
            if (expandable.isExpanded() && expandable.getChildren() != null) {
                viewHolder.measureLayout.setVisibility(View.VISIBLE);
                viewHolder.measureName.setText(expandable.getGroupName());
                bindMeasureEntries(viewHolder, expandable.getChildren());
            }
            else
                viewHolder.measureLayout.setVisibility(View.GONE);

            // This handler only shows a toast when no network is available. When a network is
            // present, the tap does nothing.
            viewHolder.measureMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isNetworkAvailable(context))
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                }
            });
            // Hiding first and showing only on a match resets a recycled holder. Without it, the
            // dream block of an earlier item would stay visible.
            viewHolder.dreamLayout.setVisibility(View.GONE);
            // Needs both the expanded flag and a non-null end item. The title and name views both
            // show getCode(), and the button opens getNote() as the "url" extra in
            // WebViewActivity.
            if (expandable.isExpanded() && expandable.getEndItem() != null) {
                final ExpandableItem.ChildItem child = expandable.getEndItem();
                if (child != null) {
                    viewHolder.dreamLayout.setVisibility(View.VISIBLE);
                    viewHolder.dreamName.setText(child.getCode());
                    viewHolder.dreamTitle.setText(child.getCode());
                    viewHolder.dreamDesc.setText(child.getCaption());
                    ImageLoader.with(context).load(child.getLabel()).into(viewHolder.dreamIcon);
                    viewHolder.showButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (calendarPrefs.isVisitorMode()) {
                                PrivacyDialogs.showPrivacyDialog(context);
                                return;
                            }
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", child.getNote());
                            context.startActivity(intent);
                        }
                    });
                }
            }

            // Reset to hidden for the same recycling reason as the dream block above.
            viewHolder.baziLayout.setVisibility(View.GONE);
            // Shown when expanded with a start item. Its label is loaded as the round image, and
            // tapping the block opens the start item's note as the "url" extra.
            if (expandable.isExpanded() && expandable.getStartItem() != null) {
                final ExpandableItem.ChildItem child = expandable.getStartItem();
                viewHolder.baziLayout.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(child.getLabel()).into(viewHolder.roundImage);
                viewHolder.baziLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (calendarPrefs.isVisitorMode()) {
                            PrivacyDialogs.showPrivacyDialog(context);
                            return;
                        }
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Fills the weather card from a LunarDayInfo. The isRestDay flag chooses between the filled
     * weather block and the prompt text. The isLeapMonth flag controls the location icon, and the
     * remaining views take the getters mapped below.
     */
    private void bindWeather(HomeViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        if (item != null && item instanceof LunarDayInfo) {
            final LunarDayInfo info = (LunarDayInfo) item;
            // When true, the filled block is shown and the prompt is hidden. Otherwise the reverse
            // happens in the else branch.
            if (info.isRestDay()) {
                holder.noWeatherText.setVisibility(View.GONE);
                holder.hasWeatherLayout.setVisibility(View.VISIBLE);
                // The icon is shown only when this flag is set and is hidden otherwise, so a
                // recycled holder never keeps it by mistake.
                if (info.isLeapMonth()) {
                    holder.locationIcon.setBackgroundResource(R.drawable.location_icon);
                    holder.locationIcon.setVisibility(View.VISIBLE);
                }
                else
                    holder.locationIcon.setVisibility(View.GONE);
                holder.cityText.setText(info.getSolarDate());
                holder.currentTemp.setText(info.getNote());
                holder.currentCondition.setText(info.getConstellation());
                holder.highLowTemp.setText(info.getGanZhiYear());

                // An empty value leaves the weather icon from the previous bind. A non-empty value
                // must be an integer string, or Integer.parseInt throws NumberFormatException
                // during binding.
                if (!StringUtils.isEmpty(info.getYiText())) {
                    // The parsed code goes to WeatherIconMapper, which returns the drawable
                    // resource id set as the background.
                    int weatherIcon = WeatherIconMapper.getWeatherIcon(Integer.parseInt(info.getYiText()));
                    holder.weatherIcon.setBackgroundResource(weatherIcon);
                }

                // The same parse rule applies here. The integer is passed to AirQualityUtils
                // twice: once for the level text shown after "空气" and once for the icon
                // background.
                if (!StringUtils.isEmpty(info.getGanZhiMonth())) {
                    int aqi = Integer.parseInt(info.getGanZhiMonth());
                    String aqiLevel = AirQualityUtils.getAqiText(context, aqi);
                    holder.qualityText.setText("空气" + aqiLevel);
                    holder.qualityIcon.setBackgroundResource(AirQualityUtils.getAqiBackground(aqi));
                }
            }
            else {
                // Only the visibility of the two blocks and the prompt text change here. The
                // filled block's views keep their old values while hidden.
                holder.hasWeatherLayout.setVisibility(View.GONE);
                holder.noWeatherText.setVisibility(View.VISIBLE);
                holder.noWeatherText.setText("添加城市");
            }
            holder.weatherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (calendarPrefs.isVisitorMode()) {
                        PrivacyDialogs.showPrivacyDialog(context);
                        return;
                    }
                    context.startActivity(info.getIntent());

                }
            });
        }
    }

    /**
     * Fills the card for an ActionItem. The saved index from xingZuoPrefs picks the icon and name,
     * the item supplies the headline, hint and a star count, and two buttons open the item's
     * intent or the XingZuoDialog chooser.
     */
    private void bindConstellation(HomeViewHolder viewHolder, int position) {
        CalendarItem item = items.get(position);
        if (item != null && item instanceof ActionItem) {
            final ActionItem action = (ActionItem)item;

            if (xingZuoPrefs != null){
                // Only indexes 0 to 11 are used to read XingZuoActivity's arrays. Any other value
                // leaves the icon and name from the last bind.
                int index = xingZuoPrefs.getPosition();
                // The upper bound of 12 matches the array length this code relies on. An index of
                // 12 or more would be out of bounds in both arrays.
                if (index >= 0 && index < 12) {
                    int resid = XingZuoActivity.zodiacStarImages[index];
                    Bitmap starIcon = BitmapFactory.decodeResource(context.getResources(), resid);
                    // The decoded bitmap is recolored with R.color.main_color through
                    // BitmapUtils.tint before being shown.
                    starIcon = BitmapUtils.tint(starIcon, context.getResources().getColor(R.color.main_color));
                    viewHolder.constellationIcon.setImageBitmap(starIcon);
                    viewHolder.constellationName.setText(XingZuoActivity.zodiacNames[index]);
                }
            }
            viewHolder.constellationDate.setText(action.getHeadline());
            viewHolder.overallFortune.setText(action.getHint());

            // All five stars are reset to the plain drawable first, so only the stars for the
            // current level end up selected.
            viewHolder.star1.setBackgroundResource(R.drawable.xz_star_icon);
            viewHolder.star2.setBackgroundResource(R.drawable.xz_star_icon);
            viewHolder.star3.setBackgroundResource(R.drawable.xz_star_icon);
            viewHolder.star4.setBackgroundResource(R.drawable.xz_star_icon);
            viewHolder.star5.setBackgroundResource(R.drawable.xz_star_icon);
            int level = 0;
            // An empty caption leaves level at 0. A non-empty one must parse as an integer, or the
            // bind throws NumberFormatException.
            if (!StringUtils.isEmpty(action.getCaption()))
                level = Integer.parseInt(action.getCaption());
            // The first level stars get the selected drawable. For example, a caption of "3" marks
            // star1 to star3 and leaves star4 and star5 plain. A level of 0, or any value outside
            // 1 to 5, leaves all five plain.
            if (level == 1)
                viewHolder.star1.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
            else if (level == 2) {
                viewHolder.star1.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star2.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
            }
            else if (level == 3) {
                viewHolder.star1.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star2.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star3.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
            }
            else if (level == 4) {
                viewHolder.star1.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star2.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star3.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star4.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
            }
            else if (level == 5) {
                viewHolder.star1.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star2.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star3.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star4.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
                viewHolder.star5.setBackgroundResource(R.drawable.xz_zonghe_icon_sel);
            }

            // Tapping the card body starts the action item's launch intent, after the visitor-mode
            // check.
            viewHolder.constellationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (calendarPrefs.isVisitorMode()) {
                        PrivacyDialogs.showPrivacyDialog(context);
                        return;
                    }
                    context.startActivity(action.getLaunchIntent());

                }
            });
            viewHolder.changeConstellationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (calendarPrefs.isVisitorMode()) {
                        PrivacyDialogs.showPrivacyDialog(context);
                        return;
                    }
                    // The activity is found from the tapped view through ActivityUtils, not from
                    // the context field. The request code is
                    // XingZuoActivity.REQUEST_CHOOSE_ZODIAC.
                    Intent intent = new Intent(context ,XingZuoDialog.class);
                    // The result comes back to the hosting activity's onActivityResult.
                    ActivityUtils.getActivity(view).startActivityForResult(intent, XingZuoActivity.REQUEST_CHOOSE_ZODIAC);
                }
            });
        }
    }

    /**
     * Fills the day-schedule card from an OptionItem's options. A non-empty list gets a count
     * title and a nested list. An empty or missing list gets the empty title and the larger add
     * button. Both add buttons open AllEdit for the adapter's day.
     */
    private void bindDaySchedules(HomeViewHolder holder, int position) {
        if (items == null)
            return;
        CalendarItem item = items.get(position);
        if (item != null && item instanceof OptionItem) {
            OptionItem options = (OptionItem)item;
            // A null list is treated the same as an empty one, so both reach the "(无)" branch
            // below.
            if (options.getOptions() != null && options.getOptions().size() > 0) {
                // The count is placed in the parentheses. For example, three options give
                // "今日事件(3)".
                holder.scheduleTitle.setText("今日事件(" + options.getOptions().size() + ")");
                holder.noScheduleAddButton.setVisibility(View.GONE);
                holder.addScheduleButton.setVisibility(View.VISIBLE);
                holder.scheduleRecycler.setVisibility(View.VISIBLE);
                // A new ScheduleListAdapter is made on each bind from the adapter's calendar and
                // this item's options, so the inner list always matches the current item.
                ScheduleListAdapter adapter = new ScheduleListAdapter(context, calendar, options.getOptions());
                // Turning off vertical scrolling keeps the nested list from scrolling by itself,
                // so the outer list does the scrolling.
                LinearLayoutManager manager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
                };
                holder.scheduleRecycler.setLayoutManager(manager);
                // setHasFixedSize tells the inner RecyclerView that content changes do not alter
                // its own size.
                holder.scheduleRecycler.setHasFixedSize(true);
                holder.scheduleRecycler.setAdapter(adapter);
            }
            else {
                holder.scheduleTitle.setText("今日事件(无)");
                holder.noScheduleAddButton.setVisibility(View.VISIBLE);
                holder.addScheduleButton.setVisibility(View.GONE);
                holder.scheduleRecycler.setVisibility(View.GONE);
            }
        }
        else {
            // This branch runs only if the item is not an OptionItem. onBindViewHolder never calls
            // this method with such an item.
            holder.scheduleTitle.setText("今日事件(无)");
            holder.noScheduleAddButton.setVisibility(View.VISIBLE);
            holder.addScheduleButton.setVisibility(View.GONE);
            holder.scheduleRecycler.setVisibility(View.GONE);
        }
        // Both add buttons start AllEdit for a result with request code 123. The "starttime" extra
        // is the adapter calendar's time in milliseconds, read when the button is tapped rather
        // than when the card is bound.
        holder.addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPrefs.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(context);
                    return;
                }
                Intent intent = new Intent(context, AllEdit.class);
                // Because the calendar is read at tap time, a later setCalendar call changes the
                // start time even without a rebind.
                intent.putExtra("starttime", calendar.getTimeInMillis());
                // The hosting activity is found from the view, so its onActivityResult receives
                // request code 123.
                ActivityUtils.getActivity(view).startActivityForResult(intent, 123);
            }
        });
        // Does the same as the other add button. The two are alternatives, and only one is visible
        // at a time, depending on whether the list is empty.
        holder.noScheduleAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPrefs.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(context);
                    return;
                }
                Intent intent = new Intent(context, AllEdit.class);
                intent.putExtra("starttime", calendar.getTimeInMillis());
                ActivityUtils.getActivity(view).startActivityForResult(intent, 123);
            }
        });
    }

    /**
     * Binds the full schedule list built from the stored events.
     */
    private void bindSchedulePlaceholder(HomeViewHolder holder, int position) {
        // Builds the full schedule list card from the adapter's events list. The new
        // CalendarListAdapter and its layout manager are stored in fields so that scrollToDate can
        // reach them later.
        if (items == null)
            return;
        CalendarItem item = items.get(position);
        if (item != null)
        {
            // Each bind replaces the stored adapter, so scrollToDate always works on the list
            // shown by the latest bound type-16 card.
            scheduleAdapter = new CalendarListAdapter(context, events, true);
            // Like the day list, vertical scrolling is turned off so the outer list handles
            // scrolling. This field is also the manager that scrollToDate moves.
            layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.scheduleRecycler.setLayoutManager(layoutManager);
            holder.scheduleRecycler.setHasFixedSize(true);
            holder.scheduleRecycler.setAdapter(scheduleAdapter);
            // Inside this listener, position is a row of the inner list and shadows the method's
            // adapter position.
            scheduleAdapter.setListener(new CalendarListAdapter.OnDayClickListener() {
                @Override
                public void onItemClick(int position) {
                    // getItem can return different types. A null row is ignored.
                    Object o = scheduleAdapter.getItem(position);
                    if (o != null) {
                        // OptionItem rows go to ScheduleList.openSchedule. RepeatingItem rows open
                        // one of three editors, and any other type is ignored.
                        if (o instanceof OptionItem)
                            ScheduleList.openSchedule(context, (OptionItem)o);
                        else if (o instanceof RepeatingItem) {
                            RepeatingItem repeatingItem = (RepeatingItem)o;
                            Intent intent = null;
                            // A repeat count of 0 opens the birthday editor, 1 the memorial
                            // editor and any other count the days-matter editor. The item's time
                            // in milliseconds is passed as the "id" extra.
                            if (repeatingItem.getRepeatCount() == 0)
                                intent = new Intent(context, EditBirthdayActivity.class);
                            else if (repeatingItem.getRepeatCount() == 1)
                                intent = new Intent(context, EditMemorialActivity.class);
                            else
                                intent = new Intent(context, EditDaysMatterActivity.class);
                            // Every editor gets the flag "isFromBirthdayList" set to true,
                            // whichever of the three classes was picked.
                            intent.putExtra("isFromBirthdayList", true);
                            intent.putExtra("id", repeatingItem.getTimeMillis());
                            context.startActivity(intent);

                        }
                    }
                }

                // Returning false reports the long press as not handled. Nothing else happens on a
                // long press.
                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
        }
        // Unlike the day card, this add button is wired even when the item is null. It uses the
        // same AllEdit intent, extra and request code 123.
        holder.addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarPrefs.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(context);
                    return;
                }
                Intent intent = new Intent(context, AllEdit.class);
                intent.putExtra("starttime", calendar.getTimeInMillis());
                ActivityUtils.getActivity(view).startActivityForResult(intent, 123);
            }
        });
    }

    /**
     * Puts up to eight children into the fixed icon and title slots in list order. Children after
     * the eighth are ignored. When there are fewer than eight, the unused slots keep whatever an
     * earlier bind put there.
     */
    private void bindMeasureEntries(HomeViewHolder holder, List<ExpandableItem.ChildItem> entries) {
        // The loop runs over the whole list, but only indexes 0 to 7 match a branch, so any later
        // child does nothing.
        for (int i = 0; i < entries.size(); i++) {
            final ExpandableItem.ChildItem child = entries.get(i);
            // Each slot loads the child's label into its icon and shows getCode() as its title.
            // Tapping opens getNote() as the "url" extra in WebViewActivity. Unlike most handlers
            // in this adapter, these taps do not check visitor mode.
            if (i == 0) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon1);
                holder.measureTitle1.setText(child.getCode());
                holder.measureIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 1) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon2);
                holder.measureTitle2.setText(child.getCode());
                holder.measureIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 2) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon3);
                holder.measureTitle3.setText(child.getCode());
                holder.measureIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 3) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon4);
                holder.measureTitle4.setText(child.getCode());
                holder.measureIcon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 4) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon5);
                holder.measureTitle5.setText(child.getCode());
                holder.measureIcon5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 5) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon6);
                holder.measureTitle6.setText(child.getCode());
                holder.measureIcon6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 6) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon7);
                holder.measureTitle7.setText(child.getCode());
                holder.measureIcon7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
            else if (i == 7) {
            	ImageLoader.with(context).load(child.getLabel()).into(holder.measureIcon8);
                holder.measureTitle8.setText(child.getCode());
                holder.measureIcon8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", child.getNote());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
