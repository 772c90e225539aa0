/*
 * Holds one recommended app together with its installed flag.
 */
package app.calendar.net;

/**
 * A recommended app from the config reply. Apps still to install sort before installed ones.
 */
public class RecommendApp implements Comparable<RecommendApp> {

    public String iconUrl;
    public String name;
    public String downloadUrl;
    public String packageName;
    public boolean installed;

    @Override
    public int compareTo(RecommendApp other) {
        // Boolean.compare puts false before true, so an ascending sort lists uninstalled apps
        // first; apps with the same flag compare equal.
        return Boolean.compare(installed, other.installed);
    }
}
