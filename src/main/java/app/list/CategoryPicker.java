/*
 * Shows a bottom dialog with a grid of categories parsed from the built-in JSON, plus a trailing
 * custom entry, and reports the chosen title through CategoryListener. The constructor parses,
 * preselects and shows the dialog at once, so setListener can only be called once the dialog is
 * already visible; the listener is used only when a button is tapped. Grid taps change the shared
 * selectedId and selected fields and then redraw the adapter, which highlights the cell whose id
 * equals selectedId. Tapping the last cell opens a second dialog with a length-limited text field,
 * whose OK reports the typed text directly and closes both dialogs.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;
import com.draverix.calendar.view.CustomBottomDialog;
import com.draverix.calendar.view.GroupGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;
import dialog.DialogBuilder;

public class CategoryPicker
{
	/**
	 * Grid adapter over the parsed categories; it reads the outer selectedId on every getView, so
	 * notifyDataSetChanged is enough to move the highlight.
	 */
	public class CategoryAdapter extends BaseAdapter
	{
		public List<Category> categories;

		public LayoutInflater inflater;
		public final Float density;

		public CategoryAdapter(Context context, List<Category> categories)
		{
			inflater = LayoutInflater.from(context);
			density = context.getResources().getDisplayMetrics().density;
			this.categories = categories;
		}
		
		@Override
		public int getCount()
		{
			return categories.size();
		}

		@Override
		public Object getItem(int position)
		{
			return categories.get(position);
		}

		/**
		 * Returns the category id rather than the position, so the id argument of the grid's item
		 * click handler is a category id and can be compared with selectedId.
		 */
		@Override
		public long getItemId(int position)
		{
			return categories.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			CategoryViewHolder holder;
			View view;
			// Holder reuse: a fresh cell is inflated only when no recycled view is given, and the
			// holder stored in its tag saves the lookup later.
			if (convertView == null)
			{
				holder = new CategoryViewHolder();

				view = inflater.inflate(R.layout.schedule_select_grid_item, null);
				holder.nameText = (TextView) view.findViewById(R.id.name_text);

				view.setTag(holder);
			}
			else
			{
				holder = (CategoryViewHolder) convertView.getTag();
				view = convertView;
			}

			Category category = categories.get(position);

			holder.nameText.setText(category.getTitle());

			// Both branches set colour and background because a recycled cell may still carry the
			// other state.
			if (category.getId() == selectedId)
			{
				holder.nameText.setTextColor(Color.WHITE);
				view.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
			}
			else
			{
				holder.nameText.setTextColor(Color.BLACK);
				view.setBackgroundResource(R.drawable.birthday_alarm_item);
			}

			return view;
		}
	}

	public class CategoryViewHolder
	{
		public TextView nameText;
	}

	/**
	 * One grid entry; id 10 is the custom entry appended by parseCategories, and an entry missing
	 * an id in the JSON keeps 0.
	 */
	public class Category
	{
		public int id;
		public String title;
		public String pic;

		public int getId()
		{
			return id;
		}

		public String getPic()
		{
			return pic;
		}

		public String getTitle()
		{
			return title;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public void setPic(String pic)
		{
			this.pic = pic;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		@Override
		public String toString()
		{
			return "Category [id=" + id + ", title=" + title + ", pic=" + pic + "]";
		}
		
	}

	public interface CategoryListener
	{
		public void onSelected(String category);
	}

	public Context context;

	public View view;
	public CustomBottomDialog dialog;

	
	public EditText editText;
	public CharSequence lastText;

	/**
	 * Name passed in by the caller; it drives preselection and prefills the custom text field.
	 */
	public String currentName;

	public GroupGridView gridView;
	public TextView negativeButton;
	public TextView positiveButton;
	
	public CategoryAdapter adapter;

	public Category selected;

	/**
	 * Built-in list in the format parseCategories expects: state must be ok, and category holds
	 * objects with id, title and pic.
	 */
	public String defaultJson = "{\"state\":\"ok\",\"category\":[{\"id\":5,\"title\":\"生活\",\"pic\":\"life.png\"},{\"id\":1,\"title\":\"生日\",\"pic\":\"birthday.png\"},{\"id\":9,\"title\":\"工作\",\"pic\":\"work.png\"},{\"id\":7,\"title\":\"学习\",\"pic\":\"study.png\"},{\"id\":3,\"title\":\"娱乐\",\"pic\":\"entertainment.png\"}]}";
	public List<Category> categories = null;

	/**
	 * Id of the highlighted category, or -1 for none; it holds Category ids, not grid positions.
	 */
	public long selectedId = -1;

	public int maxLength = 8;

	public boolean changed = false;

	/**
	 * Title last reported by the positive button, or empty when the user cleared the selection.
	 */
	public String result = "";

	public CategoryListener listener;

	public boolean userPicked = false; // 用户是否选选了,选了的话就要发送到回调
	
	/**
	 * Inflates the content into the bottom dialog, wires the views and shows the dialog straight
	 * away.
	 */
	public CategoryPicker(Context context, String categoryName)
	{
		this.context = context;
		this.currentName = categoryName;

		dialog = new CustomBottomDialog(context);
		view = dialog.inflateContent(R.layout.schedule_repeat_layout);

		setupViews();

		dialog.show();
	}

	public void setListener(CategoryListener listener)
	{
		this.listener = listener;
	}

	private void setupViews()
	{
		gridView = (GroupGridView) view.findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The last position is the custom entry, because parseCategories appends it after the
		// presets.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{
				// With five presets the custom cell is position 5; tapping it opens the text
				// dialog and marks it selected but leaves userPicked unset, so the positive button
				// will not report it.
				if (categories != null && categories.size() > 0
						&& categories.size() - 1 == position)
				{
					// Runs before selectedId is updated, so the prefill check inside sees the
					// selection from before this tap.
					showCustomDialog();
					selectedId = id;
					selected = (Category) adapter.getItem(position);
				}
				else
				{
					userPicked = true;//用户选了
					changed = true;

					// Tapping the highlighted preset again clears the selection; the positive
					// button then reports an empty string.
					if (selectedId == id)
					{
						selectedId = -1;
						selected = null;
					}
					else
					{
						selectedId = id;
						selected = (Category) adapter.getItem(position);
					}
				}
				((CategoryAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});

		// Preselection: a title equal to currentName is highlighted. A non-empty name absent from
		// defaultJson makes the condition true on every pass, so the last entry, the custom one
		// with id 10, wins; for example, a name such as 旅行 ends with selectedId 10.
		categories = parseCategories(defaultJson);
		if (categories != null)
		{
			for (int i = 0; i < categories.size(); i++)
			{
				if (categories.get(i).getTitle().equals(currentName)
						|| (!StringUtils.isEmpty(currentName) && !defaultJson.contains(currentName)))
				{
					selectedId = categories.get(i).getId();
				}
			}
			// Only selectedId is set above; selected stays null until a tap.
			adapter = new CategoryAdapter(context, categories);
			gridView.setAdapter(adapter);
		}

		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setText("类别");

		negativeButton = (TextView) view.findViewById(R.id.negative_button);
		// Closes without calling the listener.
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		positiveButton = (TextView) view.findViewById(R.id.positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without a tap on a preset, or with the custom entry selected, OK just closes and
				// the listener is not called.
				if (userPicked && (selected == null || selected.getId() != 10))
				{
					if (selected != null)
					{
						result = selected.getTitle();
					}
					else
					{
						result = "";
					}
					
					if (listener != null)
					{
						listener.onSelected(result);
					}
				}

				dialog.dismiss();
			}
		});
		
	}

	/**
	 * Cursor range captured in afterTextChanged before the text is trimmed.
	 */
	public int selStart, selEnd;
	/**
	 * One watcher shared by every text field that showCustomDialog creates; it reads the current
	 * editText field, so it acts on the most recent dialog.
	 */
	public TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Kept so afterTextChanged can measure the full new text.
			lastText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			selStart = editText.getSelectionStart();
			selEnd = editText.getSelectionEnd();

			// The toast text hardcodes 8, matching maxLength.
			if (lastText.length() > maxLength)
			{
				Toast.makeText(context, "类别名最多8个字", Toast.LENGTH_LONG).show();
				// Removes the excess characters just before the cursor together with any selected
				// range, then puts the text back and restores the cursor.
				int excess = lastText.length() - maxLength;
				// Example: maxLength 8 and ten characters with the cursor at 10 and no selection
				// give excess 2 and start 8, so characters 8 to 10 are removed. setText fires this
				// watcher again, but the shortened text is within the limit, so no further
				// trimming happens.
				int start = selStart - excess;
				s.delete(start, selEnd);
				int tempSelection = start;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Builds and shows the custom-name dialog; its OK bypasses the main positive button and
	 * reports the typed text straight to the listener.
	 */
	private void showCustomDialog()
	{
		final DialogBuilder builder = new DialogBuilder(context, R.style.customAlertDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View customView = inflater.inflate(R.layout.custon_cat_dialog_layout, null);
		editText = (EditText) customView.findViewById(R.id.edit);

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		// Prefills only when the custom entry was already selected, for example when the caller's
		// name was not found among the presets.
		if (selectedId == 10 && !StringUtils.isEmpty(currentName))
		{
			editText.setText(currentName);
			editText.setSelection(currentName.length());
		}

		editText.addTextChangedListener(watcher);

		TextView cancelText = (TextView) customView.findViewById(R.id.cancel);
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});
		TextView okText = (TextView) customView.findViewById(R.id.ok);
		okText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String text = editText.getText().toString();
				// An empty entry keeps the dialog open with a toast instead of reporting.
				if (StringUtils.isEmpty(text))
				{
					Toast.makeText(context, "类别不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				builder.dismiss();

				if (listener != null)
				{
					listener.onSelected(text);
				}

				// Closes the picker as well, since the choice has already been reported.
				dialog.dismiss();
			}
		});

		builder.setContentView(customView);
		builder.setCanceledOnTouchOutside(false);
		// Asks for the keyboard to be visible when the window opens, and also requests it directly
		// for the field.
		builder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		builder.show();
	}

	/**
	 * Returns null for empty input, a state other than ok, or malformed JSON (the JSONException is
	 * printed). Otherwise it returns the presets in JSON order followed by the custom entry with
	 * id 10.
	 */
	private List<Category> parseCategories(String categoryJson)
	{
		if (StringUtils.isEmpty(categoryJson))
		{
			return null;
		}

		List<Category> categories = new ArrayList<Category>();

		try
		{
			JSONObject allJson = new JSONObject(categoryJson);

			if (allJson.has("state") && allJson.getString("state").equals("ok"))
			{
				JSONArray categoryArray = allJson.getJSONArray("category");
				if (categoryArray != null)
				{
					for (int y = 0, len = categoryArray.length(); y < len; y++)
					{
						Category category = new Category();

						JSONObject categoryObject = categoryArray.getJSONObject(y);
						// Each field is optional, and a missing one keeps the Category default.
						// Titles are still needed, because the preselection loop calls equals on
						// each one.
						if (categoryObject.has("id"))
						{
							category.setId(categoryObject.getInt("id"));
						}
						if (categoryObject.has("title"))
						{
							category.setTitle(categoryObject.getString("title"));
						}
						if (categoryObject.has("pic"))
						{
							category.setPic(categoryObject.getString("pic"));
						}
						categories.add(category);
					}

					Category customCategory = new Category();
					customCategory.setId(10);
					customCategory.setTitle("自定义");
					categories.add(customCategory);

					return categories;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
