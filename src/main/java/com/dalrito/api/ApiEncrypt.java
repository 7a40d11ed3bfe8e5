/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using Base64 text for
 * transport. Both directions rebuild the same key and IV on every call through getSha256Hash,
 * which hashes a fixed seed with SHA-256 and splits the hex digest. That shared derivation is what
 * lets decryptData read back what encryptData produced. decryptData returns its input unchanged
 * when that input is not valid Base64 or does not decrypt, so plain values pass through it.
 * getBase64 is a separate helper that Base64-encodes an int's decimal digits with the padding
 * removed.
 */
package com.dalrito.api;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiEncrypt {

    public static String encryptData(String strData){
        String strReturnData = "";
        String[] strKeyIv = getSha256Hash();
        if(strKeyIv != null && strKeyIv.length == 2){
            String strKey = strKeyIv[0];
            String strIv = strKeyIv[1];

            //使用utf-8編碼轉換
            try {
                // The key and IV are the UTF-8 bytes of 16 hex characters each, so AES gets a
                // 16-byte key, AES-128, and the 16-byte IV that CBC needs.
                byte[] bytResult = encryptAes(strIv.getBytes("UTF-8"), strKey.getBytes("UTF-8"), strData.getBytes("UTF-8"));
                //處理加密後的byt[]轉換成String
                strReturnData = Base64.encodeToString(bytResult, Base64.DEFAULT).replace("\n", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Stays empty when getSha256Hash returns null or the UTF-8 conversion fails.
        return strReturnData;
    }

    public static String decryptData(String strEncryptData){
        try{
            // Bad Base64 throws IllegalArgumentException, which the outer catch turns into
            // returning the input unchanged.
            byte[] bytEncryptData = Base64.decode(strEncryptData, Base64.DEFAULT);
            String strReturnData = "";
            String[] strKeyIv = getSha256Hash();
            if(strKeyIv != null && strKeyIv.length == 2){
                String strKey = strKeyIv[0];
                String strIv = strKeyIv[1];

                try {
                    byte[] bytResult = decryptAes(strIv.getBytes("UTF-8"), strKey.getBytes("UTF-8"), bytEncryptData);

                    if(bytResult != null){
                        strReturnData = new String(bytResult, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty result means decryptAes returned null, so the original text is returned
                // as if it was never encrypted; a ciphertext whose plaintext is empty also lands
                // here.
                if(strReturnData.contentEquals("")){
                    return strEncryptData;
                } else {
                    return strReturnData;
                }
            }
            // Reached only when key derivation fails; unlike the other failure paths, this returns
            // an empty string, not the input.
            return "";
        } catch (IllegalArgumentException e){
            Log.e("ApiEncrypt","decryptData: "+ e.getMessage());
            return strEncryptData;
        }
    }

    @Nullable
    private static String[] getSha256Hash() {
        String strData = "KEY_SEED_PLACEHOLDER";
        String strDataEncrypt = encryptSha256(strData);

        String strKey = "";
        String strIv = "";

        if (strDataEncrypt != null) {
            // A SHA-256 digest is 32 bytes, formatted as 64 hex characters, so this check passes.
            // Characters 0 to 15 become the key, 16 to 31 the IV, and the rest go unused.
            if (strDataEncrypt.length() >= 32) {
                strKey = strDataEncrypt.substring(0, 16);
                strIv = strDataEncrypt.substring(16, 32);
            } else {
                return null;
            }
        } else {
            return null;
        }

        String[] strReturnData = {strKey, strIv};

        return strReturnData;
    }

    @Nullable
    private static String encryptSha256(String strData){
        byte[] bytSha256Data = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            bytSha256Data = digest.digest(strData.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The format width is two characters per byte and zero-padded, so leading zero bytes
        // survive: 32 bytes give exactly 64 characters.
        return bytSha256Data != null ? String.format("%0" + (bytSha256Data.length * 2) + "x", new BigInteger(1, bytSha256Data)) : null;
    }

    @Nullable
    private static byte[] encryptAes(byte[] IvParameterSpecBytes, byte[] secretKeySpecBytes, byte[] clearTextInputBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKeySpecBytes, "AES");
            Cipher cipher;
            // decryptAes must use this same transformation string, or decryption fails and
            // decryptData returns its input.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IvParameterSpecBytes));
            return cipher.doFinal(clearTextInputBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any cipher failure, such as a key of the wrong length, is printed and turned into null.
        return null;
    }

    @Nullable
    private static byte[] decryptAes(byte[] IvParameterSpecBytes, byte[] secretKeySpecBytes, byte[] encryptedBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKeySpecBytes, "AES");
            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IvParameterSpecBytes));
            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bad padding from a wrong key or damaged data ends here as null, which decryptData treats
        // as text that was never encrypted.
        return null;
    }

    //int轉換Base64
    public static String getBase64(int intData) {
        String strReturnData = "";
        try {
            // Base64.DEFAULT wraps lines and ends with a newline, so the newlines are stripped.
            // Example: 42 becomes the bytes of "42", then Base64 "NDI=".
            strReturnData = Base64.encodeToString(String.valueOf(intData).getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stripping the padding turns "NDI=" into "NDI"; likewise 1 gives "MQ==" and so "MQ".
        return strReturnData.replace("=","");
    }
}
