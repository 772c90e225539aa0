/*
 * Backs a wheel-style list of city search results. search picks a lookup based on the characters
 * typed, and CityDao returns matching CityInfo rows. A non-empty result replaces items, while an
 * empty one shows a reused no-city toast. getView then renders each item as city and province.
 */
package app.weather.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import app.weather.CityDao;
import app.weather.CityInfo;

public class CitySearchAdapter extends ArrayWheelAdapter {
    public Context context;
    /**
     * Created on the first empty search and reused afterwards, so repeated misses update one toast
     * instead of stacking new ones.
     */
    public Toast toast;
    public LayoutInflater inflater;
    /**
     * Caches the row's views in the row's tag so that recycled rows skip findViewById.
     */
    public class CityViewHolder {
        public TextView cityText;
        public RelativeLayout layout;
    }
    public CitySearchAdapter(Context context){
        this.context = context;
        inflater= LayoutInflater.from(context);
        // Starts with an empty list so getCount returns 0 before any search.
        items = new ArrayList<CityInfo>();
    }
    @Override
    public void setItems(List<CityInfo> items){
        // Replaces the list reference, so the adapter shows whatever list it is handed.
        this.items = items;
    }
    /**
     * Any character outside ASCII a-z and A-Z, including digits, spaces or Chinese characters,
     * sends the whole string to the name query. Only an all-letter string goes to the letter
     * query. An empty string has no characters, so it takes the letter query.
     */
    public void search(String search){
        boolean hasNonLetter = false;
        char[] chars=search.toCharArray();
        for(char chr:chars){
            // 含有非英文字母时按名称搜索
            if(!((chr<='z'&&chr>='a')||(chr<='Z'&&chr>='A'))){
                searchByName(search);
                hasNonLetter=true;
                break;
            }
        }
        if(hasNonLetter){
            return;
        }
        CityDao sql = new CityDao();
        List<CityInfo> itemSearch = sql.queryByLetters(context,search);
        // On null or empty results the previous items stay in place and only the toast reports the
        // miss.
        if(itemSearch==null||itemSearch.size()==0){
            if(toast==null){
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            }else{
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }else{
            setItems(itemSearch);
        }
    }
    private void searchByName(String search){
        CityDao sql = new CityDao();
        List<CityInfo> itemSearch = sql.queryByName(context,search);
        if(itemSearch==null||itemSearch.size()==0){
            if(toast==null){
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            }else{
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }else{
            setItems(itemSearch);
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder=null;
        if(convertView==null){
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView=inflater.inflate(R.layout.weather_search_city_item_layout, null);
            holder=new CityViewHolder();
            holder.cityText=(TextView) convertView.findViewById(R.id.city_province);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        }else{
            holder=(CityViewHolder) convertView.getTag();
        }
        // Each row reads as the city name, two spaces, a dash, two spaces, then the province name.
        holder.cityText.setText(items.get(position).getCityName()+"  -  "+items.get(position).getProvinceName());
        return convertView;
    }
}
