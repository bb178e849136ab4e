/*
 * Passes every byte written to it through the given SM4 cipher's update and forwards whatever
 * output that call yields to the wrapped stream. close runs doFinal to emit the remaining output
 * before flushing and closing the wrapped stream. The len != 0 checks let a call yield nothing, so
 * close must be called once at the end to get the last output.
 */
package net.meldatec.SM4SDK.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.meldatec.SM4SDK.crypto.cipher.MeldatecSM4Cipher;

/*!
 * 通过对称算法加密流。
 * 1. 写入FilterOutputStream的数据首先通过Cipher转换，之后将结果传递到底层的OutputStream。
 * 2. Cipher的操作与方法的初始化无关，但是必须使用正确的加密对象。
 * 3. close()方法会终止流。
 *
 */
public class MeldatecCipherOutputStream extends FilterOutputStream{

	private MeldatecSM4Cipher sm4Cipher;

	private byte[] buf;

	/**
	 * Reused one-element array so write(int) can go through the array-based update.
	 */
	private byte[] oneByte = new byte[1];

	/**
	 * 通过提供的sream和cipher数据加密对象，创建一个加密输出流。
	 *
	 * @param stream - java.io类型流
	 * @param cipher - SM4加密对象
	 */
	public MeldatecCipherOutputStream(OutputStream stream, MeldatecSM4Cipher cipher) {
		super(stream);
		sm4Cipher = cipher;
		// One block of output room, reused by write(int) so that path allocates nothing per call.
		buf = new byte[cipher.getBlockSize()];
	}

	/**
	 * 写入一个字节数据到加密流对象中。
	 *
	 * @param b - 字节数据
	 */
	public void write(int b) throws IOException {
		// The cast keeps only the low 8 bits of b.
		oneByte[0] = (byte) b;
		try {
			int len = sm4Cipher.update(oneByte, 0, 1, buf, 0);

			if (len != 0) {
				out.write(buf, 0, len);
			}

		} catch (MeldatecCipherException e) {
			// write may only throw IOException, so cipher failures are wrapped.
			throw new IOException("error processing stream: " + e.toString());
		}
	}

	/**
	 * 写入一个字节数组到加密流对象中。
	 *
	 * @param b - 字节数组
	 */
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	/**
	 * 写入长度为len的字节数组到加密流对象中，偏移位置offset。
	 *
	 * @param data - 字节数组
	 * @param len - 读取数据的大小
	 * @param offset - 流中的偏移位置
	 */
	public void write(byte[] data, int offset, int len) throws IOException {
		// Sized by the cipher's own getOutputSize for len input bytes; a fresh array is made on
		// each call.
		byte[] result = new byte[sm4Cipher.getOutputSize(len)];

		try {
			int rLen = sm4Cipher.update(data, offset, len, result, 0);

			if (rLen != 0) {
				out.write(result, 0, rLen);
			}

		} catch (MeldatecCipherException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 强制清除包含在缓冲区中的数据写入到流中。
	 */
	public void flush() throws IOException {
		super.flush();
	}

	/**
	 * 关闭流。所有与流相关的资源都被释放，这将导致所有缓冲数据刷新出来。
	 */
	public void close() throws IOException {
		try {
			// getOutputSize(0) asks how much room the remaining output needs when no new input is
			// added.
			byte[] buf = new byte[sm4Cipher.getOutputSize(0)];
			int len =  sm4Cipher.doFinal(buf, 0);

			if (len != 0) {
				out.write(buf, 0, len);
			}

		}catch (Exception e) {
			// The wrapped stream is still closed when finishing fails, and a close error is
			// dropped so the cipher error is the one reported.
			try {
				super.close();
			} catch (IOException ignored) {
			}
			throw new IOException("Error closing stream: " + e.toString());
		}

		this.flush();
		super.close();
	}
}
