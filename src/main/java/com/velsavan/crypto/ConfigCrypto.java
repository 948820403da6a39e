package com.velsavan.crypto;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.network.SimpleHTTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad config protocol. An envelope is {content, key, crc}:
 * content is base64 of a 16 byte IV followed by the AES/CBC/PKCS5Padding ciphertext of the JSON
 * text, key is base64 of that 128 bit AES key under RSA/ECB/PKCS1Padding, and crc is the CRC32 of
 * the JSON text's UTF-8 bytes. The server wraps the key of its answers (and of an encrypted
 * ad_config.json) with its private key, so they open here only with the app's public key; requests
 * are wrapped with the public key, so only the server can open them.
 */
public class ConfigCrypto {
	private static final String TAG = "ZAD:ConfigCrypto";
	// PKCS#1 RSAPublicKey in PEM ("BEGIN RSA PUBLIC KEY"), the form RsaPublicKeyBuilder parses.
	private static final String KEY_ASSET = "ad_config_key.pem";
	private static final ConfigCrypto sInstance = new ConfigCrypto();

	public static ConfigCrypto getInstance() {
		return sInstance;
	}

	private ConfigCrypto() {}

	private RSAPublicKey publicKey;

	public void init(Context context) throws IOException, GeneralSecurityException {
		StringBuilder pem = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(KEY_ASSET), StandardCharsets.US_ASCII));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("-----")) {
					pem.append(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		publicKey = RsaPublicKeyBuilder.parsePublicKey(Base64.decode(pem.toString(), Base64.DEFAULT));
	}

	/**
	 * Opens an envelope sealed with the server's private key. A wrong key fails the RSA padding
	 * check, damaged content fails the AES padding or the crc, and either throws.
	 */
	public String decrypt(JsonObject envelope) throws GeneralSecurityException {
		return open(envelope, publicKey);
	}

	/**
	 * Opens an envelope whose AES key was wrapped with the other half of the given RSA key.
	 */
	public static String open(JsonObject envelope, Key rsaKey) throws GeneralSecurityException {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, rsaKey);
		byte[] key = rsa.doFinal(Base64.decode(envelope.get("key").getAsString(), Base64.DEFAULT));

		byte[] content = Base64.decode(envelope.get("content").getAsString(), Base64.DEFAULT);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(content, 0, 16));
		byte[] json = aes.doFinal(content, 16, content.length - 16);

		if (crc(json) != envelope.get("crc").getAsLong()) {
			throw new GeneralSecurityException("crc mismatch");
		}
		return new String(json, StandardCharsets.UTF_8);
	}

	/**
	 * Posts the request sealed with the public key and opens the answer. Any failure (no key, no
	 * answer, an answer that does not open) gives null.
	 */
	public JsonObject fetchConfig(String url, JsonObject request) {
		try {
			String response = SimpleHTTP.postJsonToUrl(seal(request.toString(), publicKey).toString(), url);
			JsonObject envelope = new JsonParser().parse(response).getAsJsonObject();
			return new JsonParser().parse(decrypt(envelope)).getAsJsonObject();
		} catch (Exception e) {
			LogTool.e(TAG, "fetchConfig failed: " + e);
			return null;
		}
	}

	/**
	 * Seals the text under a fresh AES key, wrapped with the given RSA key.
	 */
	public static JsonObject seal(String text, Key rsaKey) throws GeneralSecurityException {
		byte[] json = text.getBytes(StandardCharsets.UTF_8);
		SecureRandom random = new SecureRandom();
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(key);
		random.nextBytes(iv);

		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] body = aes.doFinal(json);
		byte[] content = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, content, 0, iv.length);
		System.arraycopy(body, 0, content, iv.length, body.length);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, rsaKey);

		JsonObject envelope = new JsonObject();
		envelope.addProperty("content", Base64.encodeToString(content, Base64.NO_WRAP));
		envelope.addProperty("key", Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP));
		envelope.addProperty("crc", crc(json));
		return envelope;
	}

	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}
}
