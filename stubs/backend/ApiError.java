/*
 * Part of the backend stand-in (see StubServer): an answer of {"error_msg": ..., "error_code": ...}.
 */
package backend;

public class ApiError extends RuntimeException {
    /** error_code for a missing or unknown access_token (the app's BaseActivity.CODE_NOT_LOGGED_IN) */
    public static final int NOT_LOGGED_IN = 401;
    /** error_code for a refused request: a missing field, a wrong value, a rule of the service */
    public static final int REFUSED = 400;

    public final int code;

    public ApiError(String message) {
        this(REFUSED, message);
    }

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
