/*
 * A plain Dialog with a chosen theme, plus an AlertDialog.Builder subclass.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose content view the caller sets, and a builder of message dialogs.
 */
public class AlertDialogs extends Dialog
{
	public AlertDialogs(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public static class AlertDialogBuilder extends AlertDialog.Builder
	{
		public AlertDialogBuilder(Context context)
		{
			super(context);
		}

		/**
		 * Overridden only to narrow the return type, so chained calls keep the AlertDialogBuilder
		 * type.
		 */
		@Override
		public AlertDialogBuilder setMessage(CharSequence message)
		{
			super.setMessage(message);
			return this;
		}
	}
}
