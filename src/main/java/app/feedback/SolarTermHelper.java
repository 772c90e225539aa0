/*
 * Maps a solar-term name, given as a Chinese string, to the assets shown for it: a background
 * drawable, an ARGB colour, a detail background, an icon, an image, a general drawable and a raw
 * sound resource. Each lookup is a static chain of exact string comparisons, and each has its own
 * fallback for empty or unrecognised names, so the fallbacks differ from method to method.
 * getSolarTermSoundRes picks one of the first three hou entries of a SolarTermItem by comparing
 * their dates with today. It then hands the term name, that entry's name and a title flag to
 * getSoundRes, which returns a raw resource id or -1. No state is shared between calls, so the
 * methods can be called in any order.
 */
package app.feedback;

import android.graphics.Color;

import com.draverix.calendar.R;

import app.calendar.net.SolarTermItem;
import util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Has no fields, and every method is static. Each result depends only on the arguments, and for
 * the sound lookup also on the current clock.
 */
public class SolarTermHelper {
    /**
     * An empty name and 立春 both give solar_bg_lichun. Any other non-empty name that matches no
     * test falls to the final else and gets solar_bg_dahan, so 大寒 itself is never tested. For
     * example, "大寒" or a misspelt name fails all twenty-three comparisons and lands in that else.
     */
    public static int getSolarBgRes(String solarTerm) {
        // This default is what the empty-name early return hands back; every non-empty path
        // reassigns it below.
        int resId = R.drawable.solar_bg_lichun;
        // The fallback for an empty name follows whatever StringUtils.isEmpty reports. A name that
        // passes this check goes on to the equals chain.
        if (StringUtils.isEmpty(solarTerm)) {
            return resId;
        }
        // Comparisons are exact String.equals, so a name with extra whitespace, such as "立春 " with
        // a trailing space, matches nothing and ends in the else branch.
        if (solarTerm.equals("立春")) {
            resId = R.drawable.solar_bg_lichun;
        } else if (solarTerm.equals("雨水")) {
            resId = R.drawable.solar_bg_yushui;
        } else if (solarTerm.equals("惊蛰")) {
            resId = R.drawable.solar_bg_jingjie;
        } else if (solarTerm.equals("春分")) {
            resId = R.drawable.solar_bg_chunfen;
        } else if (solarTerm.equals("清明")) {
            resId = R.drawable.solar_bg_qingming;
        } else if (solarTerm.equals("谷雨")) {
            resId = R.drawable.solar_bg_guyu;
        } else if (solarTerm.equals("立夏")) {
            resId = R.drawable.solar_bg_lixia;
        } else if (solarTerm.equals("小满")) {
            resId = R.drawable.solar_bg_xiaoman;
        } else if (solarTerm.equals("芒种")) {
            resId = R.drawable.solar_bg_mangzhong;
        } else if (solarTerm.equals("夏至")) {
            resId = R.drawable.solar_bg_xiazhi;
        } else if (solarTerm.equals("小暑")) {
            resId = R.drawable.solar_bg_xiaoshu;
        } else if (solarTerm.equals("大暑")) {
            resId = R.drawable.solar_bg_dashu;
        } else if (solarTerm.equals("立秋")) {
            resId = R.drawable.solar_bg_liqiu;
        } else if (solarTerm.equals("处暑")) {
            resId = R.drawable.solar_bg_chushu;
        } else if (solarTerm.equals("白露")) {
            resId = R.drawable.solar_bg_bailu;
        } else if (solarTerm.equals("秋分")) {
            resId = R.drawable.solar_bg_qiufen;
        } else if (solarTerm.equals("寒露")) {
            resId = R.drawable.solar_bg_hanlu;
        } else if (solarTerm.equals("霜降")) {
            resId = R.drawable.solar_bg_shuanjiang;
        } else if (solarTerm.equals("立冬")) {
            resId = R.drawable.solar_bg_lidong;
        } else if (solarTerm.equals("小雪")) {
            resId = R.drawable.solar_bg_xiaoxue;
        } else if (solarTerm.equals("冬至")) {
            resId = R.drawable.solar_bg_dongzhi;
        } else if (solarTerm.equals("大雪")) {
            resId = R.drawable.solar_bg_daxue;
        } else if (solarTerm.equals("小寒")) {
            resId = R.drawable.solar_bg_xiaohan;
        } else {
            resId = R.drawable.solar_bg_dahan;
        }
        return resId;
    }

