package cn.melbenex.sdk.crypto;

import java.util.Locale;

/**
 * How a request body is packed before encryption: RA as is, GZ_RA gzipped first. Written in
 * requests as "ra" / "gz_ra".
 */
public enum Encoding {
    RA,
    GZ_RA;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
