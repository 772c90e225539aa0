/*
 * Holds fixed server URLs, request and retry constants and two cached static strings. It also
 * offers route, which GetRequestTask and PostRequestTask apply to each URL before sending. The
 * getters return the production constants.
 */
package app.calendar.net;

public class ServerUrls {

    /**
     * Static and mutable, so the values last as long as the process and are shared by all callers;
     * nothing in this class sets them.
     */
    public static String cachedChannel = null;
    public static String cachedOaid = null;
    public static final int requestCodeA = 130;
    public static final int requestCodeB = 131;
    public static final int requestCodeC = 238;
    public static final int maxRetry = 100;

    /**
     * Sent as the aidx parameter by UpdateCheckTask.
     */
    public static final String aidxPrefix = "18_";

    public static final String doWhatUrl = "https://www.appserver.example/ddn_app/doWhat";
    public static final String doWhatBackupUrl = "http://git.devserver.example/ddn_app/doWhat";

    public static final String certUrl = "https://www.appserver.example/refStc/oaid/zhongli/com.draverix.calendar.cert.pem";
    public static final String privacyUrlPort = "https://git.devserver.example:8182/appchanneldata/zhongli_privacy?";
    public static final String privacyUrl = "https://www.appserver.example/appchanneldata/zhongli_privacy?";

    public static final String personalInfoUrlPort = "https://git.devserver.example:8182/appchanneldata/Personalinfo-collect?";
    public static final String personalInfoUrl = "https://www.appserver.example/appchanneldata/Personalinfo-collect?";

    public static final String partnersUrlPort = "https://git.devserver.example:8182/appchanneldata/partners_info?";
    public static final String partnersUrl = "https://www.appserver.example/appchanneldata/partners_info?";

    public static final String feedbackUrl = "https://www.appserver.example/ddn_app/saveFeedBackInfo";

    public static String getDoWhatUrl() {
        return doWhatUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public static String getPartnersInfoUrl() {
        return partnersUrl;
    }

    /**
     * The app's server hosts can be pointed at another server (one on this machine) with the system
     * property calendar.server, e.g. "http://127.0.0.1:8080". Unset, the URL stays as it is.
     */
    public static String route(String url) {
        String server = System.getProperty("calendar.server");
        // A null URL is returned as null, and an empty property counts as unset.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]*\\.example(:\\d+)?", server);
    }

}
