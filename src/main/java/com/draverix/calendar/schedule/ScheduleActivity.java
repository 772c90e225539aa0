/*
 * Hosts a ScheduleFragment for a schedule or a memo and supplies its title bar. onCreate reads the
 * type extra and, for memos, the id, and closes the activity when a memo id cannot be read; only
 * after that does it place the fragment in the content layout. onTitleModeChanged, the
 * EditFragmentListener callback, wires the back and done title buttons to the fragment's onCancel
 * and onSave, and the hardware back key also goes to onCancel.
 */
package com.draverix.calendar.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.BaseFragmentActivity;
import com.draverix.calendar.R;

import app.schedule.json.ScheduleStore;

import app.feedback.StatusBarUtils;

import app.news.BaseEditFragment;

public class ScheduleActivity extends BaseFragmentActivity implements BaseEditFragment.EditFragmentListener {
	/**
	 * Its value is compared with TYPE_SCHEDULE and TYPE_NOTE, ignoring case.
	 */
	public static final String EXTRA_TYPE = "type";
	/** Type of schedule */
	public static final String TYPE_SCHEDULE = "schedule";
	/** Type of memo */
	public static final String TYPE_NOTE = "note";
	
	/**
	 * Read only for memos that carry an id extra; otherwise it stays 0.
	 */
	public long noteId;
	public ScheduleFragment scheduleFragment;
	/**
	 * Kept when the intent has no type extra.
	 */
	public String type = TYPE_SCHEDULE;
	
   /**
    * onTitleModeChanged attaches this to the right title button, and it acts on the
    * scheduleFragment created in onCreate.
    */
   public View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
		    // This checks the type resolved in onCreate, ignoring case, and a missing id
		    // passes 0. The update runs before save.
		    if (TYPE_SCHEDULE.equalsIgnoreCase(type) && scheduleFragment.getEditType() != 0) {
                ScheduleStore dbmanager = new ScheduleStore(ScheduleActivity.this);
                dbmanager.updateSchedule(getIntent().getLongExtra("id", 0));
            }
            scheduleFragment.onSave();
		}
	};
	
	/**
	 * onTitleModeChanged attaches this to the left title button; it does the same as the hardware
	 * back key in onKeyDown.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			scheduleFragment.onCancel();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.schedule_activity_layout);
		
		Intent intent = getIntent();
		// An extra that is present but null leaves type null, which onTitleModeChanged checks for.
		if (intent.hasExtra(EXTRA_TYPE)) {
			type = intent.getStringExtra(EXTRA_TYPE);
			if (type != null) {
				if (type.equalsIgnoreCase(TYPE_NOTE)) {
					// A note id extra, if present, must be valid
					if (intent.hasExtra("id")) {
						// getLongExtra returns the default when the value stored under "id" is not
						// a long, so Integer.MAX_VALUE marks an id that could not be read.
						noteId = intent.getLongExtra("id", Integer.MAX_VALUE);
						if (noteId == Integer.MAX_VALUE) {
							// Returning before the fragment is created leaves scheduleFragment
							// null, which onActivityResult checks for.
							finish();
							return;
						}
					}
				}
			}
		}
    	scheduleFragment = new ScheduleFragment();

		FragmentManager supportfm = getSupportFragmentManager();
		FragmentTransaction transaction = supportfm.beginTransaction();

		// replace swaps out any fragment already in content_layout.
		transaction.replace(R.id.content_layout, scheduleFragment);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers start their editors from this activity, so their results are handed on.
		if (scheduleFragment != null) {
			scheduleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back never reaches the default handler; onCancel in the fragment takes it instead.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	scheduleFragment.onCancel();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTitleModeChanged(int resId, int layoutId, String title) {
		RelativeLayout titleView = (RelativeLayout) findViewById(R.id.title);
		ImageView left = (ImageView) titleView
				.findViewById(R.id.title_left_text);
		TextView right = (TextView) titleView
				.findViewById(R.id.title_right_text);

		TextView titleTextView = (TextView) titleView
				.findViewById(R.id.title_text);
		// The title text is a fixed string, and the title argument is not displayed.
		titleTextView.setText("\u65e5\u7a0b\u8be6\u60c5");
		
		// All three cases set the same visibility, text and listeners, so the bar comes out the
		// same for any layoutId.
		switch (layoutId) {
		case 2:
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(backClickListener);
			
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.schedule_activity_done);
			right.setOnClickListener(doneClickListener);
			break;
		case 3:
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(backClickListener);
			
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.schedule_activity_done);
			right.setOnClickListener(doneClickListener);
			break;
		default:
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(backClickListener);
			
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.schedule_activity_done);
			right.setOnClickListener(doneClickListener);
			break;
		}
		
		if (type != null && type.equalsIgnoreCase(TYPE_NOTE)) {
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.schedule_activity_done);
		}
	}
}
