/*
 * Tests VersionController under Robolectric. ShadowVersionController keeps what would go to the
 * native library, the activity's memory info is set through a shadow, and LocalServer answers HTTP
 * DNS lookups and records posts. The cases cover handing app data on, counting script calls, RSA
 * and gzip output decrypted with the matching private key, and posting by way of the resolved
 * address.
 */
package org.egret.launcher.versioncontroller1_0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VersionControllerTest {
    /**
     * Undoes the blockwise encryption. Keys from KeyPairGenerator default to 2048 bits, so every
     * cipher block is 256 bytes and the plain chunks are joined in order.
     */
    private static byte[] decrypt(String base64, KeyPair keys) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] encrypted = Base64.getDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += 256) {
            out.write(cipher.doFinal(encrypted, offset, 256));
        }
        return out.toByteArray();
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp-mdpi")
    public void sendDataHandsOnAndKeepsTheContextForDeviceInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000;
        info.availMem = 1000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        // The context given here is kept: getScreenSize and getRAMMemory take no context, yet they
        // report this activity's screen and memory.
        VersionController.sendData("app-1", "key-1", activity);

        assertEquals("app-1", ShadowVersionController.appId);
        assertEquals("key-1", ShadowVersionController.publicKey);
        // 480 by 640 pixels at 160 dpi: 3 by 4 inches
        assertEquals("5.0", VersionController.getScreenSize());
        // Total memory, then available memory, joined by a comma, as set on the shadowed
        // ActivityManager.
        assertEquals("4000,1000", VersionController.getRAMMemory());
    }

    @Test
    public void scriptCallsAreCountedAndReported() {
        // The text before the first bar is dropped and each remaining name starts at 0; the two
        // accepted strings allow either order of the names.
        VersionController.setExternalInterfaceNames("skipped|login|pay");
        assertTrue(Set.of("|2|login|0|pay|0", "|2|pay|0|login|0").contains(ShadowVersionController.funcInfo));
        VersionController.onExternalInterfaceCalled("pay");
        VersionController.onExternalInterfaceCalled("pay");
        assertTrue(Set.of("|2|login|0|pay|2", "|2|pay|2|login|0").contains(ShadowVersionController.funcInfo));
        // Cleared so the next check can tell whether a report was made; calling a name that is not
        // tracked leaves it null.
        ShadowVersionController.funcInfo = null;
        VersionController.onExternalInterfaceCalled("skipped");
        assertNull(ShadowVersionController.funcInfo);
    }

    @Test
    public void encryptedDataDecryptsWithThePrivateKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String encrypted = RSAUtils.encryptBase64DataWithPublicKey("版本 1.0", publicKey);
        assertEquals("版本 1.0", new String(decrypt(encrypted, keys), StandardCharsets.UTF_8));
        // A seeded 16000-bit number in base 36 is about 3100 characters, long enough that the
        // gzipped result needs more than one RSA block, as the next assertion checks.
        String report = new BigInteger(16000, new Random(7)).toString(36);
        encrypted = VersionController.gzipString(report, publicKey);
        assertTrue(Base64.getDecoder().decode(encrypted).length > 256);
        // Decrypt first, then gunzip, because gzipString compresses before it encrypts.
        byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(decrypt(encrypted, keys))).readAllBytes();
        assertEquals(report, new String(unzipped, StandardCharsets.UTF_8));

        String badKey = Base64.getEncoder().encodeToString("not a key".getBytes(StandardCharsets.UTF_8));
        // Bytes that are not an X.509 key give an empty string from both methods rather than an
        // exception.
        assertEquals("", RSAUtils.encryptBase64DataWithPublicKey("data", badKey));
        assertEquals("", VersionController.gzipString("data", badKey));
    }

    @Test
    public void httpPostGoesToTheAddressHttpDnsAnswers() throws Exception {
        LocalServer server = new LocalServer();
        System.setProperty("egret.httpdns.address", server.address());
        try {
            String port = server.address().substring(server.address().indexOf(':'));
            VersionController.httpPost("http://localhost" + port + "/stat", "data=abc", false);
            assertArrayEquals(new String[] {"/stat", "127.0.0.1" + port, "data=abc"}, server.awaitRequest(10000));

            VersionController.httpPost("http://localhost" + port + "/stat", "data=abc", true);
            assertNull(server.awaitRequest(1000));
        } finally {
            // Clearing the property and stopping the server keep later tests from looking up names
            // through a stopped server.
            System.clearProperty("egret.httpdns.address");
            server.stop();
        }
    }
}
