/*
 * STAND-IN for the QQ open SDK's result listener (obfuscated here as b6.UiCallback; the SDK is not served
 * by any registry). Only the members the share panel uses.
 */
package b6;

public interface UiCallback {
    void onComplete(Object response);

    void onError(CallbackError error);

    void onCancel();
}
