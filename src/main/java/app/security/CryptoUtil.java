/*
 * Provides AES helpers that exchange ciphertext as hex text. decrypt uses the key as given, while
 * the salted methods append an underscore and the shared static salt to the key. loadSalt fills
 * that salt by decrypting it with a plain key, so it has to run before the salted methods for them
 * to use the loaded salt. File encryption streams the source file through a cipher stream using
 * the same salted key.
 */
package app.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import kr.co.rennovel.common.AppConfig;

public class CryptoUtil {

	public static String salt = "";

	/**
	 * Masks each byte to 0-255, prefixes "0" and keeps the last two characters, so 0x0A gives "0a"
	 * and 0xFF gives "ff". Null or empty input returns null.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null || buf.length == 0)
			return null;
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			String intStr = Integer.toHexString(buf[i] & 0xFF);

			intStr = "0" + intStr;
			result.append(intStr.substring(intStr.length() - 2));
		}
		return result.toString();
	}

	/**
	 * KEY로 암호화된 데이터를 복호화 한다.
	 * 
	 * @param key
	 *            암호화 시에 사용된 키
	 * @param encrypted
	 *            암호화된 문자열
	 */
	public static String decrypt(String key, String encrypted) throws Exception {
		// Key bytes come from the default charset, and AES accepts them only at 16, 24 or 32
		// bytes.
		SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skeyspec);
		byte[] decrypted = cipher.doFinal(hexToBytes(encrypted));
		String result = new String(decrypted);
		return result;
	}

	/**
	 * Copies in 4096-byte chunks until end of stream, then closes the output, which for a cipher
	 * stream writes the final padded block. The input stream is left open.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;

		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.close();
	}

	/**
	 * KEY_Solt로 암호화된 데이터를 복호화
	 * 
	 * @param sKey
	 *            암호화 key
	 * @param sPwd
	 *            암호화된 값
	 */
	public static String decryptWithSalt(String sKey, String sPwd) throws Exception {
		sKey = sKey + "_" + salt;
		SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(hexToBytes(sPwd));
		String result = new String(decrypted);
		return result;
	}

	/**
	 * KEY_Solt로 암호화
	 * 
	 * @param sKey
	 *            암호화 key
	 * @param sPwd
	 *            암호화할 값
	 */
	public static String encryptWithSalt(String sKey, String sPwd) throws Exception {
		sKey = sKey + "_" + salt;
		// Trimming happens before encryption, so leading and trailing spaces do not survive a
		// round trip.
		sPwd = sPwd.trim();
		SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return toHex(cipher.doFinal(sPwd.getBytes()));
	}

	/**
	 * KEY_Solt로 대상 파일을 암호화하여 워킹 파일에 저장
	 */
	public static void encryptFile(File sourceFile, File workingFile, String key) throws IOException, InvalidKeyException {

		try {
			key = key + "_" + salt;
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, sks);

			FileInputStream fis = new FileInputStream(sourceFile);

			FileOutputStream fos = new FileOutputStream(workingFile);

			CipherOutputStream cips = new CipherOutputStream(fos, cipher);

			copyStream(fis, cips);

			cips.close();

		} catch (Exception e) {
			AppConfig.logger.debug( "hee1", e.getMessage());
			// Every failure, including a rejected key, is logged and rethrown wrapped in an
			// IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Reads two hex digits per byte, so an odd length drops the last digit: "abc" gives the single
	 * byte 0xab. Null or empty input returns null, and non-hex digits throw NumberFormatException.
	 */
	public static byte[] hexToBytes(String str) {
		if (str == null || str.length() == 0)
			return null;
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static void loadSalt(String sKey, String sPwd) {
		try {
			// On any decryption failure the exception is swallowed and the previous salt stays in
			// place.
			salt = decrypt(sKey, sPwd);
		} catch (Exception e) {
		}
	}
}
