/*
 * Shows a full-screen alarm alert that can appear over the lock screen, acting as the view for a
 * presenter. onCreate builds and starts the presenter, sets window flags, inflates the layout,
 * wires the views and then hands the launch intent to the presenter. A later intent delivered to
 * the running activity goes to the presenter as well. The presenter pushes the count, schedule
 * text, style and toasts back through the view methods. Taps on the note, delay and ignore areas
 * are routed back to the presenter as user actions.
 */
package com.draverix.calendar.mvp.calendaralarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;


public class CalendarAlert extends Activity implements CalendarAlertContract.CalendarAlertView, View.OnClickListener {

	/**
	 * Kept and reused so repeated showToast calls replace the text of one toast instead of
	 * queueing a new toast per call.
	 */
	public Toast toast;
	public CalendarAlertContract.CalendarAlertPresenter presenter;
	
	public TextView numText;
	public ImageView blurBackground;
	
	public ImageView firstClockIcon, secondClockIcon;
	public TextView noteText, summaryText, startDateText, delayText, ignoreText;
	public RelativeLayout delayLayout, ignoreLayout, secondClockLayout;
	public RelativeLayout dialogLayout;
	
	/**
	 * Must run after setContentView, because every lookup reads the inflated layout. The second
	 * clock is made visible here whatever the presenter later decides. Both clock icons get this
	 * listener, but onClick has no case for their ids, so their taps reach the default branch.
	 */
	private void initViews(){
		blurBackground = (ImageView)findViewById(R.id.blurBg);
		secondClockLayout = (RelativeLayout)findViewById(R.id.second_clock_layout);
		secondClockLayout.setVisibility(View.VISIBLE);
		
		firstClockIcon = (ImageView)findViewById(R.id.first_clock_icon);
		secondClockIcon = (ImageView)findViewById(R.id.second_clock_icon);
		firstClockIcon.setOnClickListener(this);
		secondClockIcon.setOnClickListener(this);

		numText = (TextView)findViewById(R.id.num);
		noteText = (TextView)findViewById(R.id.note);

		noteText.setOnClickListener(this);	
		startDateText = (TextView)findViewById(R.id.start_date);
		summaryText = (TextView)findViewById(R.id.summary);

		dialogLayout = (RelativeLayout)findViewById(R.id.dialog_layout);
		delayLayout = (RelativeLayout)findViewById(R.id.delay_layout);
		delayLayout.setOnClickListener(this);
		
		ignoreLayout = (RelativeLayout)findViewById(R.id.ignore_layout);
		ignoreLayout.setOnClickListener(this);
		delayText = (TextView)findViewById(R.id.delay);
		delayText.setText(R.string.tuichiwufenzhong);
		ignoreText = (TextView)findViewById(R.id.ignore);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The presenter is created and started before super.onCreate and before any view exists,
		// so start() must not touch the view fields; they are still null at that point.
		presenter = new CalendarAlertPresenterImpl(this, this);
		presenter.start();
		// requestWindowFeature has to come before setContentView, which is why the window setup
		// precedes inflation.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		// FLAG_SHOW_WHEN_LOCKED lets the alert draw above the keyguard, and FLAG_TURN_SCREEN_ON
		// wakes the display when it opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_calendar_alert_layout);
		initViews();
		// Runs last because the presenter fills numText, noteText and the other views from the
		// intent, so initViews must already have assigned them.
		presenter.handleIntent(getIntent());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return the newest alarm intent rather than
		// the one the activity was first started with.
		setIntent(intent);
		presenter.handleNewIntent(getIntent());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setWindowBackground(Drawable drawable) {
		getWindow().setBackgroundDrawable(drawable);
	}

	@Override
	public void setDialogStyle(boolean bright, boolean blurBackgroundVisibility) {
		if(bright){
			delayText.setTextColor(Color.parseColor("#ffffff"));
		}else{
			delayText.setTextColor(Color.parseColor("#ffffff"));
		}

		// With the blur shown, the dialog is pinned to 350dp high with 33dp side margins and
		// centred. For example, at density 2.0 that is 700px high with 66px margins on each side.
		if(blurBackgroundVisibility == true){
			float scaledDensity = getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scaledDensity * 350));
			layoutParams.rightMargin = layoutParams.leftMargin = (int)(scaledDensity * 33);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialogLayout.setLayoutParams(layoutParams);
			blurBackground.setVisibility(View.VISIBLE);
		}else{
			blurBackground.setVisibility(View.GONE);
		}
	}

	@Override
	public void showNotice(String noticeTxt, String toastTxt) {
	}

	@Override
	public void setAlarmCount(int cnt) {
		// Concatenates a literal prefix, the count and a string resource. For example, cnt 3 gives
		// "您有3" followed by the resource text.
		numText.setText("您有"+cnt+getString(R.string.item_alarm));
	}

	@Override
	public void setScheduleInfo(String remindTxt, String dateTxt, String summary) {
		noteText.setText(remindTxt);
		startDateText.setText(dateTxt);
		summaryText.setText(summary);
	}

	@Override
	public void setIgnoreText(String text){
		ignoreText.setText(text);
	}

	@Override
	public void showToast(String txt) {
		if (toast == null) {
			toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(txt);
		}
		toast.show();
	}

	@Override
	public void closeAlert() {
		finish();
	}

	@Override
	public void showStatus(int code, String message) {
	}

	@Override
	public void onClick(View v) {
		// Maps a clicked view id to one presenter action. Any other id, including the clock icons,
		// does nothing.
		switch (v.getId()) {
		
		case R.id.note:
			presenter.openNote();
			break;

		case R.id.delay_layout:
			presenter.delay();
			break;

		case R.id.ignore_layout:
			presenter.ignore();
			break;

		default:
			break;
		}
	}

	@Override
	public void showSecondClock() {
		secondClockLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideSecondClock() {
		secondClockLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void showFirstIcon() {
		firstClockIcon.setBackgroundResource(R.drawable.weather0);
	}

	@Override
	public void showSecondIcon(){
		secondClockIcon.setBackgroundResource(R.drawable.weather0);
	}
	
	@Override
	public void onTimeChanged(long time) {
	}

	@Override
	public void clearState() {
	}

	@Override
	public void showEmpty() {
	}

	@Override
	public void openSchedule(Schedule entry) {
		// Does not open anything itself; it passes the entry straight back to the presenter.
		presenter.openSchedule(entry);
	}
}
