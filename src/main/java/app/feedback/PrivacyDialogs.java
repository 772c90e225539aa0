/*
 * Shows the two consent dialogs of visitor mode, both writing the visitor flag into CalendarPrefs.
 * Agreeing in either one goes through agree, which clears the flag and restarts the task at
 * StartActivity.
 */
package app.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.StartActivity;

import app.prefs.CalendarPrefs;

/**
 * The dialogs of visitor mode: the user who declined the privacy policy may browse the calendar
 * as a visitor, and every other feature asks for consent first. Consenting leaves visitor mode and
 * goes back to the start screen, whose agreement dialog is still pending.
 */
public class PrivacyDialogs
{
	/**
	 * Offers visitor mode or consent. Visitor mode opens the main screen if it is not open yet.
	 */
	public static void showVisitorDialog(final Activity activity)
	{
		// Not cancelable, so the user must press one of the two buttons; back and taps outside do
		// nothing.
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("您未同意隐私政策，可以访客模式浏览日历；同意隐私政策后可使用全部功能。")
				.setPositiveButton("同意", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						agree(activity);
					}
				})
				.setNegativeButton("访客模式", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new CalendarPrefs(activity).setVisitorMode(true);
						// Inside MainTab the dialog just closes. From any other screen the main
						// screen opens and this activity finishes, so back does not return to it.
						if (!(activity instanceof MainTab))
						{
							activity.startActivity(new Intent(activity, MainTab.class));
							activity.finish();
						}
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
		// Cancel only closes the dialog and leaves visitor mode on. The builder needs a context
		// that can show a window, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("该功能需要您同意隐私政策后才能使用。")
				.setPositiveButton("同意", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						agree(context);
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}

	private static void agree(Context context)
	{
		new CalendarPrefs(context).setVisitorMode(false);
		Intent intent = new Intent(context, StartActivity.class);
		// NEW_TASK lets a non-Activity context start it. CLEAR_TASK removes the screens opened in
		// visitor mode, leaving StartActivity alone in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
