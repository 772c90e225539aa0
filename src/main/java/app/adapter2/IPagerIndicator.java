/*
 * Receives the tab bounds first, then each newly selected position, and places its mark from them.
 */
package app.adapter2;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected tab title of a CommonNavigator.
 */
public interface IPagerIndicator
{
	/** The bounds of every title view, in the indicator's coordinates. */
	void onPositionDataProvide(List<Rect> positions);

	void onPageSelected(int position);
}
