/*
 * Wraps android.util.Base64: decode reads with the DEFAULT flag, and encode returns one unbroken
 * line using NO_WRAP.
 */
package asia.abeja.cryption;

/**
 * Plain Base64 codec (standard alphabet, no line breaks).
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
