/*
 * Runs the launcher-side calls once under Robolectric and prints what reaches the other side after
 * each step. A NativePlayer is started on a test activity, shown, and sent script calls, lifecycle
 * and memory events. VersionController then hands app data on, counts script calls, and posts
 * encrypted device data. One LocalServer is set as the egret.httpdns.address property before any
 * request, and the same server receives that post.
 */
package org.egret;

import static java.lang.System.out;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.view.View;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.egret.launcher.versioncontroller1_0.LocalServer;
import org.egret.launcher.versioncontroller1_0.ShadowVersionController;
import org.egret.launcher.versioncontroller1_0.VersionController;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's part, under Robolectric: mvn -B -q test -Dtest=LauncherExample */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        out.println("activity: " + activity);
        LocalServer server = new LocalServer();
        System.setProperty("egret.httpdns.address", server.address());
        out.println("HTTP DNS and report server: " + server.address());

        INativePlayer player = new NativePlayer();
        // The handler is registered before initAndSetCurrent, an order NativePlayerTest shows to
        // work; it only prints what it is sent.
        player.setRuntimeInterface("sendToNative", message -> out.println("launcher got: " + message));
        HashMap<String, String> options = new HashMap<>();
        options.put("gameUrl", "http://localhost/game/index.html");
        player.initAndSetCurrent(activity, options);
        // initAndSetCurrent makes the new runtime the static current one, and its state is read
        // through that below.
        AndroidNativePlayer runtime = AndroidNativePlayer.current;
        out.println("runtime started with " + runtime.options + ", interfaces " + AndroidNativePlayer.interfaces.keySet());
        activity.setContentView((View) player.getFrameLayout());
        out.println("shown in: " + ((View) player.getFrameLayout()).getParent());
        player.callEgretInterface("onLaunch", "{\"level\":1}");
        out.println("script calls: " + Arrays.deepToString(AndroidNativePlayer.scriptCalls.toArray()));
        player.pause();
        out.println("paused: " + runtime.paused);
        player.resume();
        out.println("paused after resume: " + runtime.paused);
        player.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        out.println("memory reports: " + MemoryUsageInfo.reports);
        out.println("runtime versions: " + Arrays.toString(player.getRuntimeVersions()));
        player.cleanGameCache();
        out.println("cache cleans: " + runtime.cacheCleans);

        // A fresh key pair is made each run; getEncoded gives the X.509 form that the encryption
        // expects, sent as Base64 text.
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        String publicKey = Base64.getEncoder().encodeToString(key);
        VersionController.sendData("demo-app", publicKey, activity);
        out.println("native got appId: " + ShadowVersionController.appId);
        // The name before the first bar is not counted, so only onLaunch and onPay are tracked,
        // each starting from 0.
        VersionController.setExternalInterfaceNames("skipped|onLaunch|onPay");
        VersionController.onExternalInterfaceCalled("onLaunch");
        out.println("native got funcInfo: " + ShadowVersionController.funcInfo);
        String device = VersionController.getScreenSize() + "," + VersionController.getRAMMemory();
        out.println("screen inches, RAM total, available: " + device);
        String url = "http://localhost" + server.address().substring(server.address().indexOf(':')) + "/stat";
        // With false the post arrives; with true, VersionControllerTest sees no request within a
        // second.
        VersionController.httpPost(url, "data=" + VersionController.gzipString(device, publicKey), false);
        // Waits up to 10 seconds and prints null if nothing arrived.
        out.println("server received: " + Arrays.toString(server.awaitRequest(10000)));
        server.stop();

        player.setGameExiting(true);
        out.println("exiting: " + runtime.exiting);
    }
}
