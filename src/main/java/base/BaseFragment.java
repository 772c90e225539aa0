/*
 * Reports each visibility change once by combining the pager's visibility hint with resume and
 * pause. userVisible holds the last value reported, and each path calls onUserVisibleChanged only
 * when that value would change.
 */
package base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's tab and page fragments. Keeps the root view of subclasses that inflate it once, and
 * reports when the fragment becomes visible to the user or stops being so.
 */
public class BaseFragment extends Fragment
{
	protected View rootView;

	private boolean userVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before the fragment is added is not reported here; onResume reports
		// it once the fragment resumes.
		if (userVisible != isVisibleToUser && isAdded())
		{
			userVisible = isVisibleToUser;
			onUserVisibleChanged(isVisibleToUser);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (getUserVisibleHint() && !userVisible)
		{
			userVisible = true;
			onUserVisibleChanged(true);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (userVisible)
		{
			userVisible = false;
			onUserVisibleChanged(false);
		}
	}

	/**
	 * Called when the fragment becomes visible to the user or is hidden.
	 */
	public void onUserVisibleChanged(boolean isVisibleToUser)
	{
	}
}
