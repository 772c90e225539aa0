/*
 * Defines the hooks that a host activity calls on the edit fragments. Every button and lifecycle
 * hook does nothing here, so a subclass overrides only the ones it needs. getEditType is the one
 * method a subclass must supply. The isChanged flag is the only state shared with subclasses, and
 * hideKeyboard is a helper that any hook may call.
 */
package app.news;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the four edit fragments (schedule, birthday, memorial, days-matter). The host activity
 * forwards its title-bar buttons to the hooks below and is told through EditFragmentListener when
 * the title bar must change.
 */
public abstract class BaseEditFragment extends Fragment
{
	/**
	 * Told which fragment type (0 schedule, 1 birthday, 2 memorial or days-matter) wants which title
	 * mode (2 unedited, 3 edited) and title.
	 */
	public interface EditFragmentListener
	{
		void onTitleModeChanged(int fragmentType, int titleMode, String title);
	}

	/** Set once the user has changed something. */
	protected boolean isChanged;

	public abstract int getEditType();

	/** The save button. */
	public void onSave()
	{
	}

	/** The back or cancel button. */
	public void onCancel()
	{
	}

	public void onDelete()
	{
	}

	public void onReset()
	{
	}

	public void onSaveAndFinish()
	{
	}

	public void onHideInput()
	{
	}

	/** Called when something was changed, to update the title bar. */
	public void markChanged()
	{
	}

	public void onFirstFocus(boolean hasFocus)
	{
	}

	public void onStartEdit()
	{
	}

	public void onEditVisible(boolean isVisible)
	{
	}

	public void onEditStop()
	{
	}

	public void onEditPause()
	{
	}

	public void onEditDestroy()
	{
	}

	/**
	 * The base always answers null, so callers must handle a null note when a subclass does not
	 * override this.
	 */
	public String getNoteText()
	{
		return null;
	}

	/**
	 * The base also answers null for the category unless a subclass overrides it.
	 */
	public String getCategoryName()
	{
		return null;
	}

	public void onNoteTextChanged(String text)
	{
	}

	public void onCategoryChanged(String category)
	{
	}

	public void hideKeyboard(EditText editText)
	{
		// A null field is ignored, so callers may pass a view that is not yet inflated.
		if (editText == null)
		{
			return;
		}
		// The input method service is looked up through the view's own context, and that lookup
		// can return null.
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			// The view's window token names the window whose keyboard is hidden, and flag 0
			// requests no special hide behaviour.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
