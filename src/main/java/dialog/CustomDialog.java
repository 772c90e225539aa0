/*
 * A nested AlertDialog.Builder subclass that passes its context to the platform builder and
 * changes nothing.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirm dialog of the delete screen.
 */
public class CustomDialog
{
	public static class DialogBuilder extends AlertDialog.Builder
	{
		public DialogBuilder(Context context)
		{
			super(context);
		}
	}
}
