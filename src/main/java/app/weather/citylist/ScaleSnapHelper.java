/*
 * Makes a RecyclerView page like a centred carousel. A PagerSnapHelper snaps one item to the
 * middle, and an item decoration pads the first and last items so they can reach the centre. A
 * scroll listener rescales the snapped item and its two neighbours by their distance from the
 * centre. When the snapped item sits exactly at the centre, its position is reported to an
 * optional listener. attach must run before getCurrentPosition or getSnapView, which use the
 * attached RecyclerView.
 */
package app.weather.citylist;

import android.graphics.Rect;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class ScaleSnapHelper {
    public static final float MIN_SCALE = 0.95f; // 两边最小比例
    public RecyclerView recyclerView;
    public PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Runs on every scroll step, including each frame of a snap, so scales follow the movement.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollUpdate(ScaleSnapHelper.this);
        }
    };
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * Held weakly so this helper does not keep the listener alive; once the listener is collected,
     * page callbacks stop.
     */
    public WeakReference<OnPageSelectedListener> listenerRef;

    public ScaleSnapHelper() {
        this(null);
    }

    public ScaleSnapHelper(OnPageSelectedListener listener) {
        if (listener != null) {
            this.listenerRef = new WeakReference<>(listener);
        }
    }

    private void updateScales() {
        // Returns early when detached or empty, which also covers scroll callbacks arriving after
        // detach.
        if (recyclerView == null || recyclerView.getChildCount() == 0) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // 获取当前吸附居中的 item View
        View view = snapHelper.findSnapView(lm);
        int pos = recyclerView.getChildAdapterPosition(view);
        // Off-screen neighbours are null and skipped. Views more than one step away keep whatever
        // scale they last had.
        View left = lm.findViewByPosition(pos - 1);
        View right = lm.findViewByPosition(pos + 1);
        float leftScale = computeScale(recyclerView, left);
        float rightScale = computeScale(recyclerView, right);
        float centerScale = computeScale(recyclerView, view);
        if (view != null) {
            view.setScaleX(centerScale);
            view.setScaleY(centerScale);
        }
        if (left != null) {
            left.setScaleX(leftScale);
            left.setScaleY(leftScale);
        }
        if (right != null) {
            right.setScaleX(rightScale);
            right.setScaleY(rightScale);
        }
        // 通知当前 snap 的 position 给外部
        if (view != null && centerScale >= 1.0f) {
            // centerScale >= 1.0f 说明完全居中
            OnPageSelectedListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onPageSelected(pos);
            }
        }
    }

    private float computeScale(RecyclerView recyclerView, View view) {
        // Returns -1 for a missing view; updateScales only applies a scale when the view exists.
        if (view == null) return -1;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        boolean isVertical = lm.canScrollVertically();
        int viewStart = isVertical ? view.getTop() : view.getLeft();
        int viewEnd = isVertical ? view.getBottom() : view.getRight();
        int viewCenter = (viewStart + viewEnd) / 2;
        int recyclerCenter = isVertical ? (recyclerView.getHeight() / 2) : (recyclerView.getWidth() / 2);
        int offset = Math.abs(viewCenter - recyclerCenter);
        if (offset > recyclerCenter) return MIN_SCALE;
        // Scale falls linearly from 1 at the centre to MIN_SCALE at half the RecyclerView's extent
        // away. With a width of 1000 the centre is 500, and a view centred at 750 has offset 250,
        // pro 0.5 and scale 0.975. Only an offset of exactly 0 reaches 1, which updateScales uses
        // to report a page.
        float pro = (1 - (offset / (float) recyclerCenter));
        return MIN_SCALE + (1 - MIN_SCALE) * pro;
    }

    // 计算首尾两项的偏移量，作为两头的padding，由getItemOffsets()调用
    public static int computeOffset(RecyclerView recyclerView, View itemView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean isVertical = layoutManager.canScrollVertically();
        // 当前控件位置
        int adapterPosition = recyclerView.getChildAdapterPosition(itemView);
        // RecyclerView的测量宽高
        int recyclerViewWidth = recyclerView.getMeasuredWidth();
        int recyclerViewHeight = recyclerView.getMeasuredHeight();
        // 尚未测量时使用实际宽高
        if (recyclerViewWidth == 0) {
            recyclerViewWidth = recyclerView.getWidth();
        }
        if (recyclerViewHeight == 0) {
            recyclerViewHeight = recyclerView.getHeight();
        }

        // recyclerview的居中位置
        // VERTICAL 取recyclerview的高度
        int recyclerViewCenter = isVertical ? recyclerViewHeight / 2 : recyclerViewWidth / 2;

        // itemview在滚动方向上的尺寸
        int itemMeasuredWidth = isVertical ? itemView.getMeasuredHeight() : itemView.getMeasuredWidth();
        // An item not yet measured is measured here with the child specs the layout manager would
        // use, so the offset is right on the first layout pass.
        if (itemMeasuredWidth == 0) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            itemView.measure(
                    RecyclerView.LayoutManager.getChildMeasureSpec(recyclerViewWidth, layoutManager.getWidthMode(),
                            recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(),
                            layoutParams.width,
                            layoutManager.canScrollHorizontally()
                    ),
                    RecyclerView.LayoutManager.getChildMeasureSpec(recyclerViewHeight,
                            layoutManager.getHeightMode(),
                            recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(),
                            layoutParams.height,
                            layoutManager.canScrollVertically()
                    ));

            itemMeasuredWidth = isVertical ? itemView.getMeasuredHeight() : itemView.getMeasuredWidth();
        }
        // 宽度一半
        int width = itemMeasuredWidth / 2;
        //居中的偏移位置
        int finalX = recyclerViewCenter - width;

        int offset;
        // 首尾项作为两头
        if (adapterPosition == 0) {
            offset = finalX;
        } else {
            // Every position other than 0 gets the trailing offset, which mirrors the leading one
            // from the far edge. Width 1000 and item 600 give finalX 200 at both ends. Item 601
            // gives a half of 300, finalX 200, and a trailing 199 because of integer halving.
            offset = (isVertical ? recyclerViewHeight : recyclerViewWidth) - (itemMeasuredWidth + finalX);
        }
        return offset;
    }

    /**
     * Only the first and last adapter positions get an inset, on the scroll axis. With a single
     * item, position 0 matches the first-item case and gets only the leading inset.
     */
    public static class SnapItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            int adapterPosition = viewHolder.getAdapterPosition();
            // 删除操作的最后一项情况
            if (adapterPosition == RecyclerView.NO_POSITION) {
                // During a removal the holder has no adapter position, so its old position decides
                // whether it was an end item.
                adapterPosition = viewHolder.getOldPosition();
            }
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int itemCount = layoutManager.getItemCount();


            if (adapterPosition == 0 || adapterPosition == itemCount - 1) {
                int offset = computeOffset(parent, view);
                if (layoutManager.canScrollVertically()) {
                    // 竖直
                    if (adapterPosition == 0) {
                        outRect.set(0, offset, 0, 0);
                    } else if (adapterPosition == itemCount - 1) {
                        outRect.set(0, 0, 0, offset);
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                } else {
                    // 水平
                    if (adapterPosition == 0) {
                        outRect.set(offset, 0, 0, 0);
                    } else if (adapterPosition == itemCount - 1) {
                        outRect.set(0, 0, offset, 0);
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }

            }

        }
    }

    /**
     * Installs the snap helper, scroll listener and decoration, then posts the first scale update
     * so it runs after layout, when children exist.
     */
    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new SnapItemDecoration());
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollUpdate(ScaleSnapHelper.this);
            }
        });
    }

    /**
     * Removes the scroll listener and drops the RecyclerView reference, after which updateScales
     * returns immediately.
     */
    public void detach(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = null;
    }

    public int getCurrentPosition() {
        View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
        // -1 when no item is snapped, for example when nothing is laid out yet.
        if (view == null) return -1;
        return recyclerView.getChildAdapterPosition(view);
    }

    public View getSnapView() {
        return snapHelper.findSnapView(recyclerView.getLayoutManager());
    }

    public static void scrollUpdate(ScaleSnapHelper scaleSnapHelper) {
        scaleSnapHelper.updateScales();
    }
}
