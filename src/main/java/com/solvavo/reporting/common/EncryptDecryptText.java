package com.solvavo.reporting.common;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import biz.source_code.base64Coder.Base64Coder;

/**
 * Encrypts and decrypts text with AES-128 in CBC mode. The key and the IV are both derived from
 * one passphrase and the salt below, so encryptText and decryptText must derive them the same way.
 */
public class EncryptDecryptText {
	
	//iteration count for the SHA-256 key derivation
	private static int iterationCount=1000;
	
	// salt for the encryption
	private static byte[] salt = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
 	
	
	/**
	 * This method is used for encrypting strings with AES using a key derived from a fixed passphrase
	 * param s String to encrypt
	 * return a Base 64 encoded string containing the encrypted input
	 */
	public static String encryptText(String s){
		// If any exception is caught, this 512-byte buffer is left in place. A failed call
		// therefore still returns a Base64 string instead of throwing.
		byte[] encodedValue=new byte[512];
		try {
					
			MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
			byte[] pw = "ENCRYPTION_PASSPHRASE_PLACEHOLDER".getBytes("UTF-8");
			
			// Each round hashes the previous bytes followed by the salt. From round two on, pw is
			// a 32-byte SHA-256 digest, so altSalt is 32 + 8 = 40 bytes.
			for (int i = 0; i < iterationCount; i++) {
				
				byte[] altSalt = new byte[pw.length + salt.length];

				System.arraycopy(pw, 0, altSalt, 0, pw.length);

				System.arraycopy(salt, 0, altSalt, pw.length, salt.length);

				// pw is cleared before it is replaced, and altSalt is cleared after hashing, so no
				// earlier round's bytes stay in these arrays.
				Arrays.fill(pw, (byte) 0);

				shaDigest.reset();

				pw = shaDigest.digest(altSalt);
				
				Arrays.fill(altSalt, (byte) 0);
			}
			
			// The final 32-byte digest is split in two: bytes 0 to 15 become the AES key and bytes
			// 16 to 31 become the IV.
			byte[] key = new byte[16];

			byte[] iv = new byte[16];

			System.arraycopy(pw, 0, key, 0, 16);

			System.arraycopy(pw, 16, iv, 0, 16);

			Arrays.fill(pw, (byte) 0);
			
			// decryptText uses this same transformation and derivation. A change to either side
			// alone makes decryption fail or return different bytes.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
										
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			
			Arrays.fill(key, (byte) 0);

			Arrays.fill(iv, (byte) 0);
			
			encodedValue = cipher.doFinal(s.getBytes("UTF8"));		
			
		} catch (NoSuchAlgorithmException e) {			
			log("NoSuchAlgorithmException caught while encrypting data.");
			log(e.getMessage());
		} catch (IllegalBlockSizeException e) {			
			log("IllegalBlockSizeException caught while encrypting data.");
			log(e.getMessage());
		} catch (BadPaddingException e) {			
			log("BadPaddingException caught while encrypting data.");
			log(e.getMessage());
		} catch (UnsupportedEncodingException e) {			
			log("UnsupportedEncodingException caught while encrypting data.");
			log(e.getMessage());
		} catch (InvalidKeyException e) {			
			log("InvalidKeyException caught while encrypting data.");
			log(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {			
			log("InvalidAlgorithmParameterException caught while encrypting data.");
			log(e.getMessage());
		} catch (NoSuchPaddingException e) {			
			log("NoSuchPaddingException caught while encrypting data.");
			log(e.getMessage());
		}
		
		return new String(Base64Coder.encode(encodedValue));
	}	
	
	
	/**
	 * This method is used for decrypting strings with AES using a key derived from a fixed passphrase
	 * param encryptedValue Base 64 encoded string to decrypt
	 * return the decrypted input
	 */
	public static String decryptText(String encryptedValue){
		// On any caught exception, such as a BadPaddingException from input that encryptText did
		// not produce, this stays null and null is returned.
		byte[] decodedStream=null;
		try {
			
			MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
			byte[] pw = "ENCRYPTION_PASSPHRASE_PLACEHOLDER".getBytes("UTF-8");
			
			for (int i = 0; i < iterationCount; i++) {
				
				byte[] altSalt = new byte[pw.length + salt.length];

				System.arraycopy(pw, 0, altSalt, 0, pw.length);

				System.arraycopy(salt, 0, altSalt, pw.length, salt.length);

				Arrays.fill(pw, (byte) 0);

				shaDigest.reset();

				pw = shaDigest.digest(altSalt);
				
				Arrays.fill(altSalt, (byte) 0);
			}
			
			byte[] key = new byte[16];

			byte[] iv = new byte[16];

			System.arraycopy(pw, 0, key, 0, 16);

			System.arraycopy(pw, 16, iv, 0, 16);

			Arrays.fill(pw, (byte) 0);
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
										
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			
			Arrays.fill(key, (byte) 0);

			Arrays.fill(iv, (byte) 0);
			
			// The input must be the Base64 text that encryptText returned.
			byte[] ByteValue = Base64Coder.decode(encryptedValue);
			
			decodedStream = cipher.doFinal(ByteValue);
		

		} catch (NoSuchAlgorithmException e) {
			log("NoSuchAlgorithmException caught while encrypting data.");
			log(e.getMessage());
		} catch (IllegalBlockSizeException e) {			
			log("IllegalBlockSizeException caught while encrypting data.");
			log(e.getMessage());
		} catch (BadPaddingException e) {			
			log("BadPaddingException caught while encrypting data.");
			log(e.getMessage());
		} catch (UnsupportedEncodingException e) {			
			log("UnsupportedEncodingException caught while encrypting data.");
			log(e.getMessage());
		} catch (InvalidKeyException e) {			
			log("InvalidKeyException caught while encrypting data.");
			log(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {			
			log("InvalidAlgorithmParameterException caught while encrypting data.");
			log(e.getMessage());
		} catch (NoSuchPaddingException e) {			
			log("NoSuchPaddingException caught while encrypting data.");
			log(e.getMessage());
		}
		
		return (decodedStream == null) ? null : new String(decodedStream, StandardCharsets.UTF_8);
		
	}
	
	/**
	 * This method is used for logging the data to console
	 * param msg String to be logged
	 */
	public static void log(String msg){
		System.out.println(msg);
	}

}
