/*
 * Robolectric tests of the news screens against the app server that WithAppServer provides, whose
 * data gives two channels and the page sizes checked here. They cover turning the channel menu
 * into tabs and saving the chosen tab, and loading, caching and paging a channel list. Opening
 * items, read marks, rebuilding a list after the activity is recreated, retrying from the empty
 * view and a failed bottom refresh are covered too. Loads run as background tasks, so each test
 * waits on Await for a list size or a cache entry before it checks anything.
 */
package app.news;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.WebViewActivity;
import com.draverix.calendar.view.swipe2refresh.RefreshMode;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.calendar.net.CalendarRecord;
import app.calendar.net.NewsItem;
import app.calendar.net.NewsMenuItem;
import app.calendar.net.NewsMenuTask;
import app.calendar.reminder.NewsRepository;
import app.prefs.NewsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends WithAppServer {

    /**
     * Gathers the callback's items. onEmpty adds nothing, so an empty menu leaves the wait
     * unsatisfied.
     */
    private static List<NewsMenuItem> loadMenu(Application app) throws Exception {
        final List<List<NewsMenuItem>> result = new ArrayList<>();
        new NewsMenuTask(app, false, new NewsMenuTask.Callback() {
            @Override
            public void onLoaded(List<NewsMenuItem> items) {
                result.add(items);
            }

            @Override
            public void onEmpty() {
            }
        }).execute();
        Await.until(() -> result.size() > 0);
        return result.get(0);
    }

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every fragment under test is added to an activity showing this layout.
        activity.setContentView(R.layout.simple_pager_title_layout);
        return activity;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one, or null
     * if none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list is measured and laid out at a fixed 1080×1920, so the holder for the position is
     * bound before it is looked up.
     */
    private static View row(RecyclerView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuChannelsBecomeTabs_switchingSavesTheTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<NewsMenuItem> menu = loadMenu(app);
        assertEquals(2, menu.size());
        assertEquals("头条", menu.get(0).getTitle());
        // Loading the menu also saves the channel data, which includes keji.
        assertTrue(new NewsPrefs(app).getNewsTitleInfo().contains("keji"));

        FragmentActivity activity = host();
        NewsTabsView tabs = new NewsTabsView(activity, activity.getSupportFragmentManager(),
                new ArrayList<CalendarRecord>(menu));
        activity.setContentView(tabs);
        assertEquals(2, tabs.viewPager.getAdapter().getCount());

        View tab = find(tabs, "科技");
        assertNotNull(tab);
        // The label need not be clickable itself, so the search climbs to the first ancestor that
        // has a click listener.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        // The tab switch both turns the pager to page 1 and saves 1 as the position.
        assertEquals(1, new NewsPrefs(app).getViewpagerPos());
    }

    @Test
    public void channelListLoadsCachesPagesAndOpensItems() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = host();
        final NewsListFragment list = new NewsListFragment("toutiao");
        // commitNow attaches the fragment at once, which starts its first load.
        activity.getSupportFragmentManager().beginTransaction().add(list, "news").commitNow();
        Await.until(() -> list.newsList.size() == 15);
        assertEquals(15, NewsRepository.getCachedNews(app, "toutiao").size());

        // The bottom pull loads page two after the first.
        list.onRefresh(RefreshMode.BOTTOM);
        // Page two adds three items, 15 + 3 = 18, and its first item, toutiao16, lands at index 15
        // after page one.
        Await.until(() -> list.newsList.size() == 18);
        assertEquals("toutiao16", list.newsList.get(15).getNid());

        NewsItem first = list.newsList.get(0);
        // Tapping the first row opens it in WebViewActivity with its url and records its id as
        // read.
        row(list.recyclerView, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.getUrl(), intent.getStringExtra("url"));
        assertTrue(new NewsPrefs(app).getNewsId().contains(first.getId()));
        // a second tap keeps the first one's read mark
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(new NewsPrefs(app).getNewsId().contains(first.getId()));

        // Another list of the channel shows the cache at once.
        NewsListFragment again = new NewsListFragment("toutiao");
        activity.getSupportFragmentManager().beginTransaction().add(again, "again").commitNow();
        // Checked right after the commit with no wait, so the 18 items come from the cache.
        assertEquals(18, again.newsList.size());
    }

    @Test
    public void aChannelListRebuiltByTheSystemKeepsItsChannel() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(new NewsListFragment("keji"), "news").commitNow();
        // Waits until the channel's cache is written before recreating, so the rebuilt list has
        // data to show.
        Await.until(() -> NewsRepository.getCachedNews(app, "keji") != null);
        host.recreate();
        // The system recreates the fragment under the same tag, and its channel and its four items
        // must survive.
        NewsListFragment rebuilt = (NewsListFragment) host.get().getSupportFragmentManager().findFragmentByTag("news");
        assertEquals("keji", rebuilt.typeId);
        assertEquals(4, rebuilt.newsList.size());
    }

    @Test
    public void emptyListRetries_categoryPageRefreshesAtBothEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so that it can be restored after the offline load.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first load fails and the empty view is shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity activity = host();
        final NewsListFragment list = new NewsListFragment("keji");
        activity.getSupportFragmentManager().beginTransaction().add(list, "news").commitNow();
        View empty = list.getView().findViewById(R.id.lay_content);
        assertEquals(View.VISIBLE, empty.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tapping the empty view retries the load.
        empty.performClick();
        Await.until(() -> list.newsList.size() == 4);
        assertEquals(View.GONE, empty.getVisibility());

        final NewsCategoryFragment category = NewsCategoryFragment.newInstance("toutiao");
        activity.getSupportFragmentManager().beginTransaction().add(category, "category").commitNow();
        Await.until(() -> category.newsList.size() == 15);
        // A top refresh on the category page also loads page two, but its first item, toutiao16,
        // lands at index 0.
        category.onRefresh(RefreshMode.TOP);
        Await.until(() -> category.newsList.size() == 18);
        assertEquals("toutiao16", category.newsList.get(0).getNid());
    }

    @Test
    public void failedRefreshAsksForTheSamePageAgain() throws Exception {
        FragmentActivity activity = host();
        final NewsCategoryFragment category = NewsCategoryFragment.newInstance("toutiao");
        activity.getSupportFragmentManager().beginTransaction().add(category, "category").commitNow();
        Await.until(() -> category.newsList.size() == 15);
        // The bottom pull fails: nothing answers on the port.
        String server = System.getProperty("calendar.server");
        // Port 1 refuses the connection, so the bottom pull fails; tasksDone waits for it before
        // the address is put back.
        System.setProperty("calendar.server", "http://127.0.0.1:1");
        category.onRefresh(RefreshMode.BOTTOM);
        Await.tasksDone();
        System.setProperty("calendar.server", server);
        // The next pull asks for page two again, shown by toutiao16 at index 15.
        category.onRefresh(RefreshMode.BOTTOM);
        Await.until(() -> category.newsList.size() == 18);
        assertEquals("toutiao16", category.newsList.get(15).getNid());
    }
}
