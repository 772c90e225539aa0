/*
 * Hosts four editing pages (schedule, birthday, memorial, days-matter) in a view pager, with a row
 * of tab headers highlighted to match. onCreate binds the views, then setupViewPager builds or
 * reuses the fragments, chooses the starting page from the intent's type extra, and updateTabs
 * paints the headers. currentTab and the pager position are kept in step by tab clicks and the
 * page-change listener. The fragments report title bar modes through onTitleModeChanged, which
 * wires the back and done buttons to the current fragment's onCancel and onSave.
 */
package com.draverix.calendar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.fragment.BirthEditFragment;
import com.draverix.calendar.fragment.DaysMatterEditFragment;
import com.draverix.calendar.fragment.MemorialEditFragment;
import com.draverix.calendar.schedule.ScheduleFragment;
import com.draverix.calendar.view.CustomViewPager;

import app.schedule.json.ScheduleStore;
import app.news.BaseEditFragment;
import app.prefs.CalendarPrefs;
import app.feedback.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments call onTitleModeChanged through the EditFragmentListener interface.
 */
public class AllEdit extends BaseFragmentActivity implements BaseEditFragment.EditFragmentListener {
	/**
	 * Values of EXTRA_TYPE; four of them select a starting tab, while TYPE_NOTE only changes title
	 * bar and id handling.
	 */
	public final static String	EXTRA_TYPE			= "type";
	public final static String	TYPE_SCHEDULE		= "schedule";
	public final static String	TYPE_BIRTHDAY		= "birthday";
	public final static String	TYPE_MEMORIAL		= "memorial";
	public final static String	TYPE_DAYS_MATTER	= "days_matter";
	public final static String	TYPE_NOTE			= "note";

	/**
	 * Only the presence of this extra is checked; it forces the birthday tab.
	 */
	public final static String EXTRA_CREATE_BIRTHDAY = "creatBirthday";

	/**
	 * Must match the order in which setupViewPager adds fragments, which is also the position
	 * findFragmentAt looks up.
	 */
	public final static int		TAB_SCHEDULE		= 0;
	public final static int		TAB_BIRTHDAY		= 1;
	public final static int		TAB_MEMORIAL		= 2;
	public final static int		TAB_DAYS_MATTER		= 3;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	public final static int	REQUEST_PERMISSION	= 100;

	// Fragment Object
	public BaseEditFragment	scheduleFragment;
	public PagerAdapter		pagerAdapter;
	/**
	 * Overwritten from the intent in onCreate and again in setupViewPager, where it becomes null
	 * if the extra is absent.
	 */
	public String				type				= TYPE_SCHEDULE;

	/**
	 * Last mode set by a fragment; starts at 0 so the first nonzero mode always rebuilds the title
	 * bar.
	 */
	public int					titleMode			= 0;

	public List<String>		tabTitles			= new ArrayList<>();
	public boolean hasBirthList = false;
	// Tab title
	@BindView(R.id.tab_schedule)
	public RelativeLayout				tabSchedule;
	@BindView(R.id.tab_birthday)
	public RelativeLayout				tabBirthday;
	@BindView(R.id.tab_days_matter)
	public RelativeLayout				tabDaysMatter;
	@BindView(R.id.tab_memorial)
	public RelativeLayout				tabMemorial;

	@BindView(R.id.tab_schedule_text)
	public TextView					tabScheduleText;
	@BindView(R.id.tab_birthday_text)
	public TextView					tabBirthdayText;
	@BindView(R.id.tab_days_matter_text)
	public TextView					tabDysMatterText;
	@BindView(R.id.tab_memorial_text)
	public TextView					tabMemorialText;


	@BindView(R.id.permission_dialog)
	public LinearLayout	permissionDialog;

	/**
	 * Mirrors the pager's current page and decides which tab header is highlighted.
	 */
	public int					currentTab			= TAB_SCHEDULE;

	// View Pager
	public CustomViewPager		pager;
	/**
	 * Index equals the TAB_ constant of each page.
	 */
	public ArrayList<BaseEditFragment> fragments;
	/**
	 * Makes onWindowFocusChanged notify the current fragment only once.
	 */
	public boolean					firstFocus			= true;

