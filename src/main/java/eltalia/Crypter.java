package eltalia;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Crypter {
    private Cipher cipher = null;
    
    public Crypter(){
        try{
            cipher = Cipher.getInstance("RSA");
        }catch(NoSuchAlgorithmException nsa){
            System.out.println("Crypter.NoSuchAlgorithmException: "+nsa.getMessage());
        }catch(NoSuchPaddingException nsp){
            System.out.println("Crypter.NoSuchPaddingException: "+nsp.getMessage());
        }
    }
    
    public void generateKeys(){
        
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

            // the generator creates 1024-bit RSA keypair
            keyGen.initialize(1024);
            KeyPair keyPair = keyGen.generateKeyPair();

            KeyFactory fact = KeyFactory.getInstance("RSA");
            RSAPrivateKeySpec priv = fact.getKeySpec(
            keyPair.getPrivate(),RSAPrivateKeySpec.class);
            RSAPublicKeySpec pub = fact.getKeySpec(
            keyPair.getPublic(),RSAPublicKeySpec.class);
            
        } catch (Exception ex) {
            System.out.println("Crypter.generateRSAKeys.Exception: "+ex.getMessage());
        }
        
    }
    
    private PrivateKey getPrivateKey(){
        PrivateKey privateKey = null;
        try{
            BigInteger pmod = new BigInteger(StaticData.privmod);
            BigInteger pexp = new BigInteger(StaticData.privexp);
            RSAPrivateKeySpec priv = new RSAPrivateKeySpec(pmod,pexp);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            privateKey = fact.generatePrivate(priv);
        }catch(Exception ex){
            System.out.println("Crypter.getPrivateKey.Exception: "+ex.getMessage());
        }
        return privateKey;
    }
    
    private PublicKey getPublicKey(){
        PublicKey publicKey = null;
        try{
            BigInteger pmod = new BigInteger(StaticData.pubmod);
            BigInteger pexp = new BigInteger(StaticData.pubexp);
            RSAPublicKeySpec priv = new RSAPublicKeySpec(pmod,pexp);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            publicKey = (PublicKey) fact.generatePublic(priv);
        }catch(Exception ex){
            System.out.println("Crypter.getPrivateKey.Exception: "+ex.getMessage());
        }
        
        return publicKey;
    }
    
    public byte[] encryptString(byte[] plainInfo){
        byte[] cipherInfo = null;
        try{
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            cipherInfo = cipher.doFinal(plainInfo);
            System.out.println(new String(cipherInfo, "UTF8"));
        }catch(Exception ex){
            System.out.println("Crypter.encryptString.Exception: "+ex.getMessage());
        }
        return cipherInfo;
    }
    
    public byte[] encryptString(String plainInfo){
        byte[] cipherInfo = null;
        try{
            cipherInfo = encryptString(plainInfo.getBytes("UTF8"));
        }catch(Exception ex){
            System.out.println("Crypter.encryptString.Exception: "+ex.getMessage());
        }
        return cipherInfo;
    }
    
    public byte[] decryptString(byte[] cipherInfo){
        byte[] plainInfo = null;
        try{
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
            plainInfo = cipher.doFinal(cipherInfo);
        }catch(Exception ex){
            System.out.println("Crypter.decryptString.Exception: "+ex.getMessage());
        }
        return plainInfo;
    }
    
    private byte[] blockCipher(byte[] bytes, int mode) throws IllegalBlockSizeException, BadPaddingException{
        // string initialize 2 buffers.
        // scrambled will hold intermediate results
        byte[] scrambled = new byte[0];

        // toReturn will hold the total result
        byte[] toReturn = new byte[0];
        // if we encrypt we use 100 byte long blocks. Decryption requires 128 byte long blocks (because of RSA)
        int length = (mode == Cipher.ENCRYPT_MODE)? 100 : 128;

        // another buffer. this one will hold the bytes that have to be modified in this step
        byte[] buffer = new byte[length];

        for (int i=0; i< bytes.length; i++){
            // if we filled our buffer array we have our block ready for de- or encryption
             if ((i > 0) && (i % length == 0)){
                 //execute the operation
                scrambled = cipher.doFinal(buffer);
                // add the result to our total result.
                toReturn = append(toReturn,scrambled);
                // here we calculate the length of the next buffer required
                int newlength = length;

                // if newlength would be longer than remaining bytes in the bytes array we shorten it.
                if (i + length > bytes.length) {
                   newlength = bytes.length - i;
                }
                // clean the buffer array
                buffer = new byte[newlength];
             }
            // copy byte into our buffer.
            buffer[i%length] = bytes[i];
        }

        // this step is needed if we had a trailing buffer. should only happen when encrypting.
        // example: we encrypt 110 bytes. 100 bytes per run means we "forgot" the last 10 bytes. they are in the buffer array
        scrambled = cipher.doFinal(buffer);

        // final step before we can return the modified data.
        toReturn = append(toReturn,scrambled);

        return toReturn;
   }
    
   public byte[] encrypt(byte[] clear) {
        byte[] encrypted = null;
        
        try {
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        } catch (InvalidKeyException e) {
            System.out.println("Crypter.encrypt.InvalidKeyException: "+e.getMessage());
        }
        
        try {
            encrypted=blockCipher(clear,Cipher.ENCRYPT_MODE);
        } catch (IllegalBlockSizeException e) {
            System.out.println("Crypter.encrypt.IllegalBlockSizeException: "+e.getMessage());
        } catch (BadPaddingException e) {
            System.out.println("Crypter.encrypt.BadPaddingException: "+e.getMessage());
        }
        
        return encrypted;
   }

   // replaces zero bytes with spaces
   private void adjustZeroes(byte[] a){
       for(int i=a.length-1;i>=0;i--){
           if(a[i]==0) a[i]=32;
       }
   }
    
   public byte[] decrypt(byte[] encrypted) {
        byte[] decrypted = null;
        
        try {
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        } catch (InvalidKeyException e) {
            System.out.println("Crypter.decrypt.InvalidKeyException: "+e.getMessage());
        }
        
        try {
            decrypted=blockCipher(encrypted,Cipher.DECRYPT_MODE);
            adjustZeroes(decrypted);
        } catch (IllegalBlockSizeException e) {
            System.out.println("Crypter.decrypt.IllegalBlockSizeException: "+e.getMessage());
        } catch (BadPaddingException e) {
            System.out.println("Crypter.decrypt.BadPaddingException: "+e.getMessage());
        }
        
        return decrypted;
   }
    
    
   private byte[] append(byte[] prefix, byte[] suffix){
      byte[] toReturn = new byte[prefix.length + suffix.length];
      for (int i=0; i< prefix.length; i++){
         toReturn[i] = prefix[i];
      }
      for (int i=0; i< suffix.length; i++){
         toReturn[i+prefix.length] = suffix[i];
      }
      return toReturn;
   }
   
   public boolean fileDecrypt(String path){
       try{

            FileInputStream fis = new FileInputStream(path);

            byte[] strLine = new byte[fis.available()];

            fis.read(strLine);
            fis.close();
            
       }catch(Exception ex){
           System.out.println("Crypter.fileDecrypt.Exception: "+ex.getMessage());
       }
       
       return false;
   }
   
}
