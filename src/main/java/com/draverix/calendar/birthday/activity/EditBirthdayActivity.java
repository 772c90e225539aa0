/*
 * Hosts the birthday edit fragment declared in its layout and sends the back key and the title
 * bar's buttons to that fragment's onCancel, onSave and onReset callbacks. The fragment drives the
 * title bar through onTitleModeChanged, which sets the title by whether a key is present and wires
 * the buttons by the previous state. onResume asks the fragment to refresh its title.
 */
package com.draverix.calendar.birthday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.BaseFragmentActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.fragment.BirthEditFragment;

import util.StringUtils;
import app.news.BaseEditFragment;
import app.feedback.StatusBarUtils;

/**
 * 功能：生日-编辑
 */
public class EditBirthdayActivity extends BaseFragmentActivity implements BaseEditFragment.EditFragmentListener {

    public final static String FORM_GUIDE_IN = "form_guide_in";

    /**
     * Static wrapper so the listener fields below can reach the private lookup.
     */
    public static BaseEditFragment getFragment(EditBirthdayActivity activity) {
        return activity.findFragment();
    }

    private BaseEditFragment findFragment() {
        // Looks the fragment up in R.id.fragment on each call rather than keeping a reference; the
        // callers here assume it is present.
        return (BaseEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);

        setContentView(R.layout.birthday_edit_birthday);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, and it is routed to the fragment's onCancel and
        // consumed. Repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BaseEditFragment fragment = findFragment();
            fragment.onCancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent, so later getIntent() calls see this one rather than the
        // intent that first started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the hosted fragment to be a BirthEditFragment; the title is refreshed
        // each time the activity returns to the foreground.
        BirthEditFragment fragment = (BirthEditFragment)findFragment();
        fragment.updateTitle();
    }

    @Override
    public void onTitleModeChanged(int state, int oldState, final String key) {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // With no top bar in the layout, the title and buttons are left as they are.
        if (topLayout == null) {
            return;
        }

        TextView titleText = (TextView) topLayout.findViewById(R.id.title_text);
        // A non-empty key gives the "edit birthday" title; an empty or missing key gives the
        // create title.
        if (!StringUtils.isEmpty(key)) {
            titleText.setText("编辑生日");
        } else {
            titleText.setText(R.string.birthday_create_birthday);
        }
        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setVisibility(View.INVISIBLE);
        ImageView leftButton = (ImageView) topLayout.findViewById(R.id.left_button);
        // Leaving state 1 or 2 shows Save, and routes the back arrow through the fragment's
        // onCancel. Any other old state hides the right button and makes the back arrow close the
        // activity.
        if (oldState == 1 || oldState == 2) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("保存");
            rightButton.setOnClickListener(saveListener);
            leftButton.setOnClickListener(backListener);
        } else {
            rightButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(finishListener);
        }

    }

    /**
     * Closes the activity directly, without asking the fragment.
     */
    public View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    public View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getFragment(EditBirthdayActivity.this).onCancel();
        }

    };

    public View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getFragment(EditBirthdayActivity.this).onSave();
        }

    };

    public View.OnClickListener resetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getFragment(EditBirthdayActivity.this).onReset();
        }

    };
}
