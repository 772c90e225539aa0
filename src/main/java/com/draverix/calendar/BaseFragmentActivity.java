package com.draverix.calendar;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment hosts (MainTab and the edit screens).
 */
public class BaseFragmentActivity extends FragmentActivity
{
}
