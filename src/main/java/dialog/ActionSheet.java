/*
 * Holds only the listener interface: the sort callbacks receive the sheet, and the others take no
 * arguments.
 */
package dialog;

/**
 * The birthday list's menu sheet: its actions are reported to an ActionListener.
 */
public class ActionSheet
{
	public interface ActionListener
	{
		void onSortByName(ActionSheet sheet);

		void onSortByDate(ActionSheet sheet);

		void onCancel();

		void onAdd();

		void onDelete();

		void onImport();
	}
}
