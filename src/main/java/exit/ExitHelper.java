/*
 * Ends the app by finishing the given activity and those below it in its task.
 */
package exit;

import android.app.Activity;

public class ExitHelper {

    /**
     * Closes every activity of the app's task.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }
}
