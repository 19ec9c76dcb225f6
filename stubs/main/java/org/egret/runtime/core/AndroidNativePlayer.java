package org.egret.runtime.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.egret.runtime.launcherInterface.INativeInterface;

/**
 * Stand-in for the game runtime core (engine, renderer, native library), not part of this project:
 * the members NativePlayer calls, keeping what it is asked as plain state. It runs no script.
 */
public class AndroidNativePlayer {
    public static AndroidNativePlayer current;
    public static final HashMap<String, INativeInterface> interfaces = new HashMap<>();
    /** Calls into the game script, each as {function, json}. */
    public static final List<String[]> scriptCalls = new ArrayList<>();

    public final FrameLayout a;
    public final HashMap<String, String> options;
    public boolean paused;
    public boolean exiting;
    public int cacheCleans;

    public AndroidNativePlayer(Context context, HashMap<String, String> options) {
        a = new FrameLayout(context);
        this.options = options;
    }

    public static void a(AndroidNativePlayer player) {
        current = player;
    }

    public static void a(String name, INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public static void a(String function, String json) {
        scriptCalls.add(new String[] {function, json});
    }

    public void h() {
        paused = true;
    }

    public void g() {
        paused = false;
    }

    public void a() {
        exiting = true;
    }

    /** No game cache exists here: only notes that a clean was asked for. */
    public void i() {
        cacheCleans++;
    }

    public String[] j() {
        return new String[] {"stand-in 1.0"};
    }
}
