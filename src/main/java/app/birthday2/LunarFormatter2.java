package app.birthday2;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.Calendar;

import app.weather.LunarDate;

/**
 * Date and anniversary texts of the memorial and days-matter screens. Months are 0-based.
 */
public class LunarFormatter2 {

    /** 1990年5月1日 for a solar date, 1990年四月初五 for a lunar one; a year of 0 is left out. */
    public static String formatDate(Context context, int year, int month, int day, boolean isLunar) {
        return BirthdayFormatter.formatDate(context, year, month, day, isLunar);
    }

    /** Whole years from the date to today, counted in lunar years for a lunar date. */
    public static int getAge(Context context, int year, int month, int day, boolean isLunar) {
        Calendar today = Calendar.getInstance();
        int nowYear = today.get(Calendar.YEAR);
        int nowMonth = today.get(Calendar.MONTH);
        int nowDay = today.get(Calendar.DAY_OF_MONTH);
        if (isLunar) {
            LunarDate lunarToday = new LunarDate(today);
            nowYear = lunarToday.getYear();
            nowMonth = lunarToday.getMonth();
            nowDay = lunarToday.getDay();
        }
        int age = nowYear - year;
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** The count of the next anniversary from today. */
    public static int getNextAge(Context context, int year, int month, int day, boolean isLunar) {
        return getAge(context, year, month, day, isLunar) + 1;
    }

    /** 今天是N周年, N highlighted. */
    public static SpannableStringBuilder buildAgeText(Context context, int age) {
        SpannableStringBuilder builder = new SpannableStringBuilder("今天是");
        BirthdayFormatter.appendHighlighted(builder, String.valueOf(age));
        builder.append("周年");
        return builder;
    }

    /** 距离N周年还有D天, N and D highlighted. */
    public static SpannableStringBuilder buildCountdownText(Context context, int age, int days) {
        SpannableStringBuilder builder = new SpannableStringBuilder("距离");
        BirthdayFormatter.appendHighlighted(builder, String.valueOf(age));
        builder.append("周年还有");
        BirthdayFormatter.appendHighlighted(builder, String.valueOf(days));
        builder.append("天");
        return builder;
    }
}
