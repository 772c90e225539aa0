/*
 * The nested builder records the title, the message and whether a choice list was given as each is
 * set. It rearranges the dialog only in create, so these calls may come in any order before
 * create.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Builder of the single-choice dialogs (repeat choices, which occurrence to mark or delete).
 * Its callers set a message beside the choices; a plain AlertDialog drops the list when it has a
 * message, so here the message is shown under the title, above the list.
 */
public class DialogBuilder2
{
	public static class Builder extends AlertDialog.Builder
	{
		private CharSequence title;
		private CharSequence message;
		/**
		 * Set by the last setSingleChoiceItems call; a null array clears it.
		 */
		private boolean hasItems;

		public Builder(Context context)
		{
			super(context);
		}

		@Override
		public AlertDialog.Builder setTitle(CharSequence title)
		{
			this.title = title;
			return super.setTitle(title);
		}

		@Override
		public AlertDialog.Builder setMessage(CharSequence message)
		{
			this.message = message;
			return super.setMessage(message);
		}

		@Override
		public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener)
		{
			hasItems = items != null;
			return super.setSingleChoiceItems(items, checkedItem, listener);
		}

		@Override
		public AlertDialog create()
		{
			// Applies only when both a message and a list exist; otherwise the dialog is built
			// exactly as the platform builder would build it.
			if (message != null && hasItems)
			{
				TextView head = new TextView(getContext());
				head.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
				// Without a title the header holds just the message; with one, the title and
				// message are joined on two lines.
				head.setText(title == null ? message : title + "\n" + message);
				// 20 dp in pixels, e.g. 40 px at density 2.0. The header has no bottom padding, so
				// the list follows it directly.
				int padding = (int) (20 * getContext().getResources().getDisplayMetrics().density);
				head.setPadding(padding, padding, padding, 0);
				setCustomTitle(head);
				// Clearing the builder's message is what keeps the list; the message now appears
				// only in the custom title.
				super.setMessage(null);
			}
			return super.create();
		}
	}
}
