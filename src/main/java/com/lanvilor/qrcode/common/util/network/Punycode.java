/*
 * Converts Unicode strings to ASCII-only Punycode and back, and converts each non-ASCII
 * dot-separated label of a domain name into "xn--" form. encode copies chars below 0x80, adds '-'
 * if there were any, then handles the remaining char values in ascending order. For each value it
 * writes the accumulated position delta as a variable-length base-36 number whose digit thresholds
 * come from bias, and adapt retunes that bias after each char. decode reads the same numbers back
 * and inserts each char at its computed position. Work is on Java chars, so surrogate halves count
 * as separate values, and errors are thrown as Exception with "OVERFLOW" or "BAD_INPUT".
 */
package com.lanvilor.qrcode.common.util.network;

import com.lanvilor.qrcode.common.util.string.StringUtils;

/**
 * 把utf8 编码成 相应的punycode字符串
 * <p/>
 * 编-解码算法见 RFC 3492
 */
public class Punycode {

    final static int INITIAL_N = 0x80;
    final static int INITIAL_BIAS = 72;
    final static char DELIMITER = '-';
    final static int BASE = 36;
    final static int DAMP = 700;
    final static int TMIN = 1;
    final static int TMAX = 26;
    final static int SKEW = 38;

    /**
     * Ceiling used to check sums and products before they are computed.
     */
    final static int MAXINT = 0x7FFFFFFF;

    public Punycode() {
    }

    /*
     * true: is not just include ascii code; false: just include ascii code
     */
    private static boolean notJustHasAsciiCode(String str) {
        if (str == null)
            return false;

        // True when some char takes more than one byte in the platform default charset; under
        // UTF-8 that means any char of 0x80 or above.
        return str.length() < str.getBytes().length;
    }

    /**
     * 把域名中含非ascii字符的每一段编码成"xn--"开头的punycode
     */
    public static String getPunyCode(String str)
            throws Exception {
        // When split yields null, the input is returned as it was.
        String[] sz = StringUtils.split(str, ".");
        if (sz == null) {
            return str;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sz.length; i++) {
            String encodeStr;

            if (notJustHasAsciiCode(sz[i])) {
                // Only labels that fail the ASCII test are encoded and prefixed; ASCII labels pass
                // through unchanged.
                encodeStr = "xn--" + encode(sz[i]);
            } else {
                encodeStr = sz[i];
            }

            if (i != (sz.length - 1)) {
                sb.append(encodeStr + ".");
            } else {
                // 原字符串以"."结尾时，结果也保留末尾的"."
                if (str.endsWith(".")) {
                    sb.append(encodeStr + ".");
                } else {
                    sb.append(encodeStr);
                }
            }
        }

        return sb.toString();
    }

    /**
     * 把字符串编码成punycode
     */
    public static String encode(String s) throws Exception {
        // Null or blank input is returned as is, not encoded.
        if (s == null || s.trim().length() == 0)
            return s;

        StringBuilder result = new StringBuilder();

        int j, n, m, q, k, t;
        int h;
        int b;
        int delta = 0;

        n = INITIAL_N;
        h = b = 0;

        int bias = INITIAL_BIAS;

        /* copy basic code points to output */
        for (j = 0; j < s.length(); ++j) {
            // h counts chars already handled; after this loop b keeps the number of basic chars.
            if (isBasic(s.charAt(j))) {
                result.append((char) (s.charAt(j)));
                ++h;
            }
        }

        /* copy delimiter to output */
        if ((b = h) > 0)
            result.append((char) DELIMITER);

        /* main encoding loop */
        while (h < s.length()) {
            // Finds m, the smallest char value not yet handled (not below n).
            m = MAXINT;

            for (j = 0; j < s.length(); ++j) {
                if (s.charAt(j) >= n && s.charAt(j) < m)
                    m = s.charAt(j);
            }

            // Ensures delta + (m - n) * (h + 1) cannot exceed MAXINT.
            if (m - n > (MAXINT - delta) / (h + 1))
                throw new Exception("OVERFLOW");

            // Skipping from n to m passes over h + 1 insertion positions for each value in
            // between.
            delta = delta + (m - n) * (h + 1);

            n = m;

            // Chars below n have been placed and advance delta by one; each char equal to n writes
            // the current delta.
            for (j = 0; j < s.length(); ++j) {
                if (s.charAt(j) < n) {
                    ++delta;

                    if (delta == 0)
                        throw new Exception("OVERFLOW");
                }

                if (s.charAt(j) == n) {
                    for (q = delta, k = BASE; ; k += BASE) {

                        // Threshold is bias-dependent and clamped to 1..26; a digit below it ends
                        // the number. For example, delta 5 with bias 72 writes 'f' (digit 5,
                        // leaving 0), then 'a' (0).
                        t = (k <= bias) ? TMIN : ((k >= bias + TMAX) ? TMAX : k - bias);

                        if (q < t)
                            break;

                        result.append((char) digit2codepoint(t + ((q - t) % (BASE - t))));

                        q = (q - t) / (BASE - t);
                    }

                    result.append((char) digit2codepoint(q));

                    // The first adaptation divides by DAMP rather than 2, giving the first delta a
                    // smaller bias.
                    bias = adapt(delta, h + 1, (h == b) ? true : false);

                    delta = 0;

                    ++h;
                }
            }

            // Moves past value n; the added one counts the step to the next value.
            ++delta;
            ++n;
        }

        return result.toString();
    }

