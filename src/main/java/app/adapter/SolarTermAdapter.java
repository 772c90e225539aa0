/*
 * Binds a RecyclerView whose first row is a large header for the selected solar term and whose
 * other rows are compact term cards. The header is drawn from currentItem rather than from the
 * list entry at index 0, while anchorItem holds the term for today. setSelected swaps these two
 * and redraws every row, and the back-to-today button calls it with anchorItem. In the header, the
 * term's three hou entries are compared with today to choose which phase and day count to show,
 * and the current hour is mapped to one of twelve stem-branch labels. Clicks reach
 * SolarTermListener through row positions stored in each view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.SolarTermChoseActivity;
import com.draverix.calendar.SolarTermDialog;
import com.draverix.calendar.fragment.SolarTermFragment;
import com.draverix.calendar.huangli.HuangLiDetail;
import com.draverix.calendar.view.RoundImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import almanac.LunarCalendar;
import app.calendar.net.SolarTermItem;
import app.feedback.LunarDateUtil;
import app.feedback.SolarTermHelper;
import app.prefs.CalendarPrefs;
import util.BitmapUtils;
import app.calendar.reminder.DateUtils;
import util.StringUtils;
import app.weather.LunarDate;

/**
 * Index 0 is a header slot and later indexes are ordinary term rows. The header reads currentItem,
 * and from the list itself it takes only the hour check (index 0) and the next-term row (index 1).
 */
public class SolarTermAdapter extends RecyclerView.Adapter<SolarTermAdapter.SolarTermViewHolder> {

    public SolarTermListener listener;
    public List<SolarTermItem> items;
    public Context context;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public SolarTermItem currentItem; //当前已选择节气
    public SolarTermItem anchorItem; //当前实际节气
    /**
     * True while the header shows today's term. It hides the back-to-today button and the
     * countdown, and switches the hou area to live day counts.
     */
    public boolean atToday = true;

    /**
     * Name and month-day text of the hou last matched while atToday. They are not cleared on
     * rebind, so the name-image click passes whatever the last matching header bind stored.
     */
    public String houName = "";
    public String houDate = "";
    /**
     * Reset to null at the start of each header bind and set only when a hou is matched for today.
     */
    public SolarTermItem.HouEntry selectedHou = null;

    /**
     * Only its play-music flag is read and toggled here.
     */
    public CalendarPrefs musicPlayer;
    public Calendar calendar;
    public LunarCalendar lunarCalendar;
    /**
     * Static and reassigned during header binds according to the day stem, so the chosen array is
     * shared by every instance and carries over into later binds.
     */
    public static String[] tianGan = {"庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛"};
    public static String[] shiChen = {"10:32:31", "03:59:52", "16:26:53", "12:12:58", "10:22:31", "11:06:12", "15:02:03", "21:59:33", "08:09:51", "20:59:17", "12:09:40", "04:50:46", "22:19:49", "15:44:11", "08:09:01", "22:54:48", "11:11:06", "20:43:27", "02:59:43", "06:14:32", "06:19:49", "03:56:16", "23:16:47", "17:20:20"};


    /**
     * Both selection fields start at the given item, so the header first shows that term as
     * today's. A null list becomes an empty one, which gives a count of zero and no header row.
     */
    public SolarTermAdapter(Context context, List<SolarTermItem> items, SolarTermItem item) {
        this.context = context;
        this.items = items;
        this.currentItem = item;
        this.anchorItem = item;
        this.atToday = true;
        if (items == null) {
            this.items = new ArrayList<SolarTermItem>();
        }
        musicPlayer = new CalendarPrefs(context);
        calendar = Calendar.getInstance();
        lunarCalendar = new LunarCalendar(context);
    }

