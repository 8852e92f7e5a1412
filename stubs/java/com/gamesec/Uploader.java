// Stand-in for the game-security risk-data SDK (com.gamesec), which cannot be had: what the
// collector reports through, given by the game when it builds the collector.
package com.gamesec;

import java.util.Map;

public interface Uploader {
    void commitEvent(String type, Map<String, Object> data, boolean isSuccess);

    void commitEvent(String type, String data, boolean isSuccess);
}
