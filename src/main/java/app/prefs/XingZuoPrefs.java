/*
 * Keeps two cached data strings, a position and a news id in the private file
 * "xing_zuo_preferences". String getters return "" when unset, and getPosition returns -1. Each
 * setter commits synchronously, and clearAll removes all four keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class XingZuoPrefs {


    public static final String POSITION_KEY = "position";
	public SharedPreferences prefs = null;
    
	public static final String PREFS_NAME = "xing_zuo_preferences"; 
    public static final String LOCAL_XINGZUO_DATA_KEY= "local_xingzuo_data";
    public static final String LOCAL_OTHER_XINGZUO_DATA_KEY="local_other_xingzuo_data";
    /**
     * Stored as "news_id" in this file, so it is independent of the "newid" value that NewsPrefs
     * keeps.
     */
    public static final String NEWS_ID_KEY = "news_id";

    public XingZuoPrefs(Context context) {

        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }


    public void clearAll(){
        prefs.edit().clear().commit();
    }

    public String getLocalOtherXingzuoData(){
        return prefs.getString(LOCAL_OTHER_XINGZUO_DATA_KEY, "");
    }

    public String getLocalXingzuoData(){
        return prefs.getString(LOCAL_XINGZUO_DATA_KEY, "");
    }
    
    public int getPosition() {
        // Returns -1 when no position has been stored, which a stored position of -1 reads the
        // same as.
        return prefs.getInt(POSITION_KEY, -1);
    }

    public String getNewsId(){
        return prefs.getString(NEWS_ID_KEY, "");
    }

    public void setLocalOtherXingzuoData(String str){
        // Each cache string replaces the previous one in full; there is no merging.
        prefs.edit().putString(LOCAL_OTHER_XINGZUO_DATA_KEY, str ).commit();
    }
    public void setLocalXingzuoData(String str){
        prefs.edit().putString(LOCAL_XINGZUO_DATA_KEY, str ).commit();
        
    }

    public void setPosition(int position) {
        prefs.edit().putInt(POSITION_KEY, position).commit();
    }

    public void setNewsId(String newsId){
        prefs.edit().putString(NEWS_ID_KEY, newsId).commit();
    }

}
