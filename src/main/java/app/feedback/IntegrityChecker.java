/*
 * Ends the current process when the app carries the debuggable flag, or when the hash from
 * StatusBarUtils.getSignatureHash differs from a fixed value. killIfDebuggable returns true only
 * on the path that kills.
 */
package app.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class IntegrityChecker {

    public static boolean killIfDebuggable(Context ctx) {
        ApplicationInfo info = ctx.getApplicationInfo();
        if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }

    public static void verifySignature(Context ctx) {
        String signature = StatusBarUtils.getSignatureHash(ctx);
        if (!signature.equals("Dklb295gogyFVPaABDwHTA==")) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
