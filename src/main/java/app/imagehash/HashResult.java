/*
 * Holds one image's hash with its file path and timestamp. computeHash fills in average afterward,
 * and toString renders hash, path and timestamp as text.
 */
package app.imagehash;

import app.common.StringDecoder;

public class HashResult {

    public HashResult(String hash, String path, long timestamp, String albumName) {
        this.hash = hash;
        this.path = path;
        this.timestamp = timestamp;
    }

    /**
     * Mean grayscale of the hashed thumbnail; the constructor leaves it 0 until computeHash
     * assigns it.
     */
    public int average;
    public String hash;
    public String path;
    public long timestamp;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringDecoder.decode("")).append(hash).append("'")
                .append(StringDecoder.decode("")).append(path).append("'")
                .append(StringDecoder.decode("")).append(timestamp).append("}");
        return sb.toString();
    }
}
