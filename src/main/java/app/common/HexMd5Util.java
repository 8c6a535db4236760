/*
 * Hex-encodes the MD5 digest of a byte array, two digits per byte.
 */
package app.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexMd5Util {

	/** MD5 of the bytes as 32 lowercase hex digits. */
	public static String digestHex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf drops the sign bits of a negative byte: byte 0xA5 gives "a5",
				// and 0x0F gives "0f", keeping the leading zero.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