    /**
     * Returns an ARGB colour int, not a resource id. Empty input gives the 立春 colour, and an
     * unrecognised non-empty name gives opaque black.
     */
    public static int getSolarTermColor(String solarTerm) {
        // Starts with the 立春 colour. parseColor with a "#RRGGBB" string gives a fully opaque int,
        // so "#62826e" becomes 0xFF62826E.
        int color = Color.parseColor("#62826e");
        if (StringUtils.isEmpty(solarTerm)) {
            return color;
        }
        if (solarTerm.equals("立春")) {
            color = Color.parseColor("#62826e");
        } else if (solarTerm.equals("雨水")) {
            color = Color.parseColor("#608285");
        } else if (solarTerm.equals("惊蛰")) {
            color = Color.parseColor("#8b8c57");
        } else if (solarTerm.equals("春分")) {
            color = Color.parseColor("#ad7470");
        } else if (solarTerm.equals("清明")) {
            color = Color.parseColor("#598673");
        } else if (solarTerm.equals("谷雨")) {
            color = Color.parseColor("#677d9c");
        } else if (solarTerm.equals("立夏")) {
            color = Color.parseColor("#618c99");
        } else if (solarTerm.equals("小满")) {
            color = Color.parseColor("#7f8e41");
        } else if (solarTerm.equals("芒种")) {
            color = Color.parseColor("#8c8648");
        } else if (solarTerm.equals("夏至")) {
            // 夏至 shares its colour value with 谷雨 above.
            color = Color.parseColor("#677d9c");
        } else if (solarTerm.equals("小暑")) {
            color = Color.parseColor("#5e8b83");
        } else if (solarTerm.equals("大暑")) {
            color = Color.parseColor("#5e7056");
        } else if (solarTerm.equals("立秋")) {
            color = Color.parseColor("#b37851");
        } else if (solarTerm.equals("处暑")) {
            color = Color.parseColor("#a28354");
        } else if (solarTerm.equals("白露")) {
            color = Color.parseColor("#798789");
        } else if (solarTerm.equals("秋分")) {
            color = Color.parseColor("#b88742");
        } else if (solarTerm.equals("寒露")) {
            color = Color.parseColor("#4d7b7e");
        } else if (solarTerm.equals("霜降")) {
            // 霜降 shares its colour value with 大暑 above.
            color = Color.parseColor("#5e7056");
        } else if (solarTerm.equals("立冬")) {
            color = Color.parseColor("#79858c");
        } else if (solarTerm.equals("小雪")) {
            color = Color.parseColor("#758277");
        } else if (solarTerm.equals("冬至")) {
            color = Color.parseColor("#6a7e85");
        } else if (solarTerm.equals("大雪")) {
            color = Color.parseColor("#887d9a");
        } else if (solarTerm.equals("小寒")) {
            color = Color.parseColor("#577786");
        } else if (solarTerm.equals("大寒")) {
            color = Color.parseColor("#697087");
        } else {
            // Only names that match none of the twenty-four tests reach here; "#000000" parses to
            // 0xFF000000.
            color = Color.parseColor("#000000");
        }
        return color;
    }

