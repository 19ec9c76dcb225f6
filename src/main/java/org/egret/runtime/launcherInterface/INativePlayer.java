/*
 * Sets out how a launcher drives a loaded game runtime. The launcher starts the runtime with a
 * context and string options, then shows its view, forwards lifecycle and memory events, and
 * passes messages to and from the game script by name.
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;

import java.util.HashMap;

/**
 * What the launcher app calls on the game runtime it loads.
 */
public interface INativePlayer {
    void initAndSetCurrent(Context context, HashMap<String, String> options);

    Object getFrameLayout();

    void cleanGameCache();

    void pause();

    void resume();

    void setGameExiting(boolean exiting);

    void setRuntimeInterface(String egretNativeInterfaceName, INativeInterface nativeRuntimeInterface);

    void callEgretInterface(String targetFunction, String jsonData);

    String[] getRuntimeVersions();

    void onTrimMemory(int level);
}
