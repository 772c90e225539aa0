/*
 * Shows missed schedule alarms in a vertical RecyclerView and returns to the main screen when
 * closed. onCreate inflates the layout, wires the buttons and creates an adapter with no data. It
 * then starts a presenter, which delivers the list through showMissedAlarms. Closing launches
 * MainTab, detaches the presenter and finishes.
 */
package com.draverix.calendar.mvp.calendaralarm.missedalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;

import app.calendar.net.AlarmItem;
import app.list.ScheduleListAdapter;

import java.util.List;

/**
 * 显示过期未处理的日程任务列表
 *
 */
public class ScheduleMissedAlarm extends Activity implements MissedAlarmContract.MissedAlarmView, View.OnClickListener {

	public RecyclerView recyclerView;
	public ScheduleListAdapter adapter;
	public TextView helpButton;
	public ImageView closeButton;
	public MissedAlarmContract.Presenter presenter;

	private void initViews(){
		helpButton = (TextView) findViewById(R.id.help_bt);
		closeButton = (ImageView) findViewById(R.id.close_bt);
		helpButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The adapter starts with no list, and rows appear only once the presenter calls
		// showMissedAlarms.
		adapter = new ScheduleListAdapter(this, null);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// allows for optimizations if all item views are of the same size:
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void showMissedAlarms(List<AlarmItem> list){
		adapter.setData(list);
	}
	
	@Override
	public void goToMain(){
		startActivity(new Intent(this, MainTab.class));
		presenter.detach();
		finish();
	}
	@Override
	public void onClick(View view) {
		// Only the close button has a case here; the help button shares this listener but its id
		// matches nothing.
		switch (view.getId()){
			case R.id.close_bt:
				goToMain();
				break;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_missed_alarm_layout);
		initViews();
		// Created after initViews so that start() can push the missed-alarm list into an adapter
		// that already exists.
		presenter = new MissedAlarmPresenter(this, this);
		presenter.start();
	}
}
