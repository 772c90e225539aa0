/*
 * Builds a tab strip above a ViewPager that holds one NewsListFragment page per channel record.
 * The constructors store the fragment manager and channel list. initView then inflates the layout,
 * attaches it, builds the pages and the title navigator, and records each selected page in
 * NewsPrefs. Tab titles come from each record's getTitle, and a tap jumps to that page. After the
 * first layout pass, the pager height is recomputed from the screen height and the indicator's
 * measured height.
 */
package app.news;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter2.CommonNavigatorAdapter;
import app.adapter2.IPagerIndicator;
import app.adapter2.IPagerTitleView;
import app.calendar.net.CalendarRecord;
import app.feedback.ScreenHelper;
import app.prefs.NewsPrefs;
import app.weather.citylist.FragmentListPagerAdapter;

import com.draverix.calendar.R;
import com.draverix.calendar.view.magicindicator.MagicIndicator;

import com.draverix.calendar.view.magicindicator.LinePagerIndicator;
import com.draverix.calendar.view.magicindicator.CommonPagerTitleView;
import com.draverix.calendar.view.magicindicator.ViewPagerHelper;
import com.draverix.calendar.view.magicindicator.UIUtil;
import com.draverix.calendar.view.magicindicator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsView extends RelativeLayout {

    public ViewPager viewPager;
    public MagicIndicator indicator;
    /**
     * Second strip, which is set up only by initContentIndicator.
     */
    public MagicIndicator titleIndicator;
    public LinearLayout rootLayout = null;
    /**
     * Rebuilt by setChannels with one fragment per channel in list order; setCurrentItem uses its
     * size for the bounds check.
     */
    public List<Fragment> fragments;
    public FragmentManager fragmentManager;
    public List<CalendarRecord> channels;

    /**
     * fragmentManager must be set before initView, because setChannels passes it to the pager
     * adapter.
     */
    public NewsTabsView(Context context, FragmentManager fragmentManager, List<CalendarRecord> channels) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.channels = channels;
        initView(context);
    }

    /**
     * Starts with an empty channel list and no fragment manager, so the pager gets no pages and
     * the navigators report zero tabs.
     */
    public NewsTabsView(Context context) {
        super(context);
        this.channels = new ArrayList<CalendarRecord>();
        initView(context);
    }



    private void adjustPagerHeight() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Runs from a posted Runnable because indicator.getHeight is 0 before layout. For example,
        // a 1920px screen and a 120px indicator give 1920 - 50 - 120 + 1 = 1751px.
        params.height = ScreenHelper.getScreenHeight(getContext()) - 50 - indicator.getHeight() + 1;
        viewPager.setLayoutParams(params);
    }

    /**
     * Must run after initView has found viewPager and indicator. It replaces the pager adapter and
     * rebuilds the title navigator. Each fragment gets its channel's type id through the
     * constructor that also stores it in the fragment's arguments.
     */
    private void setChannels(List<CalendarRecord> channels) {
        this.channels = channels;
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < channels.size(); i++) {
            CalendarRecord item = channels.get(i);
            Fragment f = new NewsListFragment(item.getTypeId());
            fragments.add(f);
        }

        viewPager.setAdapter(new FragmentListPagerAdapter(fragmentManager, fragments));
        initTitleIndicator();

    }


    private void initTitleIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null channel list gives no tabs. The pager pages are built from the same list,
                // so tab i and page i refer to the same channel.
                return channels == null ? 0 : channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The line is 2dp high and 30dp wide with 2dp corners, drawn in the main colour,
                // with an accelerating start and a decelerating end.
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2f));

                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(getContext());

                titleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView titleText = (TextView) titleView.findViewById(R.id.title);
                titleText.setText(channels.get(index).getTitle());


                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // Unselected titles use a fixed colour, and the selected one switches to
                        // the app's main colour.
                        titleText.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing false jumps without the slide animation; when the page changes,
                        // onPageSelected still fires and stores the index.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binding connects the strip to the pager's page changes, so the highlight follows swipes
        // as well as taps.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Same tab builder as initTitleIndicator, but it targets titleIndicator, sets the scroll pivot
     * to 0.65, and leaves out the skim-over and padding settings.
     */
    private void initContentIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(false);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channels == null ? 0 : channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(getContext());

                titleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView titleText = (TextView) titleView.findViewById(R.id.title);
                titleText.setText(channels.get(index).getTitle());


                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#354055"));
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(context.getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        titleIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(titleIndicator, viewPager);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the addView call below is what attaches it to this
        // RelativeLayout.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.news_fragment_layout, null);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.view_pager1);
        titleIndicator = (MagicIndicator) rootLayout.findViewById(R.id.magic_indicator_title);
        indicator = (MagicIndicator) rootLayout.findViewById(R.id.magic_indicator);

        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustPagerHeight();
            }
        });


        addView(rootLayout);


        // Runs after the views are found because setChannels uses viewPager and indicator; with
        // the one-argument constructor the channel list is empty.
        setChannels(channels);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change writes the new index to NewsPrefs through setViewpagerPos.
                NewsPrefs prefs = new NewsPrefs(getContext());
                prefs.setViewpagerPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }





    public void setCurrentItem(int index) {
        // An index at or past the number of built fragments is ignored, as is any call made before
        // fragments exist.
        if (fragments != null && fragments.size() > index) {
            viewPager.setCurrentItem(index);
        }
    }
}