    /**
     * Its fallbacks differ from the sibling lookups. An empty name returns jq_detail_bg_bailu,
     * while an unrecognised non-empty name keeps the initial jq_detail_bg_lichun, because the
     * chain ends in an else-if with no final else.
     */
    public static int getJqDetailBgRes(String solarTerm) {
        int resId = R.drawable.jq_detail_bg_lichun;
        if (StringUtils.isEmpty(solarTerm)) {
            // This early return bypasses resId entirely, so the empty case and the unmatched case
            // return different drawables.
            return R.drawable.jq_detail_bg_bailu;
        }
        if (solarTerm.equals("立春")) {
            resId = R.drawable.jq_detail_bg_lichun;
        } else if (solarTerm.equals("雨水")) {
            resId = R.drawable.jq_detail_bg_yushui;
        } else if (solarTerm.equals("惊蛰")) {
            resId = R.drawable.jq_detail_bg_jingjue;
        } else if (solarTerm.equals("春分")) {
            resId = R.drawable.jq_detail_bg_chunfen;
        } else if (solarTerm.equals("清明")) {
            resId = R.drawable.jq_detail_bg_qingming;
        } else if (solarTerm.equals("谷雨")) {
            resId = R.drawable.jq_detail_bg_guyu;
        } else if (solarTerm.equals("立夏")) {
            resId = R.drawable.jq_detail_bg_lixia;
        } else if (solarTerm.equals("小满")) {
            resId = R.drawable.jq_detail_bg_xiaoman;
        } else if (solarTerm.equals("芒种")) {
            resId = R.drawable.jq_detail_bg_mangzhong;
        } else if (solarTerm.equals("夏至")) {
            resId = R.drawable.jq_detail_bg_xiazhi;
        } else if (solarTerm.equals("小暑")) {
            resId = R.drawable.jq_detail_bg_xiaoshu;
        } else if (solarTerm.equals("大暑")) {
            resId = R.drawable.jq_detail_bg_dashu;
        } else if (solarTerm.equals("立秋")) {
            resId = R.drawable.jq_detail_bg_liqiu;
        } else if (solarTerm.equals("处暑")) {
            resId = R.drawable.jq_detail_bg_chushu;
        } else if (solarTerm.equals("白露")) {
            resId = R.drawable.jq_detail_bg_bailu;
        } else if (solarTerm.equals("秋分")) {
            resId = R.drawable.jq_detail_bg_qiufeng;
        } else if (solarTerm.equals("寒露")) {
            resId = R.drawable.jq_detail_bg_hanlu;
        } else if (solarTerm.equals("霜降")) {
            resId = R.drawable.jq_detail_bg_shuangjiang;
        } else if (solarTerm.equals("立冬")) {
            resId = R.drawable.jq_detail_bg_lidong;
        } else if (solarTerm.equals("小雪")) {
            resId = R.drawable.jq_detail_bg_xiaoxue;
        } else if (solarTerm.equals("冬至")) {
            resId = R.drawable.jq_detail_bg_dongzhi;
        } else if (solarTerm.equals("大雪")) {
            resId = R.drawable.jq_detail_bg_daxue;
        } else if (solarTerm.equals("小寒")) {
            resId = R.drawable.jq_detail_bg_xiaohan;
        } else if (solarTerm.equals("大寒")) {
            // 大寒 has its own test here. A name matching no branch leaves resId at its initial
            // value.
            resId = R.drawable.jq_detail_bg_dahan;
        }
        return resId;
    }

    /**
     * Follows the same pattern as getSolarBgRes. An empty name gives the lichun icon, and any
     * unmatched non-empty name falls to the else and gets the dahan icon.
     */
    public static int getSolarTermIconRes(String solarTerm) {
        int resId = R.drawable.solar_term_icon_lichun;
        if (StringUtils.isEmpty(solarTerm)) {
            return resId;
        }
        // Each branch reassigns resId; the resource names are used exactly as declared in
        // R.drawable.
        if (solarTerm.equals("立春")) {
            resId = R.drawable.solar_term_icon_lichun;
        } else if (solarTerm.equals("雨水")) {
            resId = R.drawable.solar_term_icon_yushui;
        } else if (solarTerm.equals("惊蛰")) {
            resId = R.drawable.solar_term_icon_jingjue;
        } else if (solarTerm.equals("春分")) {
            resId = R.drawable.solar_term_icon_chunfen;
        } else if (solarTerm.equals("清明")) {
            resId = R.drawable.solar_term_icon_qingming;
        } else if (solarTerm.equals("谷雨")) {
            resId = R.drawable.solar_term_icon_guyu;
        } else if (solarTerm.equals("立夏")) {
            resId = R.drawable.solar_term_icon_lixia;
        } else if (solarTerm.equals("小满")) {
            resId = R.drawable.solar_term_icon_xiaoman;
        } else if (solarTerm.equals("芒种")) {
            resId = R.drawable.solar_term_icon_mangzhon;
        } else if (solarTerm.equals("夏至")) {
            resId = R.drawable.solar_term_icon_xiazhi;
        } else if (solarTerm.equals("小暑")) {
            resId = R.drawable.solar_term_icon_xiaoshu;
        } else if (solarTerm.equals("大暑")) {
            resId = R.drawable.solar_term_icon_dashu;
        } else if (solarTerm.equals("立秋")) {
            resId = R.drawable.solar_term_icon_liqiu;
        } else if (solarTerm.equals("处暑")) {
            resId = R.drawable.solar_term_icon_chushu;
        } else if (solarTerm.equals("白露")) {
            resId = R.drawable.solar_term_icon_bailu;
        } else if (solarTerm.equals("秋分")) {
            resId = R.drawable.solar_term_icon_qiufen;
        } else if (solarTerm.equals("寒露")) {
            resId = R.drawable.solar_term_icon_hanlu;
        } else if (solarTerm.equals("霜降")) {
            resId = R.drawable.solar_term_icon_shuangjiang;
        } else if (solarTerm.equals("立冬")) {
            resId = R.drawable.solar_term_icon_lidong;
        } else if (solarTerm.equals("小雪")) {
            resId = R.drawable.solar_term_icon_xiaoxue;
        } else if (solarTerm.equals("冬至")) {
            resId = R.drawable.solar_term_icon_dongzhi;
        } else if (solarTerm.equals("大雪")) {
            resId = R.drawable.solar_term_icon_daxue;
        } else if (solarTerm.equals("小寒")) {
            resId = R.drawable.solar_term_icon_xiaohan;
        } else {
            resId = R.drawable.solar_term_icon_dahan;
        }
        return resId;
    }

