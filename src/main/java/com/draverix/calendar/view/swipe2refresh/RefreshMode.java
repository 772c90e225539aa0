/*
 * SwipeRefreshLayout uses these both for the ends it allows and for the end of the pull in
 * progress.
 */
package com.draverix.calendar.view.swipe2refresh;

/**
 * Which end of the list a pull refreshes from: TOP (pull down), BOTTOM (pull up) or BOTH.
 */
public enum RefreshMode
{
	TOP, BOTTOM, BOTH
}
