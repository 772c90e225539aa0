/*
 * Turns a solar month and day into a constellation string resource, using a table of the days on
 * which each sign starts. It also turns a solar date into a zodiac string resource, using the
 * lunar year that LunarCalendar gives for that date. Both methods return resource ids rather than
 * text, so the caller resolves them.
 */
package app.birthday2;

import android.content.Context;

import com.draverix.calendar.R;

import almanac.LunarCalendar;

/**
 * String resources for the constellation and the zodiac of a solar date.
 */
public class LunarFormatter {

    /**
     * The order starts at capricorn, so index month-1 is the sign that ends in that month and
     * index month%12 is the sign that begins in it.
     */
    private static final int[] CONSTELLATIONS = {R.string.constellation_capricorn_calendar, R.string.constellation_aquarius_calendar,
            R.string.constellation_pisces_calendar, R.string.constellation_aries_calendar, R.string.constellation_taurus_calendar,
            R.string.constellation_gemini_calendar, R.string.constellation_cancer_calendar, R.string.constellation_leo_calendar,
            R.string.constellation_virgo_calendar, R.string.constellation_libra_calendar, R.string.constellation_scorpio_calendar,
            R.string.constellation_sagittarius_calendar};
    /** First day of the later sign in each solar month, January first. */
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final int[] ZODIACS = {R.string.zodiac_rat_calendar, R.string.zodiac_ox_calendar, R.string.zodiac_tiger_calendar,
            R.string.zodiac_rabbit_calendar, R.string.zodiac_dragon_calendar, R.string.zodiac_snake_calendar,
            R.string.zodiac_horse_calendar, R.string.zodiac_goat_calendar, R.string.zodiac_monkey_calendar,
            R.string.zodiac_rooster_calendar, R.string.zodiac_dog_calendar, R.string.zodiac_pig_calendar};

    /** The constellation name (without 座) of a solar month (1-based) and day. */
    public static int getConstellation(int month, int day) {
        // For example, March 25 gives 25 >= SIGN_START[2]=21, so index 3 is aries, while March 10
        // gives index 2, pisces. December 25 gives 12%12 = 0, wrapping round to capricorn. Month
        // must be 1 to 12, or the table lookup fails.
        int index = day >= SIGN_START[month - 1] ? month % 12 : month - 1;
        return CONSTELLATIONS[index];
    }

    /** The zodiac (属相) of the lunar year of a solar date (month 1-based). */
    public static int getZodiac(Context context, int year, int month, int day) {
        int lunarYear = LunarCalendar.solarToLunar(year, month, day)[0];
        // For example, lunar year 2020 gives (2016%12+12)%12 = 0, the rat, and 2021 gives 1, the
        // ox. The added 12 keeps the index non-negative for years below 4.
        return ZODIACS[((lunarYear - 4) % 12 + 12) % 12];
    }
}
