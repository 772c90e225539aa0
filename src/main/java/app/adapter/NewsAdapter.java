/*
 * Lists news items in two layouts, one with a single image and one with three, chosen per item by
 * how many images it has. Read state lives in NewsPrefs as one comma-joined string of ids, and
 * binding dims the title of any item whose id that string contains. A tap dims the title at once,
 * appends the id and opens WebViewActivity with the item's url and the main colour as titleColor.
 * onCreateViewHolder stores the view type in the view's tag so NewsViewHolder knows which child
 * views to find, and binding then replaces the tag with the position.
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

import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;

import app.calendar.net.NewsItem;
import app.prefs.NewsPrefs;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    public Context context;

    private List<NewsItem> newsList;

    public NewsPrefs readStore;

    /**
     * Cached copy of the stored read ids, reloaded from readStore on every bind.
     */
    public String readIds = "";

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI = 1;

    private OnNewsClickListener listener;

    public NewsAdapter(Context context, List<NewsItem> newsList) {
        this.context = context;
        this.newsList = newsList;
        // A null list becomes empty so counts and lookups work before data arrives.
        if (newsList == null) {
            this.newsList = new ArrayList<>();
        }

        readStore = new NewsPrefs(context);
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    public void setNewsList(List<NewsItem> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_SINGLE :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xz_news_item_layout, parent, false);
                break;
            case TYPE_MULTI :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_three_item_layout, parent, false);
                break;
        }

        // NewsViewHolder's constructor reads this tag to pick the child views of the inflated
        // layout.
        view.setTag(viewType);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // Overwrites the view-type tag with the position that NewsViewHolder.onClick reads.
        holder.itemView.setTag(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_SINGLE :
                bindSingleImageItem(holder, position);
                break;
            case TYPE_MULTI :
                bindThreeImageItem(holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Only reached for items whose image list has exactly one entry, so get(0) below has an
     * element.
     */
    private void bindSingleImageItem(final NewsViewHolder holder, int position) {
        final NewsItem item = newsList.get(position);
        holder.titleText.setText(item.getTitle());
        holder.dateText.setText(item.getSource() + "     " + item.getDate());

        readIds = readStore.getNewsId();

        // Read ids are matched with String.contains on the stored string; read titles use the same
        // colour with 0x40 alpha.
        if(readIds.contains(item.getId())) {
            holder.titleText.setTextColor(Color.parseColor("#40383838"));
        } else {
            holder.titleText.setTextColor(Color.parseColor("#383838"));
        }

        com.bumptech.glide.Glide.with(context)
                .load(item.getImages().get(0))
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the title immediately and appends a comma and the id to the stored string,
                // so later binds also show the item as read; repeated taps append the id again.
                holder.titleText.setTextColor(Color.parseColor("#40383838"));
                readStore.setNewsId(readStore.getNewsId() + "," + item.getId());

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                int titleColor = context.getResources().getColor(R.color.main_color);
                intent.putExtra("titleColor", titleColor);
                context.startActivity(intent);
            }
        });
    }

    private void bindThreeImageItem(final NewsViewHolder holder, int position) {
        final NewsItem item = newsList.get(position);
        holder.titleText.setText(item.getTitle());
        holder.dateText.setText(item.getSource() + "     " + item.getDate());

        readIds = readStore.getNewsId();

        if(readIds.contains(item.getId())) {
            holder.titleText.setTextColor(Color.parseColor("#40383838"));
        } else {
            holder.titleText.setTextColor(Color.parseColor("#383838"));
        }


        // The three-image layout needs at least three URLs; with fewer, or with no list, all three
        // views are cleared so a recycled holder shows no old images.
        if(item != null && item.getImages() != null && item.getImages().size() > 2) {
            com.bumptech.glide.Glide.with(context)
                    .load(item.getImages().get(0))
                    .into(holder.image1View);

            com.bumptech.glide.Glide.with(context)
                    .load(item.getImages().get(1))
                    .into(holder.image2View);

            com.bumptech.glide.Glide.with(context)
                    .load(item.getImages().get(2))
                    .into(holder.image3View);
        } else {
            holder.image1View.setImageDrawable(null);
            holder.image2View.setImageDrawable(null);
            holder.image3View.setImageDrawable(null);
        }

        // Same tap handling as the single-image row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.titleText.setTextColor(Color.parseColor("#40383838"));
                readStore.setNewsId(readStore.getNewsId() + "," + item.getId());

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                int titleColor = context.getResources().getColor(R.color.main_color);
                intent.putExtra("titleColor", titleColor);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public interface OnNewsClickListener {
        public void onItemClick(int position);
    }

    /**
     * Exactly one image selects TYPE_SINGLE; a null item, a null image list or any other count,
     * such as 0 or 3, selects TYPE_MULTI.
     */
    @Override
    public int getItemViewType(int position) {
        NewsItem item = newsList.get(position);

        if(item != null && item.getImages() != null && item.getImages().size() == 1) {
            return TYPE_SINGLE;
        } else {
            return TYPE_MULTI;
        }
    }

    /**
     * Fields for the layout that was not inflated stay null: single-image holders set descText and
     * imageView, three-image holders set image1View to image3View.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView descText;
        public TextView dateText;
        public ImageView imageView;
        public ImageView image1View;
        public ImageView image2View;
        public ImageView image3View;

        public NewsViewHolder(View itemView) {
            super(itemView);

            int type = (int) itemView.getTag();
            if(type == TYPE_SINGLE) {
                titleText = itemView.findViewById(R.id.title);
                descText = itemView.findViewById(R.id.des);
                dateText = itemView.findViewById(R.id.date);
                imageView = itemView.findViewById(R.id.image);
            } else {
                titleText = itemView.findViewById(R.id.title);
                dateText = itemView.findViewById(R.id.date);
                image1View = itemView.findViewById(R.id.image1);
                image2View = itemView.findViewById(R.id.image2);
                image3View = itemView.findViewById(R.id.image3);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (listener != null && newsList.size() > position) {
                listener.onItemClick(position);
            }
        }
    }
}
