package cn.dallevan.gpms.sdk.deps;

import java.nio.charset.Charset;

public class Base64Utils {

    /**
     * Base64 of the UTF-8 bytes of text, on one line.
     */
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
    }
}
