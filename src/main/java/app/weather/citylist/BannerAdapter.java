package app.weather.citylist;

import android.view.View;

import com.draverix.calendar.weather.view.VerticalBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter interface for VerticalBannerView.
 *
 * @see VerticalBannerView
 */
public abstract class BannerAdapter<T> {
    public List<T> items;

    /**
     * Rejects a null or empty list, so an adapter built here always starts with at least one item.
     */
    public BannerAdapter(List<T> items) {
        this.items = items;
        if (items == null || items.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    /**
     * There is no empty check here. The copy gives a resizable list, which Arrays.asList alone
     * does not.
     */
    public BannerAdapter(T[] array) {

        items = new ArrayList<T>(Arrays.asList(array));

    }

    /**
     * returns how much items showed in banner given
     * @return size of items
     */
    public int getSize() {
        // Null is tolerated because setItems accepts any list.
        return items == null? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * creates new view for banner item, do NOT(!) bind data inside this method,
     * just make the layout
     *
     * @param parent parent banner view
     * @return layout of item
     * @see BannerAdapter#bindView(View, Object)
     */
    public abstract View createView(VerticalBannerView parent);

    /**
     * bind data for item view
     *
     * @param view view that self of item's layout
     * @param item current item for this view
     */
    public abstract void bindView(View view, T item);

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * setListener must be called first; with no listener this throws NullPointerException.
     */
    public void notifyChanged() {
        listener.onChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyChanged();
    }

    public interface DataChangeListener {
        void onChanged();
    }
    public DataChangeListener listener;
}