    public static String decode(String s) throws Exception {
        StringBuilder result = new StringBuilder();

        int bias = INITIAL_BIAS;

        int n = INITIAL_N;

        int j = 0;
        int k;
        int t;
        int pos;

        // The basic prefix ends at the last '-'; a '-' at index 0 or no '-' at all means every
        // char is a digit.
        if ((pos = s.lastIndexOf(DELIMITER)) > 0) {
            for (j = 0; j < pos; ++j) {
                if (!isBasic(s.charAt(j)))
                    throw new Exception("BAD_INPUT");
                result.append(s.charAt(j));
            }

            ++pos;
        } else
            pos = 0;

        // in is the running insertion state, and j + 1 is the output length once the next char is
        // inserted; j starts at the prefix length.
        for (int in = 0; pos < s.length(); ++j) {
            int oldi = in;
            int w = 1;
            int digit;

            for (k = BASE; ; k += BASE) {
                // Running out of input in the middle of a number is rejected.
                if (pos == s.length())
                    throw new Exception("BAD_INPUT");

                digit = codepoint2digit(s.charAt(pos++));

                if (digit > (MAXINT - in) / w)
                    throw new Exception("OVERFLOW");

                in = in + digit * w;

                t = (k <= bias) ? TMIN : ((k >= bias + TMAX) ? TMAX : k - bias);

                if (digit < t)
                    break;

                // Each later digit weighs (BASE - t) times more than the one before.
                w = w * (BASE - t);

            }

            bias = adapt(in - oldi, j + 1, (oldi == 0));

            if (in / (j + 1) > MAXINT - n)
                throw new Exception("OVERFLOW");

            // The quotient advances the char value and the remainder gives the position; with j +
            // 1 = 3 and in = 7, n grows by 2 and the char goes at index 1.
            n = n + in / (j + 1);

            in = in % (j + 1);

            result.insert(in, (char) n);

            // The next search starts just after the char that was inserted.
            ++in;

        }

        return result.toString();

    }


    public static int adapt(int delta, int numpoints, boolean firsttime) {
        int k;

        // Example: adapt(1000, 2, false) halves to 500, adds 250 to reach 750, divides by 35 once
        // to 21 with k = 36, and returns 36 + 756 / 59 = 48.
        delta = firsttime ? (delta / DAMP) : (delta / 2);
        delta += delta / numpoints;

        // Loop limit is (35 * 26) / 2 = 455, and each division adds BASE to k.
        for (k = 0; delta > (((BASE - TMIN) * TMAX) / 2); k += BASE) {
            delta /= (BASE - TMIN);
        }
        return (k + ((BASE - TMIN + 1) * delta) / (delta + SKEW));
    }

    public static int digit2codepoint(int d) throws Exception {
        if (d < 26) {
            // Digits 0..25 map to 'a'..'z' and 26..35 map to '0'..'9'; encoding never emits
            // uppercase letters.
            return (d + 'a');
        } else if (d < 36) {
            return (d - 26) + '0';
        } else {
            throw new Exception("BAD_INPUT");
        }
    }

    /**
     * returns digit value of cp, throws BAD_INPUT if cp is out of range
     */
    public static int codepoint2digit(int cp) throws Exception {
        // Inverse of digit2codepoint; uppercase letters and all other chars throw BAD_INPUT.
        if (cp >= '0' && cp - '0' < 10) {
            return cp - '0' + 26;
        } else if (cp >= 'a' && cp - 'a' < 26) {
            return cp - 'a';
        } else {
            throw new Exception("BAD_INPUT");
        }
    }

    /**
     * basic code point: < 0x80
     */
    public static boolean isBasic(char cp) {
        return cp < 0x80;
    }
}
