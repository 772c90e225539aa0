/*
 * Builds its view in code at construction: a title, a message and a row of two text buttons. The
 * rate button saves the comment preference, opens the market page through StatusBarUtils and then
 * reports confirm. The later button only reports cancel. Neither click handler dismisses the
 * dialog itself.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feedback.StatusBarUtils;
import app.prefs.CalendarPrefs;

/**
 * The app-rating prompt. Rating opens the app's market page and stops later prompts; both buttons
 * report to the Callback, which closes the dialog.
 */
public class CommentDialog extends Dialog
{
	public interface Callback
	{
		void onCommentConfirm();

		void onCommentCancel();
	}

	/**
	 * May be null; both click handlers check it before calling.
	 */
	private final Callback callback;

	public CommentDialog(Context context, int themeResId, Callback callback)
	{
		super(context, themeResId);
		this.callback = callback;
		// The content is set in the constructor, so the view exists before the dialog is shown.
		setContentView(buildContent(context));
	}

	private View buildContent(final Context context)
	{
		int pad = dp(context, 20);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		root.addView(text(context, "喜欢万年历吗？", 18, Color.parseColor("#1b1d1f")));
		TextView message = text(context, "给我们一个好评，鼓励我们做得更好吧！", 15, Color.parseColor("#555555"));
		// 12 dp above and below separate the message from the title and the buttons.
		message.setPadding(0, dp(context, 12), 0, dp(context, 12));
		root.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		// END gravity pushes both buttons to the trailing edge; later is added first, so rate ends
		// up at the end.
		buttons.setGravity(Gravity.END);
		TextView later = text(context, "下次再说", 16, Color.parseColor("#888e92"));
		later.setPadding(pad, dp(context, 10), pad, dp(context, 10));
		later.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
				{
					callback.onCommentCancel();
				}
			}
		});
		TextView rate = text(context, "去好评", 16, Color.parseColor("#e53935"));
		rate.setPadding(pad, dp(context, 10), pad, dp(context, 10));
		rate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Written first, so the preference is saved before the market call and the
				// callback run.
				new CalendarPrefs(context).setComment(true);
				StatusBarUtils.openAppMarket(context);
				if (callback != null)
				{
					callback.onCommentConfirm();
				}
			}
		});
		buttons.addView(later);
		buttons.addView(rate);
		root.addView(buttons);
		return root;
	}

	/**
	 * Sizes are in sp, so they follow the user's font scale.
	 */
	private static TextView text(Context context, String value, int sp, int color)
	{
		TextView view = new TextView(context);
		view.setText(value);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		return view;
	}

	private static int dp(Context context, int value)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 20 dp at density
		// 2.625 is 52.5, plus 0.5 gives 53.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
