/*
 * Obscures strings by XOR-ing their bytes against a repeating key and wrapping the result in
 * Base64; decoding runs the same steps in reverse. Each one-argument overload delegates to the
 * keyed overload with the class's default key.
 */
package asia.abeja.cryption;

public class Base64Cryption {
	private static final String SALT = "";
	
	//デコード／復号化
	public static String xor_decode_Base64(String str){
		return xor_decode_Base64(str, SALT);
	}
	public static String xor_decode_Base64(String str, String key) {
		byte[] byteKey = key.getBytes();
		byte[] decodedByte;
		try {
			decodedByte = Base64.decode(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Byte j is XOR-ed with key byte j % key length, so the key repeats over the data; e.g. a
		// 3-byte key covers data bytes 0,1,2,3 with key bytes 0,1,2,0. XOR-ing twice with the same
		// byte restores the original, which is why decode undoes encode.
		for (int j = 0; j < decodedByte.length; j++) {
			decodedByte[j] = (byte) (decodedByte[j] ^ byteKey[j % byteKey.length]);
		}
		String s = new String(decodedByte);
		return s;
	}
	
	//エンコード／暗号化
	public static String xor_encode_Base64(String str){
		return xor_encode_Base64(str, SALT);
	}
	public static String xor_encode_Base64(String str, String key) {
		byte[] byteStr = str.getBytes();
		byte[] byteKey = key.getBytes();

		for (int j = 0; j < byteStr.length; j++) {
			byteStr[j] = (byte) (byteStr[j] ^ byteKey[j % byteKey.length]);
		}
		String encodedStr = null;
		try {
			encodedStr = Base64.encode(byteStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedStr;
	}
}
