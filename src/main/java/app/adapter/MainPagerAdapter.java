/*
 * Gives a ViewPager its fragments, taking each one by position from a list that the caller
 * supplies.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    public List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        // A null list reports zero pages, so the pager never asks getItem for a page.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
}
