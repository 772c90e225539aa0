/*
 * Shows one news category as a three-row list inside a pager page, filled from the cache or from
 * the network and extended by pulling up. Unlike the category fragment, all setup happens once in
 * onCreateView, guarded by the kept rootView: reading the category id, the cache lookup and the
 * first fetch. Pulls go to onRefresh, which bumps page and calls fetchNews. The task callback
 * merges the data into newsList, the list the adapter shares, and caches the result.
 */
package app.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.NewsAdapter;
import app.calendar.net.NewsItem;
import app.calendar.net.ZodiacDateTask;
import app.calendar.reminder.NewsRepository;

import com.draverix.calendar.R;
import com.draverix.calendar.view.AVLoadingIndicatorView;
import com.draverix.calendar.view.swipe2refresh.SwipeRefreshLayout;

import com.draverix.calendar.view.swipe2refresh.RefreshMode;
import com.draverix.calendar.view.PulseIndicator;
import util.NetworkUtils;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public AVLoadingIndicatorView loadingIndicator;
    public RecyclerView recyclerView;
    public app.adapter.NewsAdapter adapter;
    public LinearLayout emptyView;

    public int page = 1;
    public String typeId = "";
    public boolean loading = false;
    public List<NewsItem> newsList = new ArrayList<>();
    public List<NewsItem> tempList = new ArrayList<>();

    /**
     * The system uses this empty constructor to re-create the fragment, and typeId then comes only
     * from the arguments.
     */
    public NewsListFragment() {}

    /**
     * typeId is also kept in the arguments Bundle, so an instance that the system rebuilds through
     * the empty constructor reads it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public NewsListFragment(String id) {
        this.typeId = id;
        Bundle args = new Bundle();
        args.putString("typeid", id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The reused view must be detached from its old parent before it is returned, or adding it
        // again throws. Because the else branch is skipped, the cache is read and the first fetch
        // runs only once per instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The arguments value overwrites the field set by the constructor, and it is the only
            // source when the empty constructor was used.
            if (getArguments() != null) {
                typeId = getArguments().getString("typeid");
            }
            rootView = inflater.inflate(R.layout.news_item_layout, container, false);
            loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading);
            loadingIndicator.setIndicator(new PulseIndicator());
            loadingIndicator.hide();
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
            // Only the bottom direction is enabled for pulls here.
            refreshLayout.setDirection(RefreshMode.BOTTOM);
            refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.main_color),
                    getContext().getResources().getColor(R.color.main_color));
            refreshLayout.setOnRefreshListener(this);


            adapter = new NewsAdapter(getContext(), newsList);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // The list does not pass its scrolls to a nested-scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                    // getChildCount counts attached row views, not adapter items, so the first
                    // measure before any layout takes the default path. After that, the height is
                    // three times the first row's measured height: a 200px row gives 600px, and
                    // the width is taken from the spec unchanged.
                    if (getChildCount() > 0) {
                        View view = recycler.getViewForPosition(0);
                        measureChild(view, widthSpec, heightSpec);
                        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.getMeasuredHeight() * 3);
                    } else {
                        // 如果列表为空，则使用默认方式测量
                        super.onMeasure(recycler, state, widthSpec, heightSpec);
                    }
                }


            });

            recyclerView.setAdapter(adapter);
            emptyView = (LinearLayout) rootView.findViewById(R.id.lay_content);
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page = 1;
                    loading = false;
                    fetchNews(RefreshMode.BOTTOM);
                }
            });

            // newsList is empty here because this branch runs once per instance, so appending the
            // cache fills it exactly.
            List<NewsItem> list = NewsRepository.getCachedNews(getContext(), typeId);
            if (list != null && list.size() > 0) {
                newsList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                fetchNews(RefreshMode.BOTTOM);
            }


        }
        return rootView;
    }

    private void fetchNews(RefreshMode mode) {
        emptyView.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (newsList == null || newsList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            return;
        }

        // The centre indicator is used only for a first, non-pull load into an empty list. loading
        // is set by onRefresh and cleared only by the empty-view click.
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
                            // Bottom pulls append, and other modes prepend. With newsList [x, y]
                            // and data [a, b], tempList holds [x, y], newsList becomes [a, b] and
                            // then [a, b, x, y].
                            if (mode == RefreshMode.BOTTOM) {
                                newsList.addAll(data);
                            } else {
                                tempList.clear();
                                tempList.addAll(newsList);
                                newsList.clear();
                                newsList.addAll(data);
                                newsList.addAll(tempList);
                            }
                            adapter.notifyDataSetChanged();

                            // getContext returns null once the fragment is detached, and in that
                            // case the merged list is not cached.
                            if (getContext() != null) {
                                NewsRepository.cacheNews(getContext(), typeId, newsList);
                            }

                        }
                        // Null or empty results leave the list as it was but still produce the
                        // no-data toast.
                        if ((data == null || data.size() == 0) && getActivity() != null) {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // Reverts the page bump from onRefresh. A failed pull from page 1 to page
                        // 2 drops back to 1, so the next pull asks for page 2 again; this step
                        // never takes page below 1.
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

        task.execute(typeId, page);

    }


    @Override
    public void onRefresh(RefreshMode mode) {
        refreshLayout.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        // page rises before the fetch whatever the direction, and onEmpty lowers it again on
        // failure.
        loading = true;
        page++;
        fetchNews(mode);
    }
}
