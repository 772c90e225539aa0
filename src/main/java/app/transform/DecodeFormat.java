/*
 * Lists the bitmap decode pixel formats; DEFAULT is PREFER_RGB_565.
 */
package app.transform;

public enum DecodeFormat {
    @Deprecated ALWAYS_ARGB_8888,
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
