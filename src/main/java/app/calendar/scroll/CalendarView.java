/*
 * Layout hosting a RecyclerView of calendar rows whose shared list is rebuilt by loadItems. In
 * schedule-list mode the list holds one event header row, while the month's AlarmItems are
 * fetched, cached in events, filtered against the selected day and passed to HomeAdapter.
 * Otherwise the list holds almanac, today's schedule, weather, horoscope and festival sections.
 * The public methods pass bit flags naming the sections to rebuild, carry the rest over by row
 * type and then notify the adapter. Date setters clone the given Calendar into selectedDate and
 * push it to the adapter before refreshing.
 */
package app.calendar.scroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.draverix.calendar.R;
import com.draverix.calendar.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.HomeAdapter;
import app.calendar.model.CalendarItem;
import app.calendar.model.CalendarItemBuilder;
import app.calendar.model.OptionItem;
import app.calendar.net.AlarmItem;
import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;
import app.prefs.CalendarPrefs;

public class CalendarView extends RelativeLayout {
    // bit flags selecting which sections loadItems rebuilds
    private static final int DAILY_EVENTS = 0x2;
    private static final int HUANGLI_DETAIL = 0x4;
    private static final int WEATHER_INFO = 0x8;
    private static final int CONSTELLATION = 0x10;
    private static final int FESTIVALS = 0x20;
    private static final int LUNAR_SCHEDULES = 0x10000;
    /**
     * Integer.MAX_VALUE sets bits 0 through 30, so every flag test in loadItems passes and all
     * sections are rebuilt.
     */
    private static final int allInfo = Integer.MAX_VALUE;

    public Context context;
    public RecyclerView recyclerView;
    /**
     * The same list object is handed to HomeAdapter in init; loadItems clears and refills it in
     * place and never reassigns it.
     */
    public ArrayList<CalendarItem> items = new ArrayList<>();
    public HomeAdapter adapter;
    public Calendar selectedDate;
    public CalendarPrefs settings;
    public CustomLinearLayoutManager layoutManager;
    public float density;
    /**
     * Holds the month fetched by the last reloading call to loadItems and is null until then;
     * later calls within the same month refilter it without fetching again.
     */
    public List<AlarmItem> events = null;

