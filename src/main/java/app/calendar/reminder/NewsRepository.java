/*
 * Fetches one page of news for a type over HTTP and parses the JSON array into NewsItem objects. A
 * per-type cache is kept as one Gson-serialised map in NewsPrefs. cacheNews loads the whole map,
 * replaces one type's list and writes it all back, and getCachedNews reads from that map.
 */
package app.calendar.reminder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.net.NewsItem;
import app.prefs.NewsPrefs;
import util.HttpClient;
import util.StringUtils;

public class NewsRepository {

    /**
     * Holds the page last requested by fetchNewsPage.
     */
    public static int currentPage = 1;

    public static List<NewsItem> fetchNewsPage(String type, int currentPage) {
        List<NewsItem> list = new ArrayList<>();
        NewsRepository.currentPage = currentPage;
        try {
            // Asks for 15 rows of the given page; an empty response yields null.
            String res = HttpClient.get("https://news.example/app/news/getDfNews?typeid=" + type + "&rows=15&pgnum=" + currentPage);
            if (StringUtils.isEmpty(res))
                return null;
            JSONArray array = new JSONArray(res);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                NewsItem item = new NewsItem();
                item.setNid(obj.getString("nid"));
                item.setNewsId(obj.getString("newsid"));
                item.setTitle(obj.getString("title"));
                item.setSource(obj.getString("source"));
                item.setPublishTime(obj.getString("ptime"));
                item.setImageUrl(obj.getString("imgsrc"));
                item.setDetailUrl(obj.getString("detailurl"));
                // minimgs holds a JSON array encoded as a string, so it is parsed a second time.
                String minimg = obj.getString("minimgs");
                JSONArray imgsArray = new JSONArray(minimg);
                List<String> imgs = new ArrayList<>();
                for (int j = 0; j < imgsArray.length(); j++) {
                    imgs.add(imgsArray.getString(j));
                }
                item.setThumbnails(imgs);
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<NewsItem> getCachedNews(Context context, String type) {
        Map<String, List<NewsItem>> map = NewsRepository.loadNewsCache(context);
        // null when nothing is cached, the type has no entry, or context is null.
        if (map != null && map.containsKey(type))
            return map.get(type);
        return null;
    }

    public static Map<String, List<NewsItem>> loadNewsCache(Context context) {
        if (context == null)
            return null;
        NewsPrefs mNewsPrefs = new NewsPrefs(context);
        String newsJson = mNewsPrefs.getNewsInfo();
        Map<String, List<NewsItem>> map = null;
        if (!StringUtils.isEmpty(newsJson)) {
            // Uses the same Gson configuration as cacheNews, so the stored map reads back into the
            // same type.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                    .disableHtmlEscaping().create();
            map = gson.fromJson(newsJson, new TypeToken<Map<String, List<NewsItem>>>() {
            }.getType());
        }
        return map;
    }

    public static void cacheNews(Context context, String type, List<NewsItem> list) {
        String json = "";
        Map<String, List<NewsItem>> map = NewsRepository.loadNewsCache(context);
        if (map == null)
            map = new HashMap<>();
        // A list for an existing type is overwritten; other types keep their cached lists.
        map.put(type, list);
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .disableHtmlEscaping().create();
        json = gson.toJson(map);
        NewsPrefs mNewsPrefs = new NewsPrefs(context);
        mNewsPrefs.setNewsInfo(json);
    }

}
