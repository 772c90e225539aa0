/*
 * Shows a flat list of solar terms with name and month-day date, highlighting the entry marked
 * current. All rows share one layout. The row position stored in the view's tag at bind time lets
 * the holder report the tapped term's name, description and date to ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.net.SolarTermItem;

public class SolarTermListAdapter extends RecyclerView.Adapter<SolarTermListAdapter.ListViewHolder> {

    public ItemClickListener listener;
    public Context context;
    public List<SolarTermItem> items;


    public SolarTermListAdapter(Context context, List<SolarTermItem> items) {
        this.context = context;
        this.items = items;
        if(items==null){
            this.items=new ArrayList<SolarTermItem>();
        }
    }

    private void bindItem(ListViewHolder holder, int position) {


        final SolarTermItem item = this.items.get(position);
        holder.nameText.setText(item.getName());
        Calendar calendar= (Calendar) item.getDate().clone();

        // Formats only month and day, for example "03月05日" for March 5; a new formatter is built
        // on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        holder.dateText.setText(sdf.format(calendar.getTime()));

        // The current term gets the main colour and the selected background. Other rows set their
        // colours and background explicitly, so a recycled row does not keep a previous highlight.
        if(item.isCurrent()){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.itemLayout.setBackgroundResource(R.drawable.holiday_item_bg_sel);
        }else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.dateText.setTextColor(Color.parseColor("#384543"));
            holder.itemLayout.setBackgroundResource(R.drawable.holiday_item_bg);
        }



    }


    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        holder.itemView.setTag(position);

        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A single view type: every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_list_item_layout, parent, false);
        view.setTag(viewType);
        return new ListViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView dateText;
        public RelativeLayout itemLayout;


        public ListViewHolder(View itemView) {
            super(itemView);
            int position= (int) itemView.getTag();


            nameText = (TextView) itemView.findViewById(R.id.name);
            dateText = (TextView) itemView.findViewById(R.id.date);
            itemLayout= (RelativeLayout) itemView.findViewById(R.id.item_layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any in-range row reports its term; there are no header rows to skip.
            int position= (int) v.getTag();
            if(listener!=null&&items.size()>position){
                SolarTermItem item=items.get(position);

                listener.onItemClick(item.getName(),item.getDesc(),item.getDate());
            }
        }
    }


    public interface ItemClickListener {
        public void onItemClick(String name, String desc, Calendar calendar);
    }


}
