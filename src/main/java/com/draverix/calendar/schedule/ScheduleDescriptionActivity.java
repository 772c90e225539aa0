/*
 * Lets the user edit a schedule description passed in through the "des" intent extra, and returns
 * the edited text under the same key when saved. The result starts as canceled. The save button
 * stays dimmed until the first text change. Text is cut back to MAX_LENGTH while typing, and
 * saving is refused if it is still too long. The back key runs through the left button's click
 * handler, so leaving with unsaved edits always asks for confirmation first.
 */
package com.draverix.calendar.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.draverix.calendar.R;

import dialog.CommonDialog;

import app.feedback.StatusBarUtils;

public class ScheduleDescriptionActivity extends AppCompatActivity {

    /**
     * Character limit on the description, checked both while typing and when saving.
     */
    public static final int MAX_LENGTH = 3000;

    /**
     * The same key carries the incoming description and the returned one.
     */
    public static final String DESCRIPTION_KEY = "des";

    /**
     * Stays false until the first text change. It decides whether exiting needs a confirmation
     * dialog and whether the save button is enabled.
     */
    public boolean modified;

    public EditText summaryEdit;

    public String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_description_layout);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.main_color));

        // Must run before initViews, which copies description into the edit field.
        loadDescription();
        initViews();
    }

    private void loadDescription(){
        // Canceled is the default result, so every exit except the save button reports no change
        // to the caller.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        description = intent.getStringExtra(DESCRIPTION_KEY);
    }

    private void initViews(){
        TextView left = (TextView)findViewById(R.id.left_text);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before either the dialog appears or the screen closes.
                hideSoftInput();
                if (modified) {
                    new CommonDialog.DialogBuilder(ScheduleDescriptionActivity.this)
                            .setTitle(R.string.edit_des_cancellation)
                            .setMessage("本次编辑的内容将不保存")
                            .setPositiveButton("退出",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .create()
                            .show();
                } else {
                    finish();
                }
            }
        });

        TextView right = (TextView) findViewById(R.id.right_text);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newSummary = summaryEdit.getText().toString();
                // Over-long text blocks the save: a warning with the limit formatted in is shown,
                // and the screen stays open without setting a result.
                if (newSummary != null && newSummary.length() > MAX_LENGTH) {
                    String warnMessage = String.format(getString(R.string.des_content_out_of_scope), MAX_LENGTH);
                    new CommonDialog.DialogBuilder(ScheduleDescriptionActivity.this)
                            .setTitle(R.string.tixing)
                            .setMessage(warnMessage)
                            .setPositiveButton(R.string.alert_dialog_ok, null)
                            .create()
                            .show();
                    return;
                }
                // The edited text is returned with RESULT_OK, replacing the canceled default set
                // in loadDescription.
                Intent result = new Intent();
                result.putExtra(DESCRIPTION_KEY,newSummary);
                setResult(Activity.RESULT_OK,result);
                finish();
                hideSoftInput();
            }
        });

        summaryEdit = (EditText) findViewById(R.id.summary_text);
        summaryEdit.setCursorVisible(true);
        // The cursor is placed at the end of the loaded text and the field is focused, so typing
        // continues the existing description.
        summaryEdit.setText(description);
        summaryEdit.setSelection(summaryEdit.getText().length());
        summaryEdit.requestFocus();
        summaryEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = summaryEdit.getSelectionStart();
                selectionEnd = summaryEdit.getSelectionEnd();
                // Worked example: a paste brings the length to 3005 with the cursor ending at
                // 2010. Then excess is 5 and tempSelection is 2005, so characters 2005 to 2010 are
                // deleted, leaving 3000 characters with the cursor at 2005.
                if (lastText.length() > MAX_LENGTH) {
                    // Cut the characters over the limit just before the cursor and keep the cursor at the cut point
                    int excess = lastText.length() - MAX_LENGTH;
                    int tempSelection = selectionStart - excess;
                    s.delete(tempSelection, selectionEnd);
                    // Setting the text runs this watcher again, but it now sees the trimmed
                    // length, so no second cut is made.
                    summaryEdit.setText(s);
                    summaryEdit.setSelection(tempSelection);
                    new CommonDialog.DialogBuilder(ScheduleDescriptionActivity.this)
                            .setTitle("字数上限3000字")
                            .setPositiveButton("我知道了",null)
                            .create()
                            .show();
                }
                // The first change enables the save button. Later changes skip this block.
                if (!modified) {
                    modified = true;
                    TextView right = (TextView) findViewById(R.id.right_text);
                    right.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                    right.setClickable(true);
                }
            }
        });
        // The listener was attached after setText, so loading the description does not count as an
        // edit. The save button starts dimmed and unclickable.
        modified = false;
        right.setTextColor(getResources().getColor(R.color.white_4));
        right.setClickable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideSoftInput() {
        // Hides the keyboard attached to the edit field's window.
        Context mContext = this.getApplicationContext();
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(summaryEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Back is routed through the left button's handler so that the same confirm-on-exit
            // logic applies. Returning true consumes the key.
            case KeyEvent.KEYCODE_BACK:
                findViewById(R.id.left_text).performClick();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
