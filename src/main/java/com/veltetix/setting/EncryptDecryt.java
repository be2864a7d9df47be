/*
 * Encrypts a password with AES in ECB mode with PKCS7 padding from the "BC" provider, saves it as
 * an uppercase hex string in the "MoneyDroPSettings" preferences, and decrypts the saved value
 * back. The key is recomputed on every call as the MD5 digest of the device serial plus a fixed
 * phrase, so a saved value decrypts correctly only where the same serial is reported.
 * encryptPassword stores CRpassword and CTLENGTH together. dectyptPassword reads CRpassword, turns
 * the hex into bytes with toByte, and passes them to decrypt. Crypto failures are printed and turn
 * into an empty string instead of an exception.
 */
package com.veltetix.setting;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryt {

    private Context context;
    private final static String HEX = "0123456789ABCDEF";

    public EncryptDecryt(Context context) {
        this.context = context;
    }


    /**
     * Decodes the plaintext with the platform default charset, which is also how encryptPassword
     * encodes it. An empty result means either an empty stored password or one of the caught
     * failures, such as bad padding when the key differs from the one used to encrypt.
     */
    private String decrypt(byte[] raw, byte[] encrypted) {
        String clear;
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(encrypted);
            clear = new String(decrypted);
            return clear;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses encryptPassword: the saved hex string becomes bytes and is decrypted with the same
     * derived key.
     */
    public String dectyptPassword() {
        return decrypt(getSecretKey(), toByte(getCrPassword()));
    }

    private String getCrPassword() {
        return context.getSharedPreferences("MoneyDroPSettings", Context.MODE_PRIVATE).getString("CRpassword", "");
    }

    private int getCtLength() {
        return context.getSharedPreferences("MoneyDroPSettings", Context.MODE_PRIVATE).getInt("CTLENGTH", 0);
    }

    /**
     * Returns the hex ciphertext and saves it, or returns "" and saves nothing when a crypto step
     * fails. PKCS7 pads to whole 16-byte blocks, so a 5-byte password gives 16 bytes, 32 hex
     * characters and CTLENGTH 16, while a 16-byte password gives 32 bytes. A null campo throws a
     * NullPointerException, which is not caught.
     */
    public String encryptPassword(String campo) {
          byte[] encrypted;
        SecretKeySpec skeySpec = new SecretKeySpec(getSecretKey(), "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] clear = campo.getBytes();
            byte[] ciphertext = new byte[cipher.getOutputSize(clear.length)];
            // update writes the full blocks and doFinal writes the padded last block after them;
            // ctLength is the sum of the bytes from both.
            int ctLength = cipher.update(clear, 0, clear.length, ciphertext, 0);
            ctLength += cipher.doFinal(ciphertext, ctLength);
            encrypted = ciphertext;
            ciphertext = null;

            String encrypt = toHex(encrypted);

            //Salvo la password crittograffata
            Context settings = context;
            Editor editor = context.getSharedPreferences("MoneyDroPSettings", Context.MODE_PRIVATE).edit();
            editor.putInt("CTLENGTH", ctLength);
            editor.putString("CRpassword", encrypt);
            editor.commit();

            encrypted = null;

            return encrypt;

        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchProviderException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchPaddingException e) {
            System.out.println(e.getMessage());
        } catch (InvalidKeyException e) {
            System.out.println(e.getMessage());
        } catch (ShortBufferException e) {
            System.out.println(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            System.out.println(e.getMessage());
        } catch (BadPaddingException e) {
            System.out.println(e.getMessage());
        }

        return "";
    }

    // chiave AES: MD5 del seriale del dispositivo più una frase fissa
    private byte[] getSecretKey() {
        // An MD5 digest is 16 bytes, which gives an AES-128 key. The raw passphrase bytes are used
        // only when MD5 is unavailable.
        String passPhrase = Build.SERIAL + "ExampleVendorSalt";
        return getMd5byte(passPhrase) != null ? getMd5byte(passPhrase) : passPhrase.getBytes();
    }

    private static byte[] getMd5byte(String key) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());

            return md.digest();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hex digits are not zero-padded, so a byte 0x0a adds "a" rather than "0a" and the result can
     * be shorter than 32 characters.
     */
    private static String getMd5(String key) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                sb.append(Integer.toHexString((int) (b & 0xff)));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads two characters per byte. A trailing odd character is ignored, and a non-hex pair
     * throws NumberFormatException. For "FF", the integer 255 becomes byte -1.
     */
    private byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    /**
     * Produces two uppercase digits per byte, so the length is twice buf.length; a null buffer
     * gives "".
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift keeps the sign of a negative byte and the 0x0f mask removes it: byte -1 (0xFF)
        // gives index 15 twice, so "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
