package net.meldatec.SM4SDK.crypto;

/*!
 * 对称加密算法的工作模式常量。
 *
 */
public class MeldatecCipher {

	/**
	 * 加密（Encrypt mode）
	 */
	public final static int ENCRYPT_MODE = 1;

	/**
	 * 解密（Decrypt mode）
	 */
	public final static int DECRYPT_MODE = 2;

}
