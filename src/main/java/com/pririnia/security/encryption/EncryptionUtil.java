package com.pririnia.security.encryption;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the passwords that jobs carry, with the key kept in a key file (Base64). */
public class EncryptionUtil
{
	/**
	 * Encrypts the text with the key of the key file (made with a new random key when the file
	 * does not exist yet): Base64 of a random IV followed by the AES/CBC/PKCS5Padding cipher text.
	 */
	public static String encrypt(String keyPath, String plainText) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(keyPath), "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(result);
	}

	private static synchronized byte[] key(String keyPath) throws Exception
	{
		Path file = Paths.get(keyPath);
		if (!Files.exists(file))
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			if (file.getParent() != null) Files.createDirectories(file.getParent());
			Files.write(file, Base64.getEncoder().encode(generator.generateKey().getEncoded()));
		}
		return Base64.getDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
	}
}
