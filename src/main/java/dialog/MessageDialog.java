/*
 * Builds a white dialog by hand instead of through AlertDialog. The nested builder only stores
 * texts, colours, sizes, line spacing and up to two buttons. create then assembles a vertical
 * LinearLayout with an optional title, an optional message and a row of buttons aligned to the
 * end. The dialog object is made first, so each button's click handler can dismiss it and pass it
 * to the listener with the matching BUTTON_ constant. Each create call makes a new dialog and new
 * views from the current settings.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog whose title and message size, colour and line spacing can be set.
 */
public class MessageDialog extends Dialog
{
	public MessageDialog(Context context)
	{
		super(context);
		// Removes the window's own title bar; requestWindowFeature must run before setContentView,
		// which create calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class MessageDialogBuilder
	{
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private int titleColor = Color.parseColor("#1b1d1f");
		private int messageColor = Color.parseColor("#555555");
		/**
		 * Sizes are in sp and applied with COMPLEX_UNIT_SP, so they follow the user's font scale.
		 */
		private int titleSize = 18;
		private int messageSize = 15;
		/**
		 * Multipliers on the font's line height; 1.0 keeps normal spacing.
		 */
		private float titleLineSpacing = 1.0f;
		private float messageLineSpacing = 1.0f;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;

		public MessageDialogBuilder(Context context)
		{
			this.context = context;
		}

		public MessageDialogBuilder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public MessageDialogBuilder setTitle(int titleRes)
		{
			// The resource is resolved right away, so later changes to the context do not affect
			// the stored title.
			this.title = context.getString(titleRes);
			return this;
		}

		public MessageDialogBuilder setTitleColor(int color)
		{
			this.titleColor = color;
			return this;
		}

		public MessageDialogBuilder setTitleSize(int sp)
		{
			this.titleSize = sp;
			return this;
		}

		public MessageDialogBuilder setTitleLineSpacing(float multiplier)
		{
			this.titleLineSpacing = multiplier;
			return this;
		}

		public MessageDialogBuilder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public MessageDialogBuilder setMessageColor(int color)
		{
			this.messageColor = color;
			return this;
		}

		public MessageDialogBuilder setMessageSize(int sp)
		{
			this.messageSize = sp;
			return this;
		}

		public MessageDialogBuilder setMessageLineSpacing(float multiplier)
		{
			this.messageLineSpacing = multiplier;
			return this;
		}

		public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener)
		{
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public MessageDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener)
		{
			this.negativeText = context.getString(textRes);
			this.negativeListener = listener;
			return this;
		}

		public MessageDialog create()
		{
			final MessageDialog dialog = new MessageDialog(context);
			int pad = dp(20);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, dp(8));
			// The title and the message are each left out when null, so a dialog may show only
			// buttons.
			if (title != null)
			{
				root.addView(text(title, titleColor, titleSize, titleLineSpacing));
			}
			if (message != null)
			{
				TextView messageView = text(message, messageColor, messageSize, messageLineSpacing);
				// A 12 dp gap sits above the message whether or not a title is shown.
				messageView.setPadding(0, dp(12), 0, 0);
				root.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			buttons.setPadding(0, dp(12), 0, 0);
			// The negative button is added before the positive one, so it sits to its left in the
			// end-aligned row; a null text leaves that button out.
			if (negativeText != null)
			{
				buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
			}
			if (positiveText != null)
			{
				buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
			}
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private TextView text(CharSequence value, int color, int sp, float lineSpacing)
		{
			TextView view = new TextView(context);
			view.setText(value);
			view.setTextColor(color);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			// With no extra spacing, lineSpacing alone scales the line height.
			view.setLineSpacing(0, lineSpacing);
			return view;
		}

		private TextView button(final MessageDialog dialog, CharSequence value, final DialogInterface.OnClickListener listener, final int which)
		{
			// Buttons always use a fixed red colour and 16 sp, not the configured title or message
			// styles.
			TextView view = text(value, Color.parseColor("#e53935"), 16, 1.0f);
			view.setPadding(dp(16), dp(10), dp(16), dp(10));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Any click closes the dialog before the listener runs; with a null listener
					// the click only closes it.
					dialog.dismiss();
					if (listener != null)
					{
						listener.onClick(dialog, which);
					}
				}
			});
			return view;
		}

		private int dp(int value)
		{
			// Adding 0.5 before the cast rounds to the nearest pixel: 20 dp at density 2.625 gives
			// 52.5 + 0.5 = 53.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
