/*
 * Shows news entries as rows with either one image or three, chosen by how many image URLs an
 * entry has, and greys out stories already read. getItemViewType gives TYPE_SINGLE for exactly one
 * image and TYPE_TRIPLE otherwise; onCreateViewHolder tags the inflated view with that type so
 * NewsViewHolder finds the right child views, and onBindViewHolder retags it with the position.
 * Read state is one string of ids held in NewsPrefs. Binding compares each item's record key
 * against that string, and a tap appends the item's id, opens WebViewActivity with the article
 * URL, then forwards the position to NewsClickListener through the holder.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.net.NewsItem;
import app.prefs.NewsPrefs;
import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;
import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * News list adapter with single-image and three-image items
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    /**
     * These values are both the view types and the tags NewsViewHolder reads to decide which views
     * to look up.
     */
    public static final int TYPE_TRIPLE = 1;
    public static final int TYPE_SINGLE = 0;

    public Context context;
    public List<NewsItem> items;
    public NewsClickListener clickListener;

    // NewsPrefs 是一个用于存储读取记录的类
    public NewsPrefs readRecords;
    /**
     * Holds the stored read-id string, reloaded from readRecords on every bind.
     */
    public String readKeyword = "";

    /**
     * A null list becomes an empty ArrayList; the read-record store is created from the given
     * context.
     */
    public NewsListAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        this.items = items;
        if (this.items == null)
            this.items = new ArrayList<>();

        readRecords = new NewsPrefs(context);
    }

    /**
     * Used for every entry that does not have exactly one image, so the image list may be null or
     * shorter than three. In that case all three image views are cleared so a recycled row shows
     * no earlier pictures.
     */
    private void bindTripleItem(NewsViewHolder holder, int position) {
        final NewsItem item = items.get(position);
        // Set Text
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getSource() + "     " + item.getDate());

        // 标记已读新闻
        readKeyword = readRecords.getNewsId();
        // Read state is a substring test of the record key against the stored string. #40383838 is
        // the same grey as #383838 with alpha 0x40, that is 64 of 255 or about 25% opacity.
        if (readKeyword.contains(item.getRecordKey())) {
            holder.titleView.setTextColor(Color.parseColor("#40383838"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#383838"));
        }

        if (item != null && item.getImages() != null && item.getImages().size() > 2) {
            ImageLoader.with(context).load(item.getImages().get(0)).into(holder.image1View);
            ImageLoader.with(context).load(item.getImages().get(1)).into(holder.image2View);
            ImageLoader.with(context).load(item.getImages().get(2)).into(holder.image3View);
        } else {
            holder.image1View.setImageDrawable(null);
            holder.image2View.setImageDrawable(null);
            holder.image3View.setImageDrawable(null);
        }

        // Replaces the listener NewsViewHolder set on itemView, so it hands the tap on to the
        // holder's onClick, which reaches NewsClickListener.onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 标记已读
                holder.titleView.setTextColor(Color.parseColor("#40383838"));
                // Appends ",id" to the currently stored string. Repeat clicks append
                // the same id again.
                readRecords.setNewsId(readRecords.getNewsId() + "," + item.getNewsId());

                // 进入文章详情
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", context.getResources().getColor(R.color.main_color));
                context.startActivity(intent);
                holder.onClick(view);

            }
        });
    }

    /**
     * Reached only when getItemViewType saw exactly one image, so index 0 exists in the list as it
     * stood then.
     */
    private void bindSingleItem(NewsViewHolder holder, int position) {
        final NewsItem item = items.get(position);
        // Set Text
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getSource() + "     " + item.getDate());

        // 标记已读新闻
        readKeyword = readRecords.getNewsId();
        if (readKeyword.contains(item.getRecordKey())) {
            holder.titleView.setTextColor(Color.parseColor("#40383838"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#383838"));
        }

        ImageLoader.with(context).load(item.getImages().get(0)).into(holder.imageView);

        // Same tap handling as the three-image row: mark read, append the id, open the article,
        // then forward to the holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 标记已读
                holder.titleView.setTextColor(Color.parseColor("#40383838"));
                readRecords.setNewsId(readRecords.getNewsId() + "," + item.getNewsId());

                // 进入文章详情
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", context.getResources().getColor(R.color.main_color));
                context.startActivity(intent);
                // Forwards to NewsViewHolder.onClick, which reports the position to
                // NewsClickListener.
                holder.onClick(view);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem item = items.get(position);
        // Exactly one image gives TYPE_SINGLE; a null item, null images, or a count of zero, two
        // or more gives TYPE_TRIPLE.
        if (item != null && item.getImages() != null && item.getImages().size() == 1) {
            return TYPE_SINGLE;
        }
        return TYPE_TRIPLE;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The type is recomputed from the current item, so it matches the layout
        // onCreateViewHolder built for this position.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TRIPLE: {
                bindTripleItem(holder, position);
                break;
            }
            case TYPE_SINGLE: {
                bindSingleItem(holder, position);
                break;
            }
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_TRIPLE: {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.news_three_item_layout, viewGroup, false);
                break;
            }
            case TYPE_SINGLE: {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.xz_news_item_layout, viewGroup, false);
                break;
            }
        }
        // NewsViewHolder's constructor unboxes this tag, so it must be set before the holder is
        // created.
        view.setTag(viewType);
        return new NewsViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws every row; unlike the constructor, no empty-list
     * substitution is made here.
     */
    public void setItems(List<NewsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(NewsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        // 单图和三图的 ItemView 综合在这里，通过 getTag() 获取当前是哪个类型的 ItemView
        public TextView titleView, desView, dateView;
        public ImageView imageView, image1View, image2View, image3View;

        /**
         * Looks up only the views of the row's own layout; the other fields stay null.
         */
        public NewsViewHolder(View itemView) {
            super(itemView);

            int type = (int) itemView.getTag();

            if (type == TYPE_SINGLE) {
                titleView = itemView.findViewById(R.id.title);
                desView = itemView.findViewById(R.id.des);
                dateView = itemView.findViewById(R.id.date);
                imageView = itemView.findViewById(R.id.image);
            } else {
                titleView = itemView.findViewById(R.id.title);
                dateView = itemView.findViewById(R.id.date);
                image1View = itemView.findViewById(R.id.image1);
                image2View = itemView.findViewById(R.id.image2);
                image3View = itemView.findViewById(R.id.image3);
            }
            // At bind time this listener is replaced by the adapter's own, which calls onClick
            // below after opening the article.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the tapped position only when a listener is set and the position is still
            // inside the list.
            int position = (int) view.getTag();
            if (NewsListAdapter.this.clickListener != null
                    && NewsListAdapter.this.items.size() > position) {
                NewsListAdapter.this.clickListener.onItemClick(position);
            }
        }
    }

    /**
     * Receives the position of a tapped row.
     */
    public interface NewsClickListener {
        public void onItemClick(int position);
    }
}
