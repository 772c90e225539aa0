package app.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.draverix.calendar.MainTab;

import app.prefs.CalendarPrefs;

/**
 * The dialogs of visitor mode: the user who declined the privacy policy may browse the calendar
 * as a visitor, and every other feature asks for consent first.
 */
public class PrivacyDialogs
{
	/**
	 * Offers visitor mode or consent. Outside the main screen either choice opens it.
	 */
	public static void showVisitorDialog(final Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("您未同意隐私政策，可以访客模式浏览日历；同意隐私政策后可使用全部功能。")
				.setPositiveButton("同意", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						enter(activity, false);
					}
				})
				.setNegativeButton("访客模式", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						enter(activity, true);
					}
				})
				.setCancelable(false)
				.create().show();
	}

	/**
	 * Asked in visitor mode before a feature that needs consent; agreeing leaves visitor mode.
	 */
	public static void showPrivacyDialog(final Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("该功能需要您同意隐私政策后才能使用。")
				.setPositiveButton("同意", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new CalendarPrefs(context).setVisitorMode(false);
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}

	private static void enter(Activity activity, boolean visitor)
	{
		new CalendarPrefs(activity).setVisitorMode(visitor);
		if (!(activity instanceof MainTab))
		{
			activity.startActivity(new Intent(activity, MainTab.class));
			activity.finish();
		}
	}
}
