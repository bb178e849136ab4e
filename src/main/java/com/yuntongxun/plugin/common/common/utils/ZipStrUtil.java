package com.yuntongxun.plugin.common.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipStrUtil {

    /** 
     * 字符串的压缩 
     * 
     * @param str 待压缩的字符串 
     * @return 返回压缩后的字符串 
     * @throws IOException 
     */  
    public static String compress(String str) throws IOException {  
        // Null or empty input is returned unchanged.
        if (null == str || str.length() <= 0) {  
            return str;  
        }
        // 创建一个新的 byte 数组输出流  
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        // 使用默认缓冲区大小创建新的输出流  
        GZIPOutputStream gzip = new GZIPOutputStream(out);  
        // 将 byte 数组写入此输出流  
        gzip.write(str.getBytes());  
        // Closing finishes the GZIP stream, so the bytes are complete only after this. ISO-8859-1
        // maps each byte to one char, which lets unCompress recover the exact bytes. The text
        // round trip holds where the default charset is UTF-8, as on Android.
        gzip.close();  
        // 使用指定的 charsetName，通过解码字节将缓冲区内容转换为字符串  
        return out.toString("ISO-8859-1");  
    }  
    
    /** 
    * 字符串的解压缩 
    * 
    * @param str 对字符串解压缩 
    * @return 返回解压缩后的字符串 
    * @throws IOException 
    */  
    public static String unCompress(String str) throws IOException {  
      if (null == str || str.length() <= 0) {  
          return str;  
      }
      // 创建一个新的 byte 数组输出流  
      ByteArrayOutputStream out = new ByteArrayOutputStream();  
      // 创建一个 ByteArrayInputStream，使用 buf 作为其缓冲区数组  
      ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));  
      // 使用默认缓冲区大小创建新的输入流  
      GZIPInputStream gzip = new GZIPInputStream(in);  
      byte[] buffer = new byte[256];  
      int n = 0;  
      // read returns -1 at end of stream. A read of 0 bytes keeps the loop going.
      while ((n = gzip.read(buffer)) >= 0) {// 将未压缩数据读入字节数组  
          // 将指定 byte 数组中从偏移量 off 开始的 len 个字节写入此 byte 数组输出流  
          out.write(buffer, 0, n);  
      }
      // 使用指定的 charsetName，通过解码字节将缓冲区内容转换为字符串  
      String resultStr = out.toString("utf-8");
      try {
          out.close();
          in.close();
          gzip.close();
      } catch (Exception e) {
          LogUtil.printErrStackTrace("RongXin.ZipStrUtil",e,"get");
      }
      return resultStr;  
    } 
}
