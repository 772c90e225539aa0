/*
 * Filled one value at a time through its setters; there is no constructor or getter, and no value
 * is checked or converted when it is set.
 */
package app.calendar.net;

/**
 * A newer build offered by the server: where to download it, its version and its change log.
 */
public class UpdateInfo {

    private String downloadUrl;
    private String version;
    private String description;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
