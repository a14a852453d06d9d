package com.valsato.cotf.canteen.util;

import java.security.MessageDigest;

public class MD5Util {

	/** 用来将字节转换成 16 进制表示的字符 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获得给定数据的 MD5 摘要
	 * 
	 * @param data
	 *            给定的数据
	 * @return 该数据的摘要的十六进制字符串
	 */
	public static String hexdigest(String data) {
		String digest = null;
		try {
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across platforms. Null input is caught here and yields null.
			digest = hexdigest(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
		
	}
	/**
	 * 获得数据的 MD5 摘要
	 * 
	 * @param data
	 *            需要计算摘要的数据
	 * @return 摘要的十六进制字符串
	 */
	private static String hexdigest(byte[] data) {
		String digest = null;
		try {
			// 申明使用 MD5 算法
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			messagedigest.update(data);
			// 获得摘要
			byte[] mds = messagedigest.digest(); // 获得 16 位长度
			// 把摘要转换成十六进制的字符串形式
			int j = mds.length;
			char str[] = new char[j * 2];
			int k = 0;
			// MD5 output is always 16 bytes, giving 32 hex characters.
			for (int i = 0; i < 16; i++) {
				byte byte0 = mds[i];
				// The mask discards sign extension: byte 0xAB gives "ab".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}

			digest = new String(str);
		} catch (Exception e) {
			e.printStackTrace();

		}
		 
		return digest;

	}
}
