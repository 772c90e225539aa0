/*
 * A dialog-style Activity that shows twelve selectable items in a three-column grid and returns
 * the chosen index. The adapter loads the starting selection from XingZuoPrefs, updates it when an
 * item is tapped and redraws the grid to move the highlight. OK returns the index as the "pos"
 * extra with RESULT_OK and saves it to prefs; Cancel finishes without setting a result, so the
 * caller sees RESULT_CANCELED. Names, dates and images for each index come from static arrays on
 * XingZuoActivity, which must each hold at least twelve entries.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.XingZuoPrefs;

import util.BitmapUtils;

/*
* 星座模块的弹出框
*/

public class XingZuoDialog extends Activity {

  public RecyclerView recyclerView;
  public XingZuoAdapter adapter;
  public XingZuoPrefs store;

  public static final int[] zodiacIcons = {R.drawable.xz_baiyang, R.drawable.xz_jinniu,
      R.drawable.xz_shuangzi,
      R.drawable.xz_juxie, R.drawable.xz_shizi, R.drawable.xz_chunv, R.drawable.xz_tiancheng,
      R.drawable.xz_tianxie,
      R.drawable.xz_sheshou, R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu};


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xing_zuo_dialog_layout);

    // The adapter constructor below reassigns this same outer field with a new XingZuoPrefs, so
    // the instance created here is replaced immediately.
    store = new XingZuoPrefs(this);
    adapter = new XingZuoAdapter(this);

    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    // Three columns over twelve items gives four rows.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    recyclerView.setAdapter(adapter);

    TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    TextView ok = (TextView) findViewById(R.id.dialog_ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Whatever was last tapped, or the stored index if nothing was tapped, becomes both the
        // returned result and the new stored value.
        int pos = adapter.getSelectedPosition();
        Intent intent = new Intent();
        intent.putExtra("pos", pos);
        setResult(RESULT_OK, intent);
        if (store != null) {
          store.setPosition(pos);
        }

        finish();
      }
    });
  }

  // Adapter
  public class XingZuoAdapter extends
      RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted item, read from prefs in the constructor and changed by item taps.
     */
    public int selectedPosition = 0;

    public LayoutInflater inflater;
    public Context context;

    public int getSelectedPosition() {
      return selectedPosition;
    }

    public XingZuoAdapter(Context context) {

      this.context = context;
      inflater = LayoutInflater.from(context);

      // The adapter has no store field of its own, so this assigns the enclosing dialog's store.
      store = new XingZuoPrefs(context);
      selectedPosition = store.getPosition();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

      public RelativeLayout itemLayout;
      public TextView nameText;
      public TextView dateText;
      public ImageView iconView;

      public ItemViewHolder(View itemView) {
        super(itemView);

        int viewType = (Integer) itemView.getTag();
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        nameText = (TextView) itemView.findViewById(R.id.xz_name_text);
        dateText = (TextView) itemView.findViewById(R.id.date);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
        // The tag holds the adapter position written by onBindViewHolder, which overwrote the
        // view-type tag set when the view was created.
        int newSelectedPosition = (Integer) v.getTag();
        selectedPosition = newSelectedPosition;
        // Rebinding every item is required because the previously selected item must also lose its
        // highlight; for example, moving from 0 to 4 redraws item 0 plain and item 4 highlighted.
        notifyDataSetChanged();
      }
    }    // end ItemViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
        final int position) {
      ItemViewHolder itemHolder = (ItemViewHolder) holder;

      // Stored so the click handler can recover which item was tapped without asking the
      // RecyclerView.
      holder.itemView.setTag(position);

      itemHolder.nameText.setText(XingZuoActivity.zodiacNames[position]);
      itemHolder.dateText.setText(XingZuoActivity.zodiacDates[position]);

      // Default colors are reset on every bind because holders are recycled; a holder that last
      // showed the selected item would otherwise keep its highlight color.
      itemHolder.nameText
          .setTextColor(context.getResources().getColor(R.color.text_color));
      itemHolder.dateText
          .setTextColor(context.getResources().getColor(R.color.desc_color));

      // The image is decoded again on every bind and then tinted, with main_color when selected or
      // a fixed grey otherwise.
      Bitmap sourceBmp = BitmapFactory.decodeResource(context.getResources(),
          XingZuoActivity.zodiacStarImages[position]);

      if (selectedPosition == position) {
        itemHolder.itemLayout
            .setBackgroundResource(R.drawable.xz_dialog_item_sel_bg);
        itemHolder.iconView.setImageBitmap(BitmapUtils.tint
            (sourceBmp, context.getResources().getColor(R.color.main_color)));
        itemHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_color));
        itemHolder.dateText.setTextColor(context.getResources().getColor(R.color.main_color));
      } else {
        itemHolder.itemLayout
            .setBackgroundResource(R.drawable.xz_dialog_item_bg);
        itemHolder.iconView.setImageBitmap(BitmapUtils.tint
            (sourceBmp, Color.parseColor("#435250")));
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
      View view = inflater.inflate(
          R.layout.xing_zuo_dialog_item_layout, parent, false);
      view.setTag(viewType);
      return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
      // Fixed at twelve, so positions run from 0 to 11 and index directly into XingZuoActivity's
      // arrays.
      return 12;
    }

  }   // end XingZuoAdapter

}
