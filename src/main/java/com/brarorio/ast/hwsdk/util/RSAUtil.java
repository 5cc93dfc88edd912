/*
 * Applies RSA with PKCS#1 v1.5 padding to inputs of any length. rsaEncode builds a public key from
 * the hex modulus and publicExponent fields, encrypts the text's bytes in 117-byte chunks and
 * Base64-encodes the joined blocks. rsaDecode reverses this with a private key from modulus and
 * privateExponet, working in 128-byte blocks. The key fields are public and mutable and are read
 * on every call, so a change applies to the next call. The two block sizes must match the key
 * length for the chunks to line up.
 */
package com.brarorio.ast.hwsdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    public static String modulus = "81587BDAB5B7665F0711D816EF0779F3DE92788DEED39E2539C74AD2C9125133C3773AF04F5AF2C1BCB6CC15EAF202D0D89E14B28EC2FADA0122899F486184AFA5BF50FA729081E2D367DDDE21F5903EC75DDA0ED184781956305AA33DEFF43E6EEAEB212823D5021F1520041B42B36843209A466DC4C099388A183394986581";
    public static String privateExponet = "";
    public static String publicExponent = "10C5B";

    /*
  获取公钥
   */
    private static PublicKey getPublicKey(String modulus, String publicExponent) throws Exception {
        // The hex strings are parsed in base 16 into the modulus and exponent of the key spec.
        BigInteger b1 = new BigInteger(modulus, 16);//转为大整数形式
        BigInteger b2 = new BigInteger(publicExponent, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
        KeyFactory keyFactory = null;
        keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /*
    获取私钥
     */
    private static PrivateKey getPrivateKey(String modulus, String privateExponet) throws Exception {
        BigInteger b1 = new BigInteger(modulus, 16);//转为大整数形式
        BigInteger b2 = new BigInteger(privateExponet, 16);
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(b1, b2);
        KeyFactory keyFactory = null;
        keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /*
    加密
     */
    public static String rsaEncode(String text) throws Exception {
        PublicKey key = getPublicKey(modulus, publicExponent);
        // ECB here only means each chunk is encrypted on its own with the same key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = text.getBytes();
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int count = 0;
        // 300 bytes become chunks of 117, 117 and 66; with a 1024-bit key each becomes a 128-byte
        // block, 384 bytes in total. doFinal resets the cipher, so it can be reused for the next
        // chunk.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            count++;
            offSet = count * MAX_ENCRYPT_BLOCK;
        }
        byte[] encrptData = out.toByteArray();
        out.close();
        // Base64.DEFAULT inserts line breaks, and decoding with DEFAULT accepts them.
        return Base64.encodeToString(encrptData, Base64.DEFAULT);

    }

    /*
    解密
     */
    public static String rsaDecode(String data) throws Exception {
        // The input must be Base64 of whole ciphertext blocks, as rsaEncode produces.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        PrivateKey key = getPrivateKey(modulus, privateExponet);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        int inputLen = bytes.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(bytes, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(bytes, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        // Decodes with the default charset, matching the getBytes call in rsaEncode on the same
        // platform.
        return new String(decryptedData);
    }

    /*
    RSA算法，密钥长1024的时候，最多编码117个字节，解码最多128个字节
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;//编码时byte[]数组的最大长度
    private static final int MAX_DECRYPT_BLOCK = 128;//解码时的最大长度

    /**
     * Demo that prints the Base64 ciphertext of a sample string, then the result of passing it to
     * rsaDecode.
     */
    public static void main(String[] args) throws Exception {
        String data = "hello world !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
        String encoded = rsaEncode(data);
        System.out.println(encoded);
        System.out.println(rsaDecode(encoded));
    }
}
