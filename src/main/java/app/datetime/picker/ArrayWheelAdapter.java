/*
 * Wheel adapter over an array, where each position shows its element's toString() text.
 */
package app.datetime.picker;

public class ArrayWheelAdapter<T> implements WheelAdapter
{
    public static final int NO_INDEX = -1;
    public T[] items;
    public int index;

    public ArrayWheelAdapter(T[] items)
    {
        this(items, NO_INDEX);
    }

    public ArrayWheelAdapter(T[] items, int index)
    {
        this.items = items;
        this.index = index;
    }

    @Override
    public String getItem(int index)
    {
        // Positions outside the array give null rather than an exception.
        if (index >= 0 && index < items.length)
            return items[index].toString();
        return null;
    }

    @Override
    public int getItemsCount()
    {
        return items.length;
    }

    @Override
    public int getMaxTextLength()
    {
        // Returns the index given at construction, -1 (NO_INDEX) by default, as the maximum text
        // length.
        return index;
    }
}
