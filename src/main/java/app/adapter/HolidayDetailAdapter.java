/*
 * Shows a list of WeatherCard entries in a RecyclerView, where row 0 uses a richer layout and
 * every other row uses a plain title-and-text layout. getItemViewType returns the position itself,
 * so only position 0 gets view type 0 and reaches bindFirstItem; every other position reaches
 * bindDetailItem. Each row view's tag first carries the view type, which the holder constructor
 * reads to pick which child views to look up. At bind time the tag is replaced with the adapter
 * position, which the click handler reads before calling the listener.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import app.calendar.net.WeatherSection;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Because each position has its own view type, RecyclerView pools holders per position, so a
 * holder built for row 0 is only ever bound to row 0.
 */
public class HolidayDetailAdapter extends RecyclerView.Adapter<HolidayDetailAdapter.DetailViewHolder> {
    public List<WeatherSection.WeatherCard> details;
    public Context context;
    public OnDetailClickListener listener;
    public String headerText;
    public String footerText;

    /**
     * The section argument is stored in headerText and the header argument in footerText. A null
     * list becomes an empty list, so getItemCount and the click bounds check never touch null.
     */
    public HolidayDetailAdapter(Context context, List<WeatherSection.WeatherCard> detailList,
                                String section, String header){
        this.context = context;
        details = detailList;
        headerText = section;
        footerText = header;
        if(detailList == null){
            details = new ArrayList<>();
        }
    }

    public interface OnDetailClickListener{
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //----------上半部分Item内容----
        public TextView titleView;
        public TextView descView;

        public RecyclerView subRecycler;

