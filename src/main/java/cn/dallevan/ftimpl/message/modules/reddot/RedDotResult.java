package cn.dallevan.ftimpl.message.modules.reddot;

/**
 * A red dot as shown: its count and its display mode.
 */
public class RedDotResult {
    public static final RedDotResult EMPTY = new RedDotResult(0, 0);

    public int totalCount;
    public int displayMode;

    public RedDotResult() {
    }

    public RedDotResult(int totalCount, int displayMode) {
        this.totalCount = totalCount;
        this.displayMode = displayMode;
    }
}
