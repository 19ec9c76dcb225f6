/*
 * Checks that NativePlayer carries the launcher's calls to the runtime core, read back from
 * AndroidNativePlayer's public fields and static collections. Those statics outlive a single test,
 * so checks read the latest script call and compare memory reports with the count taken just
 * before each call.
 */
package org.egret.runtime.launcherInterface;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentCallbacks2;

import java.util.HashMap;

import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    private final INativePlayer player = new NativePlayer();

    private AndroidNativePlayer start() {
        HashMap<String, String> options = new HashMap<>();
        player.initAndSetCurrent(Robolectric.buildActivity(Activity.class).setup().get(), options);
        // Same instance, not just equal contents: the runtime holds the launcher's own options
        // map.
        assertSame(options, AndroidNativePlayer.current.options);
        return AndroidNativePlayer.current;
    }

    @Test
    public void startShowsTheCurrentRuntimeView() {
        AndroidNativePlayer runtime = start();
        // The launcher's view is the runtime's own layout object.
        assertSame(runtime.a, player.getFrameLayout());
    }

    @Test
    public void lifecycleAndCacheReachTheRuntime() {
        AndroidNativePlayer runtime = start();
        player.pause();
        assertTrue(runtime.paused);
        player.resume();
        assertFalse(runtime.paused);
        player.cleanGameCache();
        assertEquals(1, runtime.cacheCleans);
        player.setGameExiting(true);
        assertTrue(runtime.exiting);
    }

    @Test
    public void scriptBridgeWorksBeforeAndAfterStart() {
        INativeInterface iface = message -> { };
        // Registered before start: the interface is already stored under its name while no runtime
        // has been made by this test.
        player.setRuntimeInterface("sendToNative", iface);
        assertSame(iface, AndroidNativePlayer.interfaces.get("sendToNative"));
        start();
        player.callEgretInterface("onLogin", "{\"id\":1}");
        assertArrayEquals(new String[] {"onLogin", "{\"id\":1}"},
                AndroidNativePlayer.scriptCalls.get(AndroidNativePlayer.scriptCalls.size() - 1));
    }

    @Test
    public void runtimeVersionsComeFromTheRuntime() {
        assertArrayEquals(start().j(), player.getRuntimeVersions());
    }

    @Test
    public void memoryReportOnlyWhenRunningLowOrCritical() {
        int low = ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW;
        int critical = ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL;
        for (int level : new int[] {ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, low, critical,
                ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, ComponentCallbacks2.TRIM_MEMORY_COMPLETE}) {
            int before = MemoryUsageInfo.reports;
            player.onTrimMemory(level);
            // Only TRIM_MEMORY_RUNNING_LOW and TRIM_MEMORY_RUNNING_CRITICAL add a report;
            // moderate, UI hidden and complete leave the count as it was.
            assertEquals("level " + level, level == low || level == critical ? before + 1 : before, MemoryUsageInfo.reports);
        }
    }
}
