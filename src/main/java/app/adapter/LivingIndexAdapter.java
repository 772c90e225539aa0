/*
 * Shows up to six WeatherResponse.LifeIndex entries. Each row gets a label derived from the
 * entry's prompt through LivingIndexDialog.getLimitLabel and a day label. The day label is the
 * "tomorrow" string when the entry's date is one day away, and the weekday name otherwise. The
 * constructor copies the given entries into the adapter's own list, and clicks on rows do nothing.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.LivingIndexDialog;

import app.feedback.LunarDateUtil;
import util.StringUtils;
import app.calendar.reminder.DateUtils;
import app.weather.WeatherResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LivingIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    /**
     * This list is created at declaration and filled by addAll in the constructor. Later changes
     * to the caller's list therefore do not change what the adapter shows.
     */
    public List<WeatherResponse.LifeIndex> indexItems = new ArrayList<>();

    /**
     * This one formatter is reused for every row's date parse during binding.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public LivingIndexAdapter(Context context, List<WeatherResponse.LifeIndex> lifeIndices) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        indexItems.clear();
        if(lifeIndices != null) {
            indexItems.addAll(lifeIndices);
        }
    }

    @Override
    public int getItemCount() {
        if(indexItems == null){
            return 0;
        }
        // at most six entries are shown
        if(indexItems.size() <= 6){
            return indexItems.size();
        }
        // Entries beyond the sixth are never bound; a list of 9 entries shows 6 rows.
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.limit_item_layout, parent, false);
        itemView.setTag(viewType);
        return new LivingIndexViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LivingIndexViewHolder itemVH = (LivingIndexViewHolder) holder;
        holder.itemView.setTag(position);
        WeatherResponse.LifeIndex indexItem = indexItems.get(position);
        String limitError = indexItem.getPrompt();
        // A prompt of two or more characters other than "W" keeps only its first two characters,
        // separated by two spaces: "AB" and "ABC" both become "A  B". Null, empty,
        // single-character prompts and "W" pass through unchanged.
        if(!StringUtils.isEmpty(limitError) && !limitError.equals("W") && limitError.length() > 1){
            limitError = limitError.charAt(0) + "  " + limitError.charAt(1);
        }
        itemVH.titleView.setText(LivingIndexDialog.getLimitLabel(context, limitError));

        Date date = null;
        try {
            date = dateFormat.parse(indexItem.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If the date fails to parse, the title stays set, the date text is cleared and binding
        // stops.
        if(date == null){
            itemVH.dateView.setText("");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only a difference of exactly 1 uses the "tomorrow" string. Any other value, including 0,
        // shows the weekday name for the entry's DAY_OF_WEEK.
        int day = LunarDateUtil.daysBetween(Calendar.getInstance(), calendar);
        if(day == 1){
            itemVH.dateView.setText(context.getResources().getString(R.string.tomorrow));
        }else {
            itemVH.dateView.setText(DateUtils.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK)));
        }

    }

    public class LivingIndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView dateView;

        public LivingIndexViewHolder(View itemView) {
            super(itemView);
            // The tag set in onCreateViewHolder is read here, so it must be set before the holder
            // is constructed.
            int type = (int) itemView.getTag();
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