    /**
     * Follows the same pattern as getSolarTermIconRes. An empty name gives the lichun image, and
     * any unmatched non-empty name falls to the else and gets the dahan image.
     */
    public static int getSolarTermImgRes(String solarTerm) {
        int resId = R.drawable.solar_term_img_lichun;
        if (StringUtils.isEmpty(solarTerm)) {
            return resId;
        }
        if (solarTerm.equals("立春")) {
            resId = R.drawable.solar_term_img_lichun;
        } else if (solarTerm.equals("雨水")) {
            resId = R.drawable.solar_term_img_yushui;
        } else if (solarTerm.equals("惊蛰")) {
            resId = R.drawable.solar_term_img_jingjue;
        } else if (solarTerm.equals("春分")) {
            resId = R.drawable.solar_term_img_chunfen;
        } else if (solarTerm.equals("清明")) {
            resId = R.drawable.solar_term_img_qingming;
        } else if (solarTerm.equals("谷雨")) {
            resId = R.drawable.solar_term_img_guyu;
        } else if (solarTerm.equals("立夏")) {
            resId = R.drawable.solar_term_img_lixia;
        } else if (solarTerm.equals("小满")) {
            resId = R.drawable.solar_term_img_xiaoman;
        } else if (solarTerm.equals("芒种")) {
            resId = R.drawable.solar_term_img_mangzhon;
        } else if (solarTerm.equals("夏至")) {
            resId = R.drawable.solar_term_img_xiazhi;
        } else if (solarTerm.equals("小暑")) {
            resId = R.drawable.solar_term_img_xiaoshu;
        } else if (solarTerm.equals("大暑")) {
            resId = R.drawable.solar_term_img_dashu;
        } else if (solarTerm.equals("立秋")) {
            resId = R.drawable.solar_term_img_liqiu;
        } else if (solarTerm.equals("处暑")) {
            resId = R.drawable.solar_term_img_chushu;
        } else if (solarTerm.equals("白露")) {
            resId = R.drawable.solar_term_img_bailu;
        } else if (solarTerm.equals("秋分")) {
            resId = R.drawable.solar_term_img_qiufen;
        } else if (solarTerm.equals("寒露")) {
            resId = R.drawable.solar_term_img_hanlu;
        } else if (solarTerm.equals("霜降")) {
            resId = R.drawable.solar_term_img_shuangjiang;
        } else if (solarTerm.equals("立冬")) {
            resId = R.drawable.solar_term_img_lidong;
        } else if (solarTerm.equals("小雪")) {
            resId = R.drawable.solar_term_img_xiaoxue;
        } else if (solarTerm.equals("冬至")) {
            resId = R.drawable.solar_term_img_dongzhi;
        } else if (solarTerm.equals("大雪")) {
            resId = R.drawable.solar_term_img_daxue;
        } else if (solarTerm.equals("小寒")) {
            resId = R.drawable.solar_term_img_xiaohan;
        } else {
            resId = R.drawable.solar_term_img_dahan;
        }
        return resId;
    }

