// Stand-in for the user-consent SDK's form error (Google UMP FormError look-alike, not served here).
package consent;

public final class ConsentError {

    private final int errorCode;
    private final String message;

    public ConsentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
