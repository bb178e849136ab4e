/*
 * Base64 codec over the standard alphabet with '=' padding, plus helpers for text framed by begin
 * and end marker lines. encode maps each 3-byte group to 4 characters. decode looks up each
 * character in the static codes table, skips characters that are not in it, and packs the 6-bit
 * values into bytes. The marker form of encode wraps output at 64 characters per CRLF-terminated
 * line, and the matching decode strips the markers and CR/LF before decoding.
 */
package net.meldatec.SM4SDK.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * implements Base64 Encode and Decode
 */
public class Base64 {

	private static final byte CR = (byte) '\r';

	private static final byte LF = (byte) '\n';

	/**
	 * Index 64 is the '=' padding character that encode picks for missing trailing bytes.
	 */
	private static char[] alphabet = 
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
		.toCharArray();

	/**
	 * Reverse lookup filled by the static block: -1 marks any character outside the alphabet, '='
	 * included, and decode skips those.
	 */
	private static byte[] codes =new byte[256];

	static {
		int i;
		for ( i=0; i<256; i++ ) {
			codes [i] = -1;
		}
		for (i = 'A'; i <= 'Z'; i++) {
			codes[i] = (byte) (i - 'A');
		}
		for (i = 'a'; i <= 'z'; i++) {
			codes[i] = (byte) ( i - 'a' + 26 );
		}
		for (i = '0'; i <= '9'; i++) {
			codes[i] = (byte) ( i - '0' + 52 );
		}
		codes['+'] = 62;
		codes['/'] = 63;
	}

