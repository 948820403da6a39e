/*
 * Turns raw PKCS#1 RSA public key bytes into an RSAPublicKey by wrapping them in a DER
 * SubjectPublicKeyInfo structure that KeyFactory reads through X509EncodedKeySpec. The DER pieces
 * are built from tag, length and content, using concat, wrapTagged and encodeLength.
 */
package com.velsavan.crypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaPublicKeyBuilder {
	/**
	 * The first content byte of the BIT STRING, which DER uses for the count of unused bits.
	 */
	private final static byte[] leadingZero = {0x00};
	/**
	 * Copied as-is in front of the BIT STRING inside the outer SEQUENCE.
	 */
	private final static byte[] rsaAlgorithmId = {0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00};
	
	/**
	 * Malformed key bytes surface as InvalidKeySpecException from generatePublic. Content over
	 * 65,535 bytes fails earlier with IllegalArgumentException.
	 */
	public static RSAPublicKey parsePublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] subjectPublicKeyInfo = encodeSubjectPublicKeyInfo(publicKeyBytes);

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo);
		return (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
	}
	
	/**
	 * Wraps PKCS#1 key bytes as SEQUENCE{rsaAlgorithmId, BIT STRING{leadingZero, pkcs1Bytes}}. The
	 * order must stay as is for the X.509 key parser.
	 */
	public static byte[] encodeSubjectPublicKeyInfo(byte[] pkcs1Bytes) {
		// 0x03 = BIT STRING, 0x30 = SEQUENCE
		byte[] subjectPublicKey = wrapTagged(0x03, concat(leadingZero, pkcs1Bytes));
		// The outer content is these 15 bytes plus the BIT STRING, so a 270-byte key gives 15 +
		// 275 = 290 bytes, which needs the 3-byte length form.
		return wrapTagged(0x30, concat(rsaAlgorithmId, subjectPublicKey));
	}

	/**
	 * Adds up all the lengths first, then copies each part in argument order into one array of
	 * that size.
	 */
	private static byte[] concat(byte[]... parts) {
		int totalSize = 0;
		for (int i = 0; i < parts.length; i++) {
			totalSize += parts[i].length;
		}
		byte[] bytes = new byte[totalSize];
		int currentPos = 0;
		for (int i = 0; i < parts.length; i++) {
			System.arraycopy(parts[i], 0, bytes, currentPos, parts[i].length);
			currentPos += parts[i].length;
		}
		return bytes;
	}
	
	/**
	 * Accepts tags 0 to 0xFE. Example: 271 bytes of content gives 1 tag byte, 3 length bytes and
	 * 271 content bytes, 275 bytes in all.
	 */
	private static byte[] wrapTagged(int tag, byte[] content) {
		if (tag < 0 || tag >= 0xFF) {
			throw new IllegalArgumentException("Currently only single byte tags supported");
		}
		
		byte[] lengthBytes = encodeLength(content.length);
		byte[] result = new byte[1 + lengthBytes.length + content.length];
		result[0] = (byte) tag;
		System.arraycopy(lengthBytes, 0, result, 1, lengthBytes.length);
		System.arraycopy(content, 0, result, 1 + lengthBytes.length, content.length);
		return result;
	}
	
	/**
	 * Uses DER short form up to 127, then a 0x81 or 0x82 prefix and one or two big-endian bytes.
	 * For example, 200 becomes 0x81 0xC8 and 300 becomes 0x82 0x01 0x2C.
	 */
	private static byte[] encodeLength(int length) {
		if (length <= 0x7F) {
			return new byte[]{(byte) length};
		} else if (length <= 0xFF) {
			return new byte[]{(byte) 0x81, (byte) length};
		} else if (length <= 0xFFFF) {
			return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
		} else {
			throw new IllegalArgumentException("size too large, only up to 64KiB length encoding supported: " + length);
		}		
	}
}
