/*
 * Main-thread checks that compare the calling thread's Looper with the main one. A thread without
 * a Looper gets null, so it counts as off the main thread.
 */
package util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    /**
     * Images are only requested from the main thread, where the loader may start its requests.
     */
    public static boolean shouldLoadIcon() {
        return isMainThread();
    }
}