        //-------------三时--
        public LinearLayout sanHourLayout;
        public TextView sanHourTitle;
        public TextView sanHourText1;
        public TextView sanHourDesc1;
        public TextView sanHourText2;
        public TextView sanHourDesc2;
        public TextView sanHourText3;
        public TextView sanHourDesc3;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // The cast works only because onCreateViewHolder sets the tag to the view type before
            // calling this constructor. For any non-zero type the nested list and the 三候 views
            // stay null, which is why only the type-0 holder may be bound by bindFirstItem.
            int type = (int) itemView.getTag();
            if(type == 0){
                subRecycler = itemView.findViewById(R.id.recycler_view);
                sanHourLayout = itemView.findViewById(R.id.san_hour_layout);
                sanHourTitle = itemView.findViewById(R.id.san_hour_title);
                sanHourText1 = itemView.findViewById(R.id.san_hour_text1);
                sanHourDesc1 = itemView.findViewById(R.id.san_hour_desc1);
                sanHourText2 = itemView.findViewById(R.id.san_hour_text2);
                sanHourDesc2 = itemView.findViewById(R.id.san_hour_desc2);
                sanHourText3 = itemView.findViewById(R.id.san_hour_text3);
                sanHourDesc3 = itemView.findViewById(R.id.san_hour_desc3);
            }
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.decs);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // By now the tag holds the adapter position written in onBindViewHolder. The size
            // check drops clicks on positions at or beyond the current list size.
            int position = (int) view.getTag();
            if(listener != null && details.size() > position) {
                listener.onItemClick(position);
            }
        }
    }


    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if(viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holi_detail_first_item_layout, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holi_detail_item_layout, parent, false);
        }
        // This must happen before the holder is built, because the holder constructor reads this
        // tag to choose which views to find.
        itemView.setTag(viewType);
        return new DetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // This overwrites the view-type tag; the constructor has already used it, and onClick
        // needs the position instead.
        holder.itemView.setTag(position);
        if(position == 0) {
            bindFirstItem(holder, position);
        }else{
            bindDetailItem(holder, position);
        }
    }

    public void setListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    public void setHeaders(String section, String header) {
        headerText = section;
        footerText = header;
    }

    /**
     * Builds HTML from the card's detail lines. Empty lines are skipped but still count toward the
     * index. The last index is tested first and always gets a trailing break. Other lines shorter
     * than 10 characters after formatting are bolded as subheadings; longer ones are appended with
     * no separator. For ["概述", long1, "习俗", long2] the result is "<b>概述</b><br>" + long1 +
     * "<br><br><b>习俗</b><br>" + long2 + "<br>".
     */
    private void bindDetailItem(DetailViewHolder holder, int position) {
        WeatherSection.WeatherCard weatherCard = details.get(position);
        holder.titleView.setText("【" + weatherCard.getTitle() + "】");
        List<String> descList = weatherCard.getDetails();
        // With a null detail list only the title is set and descView is not touched.
        if(descList == null){
            return;
        }
        String descHtml = "";
        int itemSize = descList.size();
        for (int i = 0; i < itemSize; i++) {
            String item = descList.get(i);
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            item = StringUtils.formatLine(item);
            // A single-line list takes this branch, so its only line is never bolded.
            if (i == (itemSize - 1)) {
                descHtml += item + "<br>";
            }else if(i == 0) {
                if(!StringUtils.isEmpty(item) && item.length() < 10){
                    descHtml += "<b>" + item + "</b><br>";
                }else {
                    descHtml += item;
                }
            }else{
                if(!StringUtils.isEmpty(item) && item.length() < 10){
                    descHtml += "<br><br><b>" + item + "</b><br>";
                }else {
                    descHtml += item;
                }
            }
        }
        // The markup is parsed into styled text, so the <b> and <br> tags render as bold and line
        // breaks.
        Spanned sp = Html.fromHtml(descHtml);
        holder.descView.setText(sp);
    }

    /**
     * Fills the first-row layout in three independent sections: plain description text, a nested
     * tag list, and the 三候 block. Each section shows or hides its own views.
     */
    private void bindFirstItem(DetailViewHolder holder, int position) {
        WeatherSection.WeatherCard weatherCard = details.get(position);
        if(weatherCard == null){
            return;
        }
        holder.titleView.setText("【" + weatherCard.getTitle() + "】");
        List<String> descList = weatherCard.getDetails();
        if(descList != null && descList.size() > 0){
            String descHtml = "";
            // Each line is wrapped in newlines and shown as plain text, not HTML; ["a", "b"]
            // becomes "\na\n\nb\n".
            for (String item:descList) {
                descHtml += "\n" + item + "\n";
            }

            holder.descView.setText(descHtml);
        }

        if(weatherCard.getTags() != null && weatherCard.getTags().size() > 0){
            // A new HolidayItemAdapter and LinearLayoutManager are attached on every bind of this
            // row. With a null or empty tag list the nested list is hidden.
            HolidayItemAdapter itemAdapter = new HolidayItemAdapter(context, weatherCard.getTags());
            holder.subRecycler.setHasFixedSize(true);
            holder.subRecycler.setLayoutManager(new LinearLayoutManager(context));
            holder.subRecycler.setAdapter(itemAdapter);
            holder.subRecycler.setVisibility(View.VISIBLE);
        }else {
            holder.subRecycler.setVisibility(View.GONE);
        }

        // At least three items are required. Only the first three are shown, each item's desc and
        // value filling one text pair; with fewer than three the whole block is hidden.
        if(weatherCard.getItems() != null && weatherCard.getItems().size() > 2){
            holder.sanHourLayout.setVisibility(View.VISIBLE);
            holder.sanHourTitle.setText("【三候】");
            holder.sanHourText1.setText(weatherCard.getItems().get(0).getDesc());
            holder.sanHourDesc1.setText(weatherCard.getItems().get(0).getValue());
            holder.sanHourText2.setText(weatherCard.getItems().get(1).getDesc());
            holder.sanHourDesc2.setText(weatherCard.getItems().get(1).getValue());
            holder.sanHourText3.setText(weatherCard.getItems().get(2).getDesc());
            holder.sanHourDesc3.setText(weatherCard.getItems().get(2).getValue());
        }else {
            holder.sanHourLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return details.size();
    }
}
