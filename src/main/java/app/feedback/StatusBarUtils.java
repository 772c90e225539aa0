/*
 * Static helpers whose only shared state is the main frame size. They cover status bar colour and
 * translucency per Android version, and screen and grid metrics. The day cell width follows the
 * frame once MainFrame reports it through onScreenSizeChanged. There are also package, device and
 * intent helpers that answer 0, "" or null, or skip the launch, instead of throwing when a lookup
 * fails.
 */
package app.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

import com.draverix.calendar.R;

import util.HttpClient;

/**
 * Status bar, screen metrics, package and device information used across the app.
 */
public class StatusBarUtils {

    /**
     * Passed with the storage permission request; the result comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 1001;

    /**
     * Size of the main frame, set by MainFrame.onSizeChanged; 0 until then.
     */
    private static int frameWidth = 0;
    private static int frameHeight = 0;

    // ---- status bar ----

    /**
     * Colours the status bar; darkText asks for dark icons on a light bar (API 23+).
     */
    public static void setStatusBarColor(Activity activity, int color, boolean darkText) {
        // The status bar colour call exists only from Lollipop; older devices keep their bar
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour, and the window must draw system bar
        // backgrounds for setStatusBarColor to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Read-modify-write keeps the other system UI flags already set on the decor view.
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Light icons by default, which also clears a light-status flag set earlier.
        setStatusBarColor(activity, color, false);
    }

    public static void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Only adds the flag; below Marshmallow nothing happens.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lays the content under a status bar of the given alpha (0 = fully transparent).
     */
    public static void setTranslucent(Activity activity, int alpha) {
        // Before Lollipop only the translucent flag is available and alpha is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Layout-fullscreen lets content extend under the status bar; layout-stable keeps the
        // insets steady when bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Black with the given alpha in the top byte: 0x80 gives 0x80000000, half-transparent
        // black. Only the low 8 bits count, so 300 acts as 44.
        window.setStatusBarColor((alpha & 0xff) << 24);
    }

    /**
     * Shows the status bar again after a full-screen dialog.
     */
    public static void restoreStatusBar(Activity activity) {
        // Only clears FLAG_FULLSCREEN; flags set by setTranslucent stay.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension; 0 means the resource is missing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // Fallback of 25 dp, e.g. 75 px at density 3.0.
        return (int) (25 * getDensity(context));
    }

    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        // Called right after finish so the fade replaces the default closing transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // ---- screen metrics ----

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScaleUnit(Context context) {
        return getDensity(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void onScreenSizeChanged(Context context, int width, int height) {
        // From here on getDayCellWidth follows the frame instead of the screen.
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * A seventh of the main frame's width (of the screen before it is laid out).
     */
    public static int getDayCellWidth(Context context) {
        // Integer division drops the remainder: a 1080 px frame gives 154 px cells, 2 px short of
        // the full width.
        int width = frameWidth > 0 ? frameWidth : getScreenWidth(context);
        return width / 7;
    }

    /**
     * Height of one row of the month grid: a square day cell.
     */
    public static int getRowHeight(Context context) {
        return getDayCellWidth(context);
    }

    /**
     * The week strip shows one row.
     */
    public static int getWeekViewHeight(Context context) {
        return getRowHeight(context);
    }

    /**
     * Height of the weekday title row of the calendar tab, once laid out.
     */
    public static int getWeekDateLayoutHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        View view = activity.findViewById(R.id.week_date_layout);
        // 0 when the activity has no such view; before the first layout pass getHeight is 0 as
        // well.
        return view == null ? 0 : view.getHeight();
    }

    // ---- package, channel and device ----

    public static String getMetaData(Context context, String key) {
        try {
            // Reads the application's manifest meta-data; a missing key, absent meta-data or an
            // unknown package all give null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null && data.containsKey(key)) {
                Object value = data.get(key);
                // Numbers in meta-data come back as Integer or Float, and String.valueOf turns
                // them into text, so 12 becomes "12".
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 when the package cannot be found; getVersionName answers "" in the same case.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceBrand(Activity activity) {
        return Build.BRAND;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission. That, a
            // missing TelephonyManager or a null id all give "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read, case-insensitively; without one the loop
                // ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, and bytes are joined with
                    // colons. Formatter treats a negative byte as unsigned, so (byte) -1 prints
                    // "FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Device parameters as "&key=value" pairs, to be appended to a query.
     */
    public static String getDeviceParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each value goes through HttpClient.encode except the screen size, which is raw pixels,
        // e.g. "&screen=1080x1920". The leading & means it follows an existing parameter.
        return "&brand=" + HttpClient.encode(Build.BRAND)
                + "&model=" + HttpClient.encode(Build.MODEL)
                + "&osversion=" + HttpClient.encode(Build.VERSION.RELEASE)
                + "&screen=" + dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Makes a whole query string the value of one form parameter.
     */
    public static String encodeData(String data) {
        return HttpClient.encode(data);
    }

    /**
     * Base64 of the MD5 digest of the app's first signing certificate.
     */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // No signatures gives "", the same answer as any failure below.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so the result is always 24 Base64 characters including
            // "==" padding.
            return Base64.encodeToString(md.digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getSmallIcon(Context context) {
        return R.mipmap.calendar_logo;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Only whether the package manager knows the package matters; the returned info is
            // discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of an installed package.
     */
    public static void open(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK so a non-Activity context can start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an app for market: links the failure is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's page in the system settings, where auto-start and background running are allowed.
     */
    public static void openAutoStartSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen when the app details page cannot be
            // opened.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void openSettings(Activity activity) {
        openAutoStartSettings(activity);
    }

    /**
     * Opens a downloaded file (an APK goes to the installer) through the app's FileProvider.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        // The authority must match the declared FileProvider "<package>.fileprovider", and the
        // file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String name = file.getName();
        // Text after the last dot, lower-cased, so "update.APK" gives "apk"; a name without a dot
        // uses the whole name.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }
}