    /**
     * Position 0 draws the header and wires its buttons; every other position fills a term card
     * from its own list entry.
     */
    private void bindItem(final SolarTermViewHolder holder, final int position) {
        final SolarTermItem item = this.items.get(position);

        if (position == 0) {

            // With no selected term, the header views keep whatever an earlier bind left in them.
            if (currentItem == null) {
                return;
            }

            //圖片
            holder.solarTermHouText.setText("");
            // Commas in the description become blank-line paragraph breaks.
            holder.solarTermDesc.setText(currentItem.getDesc().replace(",", "\n\n"));
            holder.solarTermDesc.setTextColor(SolarTermHelper.getSolarTermColor(currentItem.getName()));
            // The year stem-branch and lunar date come from the calendar captured at construction,
            // not from the current moment.
            holder.sanfuNumText.setText(lunarCalendar.getGanZhiYear(calendar) + lunarCalendar.getLunarDate(calendar));


            holder.solarTermImg.setBackgroundResource(SolarTermHelper.getSolarBgRes(currentItem.getName()));

            holder.solarTermHou.setTextColor(SolarTermHelper.getSolarTermColor(currentItem.getName()));
            holder.solarTermHouDayNum.setTextColor(SolarTermHelper.getSolarTermColor(currentItem.getName()));
            holder.sanfuNumText.setTextColor(SolarTermHelper.getSolarTermColor(currentItem.getName()));

            // The icon bitmap is decoded and tinted with the term colour on every header bind.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.solar_term_hou_icon);
            holder.solarTermHouIcon.setImageBitmap(BitmapUtils.tint(bitmap, SolarTermHelper.getSolarTermColor(currentItem.getName())));


            //背景
            holder.solarTermNameImg.setBackgroundResource(SolarTermHelper.getSolarTermImgRes(currentItem.getName()));
            // Full opacity is restored here because the hou branches below may dim the image to 25
            // of 255 during this bind.
            holder.solarTermNameImg.getBackground().setAlpha(255);

            selectedHou = null;
            //回到今天
            if (atToday)
                holder.gotoToday.setVisibility(View.GONE);
            else
                holder.gotoToday.setVisibility(View.VISIBLE);
            // Makes anchorItem current again with atToday set, which redraws the header, then
            // tells the listener.
            holder.gotoToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(anchorItem, true);
                    if (listener != null) {
                        listener.onGotoToday();
                    }
                }
            });

            //音乐
            if (musicPlayer.isPlayMusic()) {
                holder.musicIcon.setBackgroundResource(R.drawable.solar_term_music_open_icon);
            } else {
                holder.musicIcon.setBackgroundResource(R.drawable.solar_term_music_close_icon);
            }
            holder.musicIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped and then read back, so both the icon and the listener
                    // get the stored value.
                    musicPlayer.setPlayMusic(!musicPlayer.isPlayMusic());
                    if (musicPlayer.isPlayMusic()) {
                        holder.musicIcon.setBackgroundResource(R.drawable.solar_term_music_open_icon);
                    } else {
                        holder.musicIcon.setBackgroundResource(R.drawable.solar_term_music_close_icon);
                    }

                    if (listener != null) {
                        listener.onMusicToggle(musicPlayer.isPlayMusic());
                    }
                }
            });

            //三候


            final List<SolarTermItem.HouEntry> hous = currentItem.getHouEntries();
            // Needs at least three hou entries; otherwise the hou title and day count keep their
            // previous text.
            if (hous != null && hous.size() > 2) {

                Calendar houCalendar = Calendar.getInstance();
                houCalendar.setTime(hous.get(2).getDate());    //三候
                // A non-negative count is treated as today being on or after the third hou's date.
                // Failing that, the second hou and then the first are tried in turn. Example: if
                // the third hou began today, num is 0 and the label reads "第1天".
                int num = LunarDateUtil.daysBetween(houCalendar, Calendar.getInstance());
                if (num >= 0) { //三候

                    holder.solarTermHou.setText(currentItem.getName() + "三候");
                    // When another term is being viewed, the day line shows the first hou's name
                    // instead of a count.
                    if (atToday) {
                        holder.solarTermHouDayNum.setText("第" + (num + 1) + "天");
                        if (hous.get(2) != null){
                            // Dimming the name image to about a tenth of full opacity goes
                            // together with showing today's hou name over it.
                            holder.solarTermNameImg.getBackground().setAlpha(25);
                            selectedHou = hous.get(2);
                            houName = selectedHou.getName();
                            houDate = LunarDateUtil.chineseMonthDayFormat.format(selectedHou.getDate());
                            holder.solarTermHouText.setText(houName);


                        }
                    } else {
                        holder.solarTermHouDayNum.setText(hous.get(0).getName());
                    }
                } else { //二候
                    // Same test against the second hou's date, using the Date-based helper.
                    num = LunarDateUtil.daysBetweenDates(hous.get(1).getDate(), new Date());
                    if (num >= 0) {
                        holder.solarTermHou.setText(currentItem.getName() + "二候");
                        if (atToday) {
                            holder.solarTermHouDayNum.setText("第" + (num + 1) + "天");
                            if (hous.get(1) != null) {
                                selectedHou = hous.get(1);
                                houName = selectedHou.getName();
                                houDate = LunarDateUtil.chineseMonthDayFormat.format(selectedHou.getDate());
                                holder.solarTermHouText.setText(houName);
                                holder.solarTermNameImg.getBackground().setAlpha(25);
                            }
                        } else {
                            holder.solarTermHouDayNum.setText(hous.get(0).getName());
                        }
                    } else {

                        // Reached when today counts as before the second hou's date, so the first
                        // hou is shown.
                        holder.solarTermHou.setText(currentItem.getName() + "初候");

                        if (atToday) {
                            //初候
                            num = LunarDateUtil.daysBetweenDates(hous.get(0).getDate(), new Date());
                            // On the first hou's own day (count 0), only its name is shown.
                            // selectedHou stays null, and houName and houDate keep their earlier
                            // values.
                            if (num == 0) {
                                holder.solarTermHouDayNum.setText(hous.get(0).getName());
                            } else {
                                holder.solarTermHouDayNum.setText("第" + (num + 1) + "天");
                                if (hous.get(0) != null) {
                                    holder.solarTermNameImg.getBackground().setAlpha(25);
                                    selectedHou = hous.get(0);
                                    houName = selectedHou.getName();
                                    houDate = LunarDateUtil.chineseMonthDayFormat.format(selectedHou.getDate());
                                    holder.solarTermHouText.setText(houName);
                                }

                            }
                        } else {
                            holder.solarTermHouDayNum.setText(hous.get(0).getName());
                        }
                    }

                }

            }

            //距离天数
            if (atToday) {
                holder.solarTermCountdownText.setVisibility(View.GONE);
            } else {
                holder.solarTermCountdownText.setVisibility(View.VISIBLE);

                Calendar mCalendar = currentItem.getDate();
                // Days from now until the selected term's date. The formatted date has its dashes
                // turned into dots, and the count goes on a second line.
                int dayNum = LunarDateUtil.daysBetweenDates(new Date(), mCalendar.getTime());
                holder.solarTermCountdownText.setText(LunarDateUtil.dateFormat.format(mCalendar.getTime()).replace("-", ".") + "\n还有" + dayNum + "天");
            }
            //当前日期


            Calendar currentCalendar = Calendar.getInstance();

            holder.dayText.setText(currentCalendar.get(Calendar.DAY_OF_MONTH) + "");
            holder.monthText.setText(LunarDateUtil.formatLunarMonth(currentCalendar.getTime()));
            holder.yearText.setText(LunarDateUtil.formatChineseYear(currentCalendar.getTime()));
            holder.solarDateText.setText(LunarDateUtil.chineseMonthDayFormat.format(currentCalendar.getTime()));
            LunarDate lunarDate = new LunarDate(currentCalendar);
            holder.lunarDateText.setText(lunarDate.getLunarText());
            // The hour range check reads the list entry at index 0, not currentItem.
            if (item.getHour() >= 0 && item.getHour() < 24) {
                // The current time is formatted and parsed again to keep only the time of day,
                // then today's date is put back. If parsing fails, c keeps the full current
                // instant.
                String timeTxt = LunarDateUtil.shortTimeFormat.format(new Date());  //时
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(LunarDateUtil.timeFormat.parse(timeTxt));
                    c.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Maps the hour to one of twelve two-hour slots, with 23 and 0 both in slot 0.
                // Example: hour 1 gives 2>>1 = 1, hour 2 gives 3>>1 = 1, and hour 22 gives 23>>1 =
                // 11.
                int hour = c.get(Calendar.HOUR_OF_DAY) % 24;
                int index = 0;
                if (hour == 23 || hour == 0) {
                    index = 0;
                } else {
                    index = (hour + 1) >> 1;
                }

                // c already carries today's date, so only hour 23 enters here. c then moves to the
                // next day, the date no longer matches, and index is forced to 0, which it already
                // is for 23.
                if (currentCalendar == null || currentCalendar.get(Calendar.YEAR) != c.get(Calendar.YEAR)
                        || currentCalendar.get(Calendar.MONTH) != c.get(Calendar.MONTH)
                        || currentCalendar.get(Calendar.DAY_OF_MONTH) != c.get(Calendar.DAY_OF_MONTH)
                        || c.get(Calendar.HOUR_OF_DAY) >= 23
                        ) {
                    c.add(Calendar.DAY_OF_MONTH, 1);

                    if (currentCalendar == null || currentCalendar.get(Calendar.YEAR) != c.get(Calendar.YEAR)
                            || currentCalendar.get(Calendar.MONTH) != c.get(Calendar.MONTH)
                            || currentCalendar.get(Calendar.DAY_OF_MONTH) != c.get(Calendar.DAY_OF_MONTH)
                            || c.get(Calendar.HOUR_OF_DAY) < 23
                            ) {
                        index = 0;
                    }
                }
                // The day's stem-branch comes from a fresh LunarCalendar, and its first character
                // picks which stem sequence the twelve slots use.
                String ganzhi = new LunarCalendar(context).getDayGanZhi(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));

                if(!StringUtils.isEmpty(ganzhi)) {
                    String dayStem = ganzhi.substring(0, 1);
                    if (dayStem.equals("甲") || dayStem.equals("己") || dayStem.equals("已")) {
                        tianGan = HuangLiDetail.stemsFromJia;
                    } else if (dayStem.equals("乙") || dayStem.equals("庚")) {
                        //23-1点 子 丙
                        //1-3点 丑 丁
                        tianGan = HuangLiDetail.stemsFromBing;
                    } else if (dayStem.equals("丙") || dayStem.equals("辛")) {
                        tianGan = HuangLiDetail.stemsFromWu;
                    } else if (dayStem.equals("丁") || dayStem.equals("壬")) {
                        tianGan = HuangLiDetail.stemsFromGeng;
                    } else if (dayStem.equals("戊") || dayStem.equals("癸")) {
                        tianGan = HuangLiDetail.stemsFromRen;
                    }


                }
                // The mapping above keeps index between 0 and 11; the stem and the branch at that
                // same index form the label.
                holder.lunarTimeText.setText(tianGan[index] + HuangLiDetail.earthlyBranches[index] + "时");
            }

            //下一个节气
            if (items.size() > 1) {
                final SolarTermItem nextItem = items.get(1);
                holder.nextSolarText.setText("下一个节气 · " + nextItem.getName());
                // The clone gives the row and its click handler a Calendar of their own, apart
                // from the item's.
                final Calendar nextCalendar = (Calendar) nextItem.getDate().clone();
                holder.nextSolarDateText.setText(LunarDateUtil.chineseDateFormat.format(nextCalendar.getTime()));
                holder.nextSolarDayafterText.setText(DateUtils.getRelativeDayText(context, nextCalendar));

                holder.nextSolarTermLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(nextItem.getName(), nextItem.getDesc(), nextCalendar);
                        }
                    }
                });
            }

            holder.solarChoseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity. The pick comes back to its onActivityResult.
                    Intent intent1 = new Intent(context, SolarTermChoseActivity.class);
                    ((Activity) context).startActivityForResult(intent1, SolarTermFragment.REQUEST_CODE_DETAIL);
                    ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            });


            // Opens the detail dialog. For today it sends the anchor term with the stored hou name
            // and date; otherwise it sends only the selected term's name and date.
            holder.solarTermNameImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem == null) {
                        return;
                    }
                    Intent intent1 = new Intent(context, SolarTermDialog.class);
                    if (atToday) {
                        intent1.putExtra("name", anchorItem.getName());
                        intent1.putExtra("date", LunarDateUtil.chineseMonthDayFormat.format(anchorItem.getDate().getTime()));
                        intent1.putExtra("hou", houName);
                        intent1.putExtra("houDate", houDate);
                    } else {
                        intent1.putExtra("name", currentItem.getName());
                        intent1.putExtra("date", LunarDateUtil.chineseMonthDayFormat.format(currentItem.getDate().getTime()));
                    }
                    ((Activity) context).startActivity(intent1);
                }
            });


        } else {
            // Term card: name, description, icon and date from this entry, plus relative-day text
            // rendered from HTML with a fixed highlight colour.
            holder.nameText.setText(item.getName());
            holder.descText.setText(item.getDesc());

            holder.solarTermIcon.setImageDrawable(context.getResources().getDrawable(SolarTermHelper.getSolarTermIconRes(item.getName())));

            // Cloned so the date helpers below work on a copy of the item's Calendar.
            Calendar calendar = (Calendar) item.getDate().clone();
            holder.dateText.setText(LunarDateUtil.dateFormat.format(calendar.getTime()));
            holder.dayAfterText.setText(Html.fromHtml(DateUtils.getDayAfterText(context, calendar, "#698E6C")));

            LunarDate lunarDate = new LunarDate(calendar);
            // Lunar date and weekday share one line, separated by two spaces.
            holder.lunarWeekText.setText(lunarDate.getLunarText() + "  " + DateUtils.getWeekdayText(calendar));
        }


    }

    @Override
    public void onBindViewHolder(final SolarTermViewHolder holder, final int position) {

        // Stores the position for the holder's click handler. This replaces the view-type tag set
        // in onCreateViewHolder, which the holder constructor has already read.
        holder.itemView.setTag(position);
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Position 0 is always the header type, even though the list entry there is an ordinary term.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }

    }

    public void setListener(SolarTermListener listener) {
        this.listener = listener;
    }

    @Override
    public SolarTermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_header_item_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_item_layout, parent, false);
        }
        // The holder constructor reads this tag to decide which view ids to look up, so it must be
        // set before the holder is built.
        view.setTag(viewType);
        return new SolarTermViewHolder(view);
    }


    /**
     * A null item is ignored. Passing true also moves the anchor, making the item the
     * back-to-today target; passing false only changes what is shown. Every row is rebound
     * afterwards.
     */
    public void setSelected(SolarTermItem item, boolean atToday) {
        if (item == null) {
            return;
        }
        if (atToday) {
            anchorItem = item;
        }
        this.atToday = atToday;
        currentItem = item;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for card and next-term clicks, the music switch, and the return to today.
     */
    public interface SolarTermListener {
        public void onItemClick(String name, String desc, Calendar calendar);

        public void onMusicToggle(boolean play);

        public void onGotoToday();
    }

    /**
     * Holds the views of either row type; views looked up only for the other type stay null, so
     * each field must be used only with its own row type.
     */
    public class SolarTermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout itemLayout;

        public RoundImageView solarTermIcon;
        public TextView nameText;
        public TextView dateText;
        public TextView dayAfterText;
        public TextView descText;

        public TextView lunarWeekText; //农历日，周

        public ImageView musicIcon;
        public TextView solarTermHou;
        public TextView solarTermHouText;
        public TextView solarTermDesc;
        public TextView solarTermCountdownText;
        public ImageView solarTermHouIcon;
        public TextView solarTermHouDayNum;
        public TextView sanfuNumText;
        public ImageView solarTermImg;
        public TextView solarChoseText;
        public ImageView solarTermNameImg;
        public TextView gotoToday;
        public TextView dayText;
        public TextView monthText;
        public TextView yearText;
        public TextView solarDateText;
        public TextView solarTimeText;
        public TextView lunarDateText;
        public TextView lunarTimeText;
        public TextView nextSolarText;
        public TextView nextSolarDateText;
        public TextView nextSolarDayafterText;
        public RelativeLayout nextSolarTermLayout;


        public SolarTermViewHolder(View itemView) {
            super(itemView);
            int position = (int) itemView.getTag();
            if (position == TYPE_HEADER) {

                itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

                nextSolarTermLayout = (RelativeLayout) itemView.findViewById(R.id.next_solar_trem_layout);

                musicIcon = (ImageView) itemView.findViewById(R.id.music_icon);

                solarTermHou = (TextView) itemView.findViewById(R.id.solar_term_hou);
                solarTermHouText = (TextView) itemView.findViewById(R.id.solar_term_hou_text);
                solarTermDesc = (TextView) itemView.findViewById(R.id.solar_term_desc);
                solarTermCountdownText = (TextView) itemView.findViewById(R.id.solar_term_countdown_text);
                solarTermHouIcon = (ImageView) itemView.findViewById(R.id.solar_term_hou_icon);
                solarTermHouDayNum = (TextView) itemView.findViewById(R.id.solar_term_hou_day_num);
                sanfuNumText = (TextView) itemView.findViewById(R.id.sanfu_num_text);
                solarTermImg = (ImageView) itemView.findViewById(R.id.solar_term_img);
                solarChoseText = (TextView) itemView.findViewById(R.id.solar_chose_text);
                solarTermNameImg = (ImageView) itemView.findViewById(R.id.solar_term_name_img);
                gotoToday = (TextView) itemView.findViewById(R.id.goto_today);

                dayText = (TextView) itemView.findViewById(R.id.day_text);
                monthText = (TextView) itemView.findViewById(R.id.month_text);
                yearText = (TextView) itemView.findViewById(R.id.year_text);
                solarDateText = (TextView) itemView.findViewById(R.id.solar_date_text);
                solarTimeText = (TextView) itemView.findViewById(R.id.solar_time_text);
                lunarDateText = (TextView) itemView.findViewById(R.id.lunar_date_text);
                lunarTimeText = (TextView) itemView.findViewById(R.id.lunar_time_text);
                nextSolarText = (TextView) itemView.findViewById(R.id.next_solar_text);
                nextSolarDateText = (TextView) itemView.findViewById(R.id.next_solar_date_text);
                nextSolarDayafterText = (TextView) itemView.findViewById(R.id.next_solar_dayafter_text);

            } else {
                solarTermIcon = (RoundImageView) itemView.findViewById(R.id.solar_term_icon);
                nameText = (TextView) itemView.findViewById(R.id.name);
                dateText = (TextView) itemView.findViewById(R.id.date);
                lunarWeekText = (TextView) itemView.findViewById(R.id.lunar_week_text);
                descText = (TextView) itemView.findViewById(R.id.desc_text);
                dayAfterText = (TextView) itemView.findViewById(R.id.day_after_text);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

            }
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the position tag set at bind time. The header at position 0 and positions past the
         * list's end are ignored, so only term cards report clicks.
         */
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null && items.size() > position && position > 0) {
                SolarTermItem item = items.get(position);
                listener.onItemClick(item.getName(), item.getDesc(), item.getDate());
            }
        }
    }


}