    public CalendarView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }
    
    /**
     * Returns a new list of the items whose type equals the argument, in their original order, and
     * an empty list when none match.
     */
    private List<CalendarItem> filterByType(List<CalendarItem> calendarItems, int type){
        List<CalendarItem>list = new ArrayList<>();
        for(CalendarItem item : calendarItems){
            if(item.getType() == type)
                list.add(item);
        }
        return list;
    }
    
    /**
     * Rebinds one visible row directly through the adapter, and returns without effect when that
     * position has no attached holder or the holder is not a HomeViewHolder.
     */
    private void rebindItem(int position){
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh == null || !(vh instanceof HomeAdapter.HomeViewHolder)) return;
        HomeAdapter.HomeViewHolder holder = (HomeAdapter.HomeViewHolder)vh;
        adapter.onBindViewHolder(holder, position);
    }

    /**
     * A section whose bit is set in codes is built afresh, and any other section is copied from
     * the previous list by row type. For example, codes HUANGLI_DETAIL (0x4) rebuilds only the
     * almanac rows and keeps the schedule, weather, horoscope and festival rows. Callers must
     * notify the adapter afterwards.
     */
    private void loadItems(int codes, boolean reloadItems) {
        // The snapshot is taken first because items is cleared next; every carried-over row comes
        // from this copy.
        List<CalendarItem>oldItems = new ArrayList<>();
        oldItems.addAll(items);
        items.clear();

        if(settings.isScheduleListShown()){
            List<AlarmItem> temp;
            // A refetch needs both the schedule bit and reloadItems to be true; otherwise the else
            // branch refilters the cached month.
            if((codes & LUNAR_SCHEDULES) > 0 && reloadItems){
                // The fetch covers the whole month of selectedDate: for a 30-day month, start is
                // day 1 and end is day 30, both keeping the selected time of day.
                Calendar start = (Calendar) selectedDate.clone();
                start.set(Calendar.DAY_OF_MONTH, 1);
                Calendar end = (Calendar) selectedDate.clone();
                end.set(Calendar.DAY_OF_MONTH, selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                events = CalendarItemBuilder.getScheduleAndMarks(context, start, end);
                temp = new ArrayList<>();
                
                // keep only the events on or after the selected day
                if(events!=null && events.size()>0){
                    int eventCount = events.size();
                    for(int j=0;j<eventCount;j++){
                        AlarmItem event = events.get(j);
                        if(event.date == null) continue;
                        int days = LunarDateUtil.daysBetween(selectedDate, event.date);
                        if(days >= 0){
                            temp.add(event);
                        }
                    }
                }
                adapter.setEvents(temp);
                List<CalendarItem> section = new ArrayList<>();
                // A single OptionItem typed TYPE_EVENT is the section row; the events themselves
                // reach the adapter through setEvents and never enter items.
                CalendarItem title = new OptionItem();
                title.setType(CalendarItem.TYPE_EVENT);
                section.add(title);
                items.addAll(section);
            }
            else{
                // Refilters the cached month against the new selected day without a fetch. When
                // the cache is null or empty, setEvents is not called and the adapter keeps the
                // events it already had.
                if(events!=null && events.size()>0){
                    temp = new ArrayList<>();
                    int eventCount = events.size();
                    for(int j=0;j<eventCount;j++){
                        AlarmItem event = events.get(j);
                        if(event.date != null){
                            int days = LunarDateUtil.daysBetween(selectedDate, event.date);
                            if(days >= 0){
                                temp.add(event);
                            }
                        }
                    }
                    adapter.setEvents(temp);
                }
                // Carries over the header row built by an earlier reload; this adds nothing when
                // no reload has built one yet.
                items.addAll(filterByType(oldItems,CalendarItem.TYPE_EVENT));
            }
        }
        else{

            // The add order sets the display order: almanac, today's schedule, weather, horoscope,
            // festivals. With the almanac or horoscope setting off, its rows are dropped rather
            // than carried over.
            if(settings.isShowHuangli()){
                if((codes & HUANGLI_DETAIL) > 0){
                    items.addAll(CalendarItemBuilder.getAlmanacItems(getContext(), selectedDate));
                }else{
                    items.addAll(filterByType(oldItems, CalendarItem.TYPE_LUNAR_DAY));
                }
            }
            
            if((codes & DAILY_EVENTS) > 0){
                items.addAll(CalendarItemBuilder.getTodayScheduleItems(getContext(), selectedDate));
            }else{
                items.addAll(filterByType(oldItems, CalendarItem.TYPE_SOLAR));
            }
            
            if((codes & WEATHER_INFO) > 0){
                // Weather is built for the current moment from Calendar.getInstance(), not for
                // selectedDate.
                items.addAll(CalendarItemBuilder.getWeatherItems(getContext(), Calendar.getInstance()));
            }else{
                items.addAll(filterByType(oldItems, CalendarItem.TYPE_TODAY));
            }
            if(settings.isFirstShowXingzuo()){
                if((codes & CONSTELLATION) > 0){
                    items.addAll(CalendarItemBuilder.getConstellationItems(getContext(), selectedDate));
                }else{
                    items.addAll(filterByType(oldItems, CalendarItem.TYPE_EXTRA));
                }
            }
            if((codes & FESTIVALS) > 0){
                items.addAll(CalendarItemBuilder.getFestivalItems(getContext(), selectedDate));
            }else{
                items.addAll(filterByType(oldItems, CalendarItem.TYPE_ALMANAC));
            }
        }
        oldItems.clear();
    }

    public void init(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        RelativeLayout layout = (RelativeLayout)RelativeLayout.inflate(context, R.layout.info_layout, null);
        recyclerView = (RecyclerView)layout.findViewById(R.id.recycler_view);
        settings = new CalendarPrefs(context);
        selectedDate = Calendar.getInstance();
        
        // items must already exist here because the adapter receives this same list.
        adapter = new HomeAdapter(context, items);
        layoutManager = new CustomLinearLayoutManager(this.context);
        layoutManager.setScrollEnabled(false);

        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // This manager replaces the CustomLinearLayoutManager set just above, while the
        // layoutManager field still refers to the scroll-disabled instance.
        recyclerView.setLayoutManager(new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                return true;
            }

            @Override
            public void onMeasure(RecyclerView.Recycler recycler,
                                  RecyclerView.State state,
                                  int widthSpec, int heightSpec) {

                // The child count is zero before the first layout pass, so the first measure falls
                // back to the default and the three-row height applies only once children exist.
                int childCount = getChildCount();
                if (childCount > 0) {
                    // measure the first child and set the height of RecyclerView to 3x of child height
                    View v = recycler.getViewForPosition(0);
                    measureChild(v, widthSpec, heightSpec);
                    setMeasuredDimension(MeasureSpec.getSize(widthSpec),
                            v.getMeasuredHeight() * 3);
                } else {
                    super.onMeasure(recycler,state,widthSpec, heightSpec);
                }

            }

        });
        // The minimum height is the screen height minus the status bar plus 50 times the density
        // truncated to int: a 2000 px screen, a 60 px status bar and a density of 2.75 give 2000 -
        // 60 + 2*50 = 2040.
        setRecyclerViewMinHeight(StatusBarUtils.getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context) 
            + (int)StatusBarUtils.getDensity(context) * 50);
        addView(layout);
        // Runs last because loadItems reads settings, selectedDate and adapter, all of which are
        // set above.
        loadItems(allInfo, true);
        adapter.notifyDataSetChanged();
    }

    public void refresh(int codes){
        // Always refetches, the same as refreshFiltered(codes, true).
        loadItems(codes, true);	
        adapter.notifyDataSetChanged();
    }
    
    public void refreshFiltered(int codes, boolean reloadItems){
        loadItems(codes, reloadItems);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Ignored in schedule-list mode; otherwise it rebuilds only the almanac section for the new
     * day.
     */
    public void setDate(Calendar day){
        if(!settings.isScheduleListShown()){
            selectedDate = (Calendar)day.clone();
            adapter.setCalendar(selectedDate);
            refresh(HUANGLI_DETAIL);
        }
    }
    
    public void onDateChanged(Calendar day){
        // Computed before selectedDate is overwritten, because it compares the new day with the
        // old one.
        boolean sameYM = LunarDateUtil.isSameYearAndMonth(day, selectedDate);
        selectedDate = (Calendar) day.clone();
        adapter.setCalendar(selectedDate);
            if(settings.isScheduleListShown()){
                // Within the same month the cached events are only refiltered; a new month
                // triggers a fetch for that month.
                if(sameYM){
                    refreshFiltered(LUNAR_SCHEDULES, false);
                }
                else{
                    refreshFiltered(LUNAR_SCHEDULES, true);
                }
                adapter.scrollToDate(selectedDate);
            }
            else{
                refresh(DAILY_EVENTS);
            }
    }
    
    /**
     * Rebuilds every section for the new day, unlike setDate and onDateChanged.
     */
    public void showDate(Calendar day){
        selectedDate = (Calendar)day.clone();
        adapter.setCalendar(selectedDate);
        refresh(allInfo);
    }
    
    public void setRecyclerViewMinHeight(int height){
        if(recyclerView!=null){
            recyclerView.setMinimumHeight(height);
        }
    }
    
    /**
     * Updates the day held here and by the adapter without rebuilding items; the next refresh uses
     * it.
     */
    public void setTime(Calendar date){
        selectedDate = (Calendar)date.clone();
        adapter.setCalendar(selectedDate);
    }
}
