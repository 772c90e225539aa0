/*
 * DialogBuilder adds nothing to AlertDialog.Builder; it only passes the context through.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirm dialogs of the alert and memorial editors.
 */
public class AppDialog
{
	public static class DialogBuilder extends AlertDialog.Builder
	{
		public DialogBuilder(Context context)
		{
			super(context);
		}
	}
}
