// Stand-in for the OAID (device advertising id) SDK check, which is not served by any public
// registry. It looks for the app's certificate in the data directory as the SDK does: missing, it
// reports error 1008616; present, it reports the id, which this machine does not have ("").
package common;

import android.content.Context;

import java.io.File;

public class CertChecker {

    public static final int ERROR_CERT_MISSING = 1008616;

    private final Callback callback;

    public CertChecker(Callback callback) {
        this.callback = callback;
    }

    public void check(Context context) {
        File cert = new File(context.getFilesDir().getParent(), context.getPackageName() + ".cert.pem");
        if (!cert.exists()) {
            callback.onError(ERROR_CERT_MISSING);
        } else {
            callback.onResult("");
        }
    }

    public interface Callback {
        void onError(int code);

        void onResult(String oaid);
    }
}
