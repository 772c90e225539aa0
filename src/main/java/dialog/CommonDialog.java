/*
 * A nested AlertDialog.Builder subclass whose constructor only hands the context to the platform
 * builder and adds nothing else.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirm and notice dialogs of the schedule and birthday screens.
 */
public class CommonDialog
{
	public static class DialogBuilder extends AlertDialog.Builder
	{
		public DialogBuilder(Context context)
		{
			super(context);
		}
	}
}
