/*
 * Supplies an adapter view with one image cell per resource id in imageIDs. The cell layout is
 * chosen by layoutType, and the ImageView is cached in a ViewHolder stored as the view's tag, so
 * recycled views skip findViewById.
 */
package calendar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draverix.calendar.R;

public class ImageAdapter extends BaseAdapter {
    public int[] imageIDs;
    public Context context;
    public LayoutInflater inflater;
    public int layoutType = 0;

    /**
     * A layoutType of 1 selects the 2x2 cell layout, and any other value selects the default
     * layout.
     */
    public ImageAdapter(int[] ids, Context c, int layoutType) {
        imageIDs = ids;
        context = c;
        inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
    }

    public int getCount() {
        return imageIDs.length;
    }

    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer, not a view or drawable.
        return imageIDs[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {


            if (layoutType == 1) {
                convertView = inflater.inflate(R.layout.widget_img_adapter_layout2x2, null);
            } else {
                convertView = inflater.inflate(R.layout.widget_img_adapter_layout, null);
            }
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The modulo keeps the index inside the array. For every position below getCount it equals
        // the position itself.
        vh.image.setBackgroundResource(imageIDs[position % imageIDs.length]);
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
    }

}
