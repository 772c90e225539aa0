/*
 * Binds a list of Reminder objects as holiday rows. Each row shows the name, the holiday and
 * adjustment text, a day count, a start date parsed from the reminder's note, the weekday and a
 * relative-day label. The label's colour depends on whether the date is today or later versus
 * already past. Only row 0 shows the top block with the year and its ganzhi and zodiac. That year
 * comes from the filter string when it is set, otherwise from the current year.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import almanac.LunarCalendar;
import app.calendar.reminder.DateUtils;
import app.calendar.reminder.Reminder;
import util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.HolidayViewHolder> {
    public List<Reminder> holidays;
    public OnHolidayClickListener listener;
    /**
     * An empty filter means the current year. A non-empty filter is passed to Integer.valueOf, so
     * it must be a plain integer string or binding throws NumberFormatException.
     */
    public String filter = "";
    public Context context;

    public HolidayListAdapter(Context context, List<Reminder> holidayList) {
        this.context = context;
        holidays = holidayList;
        if (holidays == null) {
            holidays = new ArrayList<>();
        }
    }

    public interface OnHolidayClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //----------上半部分Item内容----
        public TextView adjustmentView;
        public TextView holidayDaysView;
        public TextView startDateView;
        public TextView weekView;
        public TextView dayAfterView;
        public TextView holidayCountView;
        public TextView nameView;

        public TextView lunarYearView;
        public TextView titleView;

        public RelativeLayout topLayout;
        public RelativeLayout itemLayout;

        public HolidayViewHolder(View itemView) {
            super(itemView);
            int type = (int) itemView.getTag();
            titleView = (TextView) itemView.findViewById(R.id.title);
            lunarYearView = (TextView) itemView.findViewById(R.id.lunar_year_text);
            nameView = itemView.findViewById(R.id.name);
            startDateView = itemView.findViewById(R.id.start_date);
            adjustmentView = itemView.findViewById(R.id.tiaoxiu_text);
            holidayDaysView = itemView.findViewById(R.id.jiaqi_text);
            holidayCountView = itemView.findViewById(R.id.hol_num);
            weekView = itemView.findViewById(R.id.week);
            dayAfterView = itemView.findViewById(R.id.day_after);

            topLayout = itemView.findViewById(R.id.top_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // Clicks are forwarded only when the tagged position is still inside the list.
            if (listener != null && holidays.size() > position) {
                listener.onItemClick(position);
            }
        }
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holiday_item_layout, parent, false);
        // The holder constructor reads this tag, so it must be set before the holder is built.
        itemView.setTag(viewType);
        return new HolidayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HolidayViewHolder holder, int position) {
        // This overwrites the view-type tag with the position that onClick reads.
        holder.itemView.setTag(position);
        bindHoliday(holder, position);
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

    /**
     * Fills one holiday row. A null reminder returns before anything is set, including the top
     * block's visibility.
     */
    private void bindHoliday(HolidayViewHolder holder, int position) {
        Reminder holiday = holidays.get(position);
        if (holiday == null) {
            return;
        }
        int year;
        if (StringUtils.isEmpty(filter)) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            holder.titleView.setText("" + year);
        } else {
            holder.titleView.setText("" + filter);
            year = Integer.valueOf(filter);
        }

        LunarCalendar calendar = new LunarCalendar(context);
        // Both calls get the same fixed (6, 6) arguments, so the ganzhi and zodiac are computed
        // for one point in the chosen year.
        String ganzhiYearStr = LunarCalendar.getYearGanZhi(year, 6, 6);//甲乙丙...
        String animal = LunarCalendar.getZodiac(year, 6, 6);//属相

        holder.lunarYearView.setText(ganzhiYearStr + "•" + animal);
        String lunarName = holiday.getTitle();
        holder.nameView.setText(lunarName);
        holder.holidayDaysView.setText("假期：" + holiday.getTag());
        // An empty category hides the adjustment line. Because holders are recycled, the visible
        // branch must explicitly set VISIBLE again.
        if (StringUtils.isEmpty(holiday.getCategory())) {
            holder.adjustmentView.setVisibility(View.GONE);
        } else {
            holder.adjustmentView.setVisibility(View.VISIBLE);
            holder.adjustmentView.setText("调休：" + holiday.getCategory());
        }
        holder.holidayCountView.setText(holiday.getContent() + "天假");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            // The note must be in yyyy-MM-dd form. On a ParseException the date, weekday and
            // relative-day views keep their previous text, but the top-block visibility below is
            // still applied.
            date = simpleDateFormat.parse(holiday.getNote());
            Calendar holidayDate = Calendar.getInstance();
            holidayDate.setTime(date);
            // Calendar months are zero-based, so a month index of 4 is shown as 5 after the +1.
            // Both month and day go through DateUtils.fillZero.
            holder.startDateView.setText(DateUtils.fillZero(holidayDate.get(Calendar.MONTH) +1) + "." + DateUtils.fillZero(holidayDate.get(Calendar.DATE)));
            //星期几
            int day = holidayDate.get(Calendar.DAY_OF_WEEK);
            holder.weekView.setText(DateUtils.getChineseWeekday(day));
            int daysTo = app.calendar.reminder.DateUtils.daysBetween(new Date(), holidayDate.getTime());
            // Zero counts with the future, so the current day uses the first colour. The same
            // colour string is passed into getDayAfterText for its HTML markup.
            if (daysTo >= 0) {
                holder.dayAfterView.setTextColor(Color.parseColor("#698E6C"));
                holder.dayAfterView.setText(Html.fromHtml(app.calendar.reminder.DateUtils.getDayAfterText(context, holidayDate, "#698E6C")));
            } else {
                holder.dayAfterView.setTextColor(Color.parseColor("#6C6C6C"));
                holder.dayAfterView.setText(Html.fromHtml(app.calendar.reminder.DateUtils.getDayAfterText(context, holidayDate, "#6C6C6C")));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only the first row carries the year header. Other rows must hide it explicitly, because
        // a recycled holder may have shown it.
        if (position == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
    }


    /**
     * This only stores the value. Rows already bound keep their old year until they are bound
     * again.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }


}
