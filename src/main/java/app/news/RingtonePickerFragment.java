/*
 * Lists audio/mpeg tracks from the device media store as alarm ring choices, saves a tapped choice
 * in alarm preferences and plays a preview of it. onCreateView checks read-storage permission,
 * then setupList calls loadRings, which fills the shared ringList, sorts it by title and finds the
 * saved ring's index. setupList then binds a RingAdapter that draws from that same list and index.
 * A tap updates the saved ring, replays the preview and broadcasts a change notice. One
 * MediaPlayer is replaced on each preview, stopped when the fragment is hidden and released when
 * it is destroyed.
 */
package app.news;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import app.calendar.reminder.AlarmScheduler;
import app.prefs.AlarmPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.BackgroundTask;
import util.StringUtils;

public class RingtonePickerFragment extends Fragment {
    /**
     * Shared by loadRings, the click listener and RingAdapter; list positions refer to its order
     * after sorting.
     */
    public List<RingItem> ringList = new ArrayList<>();
    public AlarmPrefs settings;

    public ListView listView;
    public View rootView;

    public RingAdapter adapter;
    /**
     * Position in ringList of the saved ring, or -1 when no title matches; RingAdapter draws this
     * row as selected.
     */
    public int selectedIndex;

    public String ringDirectory = "/system/media/audio";
    /**
     * Preview player; playPreview replaces it, stopPreview stops it and onDestroy releases it.
     */
    public MediaPlayer mediaPlayer;

    public String scannedNames = "";

    /**
     * Starts as granted, so on versions below M, where onCreateView does not check, the list
     * always loads.
     */
    public int permissionStatus = PackageManager.PERMISSION_GRANTED;

    /**
     * Treats storage permission as granted without rechecking it, rebuilds ringList and redraws
     * the rows if the adapter exists.
     */
    public void refresh() {
        permissionStatus = PackageManager.PERMISSION_GRANTED;
        loadRings();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is reused, but it must first be detached from its old parent, because
        // a view that already has a parent cannot be added to another.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);
            // Runtime permission checks apply only from Android M onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionStatus = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Must run after permissionStatus is set, since loadRings returns early when
            // permission is denied.
            setupList();
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the player's native resources; nulling it lets playPreview create a fresh one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stops any preview once the fragment is no longer visible to the user.
        if (!isVisibleToUser) {
            stopPreview();
        }
    }

