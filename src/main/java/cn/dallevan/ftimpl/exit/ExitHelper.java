package cn.dallevan.ftimpl.exit;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.export.SDKEventKey;

/**
 * Ends the game from inside the SDK (e.g. a forced update the player turned down): the logs are
 * closed and the game is told to exit (event 8), as a confirmed exit does.
 */
public class ExitHelper {

    public static void exitGame() {
        LogHelper.exit();
        EventPublisher.instance().publish(SDKEventKey.ON_EXIT_CONFIRMED);
    }
}
