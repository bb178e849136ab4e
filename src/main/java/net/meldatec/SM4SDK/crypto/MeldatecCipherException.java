/*
 * Checked exception that carries a message describing a failed SM4 cipher operation.
 */
package net.meldatec.SM4SDK.crypto;

/*!
 * MeldatecCipherException用于对称加密算法SM4的异常操作。
 *
 */
public class MeldatecCipherException extends Exception {

	/**
	 * MeldatecCipherException产生异常时的提示信息。
	 *
	 * @param s - 异常提示信息
	 */
	public MeldatecCipherException(String s) {
		super(s);
	}
}