    private void setupList() {
        loadRings();

        adapter = new RingAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before notifyDataSetChanged so the redraw marks the tapped row as selected.
                selectedIndex = position;
                String ringPath = ringList.get(selectedIndex).path;
                String ringName = ringList.get(selectedIndex).title;
                settings.setAlertRingName(ringName);
                settings.setAlertRingPath(ringPath);
                playPreview(ringPath);
                adapter.notifyDataSetChanged();

                // Tells other components, through a broadcast with this action, that the alert
                // ring setting changed.
                Intent intent = new Intent("com.draverix.calendar.local.ring.setting");
                getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Re-reads the saved ring name with the given context and recomputes selectedIndex against the
     * current ringList without reloading it; the first title match wins, and -1 means none
     * matched.
     */
    public void reloadSelection(Context context) {
        settings = new AlarmPrefs(context);
        String curRingName = settings.getAlertRingName();
        selectedIndex = -1;
        for (int i = 0, count = ringList.size(); i < count; i++) {
            RingItem item = ringList.get(i);
            if (curRingName.equals(item.title)) {
                selectedIndex = i;
                break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Load ring list
     */
    private void loadRings() {
        if (ringList == null) {
            ringList = new ArrayList<>();
        }

        // Returns before clearing, so without permission any list from an earlier load is kept
        // unchanged.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ringList.clear();

        // queryMediaStore appends its rows straight onto ringList.
        List<RingItem> systemList = queryMediaStore();
        ringList.addAll(systemList);
        // Case-insensitive, so "alarm" sorts before "Beep".
        Collections.sort(ringList, new Comparator<RingItem>() {
            @Override
            public int compare(RingItem item1, RingItem item2) {
                return item1.title.compareToIgnoreCase(item2.title);
            }
        });

        // The match is by title, not path, so of two rings with the same title the first after
        // sorting is selected.
        settings = new AlarmPrefs(getContext());
        String curRingName = settings.getAlertRingName();
        selectedIndex = -1;
        for (int i = 0, count = ringList.size(); i < count; i++) {
            RingItem item = ringList.get(i);
            if (curRingName.equals(item.title)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Recursively collects files below the given path, skipping camera and ui
     * folders and names that were already collected.
     */
    private List<RingItem> scanDirectory(String path) {
        List<RingItem> tempList = new ArrayList<>();

        if (path.indexOf("camera") >= 0 || path.indexOf("ui") >= 0) {
            return tempList;
        }

        File dir = new File(path);
        for (File item : dir.listFiles()) {
            if (item.isDirectory()) {
                tempList.addAll(scanDirectory(item.getAbsolutePath()));
            } else if (item.isFile()) {

                RingItem ring = new RingItem();
                // A dot at index 0 is not treated as an extension, so ".hidden" keeps its whole
                // name as the title while "beep.ogg" becomes "beep".
                if (item.getName().lastIndexOf(".") > 0) {
                    ring.title = item.getName().substring(0, item.getName().lastIndexOf("."));
                } else {
                    ring.title = item.getName();
                }
                ring.path = item.getAbsolutePath();
                if (StringUtils.isEmpty(scannedNames) || !scannedNames.contains(ring.title + ",")) {
                    scannedNames += ring.title + ",";
                    tempList.add(ring);
                }
            }
        }

        return tempList;
    }

    /**
     * Query media store; found rings are added to ringList directly.
     */
    private List<RingItem> queryMediaStore() {
        List<RingItem> list = new ArrayList<>();

        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
        // Only audio/mpeg rows are returned, ordered by title, so repeated titles arrive next to
        // each other.
        Cursor musicCursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.MIME_TYPE + "=?",
                new String[] {"audio/mpeg"},
                MediaStore.Audio.Media.TITLE);

        if (musicCursor != null) {
            int nameIndex = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int pathIndex = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            RingItem ring = null, last = null;
            while (musicCursor.moveToNext()) {
                // Skips a row that repeats the last kept ring: its title and its path must each be
                // empty or equal to the last ring's. Because rows are title-ordered, only adjacent
                // repeats are caught; for example, two "Chime" rows with the same path keep one.
                if (last != null && !StringUtils.isEmpty(last.title)
                        && !StringUtils.isEmpty(last.path)
                        && (StringUtils.isEmpty(musicCursor.getString(nameIndex)) || last.title.equals(musicCursor.getString(nameIndex)))
                        && (StringUtils.isEmpty(musicCursor.getString(pathIndex)) || last.path.equals(musicCursor.getString(pathIndex)))) {
                    continue;
                }

                long size = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // The limit is 1024 * 300 = 307200 bytes; rows of that size or smaller are
                // skipped, so a 200 KB file (204800 bytes) is left out.
                if (size <= 1024 * 300) {
                    continue;
                }

                ring = new RingItem();
                ring.title = musicCursor.getString(nameIndex);
                ring.path = musicCursor.getString(pathIndex);
                ringList.add(ring);

                // last changes only for kept rows, so the skipped small files never serve as the
                // comparison for the repeat check.
                last = ring;
            }

            musicCursor.close();
        }

        return list;
    }

    /**
     * Stops and releases any current player first so only one preview plays. An empty path, such
     * as RingItem's default, plays the system default notification sound instead of a file.
     */
    private void playPreview(String path) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        try {
            if (path.equals("")) {
                mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                mediaPlayer.setDataSource(path);
            }
            // The stream type is set before prepare, so the preview follows the ring volume.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // prepare runs synchronously on the calling thread before playback starts.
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

    /**
     * Stops playback; if stop throws IllegalStateException, the player is released and dropped so
     * the next preview builds a new one. A player that stops normally stays until playPreview or
     * onDestroy releases it.
     */
    private void stopPreview() {
        if (mediaPlayer != null) {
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

    /**
     * Background task that calls AlarmScheduler.rescheduleAll off the calling thread and sets the
     * updating_reminder string as its message.
     */
    public class UpdateReminderTask extends BackgroundTask<Void, Void, Void> {
        public UpdateReminderTask(Context context) {
            super(context);

            setMessage(R.string.updating_reminder);
        }

        @Override
        public Void doInBackground(Void... params) {
            AlarmScheduler scheduler = new AlarmScheduler();
            scheduler.rescheduleAll(getContext());

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Title and path default to empty strings rather than null.
     */
    public class RingItem {
        public String title = "";
        public String path = "";
    }

    public class RingAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public RingAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the fragment's ringList directly, so list changes appear after
            // notifyDataSetChanged.
            return ringList.size();
        }

        @Override
        public Object getItem(int position) {
            return ringList.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as its id.
            return id;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ring_list_item_text, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.dividerView = (FrameLayout) convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RingItem item = ringList.get(index);
            holder.titleView.setText(item.title);

            // Hides the divider under the last row only.
            if (index == ringList.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // When selectedIndex is -1, every row shows the plain icon.
            if (index == selectedIndex) {
                holder.iconView.setBackgroundResource(R.drawable.box_icon_selected);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.box_icon);
            }

            return convertView;
        }
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public FrameLayout dividerView;
    }
}
