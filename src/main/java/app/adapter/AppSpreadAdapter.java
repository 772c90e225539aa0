/*
 * Shows up to five recommended apps that are not yet installed in a RecyclerView, each row with an
 * icon, a name, an installed marker and a rectangular download progress bar. Tapping a row either
 * opens the app or sends a download broadcast that carries the row's position. Outside code
 * reports progress back through setProgress and marks a finished download through
 * setDownloadPosition. Each of these stores a single position and redraws every row, so only one
 * row shows progress at a time.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;
import com.draverix.calendar.view.RectProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.feedback.StatusBarUtils;
import app.calendar.net.RecommendApp;
import image.ImageLoader;
import util.ThreadUtils;

/************************************
 * 应用推广
 ************************************/
public class AppSpreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The constructor and removeInstalled drop apps whose installed flag is set. This may be the
     * caller's own list, and those removals change it.
     */
    public List<RecommendApp> items;
    public final Context context;
    /**
     * Progress is shown only on the row at selectedPosition. The starting value of -1 matches no
     * row.
     */
    public float progress;
    public int selectedPosition = -1;
    /**
     * The row at this position hides its progress bar even when it is also selectedPosition,
     * because onBindViewHolder checks this after the selected check.
     */
    public int downloadPosition = -1;

    /**
     * Creates a new adapter
     *
     * @param context the context used for broadcasts and statistics
     * @param items   the recommended apps
     */
    public AppSpreadAdapter(Context context, List<RecommendApp> items)
    {
        this.context = context;
        this.items = items;
        // A null list becomes an empty one, so getItemCount and the filter below need no null
        // checks.
        if (this.items == null)
            this.items = new ArrayList<>();
        Iterator<RecommendApp> iterator = this.items.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().installed)
                iterator.remove();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.app_spread_item_layout, parent, false);
        // The holder constructor casts this tag to an int, so the tag must be set before the
        // holder is built.
        view.setTag(viewType);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final int index = position;
        final AppViewHolder appHolder = (AppViewHolder) holder;

        // Replaces the view-type tag with the row position.
        holder.itemView.setTag(position);
        final RecommendApp app = items.get(position);
        // Icons are fetched only when ThreadUtils allows it; otherwise the icon view is left as it
        // is.
        if (ThreadUtils.shouldLoadIcon())
            ImageLoader.with(context).load(app.iconUrl).into(appHolder.iconView);
        appHolder.nameView.setText(app.name);

        // The marker follows the package check on the device, not the app's installed flag.
        if (StatusBarUtils.isAppInstalled(context, app.packageName))
        {
            appHolder.hitView.setVisibility(View.VISIBLE);
        } else
        {
            appHolder.hitView.setVisibility(View.GONE);
        }

        // Replaces the listener the holder set on itself. The handler opens the app only when both
        // the installed flag and the device check agree, and it starts a download in every other
        // case.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (app.installed)
                {
                    if (StatusBarUtils.isAppInstalled(context, app.packageName))
                    {
                        StatusBarUtils.open(context, app.packageName);
                        StatService.onEvent(context, items.get(index).name, "打开");
                    } else
                    {
                        download(appHolder, index);
                    }
                } else
                {
                    download(appHolder, index);
                }
            }
        });

        // Example: after setProgress(2, 0.4f), row 2 shows the bar at 0.4 and every other row is
        // reset to 0 and hidden. A later setDownloadPosition(2) hides row 2 as well.
        if (selectedPosition == index)
        {
            appHolder.progressView.setVisibility(View.VISIBLE);
            appHolder.progressView.setProgress(progress);
        } else
        {
            appHolder.progressView.setProgress(0);
            appHolder.progressView.setVisibility(View.GONE);
        }
        if (downloadPosition == index)
        {
            appHolder.progressView.setProgress(0);
            appHolder.progressView.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the bar visible at once, then broadcasts the download URL, a "new" flag of "yes" and
     * the row position, which can come back through setProgress. It ends with a toast and a
     * statistics event that uses the app name as both the event id and the label.
     */
    private void download(AppViewHolder holder, final int position)
    {
        holder.progressView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(" com.draverix.calendar.download");
        intent.putExtra("downloadUrl", items.get(position).downloadUrl);
        intent.putExtra("new", "yes");
        intent.putExtra("position", position);
        context.sendBroadcast(intent);

        Toast.makeText(context, R.string.add_download, Toast.LENGTH_SHORT).show();
        StatService.onEvent(context, items.get(position).name, items.get(position).name);
    }

    public void setProgress(int position, float progress)
    {
        this.selectedPosition = position;
        this.progress = progress;
        // Rebinds all rows rather than one, because the row that was selected before must also be
        // reset.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {

        // Caps the list at five rows; for example, eight apps show five rows and three apps show
        // three.
        if (items.size() <= 5)
            return items.size();
        else
            return 5;
    }

    public void setDownloadPosition(int downloadPosition)
    {
        this.downloadPosition = downloadPosition;
        notifyDataSetChanged();
    }

    /**
     * Filters the current list rather than the one given at construction, then refreshes the view.
     */
    public void removeInstalled()
    {
        Iterator<RecommendApp> iterator = items.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().installed)
            {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /********************************
     * View holder for a recommended app. It holds the icon, the
     * installed marker, the name and the download progress.
     *******************************/
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        public ImageView iconView;
        public TextView nameView;
        public RectProgressView progressView;
        public ImageView hitView;

        /**
         * Constructs a new view holder
         *
         * @param itemView The view associated with the holder
         */
        public AppViewHolder(View itemView)
        {
            super(itemView);
            // Here the tag set in onCreateViewHolder holds the view type, not a position, and it
            // must be an Integer for this cast.
            int position = (int) itemView.getTag();
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            hitView = (ImageView) itemView.findViewById(R.id.hit);
            nameView = (TextView) itemView.findViewById(R.id.name);
            progressView = (RectProgressView) itemView.findViewById(R.id.progress_view);
            // These listeners do nothing. The click listener is replaced in onBindViewHolder, and
            // onLongClick returns false, so the long press is not consumed.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v)
        {
            return false;
        }

        @Override
        public void onClick(View v)
        {

        }
    }
}
