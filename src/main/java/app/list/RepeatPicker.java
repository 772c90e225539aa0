/*
 * Shows a bottom dialog with a grid of repeat choices and turns the chosen cell into a
 * ScheduleData rule, which is passed to the listener as JSON. The incoming JSON is kept as
 * originalRule, and its start time and duration seed each rule that buildRule makes.
 * initRepeatType maps that rule to a grid position, using 8 for rules the grid cannot express.
 * Picking cell 8 opens ScheduleRepeatEdit for a result, so the host activity has to pass that
 * result to onActivityResult. Picking cell 3 on a month-end start date first asks whether to
 * repeat on that date or on the last day of the month.
 */
package app.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.ScheduleRepeatEdit;
import com.draverix.calendar.view.CustomBottomDialog;

import java.util.Calendar;
import java.util.Date;

import dialog.DialogBuilder2;
import app.schedule.json.RepeatParser;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleCodec;
import app.schedule.json.ScheduleData;
import app.weather.LunarDate;

import util.StringUtils;

public class RepeatPicker {
	public Context context;
	public CustomBottomDialog dialog;
	public GridView gridView;
	public TextView negativeButton;
	public TextView positiveButton;
	public RepeatListener listener;
	/**
	 * Selected grid position, 0 to 8; it stays -1 when initRepeatType matches no case.
	 */
	public int repeatType;
	/**
	 * The cell selected before the latest tap, restored by onActivityResult when the custom editor
	 * is cancelled.
	 */
	public int pendingType;
	/**
	 * What the positive button emits; buildRule replaces it, and an accepted custom edit replaces
	 * it too.
	 */
	public ScheduleData repeatRule = new ScheduleData();
	public ScheduleData originalRule = new ScheduleData();
	/**
	 * The rule handed to the custom editor; it is refreshed from each accepted edit, so reopening
	 * the editor starts from the last result.
	 */
	public ScheduleData editedRule = new ScheduleData();
	public boolean editable;
	/**
	 * Used only for cell 3, where -1 means the last day of the month; buildRule resets it to 0 for
	 * every other cell.
	 */
	public int dayOfMonth;
	public boolean changed = false;
	public int lastDayChoice;
	public View contentView;

	public class RepeatAdapter extends BaseAdapter {
		
		public String[] repeatNames;
		public LayoutInflater inflater;
		public final Float density;

        public class ViewHolder {
            public TextView nameText;
            public ImageView icon;
        }
        
		public RepeatAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			density = context.getResources().getDisplayMetrics().density;

            // Grid positions index this array, so the cell numbers 0 to 8 used throughout follow
            // its order.
            repeatNames = context.getResources().getStringArray(R.array.repeat_types);
		}

