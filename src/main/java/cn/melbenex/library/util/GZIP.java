/*
 * Static helpers that gzip a string or byte array into a byte array and inflate gzip bytes back
 * into bytes or a string, all in memory. The string-taking compress methods encode the string and
 * delegate to compressToByte(byte[]); they return null for empty input or on an IOException. The
 * string-returning inflaters run their own read loops, while the byte-array forms throw
 * IOException to the caller.
 */
package cn.melbenex.library.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {
    private static final boolean DEBUG = false;
    private static String encode = "utf-8";
    
    public GZIP() {
    }
    
    public String getEncode() {
        return encode;
    }
    
    public void setEncode(String encode) {
        GZIP.encode = encode;
    }
    
    public static byte[] compressToByte(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                // getBytes() uses the platform default charset, so the compressed bytes depend on
                // the device setting.
                return compressToByte(str.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    
    public static byte[] compressToByte(String str, String encode) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so that case also ends in null.
                return compressToByte(str.getBytes(encode));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    
    public static byte[] compressToByte(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        
        byte[] gData;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // Closing the gzip stream writes the remaining deflated data and the gzip trailer into
            // bos. Reading bos before this would give a truncated stream.
            gzip.close();
            bos.close();
            gData = bos.toByteArray();
        } finally {
            if (gzip != null) {
                gzip.close();
            }
            
            if (bos != null) {
                bos.close();
            }
        }
        
        return gData;
    }
    
    public static String uncompressToStr(byte[] data) {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            
            try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
                byte[] buffer = new byte[256];
                
                int n;
                while((n = ungzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                ;
            }
            
            // The text is decoded with the platform default charset. After a swallowed
            // IOException, this is whatever was inflated before the error, possibly an empty
            // string.
            return out.toString();
        } else {
            return null;
        }
    }
    
    public static String uncompressToStr(byte[] data, String encode) {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            
            try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
                byte[] buffer = new byte[256];
                
                int n;
                while((n = ungzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                
                // Unlike the one-argument form, any read error or unknown charset name gives null
                // instead of partial text.
                return out.toString(encode);
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public static byte[] uncompressToByte(byte[] data) throws IOException {
        ByteArrayInputStream textByte = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzin = null;
        
        byte[] result;
        try {
            gzin = new GZIPInputStream(textByte);
            byte[] buffer = new byte[8192];
            
            int c;
            do {
                c = gzin.read(buffer);
                // read returns -1 only at end of stream, which ends the loop; a zero-length read
                // writes nothing and the loop reads again.
                if (c > 0) {
                    out.write(buffer, 0, c);
                }
            } while(c >= 0);
            
            result = out.toByteArray();
        } finally {
            if (gzin != null) {
                gzin.close();
            }
            
            if (out != null) {
                out.close();
            }
            
        }
        
        return result;
    }
}
