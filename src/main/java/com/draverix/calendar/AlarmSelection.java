/*
 * Shows a list of alarm choices that the user can toggle, and returns the edited choices to the
 * caller as a boolean array. onCreate reads the array and an all-day flag from the launching
 * intent, then setupListView attaches an adapter that draws one row per label. Each row click
 * flips the matching array entry, redraws that row's icon and rebuilds the title bar. The title
 * bar offers a confirm button only after the first toggle. Confirming returns RESULT_OK with the
 * array, and the back button returns RESULT_CANCELED.
 */
package com.draverix.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The adapter reads selectedDays[position] for every label position, so the incoming array must be
 * at least as long as the chosen label array.
 */
public class AlarmSelection extends AppCompatActivity {

	/**
	 * Key for both the incoming array and the array placed in the result intent.
	 */
	public final static String	EXTRA_ALARMS	= "alarms";
	/**
	 * Read with getBoolean, so a missing extra counts as false.
	 */
	public final static String	EXTRA_ALL_DAY	= "allday";

	/**
	 * Picks the label array in the adapter and makes the confirm handler widen the result to seven
	 * entries.
	 */
	public boolean				allDay;

	public ListView				listView;

	/**
	 * The array taken from the intent, toggled in place; index i is list row i.
	 */
	public boolean[]			selectedDays;

	/**
	 * Set on the first row click and never reset, so the confirm button stays once shown.
	 */
	public boolean				changed			= false;

	private void setupListView() {
		listView = findViewById(R.id.setup_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView, int pos, long id) {
				changed = true;
				// Only the clicked row's icon is changed here, without notifying the adapter, so
				// getView must redraw the icon from the same array when rows are recycled.
				selectedDays[pos] = !selectedDays[pos];

				ImageView icon = (ImageView) itemView.findViewById(R.id.selection);
				if (selectedDays[pos]) {
					icon.setImageResource(R.drawable.ic_arrow);
				} else {
					icon.setImageDrawable(null);
				}

				// Rebuilds the title bar so the confirm button appears once changed is true.
				refreshTitle(AlarmSelection.this);
			}
		});
		listView.setAdapter(new AlarmItemAdapter(this));
		listView.setDivider(new ColorDrawable(Color.parseColor("#bfbfbf")));
		listView.setDividerHeight(1);

		// On this first call changed is still false, so only the back button is wired.
		updateTitleBar();
	}

	public static void refreshTitle(AlarmSelection selection) {
		selection.updateTitleBar();
	}

	/**
	 * Rebuilt on every toggle; listeners are replaced each time rather than added.
	 */
	private void updateTitleBar() {
		TextView mCenterTitle = findViewById(R.id.title_text_button);
		mCenterTitle.setText(R.string.tixing);
		TextView mLeftButton = findViewById(R.id.title_left_button);
		TextView mRightButton = findViewById(R.id.title_right_button);


		if (changed) {
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setBackgroundResource(R.drawable.back_selector);
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});

			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setBackgroundResource(R.drawable.back_selector);
			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allDay) {
						// All-day rows 0, 1 and 2 map to slots 0, 5 and 6 of a seven-entry array;
						// for example {true, false, true} becomes {true, false, false, false,
						// false, false, true}.
						selectedDays = new boolean[] { selectedDays[0], false, false, false, false, selectedDays[1], selectedDays[2] };
					}

					Intent result = new Intent();
					result.putExtra(EXTRA_ALARMS, selectedDays);
					setResult(RESULT_OK, result);
					finish();
				}
			});
		} else {
			// Left button visibility is not set in this branch, so it keeps whatever the layout
			// gives it.
			mRightButton.setVisibility(View.GONE);
			mLeftButton.setBackgroundResource(R.drawable.back_selector);
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_selection_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With extras present but no alarms key, setupListView is skipped, leaving the list
			// without an adapter and the title buttons without listeners.
			if (!bundle.containsKey(EXTRA_ALARMS)) {
				return;
			}
			// Simply read the properties of the intent
			selectedDays = bundle.getBooleanArray(EXTRA_ALARMS);
			allDay = bundle.getBoolean(EXTRA_ALL_DAY);
			setupListView();
		}
	}

	public class AlarmItemAdapter extends BaseAdapter {

		public final Float				density;

		public LayoutInflater			inflater;
		public String[]				timeLabels;

		public AlarmItemAdapter(Context context){
			inflater = LayoutInflater.from(context);
			density = context.getResources().getDisplayMetrics().density;

			// allDay must be set before this adapter is built; onCreate reads it before calling
			// setupListView.
			if (allDay) {
				timeLabels = context.getResources().getStringArray(R.array.alarm_allday_times);
			} else {
				timeLabels = context.getResources().getStringArray(R.array.alarm_times);
			}
		}

		@Override
		public String getItem(int position) {
			return timeLabels[position];
		}

		@Override
		public int getCount() {
			// The row count comes from the labels, not from selectedDays.
			return timeLabels.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			ItemViewHolder holder;
			View curView = itemView;
			if (curView == null) {
				holder = new ItemViewHolder();
				curView = inflater.inflate(R.layout.alarm_selection_item, null);
				// Minimum height is 40 dp in pixels; at density 2.0 that is 80 px.
				curView.setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));

				holder.nameView = (TextView) curView.findViewById(R.id.name);
				holder.nameView.setTextColor(Color.parseColor("#363636"));
				holder.nameView.setTextSize(18);
				holder.selectedIcon = (ImageView) curView.findViewById(R.id.selection);

				curView.setTag(holder);
			} else {
				holder = (ItemViewHolder) curView.getTag();
			}

			holder.nameView.setText(getItem(position));

			// Set in both branches because a recycled row may still show the previous row's icon.
			if (selectedDays[position]) {
				holder.selectedIcon.setImageResource(R.drawable.ic_arrow);
			} else {
				holder.selectedIcon.setImageDrawable(null);
			}

			return curView;
		}

		public class ItemViewHolder {

			public TextView	nameView;
			public ImageView	selectedIcon;
		}

	}
}
