package com.torbenix.fenvevio;

/**
 * Delivers a message to the game's JavaScript (MainActivity hands it to the player's sendToJS).
 */
public interface JSHandler {
    void sendToJS(String message);
}
