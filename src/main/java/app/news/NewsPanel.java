package app.news;

/**
 * Type of MainFragment's news panel field; the panel holds nothing yet.
 */
public class NewsPanel {
}
