/*
 * Fetches a URL after passing it through ServerUrls.route, using a new OkHttp client with a 10 s
 * connect and 30 s read timeout, and streams the body to disk. execute blocks, so this must run
 * off the main thread. Failures arrive as IOException, and the response is closed on every path.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.calendar.net.ServerUrls;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    /**
     * Downloads url to dir + fileName (blocking). The file is written to a temporary name first,
     * so a failed download leaves no partial file under the real name.
     */
    public static void download(Context context, String url, String dir, String fileName) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Response response = client.newCall(new Request.Builder().url(ServerUrls.route(url)).build()).execute();
        try {
            // A non-2xx status or a missing body throws before any folder or file is touched.
            if (!response.isSuccessful() || response.body() == null) {
                // The message names the URL as given, before routing.
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // A leftover .tmp file from an earlier run is overwritten, because FileOutputStream
            // truncates it.
            File tmp = new File(folder, fileName + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                FileCopier.copy(in, out);
            } finally {
                out.close();
            }
            File target = new File(folder, fileName);
            if (target.exists()) {
                target.delete();
            }
            // If the rename fails, the downloaded data remains in fileName + ".tmp".
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp);
            }
        } finally {
            response.close();
        }
    }
}
