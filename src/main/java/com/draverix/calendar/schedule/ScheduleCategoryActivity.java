/*
 * Shows a grid of schedule categories parsed from a built-in JSON string, with a custom entry (id
 * 10) added at the end, and returns the chosen title to the caller as the "category" extra with
 * RESULT_OK. onCreate reads an optional "tag_cat" extra, and loadCategories uses it to preselect a
 * category. A tap on a normal cell toggles selectedId, which getView compares to each category id
 * to draw the highlight. Save returns that selection, or an empty string when nothing is selected.
 * A tap on the last cell opens a dialog where the typed name is returned directly, so Save is
 * bypassed.
 */
package com.draverix.calendar.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import display.DisplayUtils;

import dialog.AlertDialogs;

public class ScheduleCategoryActivity extends AppCompatActivity
{
    /**
     * parseCategories reads this only when "state" is "ok". Its array order fixes the grid
     * positions that getView maps to icons.
     */
    public String categoryJson = "{\"state\":\"ok\",\"category\":[{\"id\":5,\"title\":\"生活\",\"pic\":\"http://www.schedule-icons.example/schedule_category/life.png\"},{\"id\":1,\"title\":\"生日\",\"pic\":\"http://www.schedule-icons.example/schedule_category/birthday.png\"},{\"id\":9,\"title\":\"工作\",\"pic\":\"http://www.schedule-icons.example/schedule_category/work.png\"},{\"id\":7,\"title\":\"学习\",\"pic\":\"http://www.schedule-icons.example/schedule_category/study.png\"},{\"id\":3,\"title\":\"娱乐\",\"pic\":\"http://www.schedule-icons.example/schedule_category/entertainment.png\"}]}";
    public Context context;
    public CategoryAdapter adapter;
    public GridView gridView;
    public EditText editText;
    public List<Category> categories = null;
    /**
     * -1 means no selection. Otherwise it holds a category id, not a grid position, because
     * getItemId returns the id.
     */
    public long selectedId = -1;
    public TextView rightButton;
    public String tagCat;
    public Category selectedCategory;
    /**
     * Set by the watcher's onTextChanged and read in afterTextChanged, which TextWatcher always
     * calls after it.
     */
    public CharSequence inputText;
    public int selectionStart;
    public int selectionEnd;
    public int maxLength = 8;
    /**
     * Set only when a normal cell is tapped. It decides whether Cancel and Back ask for
     * confirmation.
     */
    public boolean edited =false;
    public boolean dirty = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_category_layout);


        DisplayUtils.setStatusBarColor(this,getResources().getColor(R.color.main_color));

        // Assigned before loadCategories, which passes it to the adapter. gridView is likewise
        // found first because loadCategories sets its adapter.
        context = this;
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra("tag_cat"))
        {
            tagCat = intent.getStringExtra("tag_cat");
        }

        gridView = (GridView) findViewById(R.id.gridview);
        initViews();
        loadCategories();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The custom entry is always the last item, since parseCategories appends it after
                // the JSON entries.
                if(categories!=null&&categories.size()>0&&categories.size()-1==position)
                {
                    // The dialog reads selectedId before it is updated below, so its prefill
                    // depends on the selection that existed before this tap. This branch neither
                    // sets edited nor enables Save.
                    showCustomCategoryDialog();
                    selectedId = id;
                    rightButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                    selectedCategory = (Category) adapter.getItem(position);
                    CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    edited = true;
                    rightButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                    rightButton.setEnabled(true);
                    // Tapping the selected cell again clears the selection. Example: tap the cell
                    // with id 9 and selectedId becomes 9; tap it again and it becomes -1, so Save
                    // returns an empty string.
                    if(selectedId==id)
                    {
                        selectedId = -1;
                        selectedCategory = null;
                        CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        selectedId = id;
                        selectedCategory = (Category) adapter.getItem(position);
                        CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        TextView text_view = (TextView) findViewById(R.id.text);
    }
    /**
     * A single watcher instance is attached to each new dialog EditText. It works through the
     * editText field, which always points at the most recently opened dialog.
     */
    public TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            inputText = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {


        }

        @Override
        public void afterTextChanged(Editable s)
        {

            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            if(inputText.length()>maxLength)
            {
                Toast.makeText(ScheduleCategoryActivity.this,"类别名最多8个字",Toast.LENGTH_LONG).show();
                // Drops the excess characters just before the cursor. Example: typing a ninth
                // character with the cursor at 9 deletes the range 8 to 9, leaving 8 characters.
                // The cut point is taken before the delete, which runs this watcher again.
                int tempSelection = selectionStart - (inputText.length() - maxLength);
                s.delete(tempSelection, selectionEnd);
                // setText runs this watcher again. The length is then back to maxLength, so the
                // second pass does nothing.
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }
    };

    /**
     * The positive button finishes without setResult, so the caller receives RESULT_CANCELED with
     * no data.
     */
    private void showExitConfirmDialog()
    {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(context);
        builder.setTitle("确定退出此次编辑？").setMessage("本次编辑将不被保存").setPositiveButton("退出",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();

            }
        }).setNegativeButton("取消",null).create().show();
    }

    /**
     * Builds a new dialog and a new EditText on every call and replaces the editText field.
     */
    private void showCustomCategoryDialog()
    {
        final AlertDialogs dialog = new AlertDialogs(this, R.style.customAlertDialog);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.custon_cat_dialog_layout, null );//自定义的提示框布局
        editText = (EditText) dialog_view.findViewById(R.id.edit);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if(selectedId == 10&&!StringUtils.isEmpty(tagCat))
        {
            // setText runs before the watcher is attached, so this prefill is not length-checked
            // until the user edits it.
            editText.setText(tagCat);
            editText.setSelection(tagCat.length());
        }
        editText.addTextChangedListener(textWatcher);
        TextView cancel = (TextView) dialog_view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity", "自定义类别取消");
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialog_view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                String input = editText.getText().toString();
                // An input that StringUtils.isEmpty rejects keeps the dialog open so the user can
                // retry.
                if(StringUtils.isEmpty(input))
                {
                    Toast.makeText(ScheduleCategoryActivity.this, "类别不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity", "自定义类别确定");
                dialog.dismiss();
                // The typed text goes back as the result right away, without passing through Save
                // or the grid selection.
                Intent intent = new Intent();
                intent.putExtra("category",input);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        dialog.setContentView(dialog_view);
        dialog.setCanceledOnTouchOutside(false);
        // Asks for the keyboard to show with the dialog, because requestFocus alone does not open
        // it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        dialog.show();
    }

    public class CategoryAdapter extends BaseAdapter
    {
        public final Float density;
        public LayoutInflater inflater;
        public List<Category> categories;

        public CategoryAdapter(Context context,List<Category> categories)
        {
            this.inflater = LayoutInflater.from(context);
            this.density = context.getResources().getDisplayMetrics().density;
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

        @Override
        public long getItemId(int position)
        {
            // Because of this, the id passed to onItemClick is the category id, such as 9 or the
            // custom 10, rather than the position.
            return categories.get(position).getId();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            View view = null;
            // Standard view-holder reuse: a new cell caches its child views in its tag, and a
            // recycled cell reads them back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.schedule_category_select_grid_item, null);
                viewHolder.titleView = (TextView) view.findViewById(R.id.category_text);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.category_img);
                viewHolder.selectView = (LinearLayout) view.findViewById(R.id.category_select);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            Category category = categories.get(position);
            viewHolder.titleView.setText(category.getTitle());
            // Icons are chosen by position and match the JSON order, with position 5 being the
            // appended custom entry.
            if(position == 0)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.live_icon);
            }
            else if(position == 1)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.birthday_cat_icon);
            }
            else if(position == 2)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.work_icon);
            }
            else if(position == 3)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.study_icon);
            }
            else if(position == 4)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.disport_icon);
            }
            else if(position == 5)
            {
                viewHolder.iconView.setBackgroundResource(R.drawable.custom_icon);
            }
            // Both branches reset the background and selected state, so a recycled cell does not
            // keep an earlier highlight.
            if(category.getId() == selectedId)
            {
                viewHolder.selectView.setBackgroundColor(Color.parseColor("#def4ff"));
                viewHolder.selectView.setSelected(true);
            }
            else
            {
                viewHolder.selectView.setBackgroundColor(Color.WHITE);
                viewHolder.selectView.setSelected(false);
            }
            return view;
        }
    }

    public class ViewHolder
    {
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout selectView;
    }

    /**
     * Leaves the adapter unset when parsing returns null, which leaves the grid empty.
     */
    private void loadCategories()
    {
        categories = parseCategories(categoryJson);
        if(categories!=null)
        {
            for(int i=0;i<categories.size();i++)
            {
                // A title equal to tagCat selects that category. If tagCat is non-empty and
                // appears nowhere in categoryJson, the condition holds on every pass, so the last
                // entry wins and the custom id 10 is selected, which lets the dialog prefill
                // tagCat. The contains check covers the whole JSON text, so a tagCat that is only
                // a substring of a key or URL counts as found and selects nothing.
                if(categories.get(i).getTitle().equals(tagCat)||(!StringUtils.isEmpty(tagCat)&&!categoryJson.contains(tagCat)))
                {
                    selectedId = categories.get(i).getId();
                }

            }
            adapter = new CategoryAdapter(context,categories);
            gridView.setAdapter(adapter);
        }
    }

    private void initViews()
    {
        rightButton = (TextView) findViewById(R.id.title_right_button);
        TextView leftButton = (TextView) findViewById(R.id.title_left_button);
        TextView textButton = (TextView) findViewById(R.id.title_text_button);
        leftButton.setText("取消");
        rightButton.setText("保存");
        // Save starts greyed and disabled. Only a tap on a normal cell enables it.
        rightButton.setTextColor(getResources().getColor(R.color.white_4));
        rightButton.setEnabled(false);
        rightButton.setBackgroundDrawable(null);
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no selection, Save still returns RESULT_OK, but with an empty category
                // string.
                if(selectedCategory!=null)
                {
                    String category = selectedCategory.getTitle();
                    Intent intent = new Intent();
                    intent.putExtra("category",category);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("category","");
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(edited)
                    showExitConfirmDialog();
                else
                    finish();
            }
        });
        textButton.setText("类别");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 makes a held Back key act only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            if(edited)
                showExitConfirmDialog();
            else
                finish();
            // Back is handled here; passing it on would close the activity behind the confirm dialog
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns null for empty input, for a state other than "ok", or on any JSONException.
     * getJSONArray throws when "category" is missing or is not an array, so that case also ends in
     * the catch.
     */
    private List<Category> parseCategories(String cityJson)
    {
        if (StringUtils.isEmpty(cityJson)) return null;
        List<Category> cats = new ArrayList<>();
        try
        {
            JSONObject cityObj = new JSONObject(cityJson);
            if(cityObj.has("state")&&cityObj.getString("state").equals("ok"))
            {
                JSONArray array = cityObj.getJSONArray("category");
                if (array != null)
                {
                    int count = array.length();
                    for (int i = 0; i < count; i++)
                    {
                        Category category = new Category();
                        JSONObject catObj = array.getJSONObject(i);
                        // Missing keys leave the Category defaults, which are id 0 and a null
                        // title or pic.
                        if(catObj.has("id"))
                            category.setId(catObj.getInt("id"));
                        if(catObj.has("title"))
                            category.setTitle(catObj.getString("title"));
                        if(catObj.has("pic"))
                            category.setPic(catObj.getString("pic"));
                        cats.add(category);
                    }
                    // Appended after the parsed entries so that it is always last. onItemClick and
                    // getView position 5 depend on that. It has no pic.
                    Category category = new Category();
                    category.setId(10);
                    category.setTitle("自定义");
                    cats.add(category);
                    return cats;
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain holder filled by parseCategories. toString includes all three fields for logging.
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

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getTitle()
        {
            return title;
        }

        @Override
        public String toString()
        {
            return "Category [id=" + id + ", title=" + title + ", pic=" + pic + "]";
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getPic()
        {
            return pic;
        }

        public void setPic(String pic)
        {
            this.pic = pic;
        }


    }


}
