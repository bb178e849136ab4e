/*
 * Holds one DES key and uses it with the platform's "DES" Cipher to encrypt and decrypt strings
 * and files. encryptStr takes the UTF-8 bytes, encrypts them and Base64-encodes the result, and
 * decryptStr reverses those steps. Each operation builds a new Cipher from the shared key field,
 * so a key must be set first, either through setKey or the String constructor. In the key and
 * string paths, every failure is rethrown as RuntimeException.
 */
package net.meldatec.SM4SDK.crypto.des;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import net.meldatec.SM4SDK.tools.Base64;

public class DESUtil {
	/**
	 * Null until a setKey call; every encrypt and decrypt method reads it.
	 */
	Key key;
	public DESUtil(){
		
		
	}
	public DESUtil(String str){
		setKey(str);
	}
	public Key getKey() {
		return key;
	}
	public void setKey(Key key) {
		this.key=key;
	}
	public void setKey(String strKey) {
		try{
			//生成密钥
			byte[] bStr = strKey.getBytes();
			// DESKeySpec takes the first 8 bytes of the string in the platform default charset and
			// throws when there are fewer, which surfaces here as RuntimeException.
			DESKeySpec des=new DESKeySpec(bStr);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
			Key key1=keyFactory.generateSecret(des);
			this.setKey(key1);
		}catch (Exception e) {
			throw new RuntimeException("meldatec cipher DESUtil  "+e);
		}
	}
	
	public String encryptStr(String str){
		try{
			byte[] encryptByte = encryptByte(str.getBytes("UTF-8"));
			return new String(Base64.encode(encryptByte)) ;
		}catch (Exception e) {
			throw new RuntimeException("meldatec cipher DESUtil  "+e);
		}
	}
	
	public String decryptStr(String str){
		try{
			// Base64.decode(String) strips spaces, CR and LF before decoding, so line-wrapped
			// input is accepted.
			byte[] decryptByte = decryptByte(Base64.decode(str));
			return new String(decryptByte,"UTF-8");
		}catch (Exception e) {
			throw new RuntimeException("meldatec cipher DESUtil  "+e);
		}
	}
	
	/**
	 * 加密
	 * 
	 * @param arrB 需加密的内容
	 * @return 加密后的内容
	 */
	private byte[] encryptByte(byte[] arrB){
		try{
			// "DES" without mode or padding leaves both to the provider's defaults, and
			// decryptByte uses the same string so the two sides match.
			Cipher encryptCipher = Cipher.getInstance("DES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			return encryptCipher.doFinal(arrB); //加密
		} catch (Exception e) {
			throw new RuntimeException("meldatec cipher DESUtil  "+e);
		}
	}	
	
	/**
	 * 解密
	 * 
	 * @param arrB 需解密的内容
	 * @return 解密后的内容
	 */
	private byte[] decryptByte(byte[] arrB){
		try{
			Cipher decryptCipher = Cipher.getInstance("DES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
			return decryptCipher.doFinal(arrB); //解密
		} catch (Exception e) {
			throw new RuntimeException("meldatec cipher DESUtil  "+e);
		}
	}	
	
	/**
	 * 文件加密
	 * @param srcfilePath
	 * @param desFilePath
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public void encryptFile(String srcfilePath, String desFilePath) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
		Cipher decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.ENCRYPT_MODE,key);
		try (InputStream is = new FileInputStream(srcfilePath);
				OutputStream out =new FileOutputStream(desFilePath)) {
		// Bytes are encrypted as they are read, and the final padded block is produced when the
		// source ends.
		CipherInputStream cis = new CipherInputStream(is, decryptCipher);
		byte[] buffer = new byte[1024];
		int r;
		while((r = cis.read(buffer)) > 0) {
			out.write(buffer,0,r);
		}
		// is and out are closed again by the try-with-resources, and a repeated close has no
		// effect on file streams.
		cis.close();
		is.close();
		out.close();
		}
	}
	
	
	/**
	 * 文件解密
	 * @param srcfilePath
	 * @param desFilePath
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public void decryptFile(String srcfilePath, String desFilePath)
			throws IOException, InvalidKeyException, 
			NoSuchAlgorithmException, NoSuchPaddingException {
		//利用des密钥对文件进行解密
		Cipher decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
		
		//输入输出流
		try (InputStream is = new FileInputStream(srcfilePath);
				OutputStream out = new FileOutputStream(desFilePath)) {
		// Bytes are decrypted as they are written, and the final block and padding check happen
		// only in cos.close, so the output file is complete only after that call.
		CipherOutputStream cos = new CipherOutputStream(out, decryptCipher);
		
		byte[] buffer = new byte[1024];
		int len = -1;
		//解密
		while((len = is.read(buffer)) >= 0){
			cos.write(buffer,0,len);
		}
		//关闭输入输出流
		cos.close();
		out.close();
		is.close();
		}
	}

}
