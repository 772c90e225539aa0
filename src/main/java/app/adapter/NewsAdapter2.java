/*
 * Binds a list of news items into RecyclerView rows and tracks which ones were opened. Opened ids
 * are kept as one comma-joined string, loaded from XingZuoPrefs at construction and written back
 * on every click; bound rows whose id occurs in it are drawn in faded grey. A row click fades the
 * row, records the id, forwards the position to the optional OnItemClickListener through the
 * holder, and opens WebViewActivity on the item's url.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;
import com.draverix.calendar.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import app.calendar.net.NewsItem2;
import image.ImageLoader;
import app.prefs.XingZuoPrefs;
import util.StringUtils;

public class NewsAdapter2 extends RecyclerView.Adapter<NewsAdapter2.NewsViewHolder> {
    public OnItemClickListener listener;
    public List<NewsItem2> items;
    public Context context;
    public XingZuoPrefs tracker;
    /**
     * Comma-joined ids of opened items; the first click on an empty value yields a leading comma,
     * e.g. "" becomes ",42".
     */
    public String readKeys = "";

    public NewsAdapter2(Context context, List<NewsItem2> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced so getItemCount returns 0 instead of throwing.
        if (this.items == null) this.items = new ArrayList<>();
        tracker = new XingZuoPrefs(context);
        // The read list is loaded once here. Clicks write to prefs and keep this field in step.
        readKeys = tracker.getNewsId();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xz_news_item_layout, parent, false);
        // The view type is stashed in the tag for the holder constructor to read; binding later
        // overwrites the tag with the row position.
        view.setTag(viewType);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        // The holder's onClick reads this tag back as the position it reports to the listener.
        holder.itemView.setTag(position);
        final NewsItem2 item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDesc());
        holder.dateView.setText(item.getDate());
        ImageLoader.with(context).load(item.getImageUrl()).into(holder.imageView);
        // A row is unread when nothing is stored or its id does not occur in the stored string;
        // read rows get the same grey at alpha 0x40 on all three texts.
        if (StringUtils.isEmpty(readKeys) || !readKeys.contains(item.getId())) {
            holder.titleView.setTextColor(Color.parseColor("#383838"));
            holder.descView.setTextColor(Color.parseColor("#8e8e8e"));
            holder.dateView.setTextColor(Color.parseColor("#a0a0a0"));
        } else if (readKeys.contains(item.getId())) {
            holder.titleView.setTextColor(Color.parseColor("#40383838"));
            holder.descView.setTextColor(Color.parseColor("#40383838"));
            holder.dateView.setTextColor(Color.parseColor("#40383838"));
        }
        // Setting a listener here replaces the holder registered in its constructor, so the
        // holder's onClick is called by hand below to keep the listener callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.titleView.setTextColor(Color.parseColor("#40383838"));
                holder.descView.setTextColor(Color.parseColor("#40383838"));
                holder.dateView.setTextColor(Color.parseColor("#40383838"));
                // The id is appended without checking whether it is already present, then the
                // whole string is saved.
                readKeys = readKeys + "," + item.getId();
                tracker.setNewsId(readKeys);
                holder.onClick(v);

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", "#9b5cf9");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView descView;
        public TextView dateView;
        public RoundImageView imageView;

        public NewsViewHolder(View view) {
            super(view);
            int viewType = (Integer) view.getTag();
            titleView = (TextView) view.findViewById(R.id.title);
            descView = (TextView) view.findViewById(R.id.des);
            dateView = (TextView) view.findViewById(R.id.date);
            imageView = (RoundImageView) view.findViewById(R.id.image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // The size check skips the callback when the tagged position is no longer inside the
            // list.
            if (listener != null && items.size() > position) {
                listener.onItemClick(position);
            }
        }
    }
}