	/**
	 * Ends the activity directly, with no call into the current fragment.
	 */
	public View.OnClickListener	closeListener		= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																// close Activity
																finish();
															}
														};

	/**
	 * Hands cancellation to whichever fragment the pager is showing.
	 */
	public View.OnClickListener	backListener = new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																currentFragmentOf(AllEdit.this).onCancel();
															}
														};

	/**
	 * When the launch type is schedule and the showing fragment's edit type is not 0, the schedule
	 * stored under the intent's id (0 if absent) is deleted before the current fragment saves.
	 */
	public View.OnClickListener	doneListener = new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																if (TYPE_SCHEDULE.equals(getIntent().getStringExtra(EXTRA_TYPE))
																		&&
																		currentFragmentOf(AllEdit.this).getEditType() != 0)
																	new ScheduleStore(AllEdit.this)
																			.delete(getIntent().getLongExtra("id", 0));
																currentFragmentOf(AllEdit.this).onSave();
															}
														};
	public long eventId;
	public CalendarPrefs permissionHelper;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled, not auto-repeats; in modes 2 and 3 the fragment
		// cancels first, and default back handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (titleMode == 2) {
				currentFragment().onCancel();
			} else if (titleMode == 3) {
				currentFragment().onCancel();
			}

			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static entry point used by the anonymous listeners.
	 */
	public static BaseEditFragment currentFragmentOf(AllEdit edit) {
		return edit.currentFragment();
	}

	/**
	 * Uses the pager's own position rather than currentTab, and returns null until setupViewPager
	 * has created both the pager and the list.
	 */
	private BaseEditFragment currentFragment() {
		if (null != pager && null != fragments) {
			int currentTab = pager.getCurrentItem();
			if (null != fragments) {
				return fragments.get(currentTab);
			}
		}
		return null;
	}

	private void setupViewPager() {
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		pager = findViewById(R.id.pager);
		fragments = new ArrayList<>();

		// getStringExtra returns null when the extra is missing, which sends the selection below
		// to its final branch.
		type = getIntent().getStringExtra(EXTRA_TYPE);
		// After recreation, the fragment manager still holds the pager's fragments under their
		// adapter tags, so these are reused instead of creating duplicates. Each one that is
		// missing is created fresh.
		scheduleFragment = (BaseEditFragment) findFragmentAt(TAB_SCHEDULE);
		BaseEditFragment birthFragment = (BaseEditFragment) findFragmentAt(TAB_BIRTHDAY);
		BaseEditFragment memorialFragment = (BaseEditFragment) findFragmentAt(TAB_MEMORIAL);
		BaseEditFragment daysMatterFragment = (BaseEditFragment) findFragmentAt(TAB_DAYS_MATTER);
		if (null == scheduleFragment) {
			scheduleFragment = new ScheduleFragment();
		}
		if (null == birthFragment) {
			birthFragment = new BirthEditFragment();
		}
		if (null == memorialFragment) {
			memorialFragment = new MemorialEditFragment();
		}
		if (null == daysMatterFragment) {
			daysMatterFragment = new DaysMatterEditFragment();
		}

		// Order here fixes each fragment's position and must match the TAB_ constants.
		fragments.add(scheduleFragment);
		fragments.add(birthFragment);
		fragments.add(memorialFragment);
		fragments.add(daysMatterFragment);

		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", which
		// is the tag findFragmentAt rebuilds to find it again.
		pagerAdapter = new FragmentTabAdapter((getSupportFragmentManager()), fragments);
		pager.setAdapter(pagerAdapter);
		ViewCompat.setOverScrollMode(pager, ViewCompat.OVER_SCROLL_NEVER);

		// Keeps currentTab and the header highlight in step when the user swipes.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentTab = position;
				refreshTabs(AllEdit.this);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// A null, note or unknown type falls to the last branch: the schedule page plus the
		// schedule icon, with currentTab left at its value.
		if (TYPE_SCHEDULE.equals(type)) {
			currentTab = TAB_SCHEDULE;
			pager.setCurrentItem(TAB_SCHEDULE);
		} else if (TYPE_BIRTHDAY.equals(type)) {
			currentTab = TAB_BIRTHDAY;
			pager.setCurrentItem(TAB_BIRTHDAY);
		} else if (TYPE_MEMORIAL.equals(type)) {
			currentTab = TAB_MEMORIAL;
			pager.setCurrentItem(TAB_MEMORIAL);
		} else if (TYPE_DAYS_MATTER.equals(type)) {
			currentTab = TAB_DAYS_MATTER;
			pager.setCurrentItem(TAB_DAYS_MATTER);
		} else {
			pager.setCurrentItem(TAB_SCHEDULE);
			showScheduleTabIcon();
		}
	}

	public static void refreshTabs(AllEdit edit) {
		edit.updateTabs();
	}

	/**
	 * Compares the touch point with the focused EditText's rectangle in window coordinates, with
	 * exclusive bounds; for a field at (100, 200) sized 300 by 50, a touch at (250, 220) is inside
	 * and one at (100, 220) is outside. A null or non-EditText focus gives false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		boolean ret = false;
		if (null != v && v instanceof EditText) {
			int[] location = new int[] { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			ret = !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return ret;
	}

	/**
	 * Resets all four headers, then highlights one; any value other than schedule, birthday or
	 * days-matter highlights memorial.
	 */
	private void updateTabs() {
		tabSchedule.setBackgroundResource(R.drawable.title_text_bg);
		tabBirthday.setBackgroundResource(R.drawable.title_text_bg);
		tabDaysMatter.setBackgroundResource(R.drawable.title_text_bg);
		tabMemorial.setBackgroundResource(R.drawable.title_text_bg);

		tabScheduleText.setTextColor(getResources().getColor(R.color.white));
		tabBirthdayText.setTextColor(getResources().getColor(R.color.white));
		tabDysMatterText.setTextColor(getResources().getColor(R.color.white));
		tabMemorialText.setTextColor(getResources().getColor(R.color.white));

		if (currentTab == TAB_SCHEDULE) {
			tabScheduleText.setTextColor(getResources().getColor(R.color.main_color));
			tabSchedule.setBackgroundResource(R.drawable.title_text_bg_selected);
		} else if (currentTab == TAB_BIRTHDAY) {
			tabBirthdayText.setTextColor(getResources().getColor(R.color.main_color));
			tabBirthday.setBackgroundResource(R.drawable.title_text_bg_selected);
		} else if (currentTab == TAB_DAYS_MATTER) {
			tabDysMatterText.setTextColor(getResources().getColor(R.color.main_color));
			tabDaysMatter.setBackgroundResource(R.drawable.title_text_bg_selected);
		} else {
			tabMemorialText.setTextColor(getResources().getColor(R.color.main_color));
			tabMemorial.setBackgroundResource(R.drawable.title_text_bg_selected);
		}
	}

	private void showScheduleTabIcon() {
		findViewById(R.id.iv_tab_schedule).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_tab_todo).setVisibility(View.INVISIBLE);
	}

	@OnClick({ R.id.tab_schedule, R.id.tab_birthday, R.id.tab_days_matter, R.id.tab_memorial })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.tab_schedule:
			currentTab = TAB_SCHEDULE;
			updateTabs();
			pager.setCurrentItem(TAB_SCHEDULE);
			break;
		case R.id.tab_birthday:
			currentTab = TAB_BIRTHDAY;
			updateTabs();
			pager.setCurrentItem(TAB_BIRTHDAY);
			break;
		case R.id.tab_days_matter:
			currentTab = TAB_DAYS_MATTER;
			updateTabs();
			pager.setCurrentItem(TAB_DAYS_MATTER);
			break;
		case R.id.tab_memorial:
			currentTab = TAB_MEMORIAL;
			updateTabs();
			pager.setCurrentItem(TAB_MEMORIAL);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the adapter tag from pager.getId(), so pager must be assigned before this is
	 * called.
	 */
	public Fragment findFragmentAt(int position) {
		String tag = "android:switcher:" + pager.getId() + ":" + position;
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only on ACTION_DOWN; focus is known to be non-null inside, because the outside test
		// returns false for null. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOutsideEditText(this.getCurrentFocus(), ev)) {
				InputMethodManager inputManager =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Every result, whatever its request code, is forwarded only to the schedule fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != scheduleFragment) {
			scheduleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Serves fragments by position from the list it is given; it shares the activity's list
	 * instance.
	 */
	public class FragmentTabAdapter extends FragmentPagerAdapter {

		public ArrayList<BaseEditFragment> fragments;
		public FragmentTabAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragmentTabAdapter(FragmentManager fm, ArrayList<BaseEditFragment> fragments){
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	@Override
	public void onTitleModeChanged(int fragmentType, int titleMode, String searchQuery) {
		BaseEditFragment currentFragment = currentFragment();
		if (null == currentFragment || currentFragment.getEditType() != fragmentType)
			return;

		if (this.titleMode != titleMode) {
			this.titleMode = titleMode;
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

			TextView closeView = (TextView) titleLayout.findViewById(R.id.title_left_text);

			TextView doneView = (TextView) titleLayout.findViewById(R.id.title_right_text);

			switch (titleMode) {
			// Mode 2 shows done greyed and not clickable, mode 3 shows it white and wired to
			// doneListener, and any other mode only makes it visible with its text.
			case 2:

				closeView.setVisibility(View.VISIBLE);
				closeView.setOnClickListener(backListener);

				doneView.setVisibility(View.VISIBLE);
				doneView.setText(R.string.schedule_activity_done);
				doneView.setTextColor(getResources().getColor(R.color.white_3));
				doneView.setClickable(false);

				break;
			case 3:
				closeView.setVisibility(View.VISIBLE);
				closeView.setOnClickListener(backListener);

				doneView.setVisibility(View.VISIBLE);
				doneView.setText(R.string.schedule_activity_done);
				doneView.setTextColor(getResources().getColor(R.color.white));
				doneView.setOnClickListener(doneListener);

				break;
			default:
				closeView.setVisibility(View.VISIBLE);
				closeView.setOnClickListener(backListener);

				doneView.setVisibility(View.VISIBLE);
				doneView.setText(R.string.schedule_activity_done);
			}
			// note type always shows the done button
			if (null != type && type.equalsIgnoreCase(TYPE_NOTE)) {
				doneView.setVisibility(View.VISIBLE);
				doneView.setText(R.string.schedule_activity_done);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ButterKnife.bind must run before setupViewPager and updateTabs, which use the bound tab
		// views.
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);

		setContentView(R.layout.all_edit);
		ButterKnife.bind(this);

		permissionHelper = new CalendarPrefs(this);

		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_TYPE)) {
			type = intent.getStringExtra(EXTRA_TYPE);
			if (null != type && type.equalsIgnoreCase(TYPE_NOTE) && intent.hasExtra("id")) {
				// Integer.MAX_VALUE is the default returned when no long is stored under "id"; in
				// that case the activity finishes before any pages are built.
				eventId = intent.getLongExtra("id", Integer.MAX_VALUE);
				if (eventId == Integer.MAX_VALUE) {
					finish();
					return;
				}
			}
		}

		if (intent.hasExtra("hasBirthList")) {
			hasBirthList = intent.getBooleanExtra("hasBirthList", false);
		}

		tabTitles.clear();
		tabTitles.add("日程");
		tabTitles.add("生日");
		tabTitles.add("纪念日");
		tabTitles.add("倒数日");

		setupViewPager();

		// Applied after setupViewPager, so it overrides the tab chosen from the type.
		if (intent.hasExtra(EXTRA_CREATE_BIRTHDAY)) {
			currentTab = TAB_BIRTHDAY;
			pager.setCurrentItem(TAB_BIRTHDAY);
		}

		// Paints the headers for the final currentTab value.
		updateTabs();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later reads, such as in doneListener, see the new extras.
		setIntent(intent);
		if (null == getIntent() || !getIntent().hasExtra(EXTRA_TYPE))
			return;
		String type = getIntent().getStringExtra(EXTRA_TYPE);
		// Only a schedule type moves the pager; currentTab follows through onPageSelected if the
		// page changes.
		if (TYPE_SCHEDULE.equals(type)) {
			pager.setCurrentItem(TAB_SCHEDULE);
		}
	}

	/*-------------------override---------------------*/

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first gained focus notifies the fragment showing at that moment, and later focus
		// changes do not.
		if (hasFocus && firstFocus) {
			firstFocus = false;
			currentFragment().onFirstFocus(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_PERMISSION:
			permissionDialog.setVisibility(View.GONE);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				permissionHelper.setPermissionShow(false);
			}
		}
	}
}
