/*
 * Hosts the memorial-day edit fragment and keeps its title bar in step with the fragment's mode.
 * When the fragment reports a style and an action through onTitleModeChanged, this picks the
 * create or edit title and wires the header buttons. The header buttons, the delete listener and
 * the back key all reach the fragment through a lookup of the R.id.fragment container on each use.
 */
package com.draverix.calendar.birthday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.BaseFragmentActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.fragment.MemorialEditFragment;

import util.StringUtils;

import app.feedback.StatusBarUtils;

import app.news.BaseEditFragment;

public class EditMemorialActivity extends BaseFragmentActivity implements
        BaseEditFragment.EditFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.memorial_edit_laoyut);
    }

    /**
     * Looks the fragment up by container id on each call. It relies on setContentView in onCreate
     * having already inflated the layout.
     */
    private BaseEditFragment findEditFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        return (BaseEditFragment) fm.findFragmentById(R.id.fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The container must hold a MemorialEditFragment or this cast fails. Its updateTitle is
        // requested each time the activity resumes.
        MemorialEditFragment fragment = (MemorialEditFragment) findEditFragment();
        fragment.updateTitle();
    }

    @Override
    public void onTitleModeChanged(int type, int style, String action) {
        // 处理标题栏事件
        RelativeLayout header = (RelativeLayout) this.findViewById(R.id.top_layout);
        // With no top_layout header in the layout, the title bar is left as it is.
        if (header == null) {
            return;
        }

        // 用来进行title部分的初始化
        TextView title = (TextView) header.findViewById(R.id.title_text);

        // An empty action selects the creation title from a string resource; any other action
        // selects the editing title.
        if (StringUtils.isEmpty(action)) {
            title.setText(R.string.create_memorial);
        } else {
            title.setText("编辑纪念日");
        }

        TextView edit = (TextView) this.findViewById(R.id.right_button);
        edit.setVisibility(View.INVISIBLE);
        ImageView backButton = header.findViewById(R.id.left_button);
        // 样式1、2带保存按钮
        if (style != 1 && style != 2) {
            backButton.setOnClickListener(backListener);
            edit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
            edit.setText("保存");
            edit.setOnClickListener(saveListener);
            backButton.setOnClickListener(cancelListener);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that getIntent reflects the latest launch.
        setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event and consumes it. The activity is not closed by the
        // default handler; the fragment's onCancel decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            findEditFragment().onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findEditFragment().onCancel();
        }
    };
    public View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findEditFragment().onSave();
        }
    };
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findEditFragment().onDelete();
        }
    };
}
