/*
 * Drives drag-and-drop for a RecyclerView list and forwards each step to an ItemEventListener.
 * getMovementFlags runs first for a touched item and records its position. onMove then reports
 * every swap between items of the same view type. onSelectedChanged and clearView pause and resume
 * view holders that implement LocationCallback while they are being dragged.
 */
package app.weather;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.weather.citylist.ItemEventListener;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final ItemEventListener listener;
    /**
     * Stays -1 until getMovementFlags has run for a touched item, then holds that item's adapter
     * position.
     */
    public int dragFromPosition = -1;
    public static final float FULL_ALPHA = 1.0F;

    public ItemTouchCallback(ItemEventListener listener) {
        this.listener = listener;
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        int adapterPosition = viewHolder.getAdapterPosition();
        dragFromPosition = adapterPosition;
        // A grid lets items be dragged in all four directions and has no swipe. A list allows only
        // vertical drags; it declares start/end swipe, but because isItemViewSwipeEnabled returns
        // false no gesture starts one.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN, 0);
        }else{
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        int type = viewHolder.getItemViewType();
        // Swapping across view types is refused, so, for example, a header can never trade places
        // with a normal row.
        if (type != target.getItemViewType()) {
            return false;
        }
        listener.onItemLongClick(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Runs once the drag ends and the view is settled, undoing the onStop call made in
        // onSelectedChanged.
        if(viewHolder instanceof LocationCallback){
            ((LocationCallback)viewHolder).onStart();
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        //侧滑时不绘制，防止item移出屏幕
        if(actionState != ItemTouchHelper.ACTION_STATE_SWIPE){
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    /**
     * ACTION_STATE_IDLE is 0, so onItemRemove receives 0 whenever a drag ends; any other state
     * pauses the holder.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_IDLE:
                listener.onItemRemove(actionState);
                break;
            default:
                if(viewHolder instanceof LocationCallback){
                    ((LocationCallback)viewHolder).onStop();
                }
                break;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Only reached through an explicit swipe, since gesture swipe is disabled; the adapter
        // position is passed on as a click.
        listener.onItemClick(viewHolder.getAdapterPosition());
    }
}
