package cn.dallevan.ftimpl.protocol.exception;

/**
 * A request name without the "domain." prefix a route can match.
 */
public class ServiceNameInvalidException extends Exception {
    public ServiceNameInvalidException(String message) {
        super(message);
    }
}
