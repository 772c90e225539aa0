/*
 * Lets the user import birthdays from the contacts or from the schedules. The contacts path first
 * makes sure READ_CONTACTS is granted, asking for it if needed, then has a BirthdayManager load
 * the contacts. Its listener either reports that nothing was found, imports the list at once, or,
 * when names repeat, serializes the list with buildReviewIntent and hands it to
 * ImportRepeatActivity. A finished import opens BirthdayActivity with "rate" set. The schedules
 * path just opens ImportFilterActivity, and both hand-offs close this screen.
 */
package com.draverix.calendar.birthday.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.birthday2.BirthdayEntry;
import app.birthday2.BirthdayManager;

/**
 * Chooses where birthdays are imported from: the contacts (read here, duplicates reviewed in
 * ImportRepeatActivity) or the schedules (filtered in ImportFilterActivity).
 */
public class ImportTypeActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CONTACTS = 1;

    public BirthdayManager importer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_import_type);
        ((TextView) findViewById(R.id.title_text)).setText("导入生日");
        // INVISIBLE hides the right title button but keeps its space in the layout.
        findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        importer = new BirthdayManager(this);
        // importListener is a field initializer, so it is already set when onCreate runs.
        importer.setListener(importListener);

        findViewById(R.id.import_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is already granted, loading starts at once; otherwise it waits
                // for the permission result.
                if (ContextCompat.checkSelfPermission(ImportTypeActivity.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    importer.loadFromContacts();
                } else {
                    ActivityCompat.requestPermissions(ImportTypeActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
                }
            }
        });
        findViewById(R.id.import_schedules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImportTypeActivity.this, ImportFilterActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request starts loading; a denial, or an empty result from a
        // cancelled request, does nothing.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importer.loadFromContacts();
        }
    }

    /** The review screen's extras: "import" as a JSON array of the entries, and "type". */
    public static Intent buildReviewIntent(Context context, List<BirthdayEntry> birthdays, int type) {
        // Each entry becomes one object with the keys that ImportRepeatActivity.readEntries reads
        // back; renaming a key here means renaming it there.
        JSONArray array = new JSONArray();
        for (BirthdayEntry entry : birthdays) {
            JSONObject o = new JSONObject();
            try {
                o.put("name", entry.name);
                o.put("sex", entry.sex);
                o.put("year", entry.year);
                o.put("month", entry.month);
                o.put("day", entry.day);
                o.put("isLunar", entry.lunar);
                o.put("isDuplicated", entry.duplicate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(o);
        }
        Intent intent = new Intent(context, ImportRepeatActivity.class);
        intent.putExtra("import", array.toString());
        // type carries the manager's mode so the review screen imports the same way.
        intent.putExtra("type", type);
        return intent;
    }

    public BirthdayManager.LoadListener importListener = new BirthdayManager.LoadListener() {

        @Override
        public void onBirthdaysLoaded(int mode, List<BirthdayEntry> list, boolean hasDuplicate) {
            // Null and empty lists are treated the same.
            if (list == null || list.size() == 0) {
                Toast.makeText(ImportTypeActivity.this, R.string.birthday_import_no_birthday, Toast.LENGTH_SHORT).show();
            } else if (hasDuplicate) {
                // mode is the value the manager reported; it becomes importer.mode on the review
                // screen.
                startActivity(buildReviewIntent(ImportTypeActivity.this, list, mode));
                finish();
            } else {
                // With no duplicates the list is imported straight away, and onImportFinished
                // follows when done.
                importer.importBirthdays(list);
            }
        }

        @Override
        public void onImportFinished(int count) {
            Intent intent = new Intent(ImportTypeActivity.this, BirthdayActivity.class);
            intent.putExtra("rate", true);
            startActivity(intent);
            finish();
        }
    };
}