    /**
     * Both an empty name and an unrecognised non-empty name give solarterm_lichun. The chain ends
     * in an explicit 大寒 test with no else, so an unmatched name leaves the initial value in place.
     */
    public static int getSolarTermDrawable(String solarTerm) {
        int resId = R.drawable.solarterm_lichun;
        if (StringUtils.isEmpty(solarTerm)) {
            return resId;
        }
        if (solarTerm.equals("立春")) {
            resId = R.drawable.solarterm_lichun;
        } else if (solarTerm.equals("雨水")) {
            resId = R.drawable.solarterm_yushui;
        } else if (solarTerm.equals("惊蛰")) {
            resId = R.drawable.solarterm_jingzhe;
        } else if (solarTerm.equals("春分")) {
            resId = R.drawable.solarterm_chunfeng;
        } else if (solarTerm.equals("清明")) {
            resId = R.drawable.solarterm_qingming;
        } else if (solarTerm.equals("谷雨")) {
            resId = R.drawable.solarterm_guyu;
        } else if (solarTerm.equals("立夏")) {
            resId = R.drawable.solarterm_lixia;
        } else if (solarTerm.equals("小满")) {
            resId = R.drawable.solarterm_xiaoman;
        } else if (solarTerm.equals("芒种")) {
            resId = R.drawable.solarterm_manzhong;
        } else if (solarTerm.equals("夏至")) {
            resId = R.drawable.solarterm_xiazhi;
        } else if (solarTerm.equals("小暑")) {
            resId = R.drawable.solarterm_xiaoshu;
        } else if (solarTerm.equals("大暑")) {
            resId = R.drawable.solarterm_dashu;
        } else if (solarTerm.equals("立秋")) {
            resId = R.drawable.solarterm_liqiu;
        } else if (solarTerm.equals("处暑")) {
            resId = R.drawable.solarterm_chushu;
        } else if (solarTerm.equals("白露")) {
            resId = R.drawable.solarterm_bailu;
        } else if (solarTerm.equals("秋分")) {
            resId = R.drawable.solarterm_qiufeng;
        } else if (solarTerm.equals("寒露")) {
            resId = R.drawable.solarterm_hanlu;
        } else if (solarTerm.equals("霜降")) {
            resId = R.drawable.solarterm_shuangjiang;
        } else if (solarTerm.equals("立冬")) {
            resId = R.drawable.solarterm_lidong;
        } else if (solarTerm.equals("小雪")) {
            resId = R.drawable.solarterm_xiaoxie;
        } else if (solarTerm.equals("冬至")) {
            resId = R.drawable.solarterm_dongzhi;
        } else if (solarTerm.equals("大雪")) {
            resId = R.drawable.solarterm_daxue;
        } else if (solarTerm.equals("小寒")) {
            resId = R.drawable.solarterm_xiaohan;
        } else if (solarTerm.equals("大寒")) {
            // Without a matching name, resId stays at the solarterm_lichun default set above.
            resId = R.drawable.solarterm_dahan;
        }
        return resId;
    }

    /**
     * 获取 对应节气的音频res id
     */
    public static int getSolarTermSoundRes(SolarTermItem solarTermItem, boolean isNotifyTitle){
        // -1 means no sound. It is returned when there are fewer than three hou entries, or when
        // getSoundRes finds nothing.
        int resId = -1;
        // solarTermItem must be non-null, or this call throws a NullPointerException. A null list
        // from getHouEntries is handled by the check below.
        List<SolarTermItem.HouEntry> houEntries = solarTermItem.getHouEntries();
        // Indices 0 to 2 are read below, so at least three entries are needed. Any entries after
        // the third are ignored.
        if (houEntries != null && houEntries.size() > 2){
            // Calendar.getInstance holds the current moment in the default time zone. Only the
            // date of the third entry is copied into it.
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(houEntries.get(2).getDate());
            // The tests run from index 2 down to index 0, so when several entries pass, the
            // highest index wins. This test passes Calendars to LunarDateUtil.daysBetween, while
            // the next test passes Dates to daysBetweenDates.
            if (LunarDateUtil.daysBetween(endCalendar, Calendar.getInstance()) >= 0){
                // In this branch and the next, isNotifyTitle is passed through unchanged as
                // getSoundRes's isTitle. The only difference between the paired calls is that
                // boolean.
                if (isNotifyTitle){
                    resId = getSoundRes(solarTermItem.getName(), true, houEntries.get(2).getName());
                }else{
                    resId = getSoundRes(solarTermItem.getName(), false, houEntries.get(2).getName());
                }
            }else if (LunarDateUtil.daysBetweenDates(houEntries.get(1).getDate(), new Date()) >= 0) {
                if (isNotifyTitle){
                    resId = getSoundRes(solarTermItem.getName(), true, houEntries.get(1).getName());
                }else{
                    resId = getSoundRes(solarTermItem.getName(), false, houEntries.get(1).getName());
                }
            }else{
                if (isNotifyTitle){
                    // When daysBetweenDates reports 0 for entry 0, a title request is switched to
                    // isTitle false, so the term's general sound is used instead of the
                    // hou-specific one. Example: isNotifyTitle true and a result of 0 leads to
                    // getSoundRes(name, false, entry0Name).
                    if (LunarDateUtil.daysBetweenDates(houEntries.get(0).getDate(), new Date()) == 0) {
                        resId = getSoundRes(solarTermItem.getName(), false, houEntries.get(0).getName());
                    }else{
                        resId = getSoundRes(solarTermItem.getName(), true, houEntries.get(0).getName());
                    }
                }else{
                    // Without the title flag, entry 0's date makes no difference.
                    resId = getSoundRes(solarTermItem.getName(), false, houEntries.get(0).getName());
                }
            }
        }
        // Callers must treat -1 as no sound. It comes either from the size guard or from
        // getSoundRes.
        return resId;
    }

