// Stand-in for the game-security risk-data SDK (com.gamesec), which cannot be had: where the
// collector asks the game for the game data it names (null when the game has none).
package com.gamesec;

public interface GameDataLoader {
    String query(String key);
}
