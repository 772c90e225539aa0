/*
 * Subclasses Dialog with a constructor that takes a theme resource, so callers supply both the
 * theme and their own content view. The nested Builder is an unchanged AlertDialog.Builder.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose content view the caller sets (agreement, guide and input dialogs), and the app's
 * builder for plain message dialogs with a title, a message and buttons.
 */
public class DialogBuilder extends Dialog
{
	public DialogBuilder(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
