/*
 * Shows a flat list of HolidayItem entries as two kinds of row. Type 0 entries are year headers
 * showing the year with a lunar and almanac line, and every other type is a holiday row with its
 * dates, a countdown and a background chosen by its neighbours. getItemViewType returns the item's
 * type, and onCreateViewHolder inflates the matching layout and tags the view with that type so
 * HolidayViewHolder knows which child views to look up. onBindViewHolder then replaces the tag
 * with the adapter position, which the holder's click handler reads back to pass a holiday's name
 * and formatted date to HolidayClickListener.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import almanac.LunarCalendar;
import app.calendar.net.HolidayItem;
import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;
import com.draverix.calendar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holiday list adapter with year header items and holiday items
 */
public class HolidayListAdapter2 extends RecyclerView.Adapter<HolidayListAdapter2.HolidayViewHolder> {

    public Context context;
    public List<HolidayItem> items;
    public HolidayClickListener clickListener;

    public int selectedIndex = 0;

    /**
     * The caller's list reference is kept as is; a null list is replaced by an empty ArrayList so
     * getItemCount and index lookups have a list to work on.
     */
    public HolidayListAdapter2(Context context, List<HolidayItem> items) {
        this.context = context;
        this.items = items;
        if (this.items == null)
            this.items = new ArrayList<>();

    }

    /**
     * Header row: the item's name must parse as an integer year, or Integer.valueOf throws
     * NumberFormatException. Month and day come from the current date, so a name of "2025" bound
     * on 3 October looks up lunar date and almanac for (2025, 10, 3); Calendar.MONTH is
     * zero-based, hence the +1.
     */
    private void bindDateItem(HolidayViewHolder holder, HolidayItem item) {
        String year = item.getName();

        Calendar calendar = Calendar.getInstance();
        new LunarCalendar(context);
        String lunarDateText = LunarCalendar.getLunarDate(
                Integer.valueOf(year), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String shouldString = LunarCalendar.getAlmanac(Integer.valueOf(year), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        holder.titleView.setText(year + "");
        holder.lunarYearView.setText(lunarDateText + "•" + shouldString);
    }

    /**
     * Holiday row: chooses the row background from the neighbouring entries' types, then fills the
     * date texts from item.getDate() parsed as yyyy-MM-dd.
     */
    private void bindHolidayItem(final HolidayViewHolder holder, final HolidayItem item, int position) {
        holder.nameView.setText(item.getName());

        boolean previouseIsHoliday = false;
        boolean nextIsHoliday = false;

        // 第一个
        if (position - 1 >= 0 && position - 1 < items.size()) {
            HolidayItem previousItem = items.get(position - 1);
            if (previousItem.getType() == 0) {
                previouseIsHoliday = true;
                holder.itemLayout.setBackgroundResource(R.drawable.item_top_bg);
            }
        }
        // 倒数第一个
        if (position + 1 > 0 && position + 1 < items.size()) {
            HolidayItem nextItem = items.get(position + 1);
            if (nextItem.getType() == 0) {
                nextIsHoliday = true;
                holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
            }
        }

        // 最后一个
        if (position == items.size() - 1) {
            nextIsHoliday = true;
            holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
        }

        // 中间
        if (!previouseIsHoliday && !nextIsHoliday) {
            holder.itemLayout.setBackgroundResource(R.drawable.item_mid_bg);
        }

        // A date that does not match yyyy-MM-dd raises ParseException, which is only printed, and
        // the four date views then keep the text from the holder's previous binding.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = format.parse(item.getDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            // The colour string is handed to DateUtils, and its result is rendered as HTML for the
            // countdown text.
            holder.dayAfterView.setText(Html.fromHtml(DateUtils.getDayAfterText(context, calendar,
                    "#698E6C")));

            // Calendar.MONTH is zero-based, so January's 0 becomes 1 before DateUtils.fillZero,
            // and "月" is appended.
            String month = DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1) + "月";
            String day = DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH));