		@Override
		public String getItem(int position) {
			return repeatNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return repeatNames.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        View view;

	        if (convertView == null) {
	            view = inflater.inflate(R.layout.schedule_select_grid_item,null);
	            holder = new ViewHolder();
	            
	            holder.nameText = (TextView) view.findViewById(R.id.name_text);
	            view.setTag(holder);
	        } else {
	            view = convertView;
	            holder = (ViewHolder) view.getTag();
	        }

            holder.nameText.setText(getItem(position));
            // When repeatType is -1, every cell is drawn as selected.
            if (repeatType == position || repeatType == -1) {
            	holder.nameText.setTextColor(Color.WHITE);
            	view.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
            } else  {
        		holder.nameText.setTextColor(Color.BLACK);
        		view.setBackgroundResource(R.drawable.birthday_alarm_item);
            }
            
	        return view;
		}
	}

	public RepeatPicker(Context context, String repeat, Boolean editable) {
		this.context = context;
		dialog = new CustomBottomDialog(context);
		contentView = dialog.inflateContent(R.layout.schedule_repeat_layout);
		// originalRule keeps the start time and duration that buildRule reads, while the two
		// working copies get replaced as the user picks.
		originalRule = ScheduleCodec.fromJson(repeat);
		repeatRule = (ScheduleData) originalRule.clone();
		editedRule = (ScheduleData) originalRule.clone();
		this.editable = editable;
		repeatType = -1;
		pendingType = -1;
		// Runs before setupViews so the adapter's first draw already highlights the stored choice.
		initRepeatType();
		setupViews();
		dialog.show();
	}

	private void setupViews() {
		gridView = (GridView) contentView.findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Tapping the selected entry again falls back to "no repeat", except for the custom entry (8)
            	if (repeatType == position && repeatType != 8) {
            		repeatType = 0;
            	} else {
            		// Remembering the previous cell lets a cancelled custom edit put the grid
            		// back.
            		pendingType = repeatType;
            		repeatType = position;
            		
            		// The grid shows cell 8 while the editor is open, which uses request code 10;
            		// its outcome arrives through onActivityResult.
            		if (repeatType == 8) {
                        Intent intent = new Intent(context, ScheduleRepeatEdit.class);
                        intent.putExtra("repeat", ScheduleCodec.toJson(editedRule));
                        intent.putExtra("allday", true);
                        intent.putExtra("alarms", new boolean[7]);
                        
                        ((Activity) context).startActivityForResult(intent, 10);
                    }
            		// A start on 31 January, or on 28 February in a non-leap year, is a month end,
            		// so tapping cell 3 opens the choice dialog and its OK button sets dayOfMonth
            		// instead.
            		if (isMonthEndDate() && position == 3) {
            			buildLastDayDialog();
            		} else {
            			Calendar originalCalendar = Calendar.getInstance();
            			originalCalendar.setTime(originalRule.getStartTime());
            			dayOfMonth = originalCalendar.get(Calendar.DAY_OF_MONTH);
            			// For cell 8, buildRule returns at once, leaving repeatRule for
            			// onActivityResult to set.
            			buildRule();
            		}
            	}
            	
            	RepeatAdapter adapter = (RepeatAdapter) gridView.getAdapter();
            	adapter.notifyDataSetChanged();
            	
            	// The positive button is enabled on the first tap and is not touched again.
            	if (!changed) {
            		changed = true;
            		positiveButton.setEnabled(true);
            	}
            }
        });
		gridView.setAdapter(new RepeatAdapter(context));
		negativeButton = (TextView) contentView.findViewById(R.id.negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
		
		positiveButton = (TextView) contentView.findViewById(R.id.positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Cell 3 keeps the rule built when it was chosen. Every other cell is rebuilt
				// here, and for cell 8 buildRule changes nothing, so the editor's rule is the one
				// sent.
				if (repeatType != 3) {
					buildRule();
				}
				if (listener != null) {
					listener.onRepeatChanged(ScheduleCodec.toJson(repeatRule));
				}
				dialog.dismiss();
			}
		});
	}
	
	private boolean isMonthEndDate() {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		// Compares the start day with the month's actual length, so a start on the 30th counts as
		// a month end in April but not in May.
		date.setTime(originalRule.getStartTime().getTime());
		calendar.setTime(date);
		
		return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	private void buildLastDayDialog() {
		final Calendar originalCalendar = Calendar.getInstance();
		originalCalendar.setTime(originalRule.getStartTime());
		// Item 0 repeats on the start's day number, item 1 on the last day of each month.
		final String[] items = new String[] {"每月" + originalCalendar.get(Calendar.DAY_OF_MONTH) + "重复", "每月最后一天重复"};
		// lastDayChoice is reset to 0 here to match the preselected item, and changes only on a tap.
		lastDayChoice = 0;
		Dialog dialog = new DialogBuilder2.Builder(context).setTitle("您的开始时间是当月最后一天，请选择").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                lastDayChoice = which;
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// When lastDayChoice is -1, the grid falls back to cell 0 before the rule is
                	// rebuilt.
                	if (lastDayChoice != -1) {
                		switch(lastDayChoice) {
	                	case 0:
	            			dayOfMonth = originalCalendar.get(Calendar.DAY_OF_MONTH);
	            			break;
	                	case 1:
	                		// -1 stands for the last day of the month
	                		dayOfMonth = -1;
	                		break;
	                	default:
	                    	break;
                		}
                	} else {
                		repeatType = 0;
                		RepeatAdapter adapter = (RepeatAdapter) gridView.getAdapter();
                    	adapter.notifyDataSetChanged();
                	}
                	buildRule();
                }

            }).setOnKeyListener(new DialogInterface.OnKeyListener(){  
	            public boolean onKey(DialogInterface dialog,  
	                    int keyCode, KeyEvent event) {  
	                // Back resets the grid to cell 0 without rebuilding the rule; returning false
	                // still lets the dialog handle the key and close.
	                if (keyCode == KeyEvent.KEYCODE_BACK) {  
	                    repeatType = 0;
	            		RepeatAdapter adapter = (RepeatAdapter) gridView.getAdapter();
	                	adapter.notifyDataSetChanged();
	                }  
	                return false;  
	            }  
        	}).create();
		
		// Outside taps are ignored, so the dialog ends only through OK or Back, and both settle
		// repeatType.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	// Maps the stored rule to a grid position; rules the grid cannot express use the custom entry (8)
	private void initRepeatType() {
		// A frequency above 1, a repeat count, a stop time or several month days each send the
		// rule to the custom cell.
		if (originalRule.getRepeatFrequency() > 1) {
			repeatType = 8;
			return;
		}
		if (originalRule.getRepeatCount() != 0) {
			repeatType = 8;
			return;
		}
		if (originalRule.getRepeatStopTime() != null) {
			repeatType = 8;
			return;
		}
		if (originalRule.getRepeatType() == 31 &&
				StringUtils.hasMultipleValues(originalRule.getRepeatMonthDay())) {
			repeatType = 8;
			return;
		}
		switch(originalRule.getRepeatType()) {
    	case 0:
    		repeatType = 0;
    		break;
    	case 1:
    		repeatType = 1;
    		break;
    	case 7:
			// A weekly rule with exactly one parsed day maps to cell 2; more than one day,
			// including the Monday to Friday set, maps to 8.
			if (RepeatParser.parseDays(originalRule.getRepeatDay()).size() == 5 && originalRule.getRepeatDay().contains("MON") && 
					 originalRule.getRepeatDay().contains("TUE") && originalRule.getRepeatDay().contains("WED") && 
					 originalRule.getRepeatDay().contains("THU") && originalRule.getRepeatDay().contains("FRI")) {
				repeatType = 8;
			} else if (RepeatParser.parseDays(originalRule.getRepeatDay()).size() > 1) {
				repeatType = 8;
			} else {
				repeatType = 2;
			}
    		break;
    	case 31:
    		repeatType = 3;
    		break;
    	case 365:
    		repeatType = 4;
    		break;
    	case 5:
    		repeatType = 5;
    		break;
    	case 29:
    		repeatType = 6;
    		break;
    	case 354:
    		repeatType = 7;
    		break;
		}
	}

	private void buildRule() {
		// Cell 8 rules come only from the custom editor, so nothing is built here.
		if (repeatType == 8) {
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(originalRule.getStartTime());
		
		// Each call starts a fresh rule with frequency 1 from the original start time and
		// duration, so nothing from the earlier repeatRule carries over.
		repeatRule = new ScheduleData();
		repeatRule.setStartTime(originalRule.getStartTime());
		repeatRule.setDuration(originalRule.getDuration());
		repeatRule.setRepeatFrequency(1);
		
		if (repeatType != 3) {
			dayOfMonth = 0;
		}
		switch(repeatType) {
		case 0:
			repeatRule.setRepeatType(0);
			break;
		case 1:
			repeatRule.setRepeatType(1);
			break;
		case 2:
			// Converts the start date's weekday to a day code, so a start on a Wednesday gives a
			// weekly rule on that single day.
			repeatRule.setRepeatDay(DayMarkProvider.getWeekDayCode(calendar.get(Calendar.DAY_OF_WEEK)));
			repeatRule.setRepeatType(7);
			break;
		case 3:
			repeatRule.setRepeatMonthDay("" + dayOfMonth);
			repeatRule.setRepeatType(31);
			break;
		case 4:
			repeatRule.setRepeatMonthDay("" + calendar.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH is zero based, so a start on 15 March stores month day 15 and month
			// 2.
			repeatRule.setRepeatMonth("" + calendar.get(Calendar.MONTH));
			repeatRule.setRepeatType(365);
			break;
		case 5:
			repeatRule.setRepeatType(5);
			break;
		case 6:
			// The lunar cells store the start date's lunar day, and cell 7 stores the lunar month
			// as well.
			LunarDate lunar = new LunarDate(calendar);
			repeatRule.setRepeatMonthDay("" + lunar.getDay());
			repeatRule.setRepeatType(29);
			break;
		case 7:
			lunar = new LunarDate(calendar);
			repeatRule.setRepeatMonthDay("" + lunar.getDay());
			repeatRule.setRepeatMonth("" + lunar.getMonth());
			repeatRule.setRepeatType(354);
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// An accepted custom rule replaces repeatRule and becomes the starting point for the
			// next edit.
			repeatRule = ScheduleCodec.fromJson(data.getStringExtra("repeat"));
			editedRule = (ScheduleData) repeatRule.clone();
		} else {
			// A cancelled edit returns the grid to the cell chosen before 8 and rebuilds that
			// cell's rule.
			repeatType = pendingType;
			buildRule();
			RepeatAdapter adapter = (RepeatAdapter) gridView.getAdapter();
        	adapter.notifyDataSetChanged();
		}
	}
	
	public void setListener(RepeatListener listener) {
		this.listener = listener;
	}
	
	public interface RepeatListener {
		public void onRepeatChanged(String repeat);
	}
}
