// Stand-in for the app's backend: a request the backend replacement refuses.
package backend;

/**
 * Thrown by the parser or a handler for a request that cannot be answered (bad sign, unknown action,
 * missing parameter); the server replies with {@link Reply#error(int, String)}.
 */
public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int status;

    public ApiException(String message) {
        this(400, message);
    }

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int status() {
        return status;
    }
}
