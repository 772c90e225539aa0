/*
 * Lists tool entries, each with an icon, a title supplied by the caller and a description that is
 * either fixed or built from a count. The constructor reads the birthday database and counts its
 * records by type, and refresh recounts them and redraws every row. Taps on a row are passed as a
 * position to an optional OnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.List;

import app.birthday2.BirthdayDatabase;
import app.birthday.BirthdayRecord;

/************************************
 * 工具列表
 ************************************/
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder>
{
    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener
    {
        public abstract void onItemClick(int position);

    }

    public Context context;
    public OnItemClickListener listener;
    public BirthdayDatabase dataProvider;
    public List<BirthdayRecord> events;

    /**
     * Its length sets the row count. It must not have more entries than icons, because
     * onBindViewHolder indexes both arrays with the same position.
     */
    public String[] titles;

    public Integer[] icons = new Integer[]{
            R.drawable.tools_all_list_icon,
            R.drawable.tools_schedule_icon,
            R.drawable.tools_birthday_icon,
            R.drawable.tools_memorial_icon,
            R.drawable.tools_daysmatter_icon,
            R.drawable.tools_gzjr_icon,
            R.drawable.tools_jrjq_icon,
            R.drawable.tools_fdjr_icon
    };
    /**
     * Record counts by type, shown in rows 2, 3 and 4. Both counting passes reset them to zero
     * first.
     */
    public int holidayCount = 0;
    public int memorialCount = 0;
    public int countdownCount = 0;

    /**
     * Creates a new adapter
     *
     * @param context the context used to load the records
     * @param titles  the item titles
     */
    public ToolsAdapter(Context context, String[] titles)
    {
        this.context = context;
        this.titles = titles;
        holidayCount = 0;
        memorialCount = 0;
        countdownCount = 0;
        // Type 0 counts toward holidayCount and type 1 toward memorialCount, while any other type
        // counts toward countdownCount. Example: records of types 0, 1, 2 and 5 give 1, 1 and 2.
        dataProvider = BirthdayDatabase.getInstance(context);
        events = dataProvider.getAllRecords();
        if (events != null && events.size() > 0)
        {
            for (int i = 0; i < events.size(); i++)
            {
                BirthdayRecord birthdayRecord = events.get(i);
                if (birthdayRecord.getType() == 0)
                    holidayCount++;
                else if (birthdayRecord.getType() == 1)
                    memorialCount++;
                else
                    countdownCount++;
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.alarm_holiday_item_layout, parent, false);
        // ToolViewHolder's constructor casts this tag to an int, so the tag must be set before the
        // holder is built.
        view.setTag(viewType);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position)
    {
        // The holder's click handler reads this tag to report the position.
        holder.itemView.setTag(position);
        holder.iconView.setBackgroundResource(icons[position]);
        holder.titleView.setText(titles[position]);
        if (position == 0)
        {
            holder.descView.setText("点击查看所有事项");
        } else if (position == 1)
        {
            holder.descView.setText("每日日程精准规划");
        } else if (position == 2)
        {
            // Rows 2 to 4 show the matching count when it is above zero, and a fixed text when the
            // count is zero.
            if (holidayCount > 0)
                holder.descView.setText("已添加" + holidayCount + "个生日");
            else
                holder.descView.setText("未添加内容");
        } else if (position == 3)
        {
            if (memorialCount > 0)
                holder.descView.setText("已添加" + memorialCount + "个纪念日");
            else
                holder.descView.setText("未添加内容");
        } else if (position == 4)
        {
            if (countdownCount > 0)
                holder.descView.setText("已添加" + countdownCount + "个倒数日");
            else
                holder.descView.setText("未添加内容");
        } else if (position == 5)
        {
            holder.descView.setText("国内外节日快速查询");
        } else if (position == 6)
        {
            holder.descView.setText("24节气与气候");
        } else if (position == 7)
        {
            holder.descView.setText("假期快速查询");
        }
    }

    /**
     * Sets a listener for list item click events.
     *
     * @param listener The listener to use
     */
    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return titles.length;
    }

    /**
     * Recounts from the same database, but unlike the constructor only type 2 counts toward
     * countdownCount, and other types are skipped. Example: types 0, 1, 2 and 5 give 1, 1 and 1.
     * When dataProvider is null, every count stays zero.
     */
    public void refresh()
    {
        holidayCount = 0;
        memorialCount = 0;
        countdownCount = 0;
        if (dataProvider != null)
        {
            events = dataProvider.getAllRecords();
            if (events != null && events.size() > 0)
            {
                for (int i = 0; i < events.size(); i++)
                {
                    BirthdayRecord birthdayRecord = events.get(i);
                    if (birthdayRecord.getType() == 0)
                        holidayCount++;
                    else if (birthdayRecord.getType() == 1)
                        memorialCount++;
                    else if (birthdayRecord.getType() == 2)
                        countdownCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    /********************************
     * View holder for a tool item. It holds the title, the
     * description and the icon.
     *******************************/
    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView titleView;
        public ImageView iconView;
        public TextView descView;

        /**
         * Constructs a new view holder
         *
         * @param itemView The view associated with the holder
         */
        public ToolViewHolder(View itemView)
        {
            super(itemView);
            int viewType = (int) itemView.getTag();
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.des);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        /**
         * The position comes from the tag set at bind time. Taps are ignored while no listener is
         * set.
         */
        @Override
        public void onClick(View v)
        {
            int position = (int) v.getTag();
            if (listener != null)
                listener.onItemClick(position);

        }
    }
}
