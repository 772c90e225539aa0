/*
 * Fills the living-index grid. Each cell shows an item's name and value with an icon chosen from
 * its name. A tap starts LivingIndexDialog with the item's position, detail, value and name as
 * extras. The icon lookup is static, so other code can use it without an adapter.
 */
package app.weather.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.LivingIndexDialog;

import java.util.ArrayList;

import app.weather.CurrentWeather;

/**
 * The living-index grid of a city page; a tap opens the index's detail dialog.
 */
public class LivingIndexAdapter extends RecyclerView.Adapter<LivingIndexAdapter.IndexHolder> {

    public Context context;
    public ArrayList<CurrentWeather.LivingIndexItem> items;

    public LivingIndexAdapter(Context context, ArrayList<CurrentWeather.LivingIndexItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class IndexHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView value;

        public IndexHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            value = (TextView) itemView.findViewById(R.id.status);
        }
    }

    @Override
    public IndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexHolder(LayoutInflater.from(context).inflate(R.layout.weather_living_index_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IndexHolder holder, final int position) {
        // Final so that the click listener below can use it.
        final CurrentWeather.LivingIndexItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.value.setText(item.getValue());
        holder.icon.setImageResource(getIcon(item.getName()));
        // The listener captures the bound item and position, so a reused holder gets a fresh
        // listener on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LivingIndexDialog.class);
                intent.putExtra("pos", position);
                intent.putExtra("detail", item.getDetail());
                intent.putExtra("status", item.getValue());
                intent.putExtra("name", item.getName());
                context.startActivity(intent);
                // overridePendingTransition exists only on Activity, so a context that is not an
                // activity starts the dialog with the default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            }
        });
    }

    /**
     * Checks the name for each keyword in the order listed and returns the drawable of the first
     * match, so a name containing two keywords gets the earlier one. A name with no keyword falls
     * through to living_luxing.
     */
    public static int getIcon(String name) {
        // A null name becomes empty, which matches no keyword and so gets the default icon.
        String n = name == null ? "" : name;
        if (n.contains("化妆")) {
            return R.drawable.living_huazhuang_icon;
        } else if (n.contains("洗车")) {
            return R.drawable.living_xiche;
        } else if (n.contains("感冒")) {
            return R.drawable.living_ganmao;
        } else if (n.contains("穿衣")) {
            return R.drawable.living_chuanyi;
        } else if (n.contains("紫外线")) {
            return R.drawable.living_ziwaixian;
        } else if (n.contains("运动")) {
            return R.drawable.living_yundong;
        } else if (n.contains("钓鱼")) {
            return R.drawable.living_diaoyu_icon;
        } else if (n.contains("限行")) {
            return R.drawable.living_xianxing;
        } else if (n.contains("交通")) {
            return R.drawable.living_jiaotong;
        } else if (n.contains("空气")) {
            return R.drawable.living_pollution_index;
        }
        return R.drawable.living_luxing;
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return items == null ? 0 : items.size();
    }
}
