/*
 * Shows a pickable list of alarm sounds. reloadRings fills ringItems by recursively scanning
 * /system/media/audio, sorts the sounds by title ignoring case, and puts an empty default entry at
 * index 0. RingAdapter draws rows from ringItems and highlights selectedIndex, which reloadRings,
 * refreshSelection and the click listener all write. A tap saves the row to AlarmPrefs, plays a
 * preview, redraws and sends a broadcast. The preview player is stopped when the page is hidden
 * and released on destroy.
 */
package app.news;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.calendar.reminder.AlarmScheduler;
import app.prefs.AlarmPrefs;
import app.util.BackgroundTask;
import util.StringUtils;

public class RingPickerFragment extends Fragment {
    /**
     * Background job that reschedules every alarm through AlarmScheduler, with the
     * updating-reminder message set on the task.
     */
    public class UpdateReminderTask extends BackgroundTask<Void, Void, Void> 
    {
        public UpdateReminderTask(Context context) {
            super(context);
            setMessage(R.string.updating_reminder);
        }

        @Override
        public Void doInBackground(Void... params) {
            new AlarmScheduler().rescheduleAll(getContext());
            return null;
        }
        
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    
    /**
     * One selectable sound; both fields start empty, and an empty path is what playPreview treats
     * as the system default alarm sound.
     */
    public static class RingItem {
        public String title = "";
        public String path = "";
    }

    public class RingAdapter extends BaseAdapter {
        public Context context = null;
        public LayoutInflater inflater = null;

        public RingAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return ringItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return ringItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View v, ViewGroup arg2) {
            // Reuses a recycled row through the ViewHolder stored in its tag, inflating and
            // caching the three child views only when no row is passed in.
            ViewHolder holder = null;
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.ring_list_item_text, null);
                holder.title = (TextView) v.findViewById(R.id.text);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.divider = (FrameLayout)v.findViewById(R.id.line);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Row 0 is the default entry whose title is empty, so it shows the localized
            // default-ring label instead.
            if (arg0 == 0)
             {
                holder.title.setText(getString(R.string.alarm_default_ring));
            } 
            else 
            {
                holder.title.setText(ringItems.get(arg0).title);
            }
            // The last row hides its divider so no line trails the list.
            if (arg0 == ringItems.size()-1)
            {
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

            // selectedIndex is -1 when no saved name matched, and then no row gets the selected
            // box.
            if (arg0 == selectedIndex) {
                holder.icon
                        .setBackgroundResource(R.drawable.box_icon_selected);
            } else {
                holder.icon.setBackgroundResource(R.drawable.box_icon);
            }
            return v;
        }
    }

    public class ViewHolder {
        public TextView title;
        public ImageView icon;
        public FrameLayout divider;
    }

    /**
     * Row in ringItems matching the saved ring name; -1 when none matches.
     */
    public int selectedIndex;
    public List<RingItem> ringItems = new ArrayList<RingItem>();
    public MediaPlayer mediaPlayer;
    public RingAdapter adapter = null;
    public ListView listView = null;
    public View rootView = null;
    /**
     * Comma-terminated titles already added by scanDirectory, used to drop later files whose title
     * was already seen.
     */
    public String addedNames = "";
    /**
     * Set in reloadRings and refreshSelection; the click listener writes the chosen ring through
     * it.
     */
    public AlarmPrefs settings = null;
    
