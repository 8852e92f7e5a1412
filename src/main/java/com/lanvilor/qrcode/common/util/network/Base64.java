/*
 * Converts between raw bytes and Base64 text using the alphabet A–Z, a–z, 0–9, '+', '/' with '='
 * padding. decode strips trailing whitespace and '=' signs and turns each remaining character into
 * a 6-bit value. It packs every four values into three bytes in an oversized scratch buffer, then
 * copies out only the filled prefix. encode emits four characters per 3-byte group, can add a '\n'
 * after each 76 characters, and finishes a 1- or 2-byte remainder with '=' padding; the only
 * shared state is the constant alphabet table.
 */
package com.lanvilor.qrcode.common.util.network;

import java.io.UnsupportedEncodingException;

/**
 * <p/>
 * Base64编/解码类
 * <p/>
 */
public class Base64 {
    /**
     * Indexed by a 6-bit value 0..63; decoding does not use it but inverts it with character-range
     * arithmetic instead.
     */
    static private final byte[] map =
            {
                    (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
                    (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
                    (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
                    (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
                    (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
                    (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
                    (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
                    (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
            };

    static public byte[] decode(byte[] data) {
        // Decodes the whole array; passing null fails on data.length with a NullPointerException.
        return decode(data, data.length);
    }

    static public byte[] decode(byte[] data, int dataLen) {
        // Upper bound on output size from the raw length, e.g. dataLen 8 gives 6; fewer than 4 raw
        // bytes always yields an empty array.
        int len = dataLen / 4 * 3;
        if (len == 0) {
            return new byte[0];
        }
        byte[] out = new byte[len];

        int shift;
        int accum;
        int value;
        int index = 0;

        // 去掉末尾的空白字符，并统计'='填充的个数
        int padding = 0;
        // Walks backward over whitespace and '=' until another character is found, e.g. "QQ==\n"
        // leaves dataLen 2 with padding 2.
        while (dataLen > 0) {
            switch (data[dataLen - 1]) {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    dataLen--;
                    continue;

                case '=':
                    padding++;
                    dataLen--;
                    continue;

                default:
                    break;
            }
            // Reached only from the default case; the other cases use continue to keep trimming.
            break;
        }
        // Input made only of whitespace and '=' decodes to an empty array.
        if (dataLen == 0) {
            return new byte[0];
        }

        shift = 0;
        accum = 0;

        // Whitespace inside the data is skipped, but any other character outside the alphabet
        // makes the method return null rather than throw.
        for (int ix = 0; ix < dataLen; ix++) {
            int c = data[ix];

            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }

            if (c >= 'A' && c <= 'Z') {
                // Offsets map each range onto its table position: 'A' is 0, 'a' (97) minus 71 is
                // 26, '0' (48) plus 4 is 52.
                value = c - 65; // 'A';
            } else if (c >= 'a' && c <= 'z') {
                value = c - 71; // 'a'-26;
            } else if (c >= '0' && c <= '9') {
                value = c + 4; // '0'+52;
            } else if (c == '+') {
                value = 62;
            } else if (c == '/') {
                value = 63;
            } else {
                return null;
            }

            // accum is never cleared; older bits move above bit 23 and are dropped by the
            // 0xFF0000, 0xFF00 and 0xFF masks.
            accum <<= 6;
            accum |= value;
            // 每4个字符输出3个字节
            if (shift % 4 == 3) {
                // shift counts accepted characters, so this fires on every fourth, when the low 24
                // bits hold four 6-bit values.
                out[index++] = (byte) ((accum & 0xFF0000) >> 16);
                out[index++] = (byte) ((accum & 0xFF00) >> 8);
                out[index++] = (byte) (accum & 0xFF);
            }
            shift++;
        }

        if (padding > 0) {
            // Shifting by 6 per missing character aligns a short final group as if it were full,
            // e.g. "QQ==": accum 0x410 shifted 12 becomes 0x410000, giving byte 0x41.
            accum <<= 6 * padding;
            out[index++] = (byte) ((accum & 0xFF0000) >> 16);

            if (padding == 1) {
                out[index++] = (byte) ((accum & 0xFF00) >> 8);
            }
        }

        // Trims the scratch buffer to the bytes actually written.
        byte[] result = new byte[index];
        System.arraycopy(out, 0, result, 0, index);
        return result;
    }

    static public String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return encode(data, charsetName, true);
    }

    /**
     *
     * @param data
     * @param charsetName 传null的话，Charset会默认是："US-ASCII"
     * @param insertLineBreaks 是否添加换行符
     * @return
     * @throws UnsupportedEncodingException
     */
    static public String encode(byte[] data, String charsetName, boolean insertLineBreaks) throws UnsupportedEncodingException {
        // Estimate plus slack for padding and newlines, e.g. 57 input bytes give 76 + 4 = 80 slots
        // for 76 characters and one '\n'.
        int retSpace = 4 * data.length / 3;

        // 换行符以及'='填充所需的额外空间
        int appdSpace = retSpace / 76 + 3;

        byte[] outTmp = new byte[retSpace + appdSpace];

        int current;
        // Largest multiple of 3 not above the length, e.g. 7 gives 6 with one byte left over.
        int max = data.length - (data.length % 3);
        int index;
        int ix;
        int lineCount = 0;
        for (ix = 0, index = 0; ix < max; ix += 3) {
            // Masking with 0xFF turns the signed byte into 0..255 so right shifts bring in no sign
            // bits.
            current = data[ix] & 0xFF;
            outTmp[index++] = map[current >> 2];
            current = (current & 0x03) << 4;

            current |= (data[ix + 1] & 0xFF) >> 4;
            outTmp[index++] = map[current];
            current = (data[ix + 1] & 0x0F) << 2;

            current |= (data[ix + 2] & 0xFF) >> 6;
            outTmp[index++] = map[current];
            current = (data[ix + 2] & 0x3F);

            outTmp[index++] = map[current];

            // 每76个字符插入换行符
            int tempPos = index - lineCount;
            if ((tempPos) % 76 == 0 && index != 0 && insertLineBreaks) {
                outTmp[index] = (byte) '\n';
                lineCount++;
                index++;
            }
        }

        switch (data.length % 3) {
            case 0:
                break;
            case 1:
                // One leftover byte gives two characters (its last 2 bits padded with zeros) and
                // "==", e.g. 0x41 becomes "QQ==".
                current = data[ix] & 0xFF;
                outTmp[index++] = map[current >> 2];
                current = (current & 0x03) << 4;
                outTmp[index++] = map[current];
                outTmp[index++] = '=';
                outTmp[index++] = '=';
                break;
            case 2:
                current = data[ix] & 0xFF;
                outTmp[index++] = map[current >> 2];
                current = (current & 0x03) << 4;
                // ++ix moves to the second leftover byte, which is read again for its low 4 bits.
                current |= (data[++ix] & 0xFF) >> 4;
                outTmp[index++] = map[current];
                current = (data[ix] & 0x0F) << 2;
                outTmp[index++] = map[current];
                outTmp[index++] = '=';
                break;
            default:
        }


        // The output bytes are all ASCII; a null charset falls back to US-ASCII, and an unknown
        // name throws UnsupportedEncodingException.
        return new String(outTmp, 0, index, charsetName == null ? "US-ASCII" : charsetName);
    }

}
