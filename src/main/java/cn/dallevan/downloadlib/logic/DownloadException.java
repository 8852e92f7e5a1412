package cn.dallevan.downloadlib.logic;

/**
 * A download failure with its code: 300 bad response, 302 content type refused, 305 no space,
 * 308 I/O, 309 the saved length no longer matches the file, 314 the body ended early.
 */
public class DownloadException extends Exception {
    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