            // The month text goes into weekView and the day number into startDateView.
            holder.weekView.setText(month);
            holder.startDateView.setText(day);

            // Lunar holidays show the lunar text for the parsed solar date, others repeat the raw
            // date string; both append the Chinese weekday for DAY_OF_WEEK.
            if (item.isLunar()) {
                LunarDate lunarDate = new LunarDate(calendar);
                holder.dateView.setText(lunarDate.getLunarText() +
                        " " + DateUtils.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
            } else {
                holder.dateView.setText(item.getDate() +
                        " " + DateUtils.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 binds as a year header and any other type as a holiday row; a null entry leaves the
     * holder untouched.
     */
    private void bindItem(HolidayViewHolder holder, int position) {
        final HolidayItem item = items.get(position);
        if (item != null) {
            if (item.getType() == 0) {
                //date type
                bindDateItem(holder, item);
            } else {
                //holiday type
                bindHolidayItem(holder, item, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value must agree with onCreateViewHolder and HolidayViewHolder: 0 selects the header
        // layout and any other value the holiday layout. A null item counts as a header.
        HolidayItem item = items.get(position);
        if (item != null) {
            return item.getType();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holder, int position) {
        // HolidayViewHolder.onClick reads this position tag. Setting it on every bind makes
        // recycled views report their current row.
        holder.itemView.setTag(position);
        bindItem(holder, position);
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.public_holiday_first_item_layout, viewGroup, false);
                break;
            }
            default: {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.public_holiday_item_layout, viewGroup, false);
                break;
            }
        }
        // HolidayViewHolder's constructor unboxes this tag to choose its views, so it must be set
        // before the holder is built; onBindViewHolder later overwrites it with the position.
        view.setTag(viewType);
        return new HolidayViewHolder(view);
    }

    public void setClickListener(HolidayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the views of either row kind; only the fields of its own kind are looked up, and the
     * others stay null.
     */
    public class HolidayViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleView;
        public TextView lunarYearView;

        public TextView nameView;
        public TextView startDateView;
        public TextView dateView, weekView;
        public TextView dayAfterView;
        public FrameLayout lineView;
        public RelativeLayout itemLayout;

        public HolidayViewHolder(View itemView) {
            super(itemView);

            int type = (int) itemView.getTag();

            if (type == 0) {
                titleView = itemView.findViewById(R.id.title);
                lunarYearView = itemView.findViewById(R.id.lunar_year_text);
            } else {
                itemLayout = itemView.findViewById(R.id.item_layout);
                nameView = itemView.findViewById(R.id.name);
                startDateView = itemView.findViewById(R.id.start_date);
                dateView = itemView.findViewById(R.id.date);
                dayAfterView = itemView.findViewById(R.id.day_after);
                weekView = itemView.findViewById(R.id.week);
                lineView = itemView.findViewById(R.id.line);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder and is checked against the
            // list size. Only type 1 entries reach the listener. The date text is the lunar full
            // text, or the zero-filled month and day followed by 月 and 日. If parsing fails, the
            // listener still gets the name, with an empty date string.
            int position = (int) view.getTag();
            if (HolidayListAdapter2.this.clickListener != null
                    && HolidayListAdapter2.this.items.size() > position) {
                HolidayItem item = HolidayListAdapter2.this.items.get(position);
                if (item != null && item.getType() == 1) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String text = "";
                    try {
                        Date startDate = format.parse(item.getDate());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);

                        if (item.isLunar()) {
                            LunarDate lunarDate = new LunarDate(calendar);
                            text = lunarDate.getFullText();
                        } else {
                            text = DateUtils.fillZero(calendar.get(Calendar.MONTH) + 1)
                                    + "月" + DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH)) + "日";
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    HolidayListAdapter2.this.clickListener.onHolidayClick(item.getName(), text);
                }
            }
        }
    }

    /**
     * Receives a holiday's name and the date text built in HolidayViewHolder.onClick.
     */
    public interface HolidayClickListener {
        public void onHolidayClick(String name, String date);
    }

}
