/*
 * Holds one sign's fortune for each period, parsed from the server reply. The outer class only
 * exposes the five period entries, and getFortune is an alias that returns today's entry.
 * FortuneEntry keeps every value as a String, so the reader must parse the star counts; the
 * description getters return the same strings typed as CharSequence. No checks or defaults are
 * applied, so any field missing from the reply stays null.
 */
package app.calendar.net;

/**
 * The fortune of one sign as the xingzuo server sends it (Gson model): one entry per period.
 */
public class ConstellationInfo {

    /**
     * May be null when the reply leaves out that period, and getFortune then returns null as well.
     */
    public FortuneEntry today;
    public FortuneEntry tomorrow;
    public FortuneEntry week;
    public FortuneEntry month;
    public FortuneEntry year;

    /**
     * The entry the home card shows: today's.
     */
    public FortuneEntry getFortune() {
        return today;
    }

    public FortuneEntry getToday() {
        return today;
    }

    public FortuneEntry getTomorrow() {
        return tomorrow;
    }

    public FortuneEntry getWeek() {
        return week;
    }

    public FortuneEntry getMonth() {
        return month;
    }

    public FortuneEntry getYear() {
        return year;
    }

    /**
     * Star counts (1-5) are decimal strings; the descriptions are plain text. caption, body,
     * footer, summary and hint are the lines of the home card.
     */
    public static class FortuneEntry {
        /**
         * These five star counts are text and must be parsed before use as numbers; a missing
         * count is null, not 0.
         */
        public String overall;
        public String love;
        public String career;
        public String wealth;
        public String health;
        /**
         * These are returned unchanged by the CharSequence getters below, so they carry no
         * styling.
         */
        public String overallDesc;
        public String loveDesc;
        public String careerDesc;
        public String wealthDesc;
        public String healthDesc;
        /**
         * The lucky values and the matching sign are passed through exactly as the server sends
         * them.
         */
        public String luckyColor;
        public String luckyNumber;
        public String matchZodiac;
        /**
         * The card lines are separate fields; nothing in this class builds them from the stars or
         * the descriptions.
         */
        public String caption;
        public String body;
        public String footer;
        public String summary;
        public String hint;

        public String getOverall() {
            return overall;
        }

        public String getLove() {
            return love;
        }

        public String getCareer() {
            return career;
        }

        public String getWealth() {
            return wealth;
        }

        public String getHealth() {
            return health;
        }

        public CharSequence getOverallDesc() {
            return overallDesc;
        }

        public CharSequence getLoveDesc() {
            return loveDesc;
        }

        public CharSequence getCareerDesc() {
            return careerDesc;
        }

        public CharSequence getWealthDesc() {
            return wealthDesc;
        }

        public CharSequence getHealthDesc() {
            return healthDesc;
        }

        public String getLuckyColor() {
            return luckyColor;
        }

        public String getLuckyNumber() {
            return luckyNumber;
        }

        public String getMatchZodiac() {
            return matchZodiac;
        }

        public String getCaption() {
            return caption;
        }

        public String getBody() {
            return body;
        }

        public String getFooter() {
            return footer;
        }

        public String getSummary() {
            return summary;
        }

        public String getHint() {
            return hint;
        }
    }
}
