/*
 * Each title is called with its own index and the tab count whenever the selection changes.
 */
package app.adapter2;

/**
 * A tab title of a CommonNavigator, told when its page is selected or left.
 */
public interface IPagerTitleView
{
	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);
}
