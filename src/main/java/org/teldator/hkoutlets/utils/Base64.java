package org.teldator.hkoutlets.utils;

/**
 * 标准 Base64 编码, 不换行
 */
public class Base64 {

	public String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
