/*
 * Supplies one lazily built, shared Gson. getGson uses double-checked locking, and the constructor
 * itself stores the new instance in the static field, so each constructor call replaces it.
 */
package app.feedback;

import com.google.gson.Gson;

public class GsonProvider {
    public static Gson gson;

    public GsonProvider() {
        gson = new Gson();
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                if (gson == null) {
                    // the constructor assigns the shared instance
                    new GsonProvider();
                }
            }
        }
        return gson;
    }
}
