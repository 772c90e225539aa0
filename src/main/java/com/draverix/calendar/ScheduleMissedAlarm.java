/*
 * Lists missed alarms through a presenter/view contract. onCreate builds the views, then creates
 * MissedAlarmPresenter and asks it to load alarms, which come back through showAlarms into the
 * adapter. exit opens MainTab, releases the presenter and finishes.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.net.AlarmItem;

import missed.MissedAlarmContract;
import missed.MissedAlarmPresenter;

import java.util.List;

import app.list.ScheduleListAdapter;

public class ScheduleMissedAlarm extends Activity implements MissedAlarmContract.MissedAlarmView, View.OnClickListener {

	public MissedAlarmContract.Presenter presenter;

	public ScheduleListAdapter adapter;

	public RecyclerView recyclerView;

	public TextView helpButton;
	public ImageView closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_missed_alarm_layout);
		initViews();
		// The presenter is created after initViews, so the adapter already exists when showAlarms
		// is called back.
		presenter = new MissedAlarmPresenter(this, this);
		presenter.loadAlarms();
	}

	private void initViews() {
		helpButton = (TextView) findViewById(R.id.help_bt);
		closeButton = (ImageView) findViewById(R.id.close_bt);
		helpButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The adapter starts with null data until showAlarms supplies the list.
		adapter = new ScheduleListAdapter(this, null);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void showAlarms(List<AlarmItem> alarmItems) {
		adapter.setData(alarmItems);
	}

	@Override
	public void exit() {
		Intent intent = new Intent(this, MainTab.class);
		startActivity(intent);
		presenter.release();
		finish();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Only the close button's id leads to an action here.
		if (viewId == R.id.close_bt) {
			exit();
		}
	}
}
