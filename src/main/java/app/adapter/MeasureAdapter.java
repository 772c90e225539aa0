/*
 * Shows a list of ExpandableItem.ChildItem entries, each with an icon that Glide loads from
 * getLabel and the text from getCode. A tap opens WebViewActivity with getNote as its url extra.
 * Each holder also registers, once, a pre-draw listener that stores its row's measured height,
 * which getHeight exposes.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;

import app.calendar.model.ExpandableItem;

import java.util.ArrayList;
import java.util.List;

public class MeasureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ExpandableItem.ChildItem> items;
    private final Context context;

    /**
     * Height of the most recently pre-drawn row, shared by all rows; it stays 0 until some row has
     * been drawn.
     */
    private int measuredHeight;

    public int getHeight(){
        return measuredHeight;
    }

    public MeasureAdapter(Context context, List<ExpandableItem.ChildItem> items) {
        this.context = context;
        this.items = items;
        // A null list becomes empty so getItemCount returns 0.
        if (items == null) {
            this.items = new ArrayList<ExpandableItem.ChildItem>();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeasureViewHolder measureHolder = (MeasureViewHolder) holder;
        measureHolder.itemView.setTag(position);
        final ExpandableItem.ChildItem item = items.get(position);
        com.bumptech.glide.Glide.with(context).load(item.getLabel()).into(measureHolder.iconView);
        measureHolder.nameText.setText(item.getCode());

        // Set on every bind, this listener replaces the one from the holder's constructor and
        // captures the current item.
        measureHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getNote());
                context.startActivity(intent);
            }
        });

        // preDrawAdded stops recycled holders from adding another listener on each rebind;
        // returning true lets the draw go ahead.
        if (!measureHolder.preDrawAdded) {
            measureHolder.preDrawAdded = true;
            holder.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    measuredHeight = holder.itemView.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.measure_item_layout, parent, false);
        // The holder's constructor reads this tag; binding then overwrites it with the position.
        view.setTag(viewType);

        return new MeasureViewHolder(view);
    }



    public class MeasureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        public int position;
        private boolean preDrawAdded;
        public ImageView iconView;
        public TextView nameText;

        public MeasureViewHolder(View itemView) {
            super(itemView);
            int type = (int) itemView.getTag();

            iconView = itemView.findViewById(R.id.icon);
            nameText = itemView.findViewById(R.id.name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }


        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

}
