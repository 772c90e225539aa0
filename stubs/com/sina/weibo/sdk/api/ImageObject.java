/*
 * STAND-IN for the old Weibo share SDK (com.sina.weibo.sdk 3.x, not served by any registry): only the
 * members ShareActivity calls. An image part of a Weibo share message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
