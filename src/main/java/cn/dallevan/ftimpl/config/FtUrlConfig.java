package cn.dallevan.ftimpl.config;

import cn.dallevan.base.file.FilePath;

/**
 * Where the SDK's shipped files sit in the assets.
 */
public class FtUrlConfig {
    /**
     * The local config: the RSA public key that wraps the first requests ("key", as
     * "<version>:<base64 key>") and the route to the platform server.
     */
    public static final FilePath CONFIG_FILE = new FilePath("dallevan/config.json");

    /**
     * The game's pay callback URL.
     */
    public static final FilePath CALLBACK_URL_ASSET = new FilePath("dallevan/callback");
}
