package cn.dallevan.aclog.log;

import cn.dallevan.aclog.logging.Logger;

import java.util.Map;

/**
 * Named logger over {@link Logger}: the level comes from the config entry for the name (or its
 * longest prefix) when the NGLog is created. Each method calls the Logger directly, so the tag
 * Logger takes from the stack is the caller's.
 */
public class NGLog {

    private final Logger logger;

    private NGLog(Logger logger) {
        this.logger = logger;
    }

    public static NGLog createNGLog(String name) {
        return new NGLog(Logger.getLogger(name));
    }

    /**
     * Adds name-to-level entries, e.g. "cn.melbenex.sdk" to "DEBUG", for NGLogs created later.
     */
    public static void loadConfig(Map<String, String> config) {
        Logger.putConfig(config);
    }

    public boolean isDebug() {
        return logger.isDebugEnabled();
    }

    public void d(String format, Object... args) {
        logger.debug(format, args);
    }

    public void i(String format, Object... args) {
        logger.info(format, args);
    }

    public void w(Object message, Object... args) {
        if (message instanceof Throwable) {
            logger.warnThrowable((Throwable) message);
        } else {
            logger.warn(String.valueOf(message), args);
        }
    }

    public void e(Object message, Object... args) {
        if (message instanceof Throwable) {
            logger.errorThrowable((Throwable) message);
        } else {
            logger.error(String.valueOf(message), args);
        }
    }
}
