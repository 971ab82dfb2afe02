/* 旧 sun.misc 风格 BASE64Decoder 的替身（stand-in）：交给 java.util.Base64 的 MIME 解码器。 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public BASE64Decoder() {
	}

	/** 解码 BASE64 字符串（允许换行等非字母表字符）；格式错误时抛 IOException */
	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
