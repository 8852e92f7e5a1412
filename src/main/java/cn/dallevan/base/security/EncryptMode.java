package cn.dallevan.base.security;

/**
 * How a request body was packed before encryption: RA plain, GZ_RA gzipped first. The reply is
 * packed the same way.
 */
public enum EncryptMode {
    RA,
    GZ_RA
}
