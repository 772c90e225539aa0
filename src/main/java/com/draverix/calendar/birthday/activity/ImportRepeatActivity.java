/*
 * Rebuilds a list of pending birthday entries from the JSON in the "import" extra, with every
 * entry starting selected, and shows each with its name, date, a duplicate mark and a selection
 * icon. Tapping a row flips its selected flag and redraws the list. The import button hands the
 * whole list, flags included, to a BirthdayManager whose mode comes from the "type" extra. When
 * the manager reports the import finished, BirthdayActivity is opened with "rate" set and this
 * screen closes.
 */
package com.draverix.calendar.birthday.activity;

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

import com.draverix.calendar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.birthday2.BirthdayEntry;
import app.birthday2.BirthdayFormatter;
import app.birthday2.BirthdayManager;

/**
 * Reviews birthdays about to be imported when some share a name: every row can be deselected
 * (rows marked 重名 are the duplicates), then the selected ones are imported.
 */
public class ImportRepeatActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and shared by the adapter, the row taps and the import button; a
     * list position is an index into it.
     */
    public List<BirthdayEntry> entries = new ArrayList<BirthdayEntry>();
    public int type;
    public BirthdayManager importer;
    public BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_import_repeat);
        // Defaults to 1 when the caller gives no type; it becomes the importer's mode.
        type = getIntent().getIntExtra("type", 1);
        readEntries(getIntent().getStringExtra("import"));

        ((TextView) findViewById(R.id.title_text)).setText("重名生日");
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView importButton = (TextView) findViewById(R.id.right_button);
        importButton.setText("导入");
        // The listener is attached before importer is created, but it can only fire after onCreate
        // returns, by which time importer is set.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importer.importBirthdays(entries);
            }
        });

        importer = new BirthdayManager(this);
        importer.mode = type;
        importer.setListener(new BirthdayManager.LoadListener() {
            @Override
            public void onBirthdaysLoaded(int mode, List<BirthdayEntry> list, boolean hasDuplicate) {
            }

            @Override
            public void onImportFinished(int count) {
                // The count is not used; any finished import leads to the birthday list.
                Intent intent = new Intent(ImportRepeatActivity.this, BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BirthdayEntry entry = entries.get(position);
                // Toggling neither reorders nor removes entries; notifyDataSetChanged makes
                // getView redraw the icons.
                entry.selected = !entry.selected;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void readEntries(String json) {
        // With no extra the list stays empty and the screen shows no rows.
        if (json == null) {
            return;
        }
        // The keys match those written by ImportTypeActivity.buildReviewIntent. A missing or
        // mistyped required key throws, which stops reading at that element: entries already added
        // stay, and the rest are dropped.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                BirthdayEntry entry = new BirthdayEntry();
                entry.name = o.getString("name");
                // sex is optional and reads as 0 when absent; the other fields are required.
                entry.sex = o.optInt("sex");
                entry.year = o.getInt("year");
                entry.month = o.getInt("month");
                entry.day = o.getInt("day");
                entry.lunar = o.getBoolean("isLunar");
                entry.duplicate = o.getBoolean("isDuplicated");
                // Every entry starts selected, duplicates included, so the user deselects whatever
                // should not be imported.
                entry.selected = true;
                entries.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public BirthdayEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every view in it is set below so nothing from its
            // previous entry remains; this is why the duplicate label is cleared to an empty
            // string rather than left alone.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImportRepeatActivity.this)
                        .inflate(R.layout.birthday_delete_list_item, parent, false);
            }
            BirthdayEntry entry = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(entry.name);
            ((TextView) convertView.findViewById(R.id.birth)).setText(BirthdayFormatter.formatDate(
                    ImportRepeatActivity.this, entry.year, entry.month, entry.day, entry.lunar));
            ((TextView) convertView.findViewById(R.id.other)).setText(entry.duplicate ? "重名" : "");
            ((ImageView) convertView.findViewById(R.id.select)).setImageResource(entry.selected
                    ? R.drawable.birthday_friend_selected2 : R.drawable.birthday_friend_unselected2);
            // The layout's alarm view is hidden on every row.
            convertView.findViewById(R.id.alarm).setVisibility(View.GONE);
            return convertView;
        }
    }
}
