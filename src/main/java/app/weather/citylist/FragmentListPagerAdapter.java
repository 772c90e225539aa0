/*
 * Feeds a ViewPager from a replaceable list of fragments. getItemPosition always reports
 * POSITION_NONE, so every notifyDataSetChanged makes the pager drop and re-request all of its
 * pages. replaceFragments first removes the old fragments from the FragmentManager, while
 * setFragments only swaps the list.
 */
package app.weather.citylist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import java.util.List;

/**
 * 可刷新的fragmentpageadapter
 */

public class FragmentListPagerAdapter extends FragmentPagerAdapter{

	public List<Fragment> fragments;
	public FragmentManager fragmentManager;
	public int currentIndex = 0;
	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		fragmentManager = fm;
		this.fragments = fragments;
	}
	
    /**
     * Clears the old list in place, so any caller still holding it sees it emptied. Passing the
     * current list itself leaves the adapter with zero items.
     */
    private void swapFragments( List<Fragment> newFragments ){
    	if( fragments != null ){
    		fragments.clear();
    	}
    	
    	fragments = newFragments;
    	notifyDataSetChanged();
    }
    
    public void replaceFragments( List<Fragment> candidates ){
    	if( fragments != null ){
    		
    		FragmentTransaction ft = fragmentManager.beginTransaction();
    		for( Fragment fragment : fragments ){
    			ft.remove(fragment);
    		}
    		// Executed at once so the removals finish before the pager asks for the new items.
    		ft.commitAllowingStateLoss();
    		fragmentManager.executePendingTransactions();
    	}
    	
    	this.fragments = candidates;
    	notifyDataSetChanged();
    }
    
    public void setFragments( List<Fragment> candidates ){
    	swapFragments( candidates );
    }
    
    @Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo wraps positions past the end, e.g. position 5 with 3 fragments gives index 2.
		Fragment fragment = fragments.get(position % fragments.size());

		Log.i("tag", "getItem:position="+position+",fragment:"+fragment.getClass().getName()+",fragment.tag="+fragment.getTag());
        
        return fragments.get(position % fragments.size());
	}

	@Override
	public long getItemId(int position) {
		// Uses the fragment's hash, so a different instance at the same position gets a new id.
		// FragmentPagerAdapter builds its fragment tag from this id.
		return fragments.get(position).hashCode();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