    /**
     * Looks up the term name first and then, in title mode, the hou name. Unknown terms and empty
     * inputs give -1. With isTitle false, each term maps to one sound whatever hou is, yet hou
     * must still pass the emptiness check.
     */
    public static int getSoundRes(String solarTermDate, boolean isTitle, String hou){
        // Both strings must pass this check even when isTitle is false and hou goes unused below.
        // For example, ("立春", false, "") returns -1 rather than bingxueronghua.
        if (StringUtils.isEmpty(solarTermDate) || StringUtils.isEmpty(hou)){
            return -1;
        }
        // Stays -1 if the term name matches no branch. It also stays -1 for terms whose title
        // branch has no else and gets an unmatched hou.
        int soundResId = -1;
        // solarTermDate is compared against term names, not dates. The caller in this file passes
        // SolarTermItem.getName() here.
        if (solarTermDate.equals("立春")) {
            if (isTitle){
                if (hou.equals("东风解冻")){
                    soundResId = R.raw.bingxueronghua;
                }else if (hou.equals("蛰虫始振")) {
                    soundResId = R.raw.quanshuidingdong;
                }else if (hou.equals("鱼陟负冰")) {
                    soundResId = R.raw.xiliuquanshui;
                }else{
                    soundResId = R.raw.bingxueronghua;
                }
            }else{
                soundResId = R.raw.bingxueronghua;
            }
        }else if (solarTermDate.equals("雨水")) {
            if (isTitle){
                if (hou.equals("獭祭鱼")){
                    soundResId = R.raw.xiliuquanshui;
                }else if (hou.equals("候雁北")) {
                    soundResId = R.raw.dayanmingjiao;
                }else if (hou.equals("草木萌动")) {
                    soundResId = R.raw.qingchenniaoming;
                }else{
                    soundResId = R.raw.yusheng;
                }
            }else{
                soundResId = R.raw.yusheng;
            }
        }else if (solarTermDate.equals("惊蛰")) {
            if (isTitle){
                if (hou.equals("桃始华")){
                    soundResId = R.raw.qingchenniaoming;
                }else if (hou.equals("仓庚鸣")) {
                    soundResId = R.raw.huangying;
                }else if (hou.equals("鹰化为鸠")) {
                    soundResId = R.raw.buguniao;
                }else{
                    soundResId = R.raw.yusheng;
                }
            }else{
                soundResId = R.raw.yusheng;
            }
        }else if (solarTermDate.equals("春分")) {
            if (isTitle){
                if (hou.equals("玄鸟至")){
                    soundResId = R.raw.yanming;
                }else if (hou.equals("雷乃发声")) {
                    soundResId = R.raw.leiyu;
                }else if (hou.equals("始电")) {
                    soundResId = R.raw.leiyu;
                }else{
                    soundResId = R.raw.linzhongniaoming;
                }
            }else{
                soundResId = R.raw.linzhongniaoming;
            }
        }else if (solarTermDate.equals("清明")) {
            // From 清明 on, title branches have no else. An unmatched hou, for example ("清明", true,
            // "x"), returns -1, while ("清明", false, "x") returns yusheng.
            if (isTitle){
                if (hou.equals("桐始华")){
                    soundResId = R.raw.qingchenniaoming;
                }else if (hou.equals("田鼠化为鴽")) {
                    soundResId = R.raw.senlinhuanjingyin;
                }else if (hou.equals("虹始见")) {
                    soundResId = R.raw.senlinhuanjingyin;
                }
            }else{
                soundResId = R.raw.yusheng;
            }
        }else if (solarTermDate.equals("谷雨")) {
            if (isTitle){
                if (hou.equals("萍始生")){
                    soundResId = R.raw.yuzhongchitang;
                }else if (hou.equals("鸣鸠拂其羽")) {
                    soundResId = R.raw.buguniao;
                }else if (hou.equals("戴胜降于桑")) {
                    soundResId = R.raw.qingchenniaoming;
                }
            }else{
                soundResId = R.raw.yusheng;
            }
        }else if (solarTermDate.equals("立夏")) {
            if (isTitle){
                if (hou.equals("蝼蝈鸣")){
                    soundResId = R.raw.xishuaijiao;
                }else if (hou.equals("蚯蚓出")) {
                    soundResId = R.raw.tianjianhuanjing;
                }else if (hou.equals("王瓜生")) {
                    soundResId = R.raw.tianjianhuanjing;
                }
            }else{
                soundResId = R.raw.xishuaijiao;
            }
        }else if (solarTermDate.equals("小满")) {
            // 小满 ignores both isTitle and hou, so any non-empty hou gives xiariwuhou.
            soundResId = R.raw.xiariwuhou;
        }else if (solarTermDate.equals("芒种")) {
            // The title branch selects by hou, and an unmatched hou leaves -1. The non-title
            // branch gives a different sound from any of the title matches.
            if (isTitle){
                if (hou.equals("螳螂生")){
                    soundResId = R.raw.xishuaijiao;
                }else if (hou.equals("鹃始鸣")) {
                    soundResId = R.raw.linzhongniaoming;
                }else if (hou.equals("反舌无声")) {
                    soundResId = R.raw.wajiao;
                }
            }else{
                soundResId = R.raw.senlinhuanjingyin;
            }
        }else if (solarTermDate.equals("夏至")) {
            if (isTitle){
                if (hou.equals("鹿角解")){
                    soundResId = R.raw.wajiao;
                }else if (hou.equals("蜩始鸣")) {
                    soundResId = R.raw.chanming;
                }else if (hou.equals("半夏生")) {
                    soundResId = R.raw.chanming;
                }
            }else{
                soundResId = R.raw.xishuaichanming;
            }
        }else if (solarTermDate.equals("小暑")) {
            if (isTitle){
                if (hou.equals("温风至")){
                    soundResId = R.raw.chanming;
                }else if (hou.equals("蟋蟀居宇")) {
                    soundResId = R.raw.xishuaijiao;
                }else if (hou.equals("鹰始挚")) {
                    soundResId = R.raw.wajiao;
                }
            }else{
                soundResId = R.raw.xishuaichanming;
            }
        }else if (solarTermDate.equals("大暑")) {
            if (isTitle){
                if (hou.equals("腐草为萤")){
                    soundResId = R.raw.chanming;
                }else if (hou.equals("土润溽暑")) {
                    soundResId = R.raw.wajiao;
                }else if (hou.equals("大雨时行")) {
                    soundResId = R.raw.yusheng;
                }
            }else{
                soundResId = R.raw.xishuaichanming;
            }
        }else if (solarTermDate.equals("立秋")) {
            // The non-title branch uses fengling, the same sound as the first hou match.
            if (isTitle){
                if (hou.equals("凉风至")){
                    soundResId = R.raw.fengling;
                }else if (hou.equals("白露降")) {
                    soundResId = R.raw.chanming;
                }else if (hou.equals("寒蝉鸣")) {
                    soundResId = R.raw.chanming;
                }
            }else{
                soundResId = R.raw.fengling;
            }
        }else if (solarTermDate.equals("处暑")) {
            if (isTitle){
                if (hou.equals("鹰乃祭鸟")){
                    soundResId = R.raw.yingti;
                }else if (hou.equals("天地始肃")) {
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("禾乃登")) {
                    soundResId = R.raw.tianjianhuanjing;
                }
            }else{
                soundResId = R.raw.chanming;
            }
        }else if (solarTermDate.equals("白露")) {
            if (isTitle){
                if (hou.equals("鸿雁来")){
                    soundResId = R.raw.dayanmingjiao;
                }else if (hou.equals("玄鸟归")) {
                    soundResId = R.raw.qingchenniaoming;
                }else if (hou.equals("群鸟养羞")) {
                    soundResId = R.raw.linzhongniaoming;
                }
            }else{
                soundResId = R.raw.tianjianhuanjing;
            }
        }else if (solarTermDate.equals("秋分")) {
            if (isTitle){
                if (hou.equals("雷始收声")){
                    soundResId = R.raw.yusheng;
                }else if (hou.equals("蛰虫坯户")) {
                    soundResId = R.raw.luoyehuangliang;
                }else if (hou.equals("水始涸")) {
                    soundResId = R.raw.xiliuquanshui;
                }
            }else{
                soundResId = R.raw.luoyehuangliang;
            }
        }else if (solarTermDate.equals("寒露")) {
            // Title matches are tested in order against exact hou strings. Only one branch can
            // match because the strings differ.
            if (isTitle){
                if (hou.equals("鸿雁来宾")){
                    soundResId = R.raw.dayanmingjiao;
                }else if (hou.equals("雀入大水为蛤")) {
                    soundResId = R.raw.haibianhaiou;
                }else if (hou.equals("菊有黄华")) {
                    soundResId = R.raw.tianjianhuanjing;
                }
            }else{
                soundResId = R.raw.luoyehuangliang;
            }
        }else if (solarTermDate.equals("霜降")) {
            if (isTitle){
                if (hou.equals("豺乃祭兽")){
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("草木黄落")) {
                    soundResId = R.raw.luoyehuangliang;
                }else if (hou.equals("蛰虫咸俯")) {
                    soundResId = R.raw.hanfenghuxiao;
                }
            }else{
                soundResId = R.raw.hanfenghuxiaojiebing;
            }
        }else if (solarTermDate.equals("立冬")) {
            if (isTitle){
                if (hou.equals("水始冰")){
                    soundResId = R.raw.hanfenghuxiaojiebing;
                }else if (hou.equals("地始冻")) {
                    soundResId = R.raw.hanfenghuxiaojiebing;
                }else if (hou.equals("雉入大水为蜃")) {
                    soundResId = R.raw.haibianhaiou;
                }
            }else{
                soundResId = R.raw.luoyehuangliang;
            }
        }else if (solarTermDate.equals("小雪")) {
            if (isTitle){
                if (hou.equals("虹藏不见")){
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("天气上升地气下降")) {
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("闭塞而成冬")) {
                    soundResId = R.raw.hanfenghuxiaojiebing;
                }
            }else{
                soundResId = R.raw.xiaxuesheng;
            }
        }else if (solarTermDate.equals("大雪")) {
            if (isTitle){
                // The escaped literal is compared with String.equals exactly like the plain
                // literals around it.
                if (hou.equals("\u9e43\u9e25\u4e0d\u545c")){
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("虎始交")) {
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("荔挺出")) {
                    soundResId = R.raw.hanfenghuxiao;
                }
            }else{
                soundResId = R.raw.fengxue;
            }
        }else if (solarTermDate.equals("冬至")) {
            if (isTitle){
                if (hou.equals("蚯蚓结")){
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("麋角解")) {
                    soundResId = R.raw.hanfenghuxiao;
                }else if (hou.equals("水泉动")) {
                    soundResId = R.raw.quanshuidingdong;
                }
            }else{
                soundResId = R.raw.hanfenghuxiaojiebing;
            }
        }else if (solarTermDate.equals("小寒")) {
            if (isTitle){
                if (hou.equals("雁北乡")){
                    soundResId = R.raw.dayanmingjiao;
                }else if (hou.equals("鹊始巢")) {
                    soundResId = R.raw.xiquejiao;
                }else if (hou.equals("雉雊")) {
                    soundResId = R.raw.zhijitijiao;
                }
            }else{
                soundResId = R.raw.hanfenghuxiao;
            }
        }else if (solarTermDate.equals("大寒")) {
            if (isTitle){
                if (hou.equals("鸡始乳")){
                    soundResId = R.raw.zhijitijiao;
                }else if (hou.equals("鸟厉疾")) {
                    soundResId = R.raw.yingti;
                }else if (hou.equals("水泽腹坚")) {
                    soundResId = R.raw.hanfenghuxiaojiebing;
                }
            }else{
                soundResId = R.raw.hanfenghuxiao;
            }
        }
        // The result is either a R.raw id or -1. Callers such as getSolarTermSoundRes pass the -1
        // straight through.
        return soundResId;
    }
}
