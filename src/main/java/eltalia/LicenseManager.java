/*
 * Creates a DSA key pair and stores it as two files under a caller-supplied path prefix, signs
 * text with the stored private key, checks hex signatures against the stored public key, and
 * uploads the public key file to a server. Keys pass between methods only through the files named
 * by the two constants, so createKeys (or savePublicKey for the public half) has to run before
 * getSign or the verify methods can read them. Signatures travel as lowercase hex strings:
 * byteToString encodes what getSign produces and stringToByte decodes it for checking. Checked
 * exceptions in every public method are caught, printed and turned into a false or null result.
 */
package eltalia;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class LicenseManager {

    /**
     * Both file names are appended directly to the caller's path, so a path meant as a directory
     * must end with a separator; e.g. "keys/" gives "keys/private.key", while "keys" gives
     * "keysprivate.key".
     */
    public static final String PRIVATE_KEY_FILE_NAME = "private.key";
    public static final String PUBLIC_KEY_FILE_NAME = "public.key";

    /**
     * Generates a new 1024-bit DSA pair and writes the private key in its PKCS #8 encoding, then
     * the public key in its X.509 encoding, replacing any existing files. Returns true only after
     * both writes; if the second write fails, the new private key sits beside an older or absent
     * public key.
     */
    public boolean createKeys(String path) {
        try {
            // Creating a key pair using a Provider.
            System.out.println("Generating keypair...");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
            // Both lookups name the SUN provider explicitly, so a missing provider or algorithm
            // ends in one of the caught exceptions below and a false result.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            // Initializing Software Sources in the key pair generator
            generator.initialize(1024, random);
            // Generating public and private keys
            KeyPair keyPair = generator.generateKeyPair();
            // Use the private key to sign.
            PrivateKey privateKey = keyPair.getPrivate();
            // This class provides access to the Public Key components.
            PublicKey publicKey = keyPair.getPublic();
            // Store the public key and the private key in the file
            byte[] pri = privateKey.getEncoded();
            FileOutputStream file1 = new FileOutputStream(path + PRIVATE_KEY_FILE_NAME);
            file1.write(pri);
            file1.close();
            System.out.println("Generated " + path + PRIVATE_KEY_FILE_NAME);
            byte[] pub = publicKey.getEncoded();
            FileOutputStream file2 = new FileOutputStream(path + PUBLIC_KEY_FILE_NAME);
            file2.write(pub);
            file2.close();
            System.out.println("Generated " + path + PUBLIC_KEY_FILE_NAME);
            return true;
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println("LicenseManager.createKeys.NoSuchAlgorithmException: " + e.getMessage());
        } catch (java.security.NoSuchProviderException e) {
            System.out.println("LicenseManager.createKeys.NoSuchProviderException: " + e.getMessage());
        } catch (java.io.FileNotFoundException e) {
            System.out.println("LicenseManager.createKeys.FileNotFoundException: " + e.getMessage());
        } catch (java.io.IOException e) {
            System.out.println("LicenseManager.createKeys.IOException: " + e.getMessage());
        }
        // Reached only after one of the catch blocks above has printed its message.
        return false;
    }

    /**
     * Writes a public key obtained elsewhere to the same file createKeys uses, so the verify
     * methods and uploadPublicKey read it afterwards; true means the write finished without an
     * IOException.
     */
    public boolean savePublicKey(String path, PublicKey publicKey) {
        boolean result = false;
        try {
            byte[] pub = publicKey.getEncoded();
            FileOutputStream file = new FileOutputStream(path + PUBLIC_KEY_FILE_NAME);
            file.write(pub);
            file.close();
            result = true;
        } catch (java.io.IOException e) {
            System.out.println("LicenseManager.savePublicKey.IOException: " + e.getMessage());
        }
        return result;
    }

    /**
     * Posts the public key file from under path, with the customer name and code as form fields,
     * to the uploadProduct action under serverUrl. The server's reply lines are only printed, so
     * true means the exchange completed without an IOException, not that the reply signalled
     * acceptance.
     */
    public boolean uploadPublicKey(String path,
                                   String serverUrl,
                                   String customerName,
                                   String customerCode) {
        boolean result = false;
        String url = serverUrl + "/LUServer?action=uploadProduct";
        try {
            String charset = "UTF-8";
            File uploadFile = new File(path + PUBLIC_KEY_FILE_NAME);
            MultipartFileUploader uploader = new MultipartFileUploader(url, charset);
            uploader.addFormField("customername", customerName);
            uploader.addFormField("customercode", customerCode);
            // The file sent is the one createKeys or savePublicKey writes under the same path.
            uploader.addFilePart("filename", uploadFile);
            List<String> response = uploader.finish();
            System.out.println("LicenseManager.uploadPublicKey: " + "Server replied:");
            for (String line : response) {
                System.out.println("LicenseManager.uploadPublicKey: " + line);
            }
            result = true;
        } catch (IOException e) {
            System.out.println("LicenseManager.uploadPublicKey.IOException: " + e.getMessage());
        }
        return result;
    }

    /**
     * Loads the private key written by createKeys, signs the default-charset bytes of plainText
     * with SHA1withDSA from SUN, and returns the signature as hex, or null after any caught
     * failure. The verify methods encode the text the same way, so a signature checks out only
     * when both sides run with the same default charset.
     */
    public String getSign(String path, String plainText) {
        String signature = null;
        try {
            // Read the encoded private key from its file
            FileInputStream file = new FileInputStream(path + PRIVATE_KEY_FILE_NAME);
            // The buffer is sized by available() and filled by a single read, and the whole buffer
            // is taken as the encoded key.
            byte[] b = new byte[file.available()];
            file.read(b);
            file.close();
            // The private key is encoded in the standard format (PKCS #8)
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(b);
            // the key generation is used (DSA algorithm) 
            KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
            // Key is generated (PrivateKey)
            PrivateKey privateKey = keyFactory.generatePrivate(spec);
            // This class is used to create the signature and 
            // for its verification.
            Signature signing = Signature.getInstance("SHA1withDSA", "SUN");
            // Passes to the object Signature the private key.
            signing.initSign(privateKey);
            // Message to sign
            ByteArrayInputStream bufin = new ByteArrayInputStream(plainText.getBytes());
            BufferedInputStream in = new BufferedInputStream(bufin);
            byte[] buffer = new byte[1024];
            int len;
            // Adds data to the signature object.
            while ((len = in.read(buffer)) >= 0) {
                signing.update(buffer, 0, len);
            }
            in.close();
            // Get digital signature
            signature = byteToString(signing.sign());
            System.out.println("LicenseManager.getSign: " +
                    "document = [" + plainText + "] " + "sign = [" + signature + "]");
        } catch (java.security.SignatureException e) {
            System.out.println("LicenseManager.getSign.SignatureException: " + e.getMessage());
        } catch (java.security.InvalidKeyException e) {
            System.out.println("LicenseManager.getSign.InvalidKeyException: " + e.getMessage());
        } catch (java.security.spec.InvalidKeySpecException e) {
            System.out.println("LicenseManager.getSign.InvalidKeySpecException: " + e.getMessage());
        } catch (java.io.FileNotFoundException e) {
            System.out.println("LicenseManager.getSign.FileNotFoundException: " + e.getMessage());
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println("LicenseManager.getSign.NoSuchAlgorithmException: " + e.getMessage());
        } catch (java.security.NoSuchProviderException e) {
            System.out.println("LicenseManager.getSign.NoSuchProviderException: " + e.getMessage());
        } catch (java.io.IOException e) {
            System.out.println("LicenseManager.getSign.IOException: " + e.getMessage());
        }
        return signature;
    }

    /**
     * Prefixes two zeros and keeps the last two characters, which covers both short and
     * sign-extended values: 10 gives "0010" and then "0a", while -88 widens to ffffffa8, so
     * "00ffffffa8" becomes "a8".
     */
    private String byteToHex(byte b) {
        String hex = "00" + Integer.toHexString((int) b);
        return hex.substring(hex.length() - 2, hex.length());
    }

    /**
     * Appends the hex of each byte in order; an empty array gives the empty string.
     */
    private String byteToString(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result += byteToHex(bytes[i]);
        }
        return result;
    }

    /**
     * Reverses byteToString by parsing each pair of hex digits into one byte, e.g. "a8" parses to
     * 168 and the cast stores -88. It expects an even-length string of hex digits; an odd length
     * runs the last substring past the end, and a non-hex character makes parseInt throw
     * NumberFormatException, which none of the verify methods catch.
     */
    private byte[] stringToByte(String target) {
        int length = target.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int b = Integer.parseInt(target.substring(i, i + 2), 16) & 0x000000FF;
            bytes[i / 2] = (byte) b;
        }
        return bytes;
    }

    /**
     * Same flow as verifySignDSA, but reads the public key file as an X.509 RSA key and checks a
     * SHA1withRSA signature using the default providers. A key or signature that fails to parse
     * ends in a caught exception and a false result.
     */
    public boolean verifySignRSA(String path, String plainText, String sign) {
        boolean verify = false;
        try {
            FileInputStream file = new FileInputStream(path + PUBLIC_KEY_FILE_NAME);
            byte[] b = new byte[file.available()];
            file.read(b);
            file.close();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(b);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(spec);
            Signature verificador = Signature.getInstance("SHA1withRSA");
            verificador.initVerify(publicKey);
            ByteArrayInputStream bufin = new ByteArrayInputStream(plainText.getBytes());
            BufferedInputStream in = new BufferedInputStream(bufin);
            byte[] buffer = new byte[1024];
            int len;
            // For this in-memory source, available() reports the bytes still unread, so the loop
            // feeds every byte of the text to the verifier and stops once none remain.
            while (in.available() != 0) {
                len = in.read(buffer);
                verificador.update(buffer, 0, len);
            }
            in.close();
            // verify gives false for a well-formed signature that does not match; a malformed one
            // may instead throw SignatureException, which is caught below.
            verify = verificador.verify(stringToByte(sign));
            System.out.println("LicenseManager.verifySign: " +
                    "document = [" + plainText + "] " + "sign = [" + sign + "]");
            System.out.println("LicenseManager.verifySign: verify = " + verify);
        } catch (java.security.SignatureException e) {
            System.out.println("LicenseManager.verifySign.SignatureException: " + e.getMessage());
        } catch (java.security.InvalidKeyException e) {
            System.out.println("LicenseManager.verifySign.InvalidKeyException: " + e.getMessage());
        } catch (java.security.spec.InvalidKeySpecException e) {
            System.out.println("LicenseManager.verifySign.InvalidKeySpecException: " + e.getMessage());
        } catch (java.io.FileNotFoundException e) {
            System.out.println("LicenseManager.verifySign.FileNotFoundException: " + e.getMessage());
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println("LicenseManager.verifySign.NoSuchAlgorithmException: " + e.getMessage());
        } catch (java.io.IOException e) {
            System.out.println("LicenseManager.verifySign.IOException: " + e.getMessage());
        }
        return verify;
    }

    /**
     * Reads the X.509-encoded public key written by createKeys or savePublicKey, decodes the hex
     * signature and checks it over plainText's default-charset bytes with SHA1withDSA from SUN,
     * matching what getSign produced. The result stays false after every caught failure.
     */
    public boolean verifySignDSA(String path, String plainText, String sign) {
        boolean verify = false;
        try {
            FileInputStream file = new FileInputStream(path + PUBLIC_KEY_FILE_NAME);
            byte[] b = new byte[file.available()];
            file.read(b);
            file.close();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(b);
            KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
            PublicKey publicKey = keyFactory.generatePublic(spec);
            Signature verificador = Signature.getInstance("SHA1withDSA", "SUN");
            verificador.initVerify(publicKey);
            ByteArrayInputStream bufin = new ByteArrayInputStream(plainText.getBytes());
            BufferedInputStream in = new BufferedInputStream(bufin);
            byte[] buffer = new byte[1024];
            int len;
            while (in.available() != 0) {
                len = in.read(buffer);
                verificador.update(buffer, 0, len);
            }
            in.close();
            verify = verificador.verify(stringToByte(sign));
            System.out.println("LicenseManager.verifySign: " +
                    "document = [" + plainText + "] " + "sign = [" + sign + "]");
            System.out.println("LicenseManager.verifySign: verify = " + verify);
        } catch (java.security.SignatureException e) {
            System.out.println("LicenseManager.verifySign.SignatureException: " + e.getMessage());
        } catch (java.security.InvalidKeyException e) {
            System.out.println("LicenseManager.verifySign.InvalidKeyException: " + e.getMessage());
        } catch (java.security.spec.InvalidKeySpecException e) {
            System.out.println("LicenseManager.verifySign.InvalidKeySpecException: " + e.getMessage());
        } catch (java.security.NoSuchProviderException e) {
            System.out.println("LicenseManager.verifySign.NoSuchProviderException: " + e.getMessage());
        } catch (java.io.FileNotFoundException e) {
            System.out.println("LicenseManager.verifySign.FileNotFoundException: " + e.getMessage());
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println("LicenseManager.verifySign.NoSuchAlgorithmException: " + e.getMessage());
        } catch (java.io.IOException e) {
            System.out.println("LicenseManager.verifySign.IOException: " + e.getMessage());
        }
        return verify;
    }

    /**
     * Tries DSA first and falls back to RSA only when that returns false, so a key file of either
     * type is accepted. With an RSA key, the DSA attempt prints an exception and yields false, and
     * the RSA attempt then decides; both attempts read the same public.key file.
     */
    public boolean verifySign(String path, String plainText, String sign) {
        boolean verify = verifySignDSA(path, plainText, sign);
        if (!verify) {
            verify = verifySignRSA(path, plainText, sign);
        }
        return verify;
    }
}
