/*
 * Implements INativePlayer by forwarding each call to one AndroidNativePlayer held in a field, or
 * to that class's static methods. initAndSetCurrent must run first: pause, resume, getFrameLayout,
 * cleanGameCache, setGameExiting and getRuntimeVersions read the field and throw
 * NullPointerException while it is null.
 */
package org.egret.runtime.launcherInterface;

import android.content.ComponentCallbacks2;
import android.content.Context;

import java.util.HashMap;

import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.core.AndroidNativePlayer;

public class NativePlayer implements INativePlayer {
    private AndroidNativePlayer player;

    @Override
    public void initAndSetCurrent(Context context, HashMap<String, String> options) {
        // A second call replaces the earlier player in the field.
        player = new AndroidNativePlayer(context, options);
        AndroidNativePlayer.a(player);
    }

    @Override
    public Object getFrameLayout() {
        return player.a;
    }

    @Override
    public void cleanGameCache() {

        player.i();
    }

    @Override
    public void pause() {
        player.h();
    }

    @Override
    public void resume() {
        player.g();
    }

    @Override
    public void setGameExiting(boolean exiting) {
        player.a();
    }

    @Override
    public void setRuntimeInterface(String egretNativeInterfaceName, INativeInterface nativeRuntimeInterface) {
        // Static call that does not read the player field.
        AndroidNativePlayer.a(egretNativeInterfaceName, nativeRuntimeInterface);
    }

    @Override
    public void callEgretInterface(String targetFunction, String jsonData) {
        // Static call as well, so it also skips the player field.
        AndroidNativePlayer.a(targetFunction, jsonData);
    }

    @Override
    public String[] getRuntimeVersions() {
        return player.j();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only react while the app is running and memory is getting low
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                // Both low-memory levels fall through to this single call.
                MemoryUsageInfo.a();
                break;
            // Other levels, such as TRIM_MEMORY_UI_HIDDEN or TRIM_MEMORY_COMPLETE, do nothing.
            default:
                break;
        }
    }
}
