/*
 * Encrypts a string's UTF-8 bytes with a Base64-encoded key through CipherHelper and returns the
 * ciphertext as Base64.
 */
package org.egret.launcher.versioncontroller1_0;

public final class RSAUtils
{

    private static String algorithm = "RSA";

    /**
     * RSA公钥加密
     *
     * @param data 加密数据
     * @param stringKey Base64编码的公钥
     * @return 加密的Base64字符串
     */
    public static String encryptBase64DataWithPublicKey(String data, String stringKey) {
        byte[] keyBytes = CipherHelper.decodeBase64(stringKey);
        String baseStr = "";
        byte[] encryptedBytes;
        try {
            encryptedBytes = CipherHelper.encrypt(data.getBytes("UTF-8"), keyBytes);
        } catch (Exception e) {
            // A failure inside the try returns the empty string instead of throwing.
            return baseStr;
        }
        baseStr = CipherHelper.encodeBase64(encryptedBytes);
        return baseStr;
    }
}
