/*
 * A plain holder for one widget manager row, set and read directly through public fields with no
 * logic.
 */
package app.calendar.model;

/**
 * One row of the widget manager: title, preview image, the provider and its configure screen,
 * and whether an instance is on the home screen.
 */
public class WidgetItem {
    public String title;
    public int imageRes;
    public String imageName;
    public Class<?> configureClass;
    public Class<?> widgetClass;
    public boolean added;
}
