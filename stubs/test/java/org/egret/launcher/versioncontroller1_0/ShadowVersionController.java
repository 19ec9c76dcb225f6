package org.egret.launcher.versioncontroller1_0;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the runtime's native library, which implements VersionController's native methods
 * and is not part of this project: it keeps what it is handed.
 */
@Implements(VersionController.class)
public class ShadowVersionController {
    public static String appId;
    public static String publicKey;
    public static String funcInfo;

    @Implementation
    protected static int setDataToNative(String appId, String publicKey, Context context) {
        ShadowVersionController.appId = appId;
        ShadowVersionController.publicKey = publicKey;
        return 0;
    }

    @Implementation
    protected static void setFuncInfo(String funcInfo) {
        ShadowVersionController.funcInfo = funcInfo;
    }
}
