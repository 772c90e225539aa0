/*
 * STAND-IN for the QQ open SDK's error value (obfuscated here as b6.CallbackError).
 */
package b6;

public class CallbackError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public CallbackError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