	/**
	 * enocde
	 * 
	 * @param data
	 * @return
	 */
	public static char[] encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	public static char[] encode(byte[] input, int offset, int len) {
		//reform input data
		byte[] data = new byte[len];
		System.arraycopy(input, offset, data, 0, len);
		// enocde
		char[] out = new char[((data.length + 2) / 3) * 4];
		for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
			boolean quad = false;
			boolean trip = false;
			// Up to three bytes are packed into a 24-bit value, missing bytes stay zero, and trip
			// and quad record whether the second and third bytes exist.
			int val = data[i] & 0xFF;
			val <<= 8;
			if ((i + 1) < data.length) {
				val |= (data[i + 1] & 0xFF);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < data.length) {
				val |= (data[i + 2] & 0xFF);
				quad = true;
			}
			// Characters are taken from the low 6 bits upward; a single trailing byte 0x4D gives
			// val 0x4D0000 and the characters T, Q, =, =.
			out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 1] = alphabet[val & 0x3F];
			val >>= 6;
			out[index + 0] = alphabet[val & 0x3F];
		}
		return out;
	}
	/**
	 * decode
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] decode(char[] data) {
		return decode(data, 0, data.length);
	}
	public static byte[] decode(String data) {
		data=removeCRLFAndBlank(data);
		return decode(data.toCharArray());
	}
    
    public static byte[] decode(char[] input, int offset, int length)  {
		char[] data = new char[length];
		System.arraycopy(input, offset, data, 0, length);

		// Three bytes per four characters, minus one for each trailing '='; e.g. "TQ==" gives 3 -
		// 2 = 1 byte.
		int oLen = ((data.length + 3) / 4) * 3;
		if (data.length > 0 && data[data.length - 1] == '=') {
			oLen--;
		}
		if (data.length > 1 && data[data.length - 2] == '=') {
			oLen--;
		}
		byte[] out = new byte[oLen];
		int shift = 0;
		int accum = 0;
		int index = 0;
		for (int ix = 0; ix < data.length; ix++) {
			// The mask keeps the index inside the 256-entry table.
			int value =codes [ data[ix] & 0xFF]; 
			if ( value >= 0 ) {
				accum <<= 6;
				shift += 6;
				accum |= value;
				// Once 8 or more bits are held, the top 8 form the next byte, and the 2 or 4
				// leftover bits carry into the next character.
				if ( shift >= 8 ) {
					shift -= 8;
					out [ index++ ] = (byte) ((accum >> shift) & 0xff);
				}
			}
		}
		// The count of bytes produced did not match the size predicted from the length and
		// padding, and sneakyThrow raises the checked Exception without declaring it.
		if ( index != out.length) {
			throw Base64.<RuntimeException>sneakyThrow(
					new Exception("Miscalculated data length when Base64 decode"));
		}
		return out;
	}
    /**
     * 去回车换行符及空格
     */
    public static String removeCRLFAndBlank(String str)
    {
    	// Only space, CR and LF are removed, and tabs and other whitespace are kept.
    	StringBuffer sb=new StringBuffer();
    	char[] charr=str.toCharArray();
    	for(int i=0;i< charr.length;i++)
    	{
    		if(charr[i]==' '|| charr[i]=='\r'||charr[i]=='\n')
    			continue;
    		sb.append(charr[i]);
    	}
    	return sb.toString();
    }
    public static byte[] decode(String strBegin, String strEnd, char[] charData)
		throws ArrayIndexOutOfBoundsException {
    	return decode(strBegin, strEnd, charData, 0, charData.length); 
	}

    /**
             * 
             * @param strBegin Begin String of Valid Content (Regardless of Spaces, CR and LN)
             * @param strEnd   End String of Valid Content(Regardless of Spaces, CR and LN)
             * @param charData Original(Input) Data, Example: input static String[]=
         * 
         *              "VASDFVU=" | "-----BEGIN CERT\nSADFXXC\n\nDSAFC=\n-----END CERT" |
         *  "-----BEGIN KEY\nABCC\n\nSAFDXVCCCFF=\n----END KEY\n" | ( "" = 0 length byte arrays are permited )
         * @param offset Offset to the Charactor input data
         * @param dataLen Byte Length of Original(Input) Data
         * 
         * @return byte[]
         * 
         */
	public static byte[] decode(String strBegin, String strEnd, char[] charData, int offset, int dataLen) {
		String strInput = new String(charData, offset, dataLen); 
		// The begin marker is removed only when the text starts with it exactly, and before CR/LF
		// removal.
		if (strInput.startsWith(strBegin)) 
			strInput = strInput.substring(strBegin.length() ); 

		byte[] byteData = strInput.getBytes();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < byteData.length; i++) {
			// CR and LF are dropped so the end marker can be matched as the exact tail of the
			// text.
			if (byteData [i] != (byte) '\r' && byteData [i] != (byte) '\n' ) {
				try {
					dos.writeByte(byteData[i]);
				} catch (IOException ex) {
				}
			}
		}
		byteData = baos.toByteArray();

		strInput = new String(byteData); 
		// Spaces are not removed on this path, because the result goes to decode(char[]) and not
		// to decode(String).
		if (strInput.endsWith(strEnd) ) { 
			strInput = strInput.substring(0, strInput.length() - strEnd.length()); 
		}
		return decode(strInput.toCharArray());
	}
	
	 /**
     *  
     * @param strBegin Begin String of Valid Content 
     * @param strEnd   End String of Valid Content(Regardless of Spaces, CR and LN) 
     * @param byteData Original(Input) Data, Example: input static String[]= 
     * 
     *              "AA" | "-----BEGIN CERT\nAASS\n\nCC\n-----END CERT" | 
     *              "-----BEGIN KEY\nABCC\n\nABCC\n----END KEY\n" | ( "" = 0 length 
     *              byte arrays are permited )
     * 
     * @return byte[]
     * 
     */
	public static char[] encode(String strBegin, String strEnd, byte[] byteData)
			throws ArrayIndexOutOfBoundsException {
		return encode(strBegin, strEnd, byteData, 0, byteData.length);
	}

	public static char[] encode(String strBegin, String strEnd, byte[] byteData, int offset, int len)
			throws ArrayIndexOutOfBoundsException {
		try {
			
			char[] charData = encode(byteData, offset, len);

			StringBuffer sb = new StringBuffer();
			sb.append(strBegin).append('\r').append('\n');

			int charsPerLine = 64;


			// Full 64-character lines come first, e.g. 150 characters gives 2 full lines and a
			// remainder of 22.
			int ix, ixEnd = charData.length / charsPerLine;
			char[] charLine;
			for (ix = 0; ix < ixEnd; ix++) {
				charLine = new char[charsPerLine];
				System.arraycopy(charData, ix * charsPerLine,
						charLine, 0, charsPerLine);
				sb.append(new String(charLine)).append('\r').append('\n');
			}

			ixEnd = charData.length % charsPerLine;
			charLine = new char[ixEnd];
			System.arraycopy(charData, ix * charsPerLine,
					charLine, 0, ixEnd);
			sb.append(new String(charLine));
			// A CRLF follows the last partial line only when it is non-empty, so the end marker
			// never follows a blank line.
			if ( ixEnd != 0 ){
				sb.append('\r').append('\n');
			} 
			sb.append(strEnd).append('\r').append('\n');

			return sb.toString().toCharArray();

		} catch (Exception ex) {
		}
		// Any exception inside the try, such as an offset or len out of range, makes this method
		// return null instead of throwing.
		return null;
	}

	// 不声明受检异常而抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception escapes undeclared, and the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
