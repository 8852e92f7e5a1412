package cn.melbenex.sdk.export;

/**
 * An SDK call refused: code 100000 before init, 100001 for a bad or reserved event name. The
 * message ends with the code, e.g. "SDK未初始化 (100000)".
 */
public class XDataException extends Exception {

    public XDataException(String message, int code) {
        super(message + " (" + code + ")");
    }
}
