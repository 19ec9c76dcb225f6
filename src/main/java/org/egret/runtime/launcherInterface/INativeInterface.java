package org.egret.runtime.launcherInterface;

/**
 * Implemented by the launcher: receives the messages the game script sends under one name.
 */
public interface INativeInterface {
    /**
     * Registered under a name through INativePlayer.setRuntimeInterface.
     */
    void callback(String message);
}
