package org.egret.runtime.component.device;

/**
 * Stand-in for the game runtime's memory reporter, which is not part of this project: it only
 * counts the reports asked for.
 */
public class MemoryUsageInfo {
    public static int reports;

    public static void a() {
        reports++;
    }
}
