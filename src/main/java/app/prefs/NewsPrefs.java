/*
 * Keeps news id, news info and title info strings, a view pager position and a show-news flag in
 * "news_preferences", opened with MODE_MULTI_PROCESS. Getters return "", 0 or false when unset.
 * Each setter commits only its own key, so storing an id and its info takes two separate commits,
 * and a reader in between can see one updated without the other.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsPrefs {

    public SharedPreferences prefs = null;
    public static final String PREFS_NAME = "news_preferences";
    /**
     * The persisted key is "newid", which differs from the "news_id" key XingZuoPrefs keeps in its
     * own file.
     */
    public static final String NEWS_ID_KEY = "newid";
    public static final String NEWS_TITLE_INFO_KEY = "news_title_info";
    public static final String NEWS_INFO_KEY = "news_info";
    public static final String VIEWPAGER_POS_KEY = "viewpager_pos";
    public static final String SHOW_NEWS_KEY = "show_news";


    public NewsPrefs(Context context) {

        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
    }


    public void clearAll() {
        // Empties every key, after which isShowNews reads false and getViewpagerPos reads 0.
        prefs.edit().clear().commit();

    }

    public boolean isShowNews() {

        return prefs.getBoolean(SHOW_NEWS_KEY, false);

    }


    public String getNewsId() {

        return prefs.getString(NEWS_ID_KEY, "");
    }

    public String getNewsInfo() {

        return prefs.getString(NEWS_INFO_KEY, "");
    }

    public String getNewsTitleInfo() {

        return prefs.getString(NEWS_TITLE_INFO_KEY, "");
    }


    public int getViewpagerPos() {
        // Returns position 0 until setViewpagerPos has stored another one.
        return prefs.getInt(VIEWPAGER_POS_KEY, 0);
    }

    public void setNewsId(String newsId) {
        prefs.edit().putString(NEWS_ID_KEY, newsId).commit();
    }

    public void setNewsInfo(String newsInfo) {
        prefs.edit().putString(NEWS_INFO_KEY, newsInfo).commit();
    }

    public void setNewsTitleInfo(String titleInfo) {
        prefs.edit().putString(NEWS_TITLE_INFO_KEY, titleInfo).commit();
    }

    public void setShowNews(boolean show) {

        prefs.edit().putBoolean(SHOW_NEWS_KEY, show).commit();
    }

    public void setViewpagerPos(int pos) {
        prefs.edit().putInt(VIEWPAGER_POS_KEY, pos).commit();
    }

}
