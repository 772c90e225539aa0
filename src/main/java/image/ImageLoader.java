/*
 * Returns Glide's request manager for the context, so image requests follow that context's
 * lifecycle.
 */
package image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for loading images from URLs into views (Glide).
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
