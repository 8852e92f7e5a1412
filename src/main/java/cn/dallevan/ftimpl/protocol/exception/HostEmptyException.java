package cn.dallevan.ftimpl.protocol.exception;

/**
 * No route is configured at all.
 */
public class HostEmptyException extends Exception {
    public HostEmptyException(String message) {
        super(message);
    }
}
