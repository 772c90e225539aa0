package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder of the single-choice dialogs (repeat choices, which occurrence to mark or delete).
 */
public class DialogBuilder2
{
	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
