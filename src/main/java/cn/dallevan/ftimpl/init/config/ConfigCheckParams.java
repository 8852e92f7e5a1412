package cn.dallevan.ftimpl.init.config;

import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "system.config.check"; the init sequence sends no params, only the client block.
 */
public class ConfigCheckParams extends BaseParams {
}
