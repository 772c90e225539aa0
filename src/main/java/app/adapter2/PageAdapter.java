/*
 * Supplies paged-indicator content. Subclasses give the page count, one indicator, and a title
 * view per position. Observers registered here are told through the shared DataSetObservable
 * whenever the subclass calls notifyDataSetChanged or notifyDataSetInvalidated.
 */
package app.adapter2;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PageAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerIndicator createHelper(Context context);

    public abstract IPagerTitleView createItem(Context context, int position);

    /**
     * Each page defaults to full width, 1.0, unless a subclass overrides this for a given
     * position.
     */
    public float getPageWidth(Context context, int position) {
        return 1.0f;
    }

    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    public final void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }

    public final void registerObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
