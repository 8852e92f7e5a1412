/*
 * Holds one public, mutable name and value string pair.
 */
package device.info;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String str, String str2) {
        this.name = str;
        this.value = str2;
    }
}
