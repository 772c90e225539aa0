/*
 * Callbacks for removing an item, clicking one, and long-clicking a range of list items.
 */
package app.weather.citylist;

public interface ItemEventListener {
    void onItemRemove(int position);

    boolean onItemLongClick(int start, int end);

    void onItemClick(int position);
}
