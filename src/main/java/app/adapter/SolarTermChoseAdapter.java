/*
 * Shows a pickable list of solar terms grouped under title rows, where each entry's isHeader flag
 * decides whether it is drawn as a section title or as a dated term tile. The view type reaches
 * the holder through the view's tag at creation. At bind time the tag is replaced with the row
 * position, so a click can find its entry. Clicks on terms go to ChoseListener; title rows report
 * nothing.
 */
package app.adapter;

import android.content.Context;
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
import app.feedback.SolarTermHelper;

public class SolarTermChoseAdapter extends RecyclerView.Adapter<SolarTermChoseAdapter.ChoseViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    public ChoseListener listener;
    public Context context;
    public List<SolarTermItem> items;


    public SolarTermChoseAdapter(Context context, List<SolarTermItem> items) {
        this.context = context;
        this.items = items;
        if(items==null){
            this.items=new ArrayList<SolarTermItem>();
        }
    }

    private void bindItem(ChoseViewHolder holder, int position) {


        final SolarTermItem item = this.items.get(position);
        if(item.isHeader()){
            holder.titleText.setText(item.getName());
        }else {
            // Term rows show only month and day, for example "03月05日" for March 5, on a background
            // chosen from the term name.
            Calendar calendar= (Calendar) item.getDate().clone();

            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

            holder.dateText.setText(sdf.format(calendar.getTime()));
            String name=item.getName();
            holder.itemLayout.setBackgroundResource(SolarTermHelper.getSolarTermDrawable(name));
        }

    }


    @Override
    public void onBindViewHolder(final ChoseViewHolder holder, final int position) {

        holder.itemView.setTag(position);

        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The type follows each entry's header flag, not its position, so titles can sit anywhere in
     * the list.
     */
    @Override
    public int getItemViewType(int position) {
        SolarTermItem item = this.items.get(position);
        if(item.isHeader()){
            return TYPE_TITLE;
        }else {
            return TYPE_ITEM;
        }

    }

    @Override
    public ChoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;

            if(viewType==TYPE_TITLE){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_chose_title_layout, parent, false);
            }else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_chose_item_layout, parent, false);
            }
        // Read by the holder constructor to choose which views to look up before the bind replaces
        // it with the position.
        view.setTag(viewType);
        return new ChoseViewHolder(view);
    }

    public void setListener(ChoseListener listener) {
        this.listener = listener;
    }

    public class ChoseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView dateText;
        public RelativeLayout itemLayout;


        public ChoseViewHolder(View itemView) {
            super(itemView);
            int position= (int) itemView.getTag();
            if(position==TYPE_ITEM){
                dateText = (TextView) itemView.findViewById(R.id.date);
                itemLayout= (RelativeLayout) itemView.findViewById(R.id.item_layout);
            }else {
                titleText = (TextView) itemView.findViewById(R.id.title_text);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position comes from the tag set in onBindViewHolder. Positions past the list's end
            // and title rows are ignored.
            int position= (int) v.getTag();
            if(listener!=null&&items.size()>position){
                SolarTermItem item=items.get(position);
                if(!item.isHeader()){
                    listener.onItemClick(item.getName(),item.getDesc(),item.getDate());
                }
            }
        }
    }


    public interface ChoseListener{
        public void onItemClick(String name,String desc,Calendar calendar);
    }


}
