/*
 * Feeds an adapter view from an array of drawable resource ids: the count is the array length,
 * each item is the id at that position, and each row shows that drawable as the background of its
 * ImageView. Recycled rows carry an ImageHolder in their tag, so inflation and the view lookup
 * happen only for new rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draverix.calendar.R;

public class ImageAdapter extends BaseAdapter {
    public int[] images;
    public Context context;
    public LayoutInflater inflater;

    public ImageAdapter(int[] images, Context context) {
        this.images = images;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xz_item_layout, null);
            holder = new ImageHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else holder = (ImageHolder) convertView.getTag();
        // The modulo keeps the index inside the array; with four images, position 6 would show
        // images[2].
        holder.icon.setBackgroundResource(images[position % images.length]);
        return convertView;
    }

    public class ImageHolder {
        public ImageView icon;
    }
}