    private void setupList(){
        // reloadRings must run first: it fills ringItems for the adapter and creates settings,
        // which the click handler uses.
        reloadRings();
        adapter = new RingAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions equal ringItems indices, so tapping row 0 stores an empty title and
                // path, meaning the default sound.
                selectedIndex = position;
                final String ring = ringItems
                        .get(selectedIndex).path;
                final String title = ringItems
                        .get(selectedIndex).title;
                settings.setAlertRingName(title);
                settings.setAlertRingPath(ring);
                playPreview(ring);
                adapter.notifyDataSetChanged();
                // Tells receivers of this action that the alarm ring setting changed.
                getContext().sendBroadcast(
                        new Intent("com.draverix.calendar.system.ring.setting"));
            }
        });
    }

    private void reloadRings()
    {
        if (ringItems == null)
            ringItems = new ArrayList<RingPickerFragment.RingItem>();
        ringItems.clear();
        // scanDirectory returns a new list, which replaces the cleared one.
        ringItems = scanDirectory("/system/media/audio");

        // 排序
        Collections.sort(ringItems, new Comparator<RingPickerFragment.RingItem>() {
            @Override
            public int compare(RingItem o1, RingItem o2) {
                return o1.title.compareToIgnoreCase(o2.title);
            }
        });
        // 默认铃声
        RingItem ringItem = new RingItem();
        ringItem.title = "";
        ringItem.path = "";
        // Inserted after sorting so the default entry always stays first.
        ringItems.add(0, ringItem);
        settings = new AlarmPrefs(getContext());
        String selected = settings.getAlertRingName();
        // A stored name equal to this fixed default-name literal selects row 0 up front; otherwise
        // the selection starts empty.
        if (!StringUtils.isEmpty(selected)
                && selected.equals("默认铃声")) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }

        final int count = ringItems.size();
        // The first row whose title equals the stored name wins; an empty stored name matches the
        // default row's empty title, giving index 0.
        for (int i = 0; i < count; i++) 
        {
            if (selected.equals(ringItems.get(i).title)) {
                selectedIndex = i;
                break;
            }
        }
    }
    
    private List<RingItem> scanDirectory(String path) {
        List<RingItem> rings = new ArrayList<RingItem>();
        // Paths containing camera or ui anywhere are skipped with their subtrees, e.g.
        // /system/media/audio/ui yields an empty list.
        if ((path.indexOf("camera") >= 0) || (path.indexOf("ui") >= 0))
            return rings;

        File parent = new File(path);
        File[] files = parent.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Subdirectories are scanned recursively and their sounds appended in listing
                // order; sorting happens later in reloadRings.
                if (file.isDirectory()) {
                    rings.addAll(scanDirectory(file.getAbsolutePath()));
                    continue;
                }
                if (!file.isFile())
                    continue;
                RingItem ring = new RingItem();
                // The title drops the last extension, so Alarm_Beep.ogg becomes Alarm_Beep; a name
                // like .hidden, whose dot is at index 0, keeps its full name.
                if (file.getName().lastIndexOf(".") > 0)
                    ring.title = file.getName().substring(0,
                            file.getName().lastIndexOf("."));
                else
                    ring.title = file.getName();
                ring.path = file.getAbsolutePath();
                // 剔除重复的铃声。
                if (StringUtils.isEmpty(addedNames)
                        || !addedNames.contains(ring.title + ",")) {
                    addedNames += ring.title + ",";
                    rings.add(ring);
                }
            }
        }

        return rings;
    }

    private List<RingItem> queryMediaStore() {
        ArrayList<RingItem> rings = new ArrayList<RingItem>();

        // Reads the title and file path of external audio, ordered by title.
        Cursor cur = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
                null, null, MediaStore.Audio.Media.TITLE);
        if (cur != null) {
            int title = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int data = cur.getColumnIndex(MediaStore.Audio.Media.DATA);

            RingItem prevRing = null;
            while (cur.moveToNext()) {
                // A row is skipped when the previous kept row has a title and path and this row's
                // title and path are each blank or equal to it, collapsing consecutive repeats.
                if (prevRing != null
                        && !StringUtils.isEmpty(prevRing.title)
                        && !StringUtils.isEmpty(prevRing.path)
                        && (StringUtils.isEmpty(cur.getString(title)) || prevRing.title
                                .equals(cur.getString(title)))
                        && (StringUtils.isEmpty(cur.getString(data)) || prevRing.path
                                .equals(cur.getString(data)))) {

                } else {
                    prevRing = new RingItem();

                    // 标题
                    prevRing.title = cur.getString(title);
                    // 路径
                    prevRing.path = cur.getString(data);

                    // Kept rows are appended to the ringItems field directly.
                    ringItems.add(prevRing);
                }
            }

            cur.close();
        }

        return rings;
    }

    private void playPreview(String path) {
        // Any earlier preview is stopped and released first, so only one player exists at a time.
        if (mediaPlayer != null) 
        {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try 
        {
            // An empty path is the default row, played from the system default alarm URI.
            if (path.equals(""))
                mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            else
                mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (mediaPlayer != null) {
            // Only when stop throws IllegalStateException is the player released and cleared; a
            // normally stopped player is kept and released by the next playPreview or onDestroy.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mediaPlayer = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is kept across view recreation and is detached from its old parent first, since
        // a view can have only one parent; the list is not rebuilt.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * Recomputes selectedIndex from AlarmPrefs with the same rules as reloadRings, then redraws
     * only if the adapter exists, since this can run before onCreateView has built the list.
     */
    public void refreshSelection(Context context){
        settings = new AlarmPrefs(context);
        String selected = settings.getAlertRingName();
        if (!StringUtils.isEmpty(selected)
                && selected.equals("默认铃声")) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }

        final int count = ringItems.size();
        for (int i = 0; i < count; i++) 
        {
            if (selected.equals(ringItems.get(i).title)) {
                selectedIndex = i;
                break;
            }
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops the preview when this page is no longer visible to the user.
        if (!isVisibleToUser){
            stopPreview();
        }
    }
}
