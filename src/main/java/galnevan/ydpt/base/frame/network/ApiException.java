package galnevan.ydpt.base.frame.network;

/**
 * A hall API answer whose result is not success; the message is the server's.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
