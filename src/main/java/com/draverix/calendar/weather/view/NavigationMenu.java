/*
 * A drawer panel that lists weather cities and lets the user reorder them. init inflates the
 * layout, wires a RecyclerView to the adapter and attaches an ItemTouchHelper for dragging. An
 * edit mode is toggled by the edit button or entered when a drag starts; leaving it saves the
 * order and sends a broadcast. The host supplies the DrawerLayout and listeners through bind, and
 * until then drawer calls and notifications do nothing.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;
import com.draverix.calendar.weather.WeatherAddCity;

import app.weather.citylist.WeatherCityAdapter;

import app.weather.ActivityUtils;
import app.weather.ItemTouchCallback;
import app.weather.WeatherRepository;

public class NavigationMenu extends RelativeLayout implements WeatherRepository {

    public LayoutInflater inflater;

    public RecyclerView recyclerView;
    public WeatherCityAdapter adapter;
    public ItemTouchHelper touchHelper;


    /**
     * Shared by the drag-start callback and the edit button so that both agree on the mode; it
     * mirrors the adapter's edit mode.
     */
    public boolean editing = false;

    public DrawerLayout drawerLayout;

    public ImageView addButton;
    public TextView editButton;

    /**
     * Both listeners stay null until bind is called; every use checks for null.
     */
    public EditModeListener editListener;
    public CitySelectListener citySelectListener;

    public Context context;

    public NavigationMenu(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(final Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params of the XML root are dropped; addView
        // supplies MATCH_PARENT in both directions instead.
        View inflatedLayout = inflater.inflate(R.layout.navigation_menu, null);
        addView(inflatedLayout, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The menu passes itself, as a WeatherRepository, to the adapter.
        adapter = new WeatherCityAdapter(context, this);
        recyclerView = (RecyclerView) inflatedLayout.findViewById(R.id.recycler_view);
        // The list's size does not depend on how many items the adapter holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The callback is given the adapter, so drag gestures on the list are passed to it.
        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // This listener refers to addButton and editButton, which are assigned further down; its
        // callbacks only run after init has returned, when both fields are set.
        adapter.setCityActionListener(new WeatherCityAdapter.OnCityActionListener() {
            @Override
            public void onCityClick(String code, int position) {
                // The drawer is closed before the selected position is reported.
                closeDrawer();
                if (NavigationMenu.this.citySelectListener != null) {
                    NavigationMenu.this.citySelectListener.onCitySelected(position);
                }
            }

            @Override
            public boolean onDragStart(int position) {
                // Entering edit mode is skipped if already editing, so repeated drags do not
                // notify the listener again.
                if (!editing) {
                    addButton.setVisibility(GONE);
                    editButton.setText(context.getResources().getString(R.string.finish));
                    if (editListener != null) {
                        editListener.onEditModeChanged(true);
                    }
                    adapter.setEditMode(true);
                    editing = true;
                }
                return false;
            }
        });

        addButton = (ImageView) inflatedLayout.findViewById(R.id.add_weather);
        addButton.setBackgroundResource(R.drawable.weather_add_icon);
        addButton.setVisibility(VISIBLE);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WeatherAddCity.class);
                // The result comes back to the hosting activity.
                ActivityUtils.getActivity(view).startActivityForResult(intent, WeatherAddCity.REQUEST_CITY_EDIT);
                StatService.onEvent(context, "NavigationMenu", "添加城市", 1);
            }
        });


        editButton = (TextView) inflatedLayout.findViewById(R.id.edit_weather);
        // The first label is a literal string, while later labels come from R.string.edit and
        // R.string.finish.
        editButton.setText("编辑");
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving edit mode restores the add button, turns off editing in the adapter and
                // listener, and then saves the new order before the broadcast is sent.
                if (editing) {
                    addButton.setVisibility(VISIBLE);
                    editButton.setText(context.getResources().getString(R.string.edit));
                    if (editListener != null) {
                        editListener.onEditModeChanged(false);
                    }
                    adapter.setEditMode(false);
                    editing = false;
                    adapter.saveOrder();
                    context.sendBroadcast(new Intent("com.draverix.calendar.weather.action.delete.sequence"));
                    StatService.onEvent(context, "NavigationMenu", "编辑", 1);
                } else {
                    addButton.setVisibility(GONE);
                    editButton.setText(context.getResources().getString(R.string.finish));
                    if (editListener != null) {
                        editListener.onEditModeChanged(true);
                    }
                    adapter.setEditMode(true);
                    editing = true;
                }
            }
        });
    }

    /**
     * Must be called for closeDrawer, openDrawer and city or edit notifications to have any
     * effect.
     */
    public void bind(DrawerLayout drawerLayout, EditModeListener editListener,
                     CitySelectListener citySelectListener) {
        this.drawerLayout = drawerLayout;
        this.editListener = editListener;
        this.citySelectListener = citySelectListener;
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            // This view itself is the drawer child being closed.
            drawerLayout.closeDrawer(this);
        }
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(this);
        }
    }

    public void refreshCities(Context context) {
        if (adapter != null) {
            adapter.reload(context);
        }
    }

    public interface EditModeListener {
        /**
         * enable is true on entering edit mode and false on leaving it.
         */
        void onEditModeChanged(boolean enable);
    }

    public interface CitySelectListener {
        /**
         * Receives the adapter position passed to onCityClick.
         */
        void onCitySelected(int sequence);
    }

    /**
     * Left empty; no code here starts a drag through this callback.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }
}
