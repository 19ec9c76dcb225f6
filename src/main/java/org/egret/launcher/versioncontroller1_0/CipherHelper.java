/*
 * Converts bytes to Base64 text and back with Android's codec, and encrypts data with an RSA
 * public key given as X.509 bytes. encrypt cuts the input into chunks that each fit one PKCS#1
 * v1.5 block, then joins the encrypted blocks in order.
 */
package org.egret.launcher.versioncontroller1_0;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

final class CipherHelper
{
    static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // RSA with an X.509 public key, block by block when the data is longer than one block
    static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit modulus gives 256 - 11 =
        // 245 data bytes per chunk.
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        // The do-while runs at least once, so empty data still gives one encrypted block.
        do {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            offset += blockSize;
        } while (offset < data.length);
        return out.toByteArray();
    }
}
