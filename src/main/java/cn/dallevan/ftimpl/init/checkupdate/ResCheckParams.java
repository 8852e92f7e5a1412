package cn.dallevan.ftimpl.init.checkupdate;

import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "res.game.check"; the game's version goes in the client block.
 */
public class ResCheckParams extends BaseParams {
}
