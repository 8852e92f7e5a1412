package cn.dallevan.base.stream;

import java.io.InputStream;

/**
 * A source that opens a new InputStream on each call; the caller closes it.
 */
public interface InputStreamable {
    InputStream toInputStream();
}
