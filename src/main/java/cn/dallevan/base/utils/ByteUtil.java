package cn.dallevan.base.utils;

public class ByteUtil {

    /**
     * Reverses the bit order of each byte, e.g. 0x01 becomes 0x80 and 0x0F becomes 0xF0. Returns
     * a new array; null gives null.
     */
    public static byte[] reverseBit(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (Integer.reverse(data[i] & 0xff) >>> 24);
        }
        return out;
    }
}
