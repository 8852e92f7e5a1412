package com.torbenix.fenvevio;

/**
 * Runs Lua callbacks on the thread that owns the Lua state.
 */
public interface LuaCallbackHandler {
    void post(Runnable runnable);
}
