package cn.dallevan.base.stream;

import java.io.OutputStream;

/**
 * A target that opens a new OutputStream on each call, truncating or appending; the caller closes
 * it.
 */
public interface OutputStreamable {
    OutputStream toOutputStream();

    OutputStream toAppendOutputStream();
}
