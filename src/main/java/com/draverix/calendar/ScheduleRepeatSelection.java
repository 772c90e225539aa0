/*
 * Shows the solar repeat types as a list and returns the tapped one to the caller. The caller
 * passes the current choice as the int extra "type", and that row is highlighted in the main
 * color. Tapping a row finishes with RESULT_OK and the row position under EXTRA_SELECTED. The
 * cancel button finishes with RESULT_CANCELED.
 */
package com.draverix.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import app.feedback.StatusBarUtils;

@SuppressLint("ResourceAsColor")
public class ScheduleRepeatSelection extends AppCompatActivity {
	
	public static final String EXTRA_SELECTED = "selected";
	
	/**
	 * Stays 0 when no extras are sent, so the first row is highlighted in that case.
	 */
	public int selectedIndex;
	
	public ListView listView;
	
	private void initListView(){
		
		listView = (ListView)findViewById(R.id.setup_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            	Intent intent = new Intent();
            	// The result is a row position, so callers depend on the order of the
            	// repeat_types_solar array.
            	intent.putExtra(EXTRA_SELECTED, pos);
            	ScheduleRepeatSelection.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setAdapter(new RepeatTypeAdapter(this));
        listView.setDivider(null);
        // With no divider drawable, the 20 px divider height acts as a gap between the rounded row
        // backgrounds.
        listView.setDividerHeight(20);
        
        initTitleBar();
	}
	
	private void initTitleBar(){

        TextView rightText = (TextView) findViewById(R.id.title_right_button);
        rightText.setVisibility(View.GONE);
		
		TextView textButton = (TextView) findViewById(R.id.title_text_button);
        textButton.setText(R.string.chongfuleixing);
		
		TextView cancel = (TextView) findViewById(R.id.title_left_button);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				ScheduleRepeatSelection.this.finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		
		setContentView(R.layout.schedule_type_selection);

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			selectedIndex = bundle.getInt("type");
		}
		
		initListView();
		
		super.onCreate(savedInstanceState);
	}
	
	public class RepeatTypeAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public String[] types;

		public RepeatTypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			types = context.getResources().getStringArray(R.array.repeat_types_solar);
		}
		
		@Override
		public String getItem(int arg0) {
			return types[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getCount() {
			return types.length;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.alarm_selection_item, null);
				// Converts 55 dp to pixels; at density 2.0 the minimum row height is 110 px.
				view.setMinimumHeight((int)(55 * ScheduleRepeatSelection.this.getResources().getDisplayMetrics().density));
				holder.nameText = (TextView)view.findViewById(R.id.name);
				holder.selectionIcon = (ImageView)view.findViewById(R.id.selection);
				holder.selectionIcon.setImageResource(R.drawable.arrow_mark);
				view.setBackgroundResource(R.drawable.list_item_bg_shape_corner);
				// The holder is stored on the row, so recycled views skip the lookups and one-time
				// setup above.
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			holder.nameText.setText(getItem(pos));
			// Both branches set a color on every bind, because a recycled row may still carry the
			// highlight from another position.
			if(selectedIndex == pos){
				holder.nameText.setTextColor(getResources().getColor(R.color.main_color));
			}
			else{
				holder.nameText.setTextColor(getResources().getColor(R.color.text_color));
			}
			
			return view;
		}

		public class ViewHolder {

			public TextView nameText;
			public ImageView selectionIcon;
		}
	}
	
	
}
