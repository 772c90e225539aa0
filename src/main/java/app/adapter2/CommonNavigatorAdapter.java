/*
 * Routes the generic createHelper and createItem hooks to getIndicator and getTitleView, so a
 * subclass writes only those two navigator factories.
 */
package app.adapter2;

import android.content.Context;

/**
 * Supplies a CommonNavigator with its tab count, tab title views and indicator.
 */
public abstract class CommonNavigatorAdapter extends PageAdapter
{
	public abstract IPagerIndicator getIndicator(Context context);

	public abstract IPagerTitleView getTitleView(Context context, int index);

	@Override
	public IPagerIndicator createHelper(Context context)
	{
		return getIndicator(context);
	}

	@Override
	public IPagerTitleView createItem(Context context, int position)
	{
		return getTitleView(context, position);
	}
}
