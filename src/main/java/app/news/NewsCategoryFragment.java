/*
 * Shows one news category as a scrolling list that starts from cached items or a first network
 * load, and grows when the user pulls at either end. onCreateView builds a single view tree and
 * keeps it; onActivityCreated then attaches the adapter, reads the category id and either shows
 * the cache or calls loadWithMode. Pulls reach onRefresh, which bumps page and calls loadWithMode.
 * The task callback merges the results into newsList, the list the adapter holds, and writes the
 * merged list back to the cache. A back-to-top button appears once the first visible row is past
 * position 0.
 */
package app.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.NewsListAdapter;
import app.calendar.net.NewsItem;
import app.calendar.net.ZodiacDateTask;
import app.calendar.reminder.NewsRepository;

import com.draverix.calendar.R;
import com.draverix.calendar.view.AVLoadingIndicatorView;
import com.draverix.calendar.view.swipe2refresh.SwipeRefreshLayout;

import com.draverix.calendar.view.swipe2refresh.RefreshMode;
import android.support.annotation.Nullable;
import com.draverix.calendar.view.PulseIndicator;
import util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public AVLoadingIndicatorView loadingIndicator;
    public ImageView backTopButton;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public NewsListAdapter adapter;
    public LinearLayout emptyView;

    /**
     * Page number sent with each request. It starts at 1, rises by one on every pull in either
     * direction, and drops by one when a request ends in onEmpty, so a failed pull from page 1 to
     * 2 puts it back at 1.
     */
    public int page = 1;
    public String typeId = "";
    /**
     * Set by onRefresh and cleared only by the empty-view click. While it is true, loadWithMode
     * skips the centre loading indicator, so a pull shows only the refresh spinner.
     */
    public boolean loading = false;
    /**
     * The adapter is given this same list object, so every change is made in place with clear and
     * addAll and then followed by notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    public List<NewsItem> newsList = new ArrayList<>();
    /**
     * Scratch buffer, used only to build the prepended order when a non-bottom pull returns data.
     */
    public List<NewsItem> tempList = new ArrayList<>();


    /**
     * The category id travels in the arguments Bundle under "typeid", which onActivityCreated
     * reads back, so it survives the system re-creating the fragment.
     */
    public static NewsCategoryFragment newInstance(String typeId) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle args = new Bundle();
        args.putString("typeid", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // A kept view tree is reused when the fragment's view is rebuilt. It must first be
        // detached from its old parent, because Android throws if a view that still has a parent
        // is added elsewhere.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.news_item_layout, container, false);
            loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading);
            loadingIndicator.setIndicator(new PulseIndicator());
            loadingIndicator.hide();
            //下拉刷新
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
            // Both pull directions are enabled; onRefresh receives the direction and loadWithMode
            // uses it to choose between appending and prepending.
            refreshLayout.setDirection(RefreshMode.BOTH);
            refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.main_color),
                    getContext().getResources().getColor(R.color.main_color));
            refreshLayout.setOnRefreshListener(this);
            layoutManager = new LinearLayoutManager(getContext());
            //新闻列表
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(scrollListener);


            // Shown and hidden by scrollListener; a click scrolls to position 0 through
            // smoothScrollItemTo.
            backTopButton = rootView.findViewById(R.id.back_top);
            backTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smoothScrollItemTo(recyclerView, 0);
                }
            });


        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and the empty view are set up here rather than in onCreateView. emptyView
        // must be assigned before the loadWithMode call below, because that method touches it
        // first.
        adapter = new NewsListAdapter(getContext(), newsList);
        recyclerView.setAdapter(adapter);
        emptyView = (LinearLayout) rootView.findViewById(R.id.lay_content);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                loading = false;
                loadWithMode(RefreshMode.BOTTOM);
            }
        });

        // typeId must be read before the cache lookup, because cached news is stored per category
        // id.
        if (getArguments() != null) {
            typeId = getArguments().getString("typeid");
        }


        List<NewsItem> list = NewsRepository.getCachedNews(getContext(), typeId);
        // Cached items replace whatever newsList holds; a page-1 request starts only when there is
        // no cache.
        if (list != null && list.size() > 0) {
            newsList.clear();
            newsList.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            loadWithMode(RefreshMode.BOTTOM);
        }
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With position 0 at the top, or -1 when there are no rows, the button is hidden; any
            // later first row shows it.
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (firstItem > 0) {
                backTopButton.setVisibility(View.VISIBLE);
            } else {
                backTopButton.setVisibility(View.GONE);
            }
        }
    };

    // 目标项在可见项之上时直接平滑滚动；在可见范围内时按其顶部偏移滚动；
    // 在可见项之下时先平滑滚动，并记下待定位的位置
    public boolean scrollPending;
    public int pendingPosition;

    /**
     * Child views cover only the rows on screen, so the top and bottom positions bound the visible
     * range. For example, with rows 5 to 9 visible and a target of 7, offset is 2, and the list
     * scrolls by the top of the third child so that row 7 reaches the top edge. When row 0 is
     * already partly visible, offset is 0, and scrolling by its negative top brings it fully in.
     */
    private void smoothScrollItemTo(RecyclerView mRecyclerView, int position) {
        int topItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int bottomItemPosition = mRecyclerView.getChildLayoutPosition(
                mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));

        if (position < topItemPosition) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= bottomItemPosition) {
            int offset = position - topItemPosition;
            if (offset >= 0 && offset < mRecyclerView.getChildCount()) {
                mRecyclerView.smoothScrollBy(0, mRecyclerView.getChildAt(offset).getTop());
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            scrollPending = true;
        }
    }


    private void loadWithMode(RefreshMode mode) {
        // Any earlier error state is hidden first. With no network it comes back only when there
        // is nothing to show, and the toast appears either way.
        emptyView.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (newsList == null || newsList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            return;
        }


        // The centre indicator is used only for a first, non-pull load into an empty list; pull
        // loads rely on the refresh spinner.
        if (loading == false && (newsList == null || newsList.size() == 0)) {
            loadingIndicator.show();
        }

        ZodiacDateTask task = new ZodiacDateTask(getContext(),
                false,
                new ZodiacDateTask.Callback() {
                    @Override
                    public void onLoaded(List<NewsItem> data) {
                        if (loadingIndicator != null) {
                            loadingIndicator.hide();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (data != null) {
                            // Bottom pulls append the new page, and any other mode puts it in
                            // front. For example, data [a, b] with newsList [x, y] builds tempList
                            // [a, b, x, y], which is then copied back into newsList.
                            if (mode == RefreshMode.BOTTOM) {
                                newsList.addAll(data);
                            } else {
                                tempList.clear();
                                tempList.addAll(data);
                                tempList.addAll(newsList);
                                newsList.clear();
                                newsList.addAll(tempList);

                            }
                            adapter.notifyDataSetChanged();
                            // The callback can arrive after the fragment is detached, when
                            // getContext and getActivity return null, so caching and the toast are
                            // guarded.
                            if (getContext() != null) {
                                // The whole merged list is cached, so the next start shows every
                                // page loaded so far.
                                NewsRepository.cacheNews(getContext(), typeId, newsList);
                            }
                        }
                        // A null result leaves the list untouched and an empty one changes
                        // nothing, yet both clear the spinners above and get the no-data toast.
                        if ((data == null || data.size() == 0) && getActivity() != null) {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // Undoes the page bump made in onRefresh, so the next pull asks for the
                        // same page again; this step never takes page below 1.
                        if (page > 1) {
                            page--;
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                        }
                        if (loadingIndicator != null) {
                            loadingIndicator.hide();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (newsList == null || newsList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // The request runs asynchronously; newsList changes only in the callbacks above.
        task.execute(typeId, page);


    }

    @Override
    public void onRefresh(RefreshMode mode) {
        // The spinner is switched on at once and cleared either by the offline branch or by the
        // task callback.
        refreshLayout.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        // page advances before the request in both directions, so a top pull also asks for the
        // next page number.
        page++;
        loadWithMode(mode);
    }

}
