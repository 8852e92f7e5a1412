/*
 * Holds the current message scene and notifies the registered listeners only when setScene changes
 * it; the scene starts at SCENE_NONE.
 */
package cn.dallevan.ftimpl.message.modules;

import java.util.HashSet;
import java.util.Set;

public class MsgSceneCtrl {

    /**
     * Uses a HashSet, so adding a listener twice keeps one entry and the notification order is
     * unspecified.
     */
    private Set<OnSceneChangeListener> listeners = new HashSet<>();

    private int currentScene = Scene.SCENE_NONE;

    /**
     * 设置场景
     * @param scene 场景
     */
    public void setScene(int scene) {
        boolean isUpdate = scene != currentScene;

        // Assigned before notifying, so a listener that calls getScene sees the new scene.
        currentScene = scene;

        if (isUpdate) {
            // If a listener adds or removes listeners inside its callback, this iteration throws
            // ConcurrentModificationException.
            for (OnSceneChangeListener l : listeners) {
                l.onSceneChanged(scene);
            }
        }
    }

    public void addListener(OnSceneChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSceneChangeListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public int getScene() {
        return currentScene;
    }

    /**
     * 消息场景
     */
    public interface Scene {
        int SCENE_BEFORE_LOGIN = 1;
        int SCENE_AFTER_LOGIN_SUCCESS = 2;
        int SCENE_IN_GAME = 3;
        int SCENE_NONE = -1;
    }

    /**
     * 场景变更回调
     */
    public interface OnSceneChangeListener  {
        void onSceneChanged(int scene);
    }
}
