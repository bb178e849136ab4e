/*
 * Encrypts and decrypts data with a 32-round cipher on 16-byte blocks under a 16-byte key,
 * handling each block on its own with PKCS#7-style padding. init expands the key into round_key
 * (reversed for decryption) and clears the buffer, and it must run before any data is processed;
 * the keyed constructor calls it. update encrypts whole blocks and keeps pending bytes in buf,
 * always holding back the last full block, which doFinal then pads and encrypts, or decrypts and
 * unpads. The one-shot doFinal(byte[]) chains update and doFinal into an array sized by
 * getOutputSize, and buf is cleared after each doFinal so the instance can be reused with the same
 * key.
 */
package net.meldatec.SM4SDK.crypto.cipher;

import java.util.Arrays;

import net.meldatec.SM4SDK.crypto.MeldatecCipherException;

public class MeldatecSM4Cipher {

    /**
     * Used both as the block length and as the required key length, in bytes.
     */
    private static final int BLOCK = 16;
    public static final int ROUND = 32;
    /**
     * Filled by SMS4KeyExt during init and all zero before that, so a default-constructed instance
     * needs init before use.
     */
    private final int[] round_key = new int[ROUND];
    /**
     * Holds input bytes not yet processed, and bufOff counts them, from 0 to 16.
     */
    private final byte[] buf = new byte[BLOCK];
    private int bufOff = 0;
    /**
     * True only when init received encrypt == 1; it decides whether doFinal pads or unpads and
     * whether getOutputSize adds a padding block.
     */
    private boolean forEncryption = false;

    //S盒
    private byte[] Sbox = {
            (byte)0xD6,(byte)0x90,(byte)0xE9,(byte)0xFE,(byte)0xCC,(byte)0xE1,0x3D,(byte)0xB7,0x16,(byte)0xB6,0x14,(byte)0xC2,0x28,(byte)0xFB,0x2C,0x05,
            0x2B,0x67,(byte)0x9A,0x76,0x2A,(byte)0xBE,0x04,(byte)0xC3,(byte)0xAA,0x44,0x13,0x26,0x49,(byte)0x86,0x06,(byte)0x99,
            (byte)0x9C,0x42,0x50,(byte)0xF4,(byte)0x91,(byte)0xEF,(byte)0x98,0x7A,0x33,0x54,0x0B,0x43,(byte)0xED,(byte)0xCF,(byte)0xAC,0x62,
            (byte)0xE4,(byte)0xB3,0x1C,(byte)0xA9,(byte)0xC9,0x08,(byte)0xE8,(byte)0x95,(byte)0x80,(byte)0xDF,(byte)0x94,(byte)0xFA,0x75,(byte)0x8F,0x3F,(byte)0xA6,
            0x47,0x07,(byte)0xA7,(byte)0xFC,(byte)0xF3,0x73,0x17,(byte)0xBA,(byte)0x83,0x59,0x3C,0x19,(byte)0xE6,(byte)0x85,0x4F,(byte)0xA8,
            0x68,0x6B,(byte)0x81,(byte)0xB2,0x71,0x64,(byte)0xDA,(byte)0x8B,(byte)0xF8,(byte)0xEB,0x0F,0x4B,0x70,0x56,(byte)0x9D,0x35,
            0x1E,0x24,0x0E,0x5E,0x63,0x58,(byte)0xD1,(byte)0xA2,0x25,0x22,0x7C,0x3B,0x01,0x21,0x78,(byte)0x87,
            (byte)0xD4,0x00,0x46,0x57,(byte)0x9F,(byte)0xD3,0x27,0x52,0x4C,0x36,0x02,(byte)0xE7,(byte)0xA0,(byte)0xC4,(byte)0xC8,(byte)0x9E,
            (byte)0xEA,(byte)0xBF,(byte)0x8A,(byte)0xD2,0x40,(byte)0xC7,0x38,(byte)0xB5,(byte)0xA3,(byte)0xF7,(byte)0xF2,(byte)0xCE,(byte)0xF9,0x61,0x15,(byte)0xA1,
            (byte)0xE0,(byte)0xAE,0x5D,(byte)0xA4,(byte)0x9B,0x34,0x1A,0x55,(byte)0xAD,(byte)0x93,0x32,0x30,(byte)0xF5,(byte)0x8C,(byte)0xB1,(byte)0xE3,
            0x1D,(byte)0xF6,(byte)0xE2,0x2E,(byte)0x82,0x66,(byte)0xCA,0x60,(byte)0xC0,0x29,0x23,(byte)0xAB,0x0D,0x53,0x4E,0x6F,
            (byte)0xD5,(byte)0xDB,0x37,0x45,(byte)0xDE,(byte)0xFD,(byte)0x8E,0x2F,0x03,(byte)0xFF,0x6A,0x72,0x6D,0x6C,0x5B,0x51,
            (byte)0x8D,0x1B,(byte)0xAF,(byte)0x92,(byte)0xBB,(byte)0xDD,(byte)0xBC,0x7F,0x11,(byte)0xD9,0x5C,0x41,0x1F,0x10,0x5A,(byte)0xD8,
            0x0A,(byte)0xC1,0x31,(byte)0x88,(byte)0xA5,(byte)0xCD,0x7B,(byte)0xBD,0x2D,0x74,(byte)0xD0,0x12,(byte)0xB8,(byte)0xE5,(byte)0xB4,(byte)0xB0,
            (byte)0x89,0x69,(byte)0x97,0x4A,0x0C,(byte)0x96,0x77,0x7E,0x65,(byte)0xB9,(byte)0xF1,0x09,(byte)0xC5,0x6E,(byte)0xC6,(byte)0x84,
            0x18,(byte)0xF0,0x7D,(byte)0xEC,0x3A,(byte)0xDC,0x4D,0x20,0x79,(byte)0xEE,0x5F,0x3E,(byte)0xD7,(byte)0xCB,0x39,0x48
    };

    //固定参数CK
    private int[] CK = {
            0x00070e15,0x1c232a31,0x383f464d,(int)0x545b6269,
            0x70777e85,(int)0x8c939aa1,(int)0xa8afb6bd,(int)0xc4cbd2d9,
            (int)0xe0e7eef5,(int)0xfc030a11,0x181f262d,0x343b4249,
            0x50575e65,0x6c737a81,(int)0x888f969d,(int)0xa4abb2b9,
            (int)0xc0c7ced5,(int)0xdce3eaf1,(int)0xf8ff060d,0x141b2229,
            0x30373e45,0x4c535a61,0x686f767d,(int)0x848b9299,
            (int)0xa0a7aeb5,(int)0xbcc3cad1,(int)0xd8dfe6ed,(int)0xf4fb0209,
            0x10171e25,0x2c333a41,0x484f565d,0x646b7279
    };

    /**
     * 默认的构造方法
     */
    public MeldatecSM4Cipher() {

    }


    /**
     * 对象的加密/解密
     * @throws MeldatecCipherException 密钥长度不是16字节
     */
    public MeldatecSM4Cipher(byte[] skey, int encrypt) throws MeldatecCipherException {
        // init itself does not check the key length and reads exactly 16 bytes from it.
        if(skey.length != BLOCK){
            throw new MeldatecCipherException("key length error!");
        }
        init(skey, encrypt);
    }

    /**
     * 循环左移
     */
    private int Rotl(int x, int i) {
        // The unsigned shift keeps vacated high bits zero; every caller passes a fixed count
        // between 2 and 24.
        return (x << i) | (x >>> (32 - i));
    }

    /**
     * 非线性变换
     */
    private int ByteSub(int ch) {
        int tmp = 0;
        // Each byte is masked before it indexes Sbox, and the result is masked again so a negative
        // byte does not sign-extend over the higher bytes.
        tmp = (Sbox[(ch >>> 24 & 0xFF)] & 0xFF) << 24;
        tmp |= (Sbox[(ch >>> 16 & 0xFF)] & 0xFF) << 16;
        tmp |= (Sbox[(ch >>> 8 & 0xFF)] & 0xFF) << 8;
        tmp |= Sbox[ch & 0xFF] & 0xFF;
        return tmp;
    }

    /**
     * 变换E的线性变换
     */
    private int linearTransform(int ch) {
        // Spreads the substituted bytes across the word during data rounds; the key schedule uses
        // the lighter keyLinearTransform instead.
        return ch ^ Rotl(ch, 2) ^ Rotl(ch, 10) ^ Rotl(ch, 18) ^ Rotl(ch, 24);
    }

    /**
     * 密钥拓展算法中的线性变换
     */
    private int keyLinearTransform(int ch) {
        return ch ^ Rotl(ch, 13) ^ Rotl(ch, 23);
    }


    /**
     * 单块加密/解密
     */
    private void SMS4Crypt(byte[] array, byte[] array2, int[] round_key) {
        int[] x = new int[4];
        int[] tmp = new int[4];
        // Packs the block big-endian into four words; for example, bytes 01 23 45 67 become
        // 0x01234567.
        for (int i = 0; i < 4; ++i) {
            tmp[0] = (array[0 + 4 * i] & 0xFF);
            tmp[1] = (array[1 + 4 * i] & 0xFF);
            tmp[2] = (array[2 + 4 * i] & 0xFF);
            tmp[3] = (array[3 + 4 * i] & 0xFF);
            x[i] = (tmp[0] << 24) | (tmp[1] << 16) | (tmp[2] << 8) | tmp[3];
        }
        // The loop is unrolled by four so each line updates one word from the current values of
        // the other three, giving 32 rounds without shifting the array.
        for (int r = 0; r < ROUND; r += 4) {
            x[0] ^= linearTransform(ByteSub(x[1] ^ x[2] ^ x[3] ^ round_key[r + 0]));
            x[1] ^= linearTransform(ByteSub(x[2] ^ x[3] ^ x[0] ^ round_key[r + 1]));
            x[2] ^= linearTransform(ByteSub(x[3] ^ x[0] ^ x[1] ^ round_key[r + 2]));
            x[3] ^= linearTransform(ByteSub(x[0] ^ x[1] ^ x[2] ^ round_key[r + 3]));
        }

        // Writes the words in reverse order: j = 0 takes x[3] and j = 12 takes x[0].
        for (int j = 0; j < 16; j += 4) {
            array2[j] = (byte) ((x[3 - j / 4] >>> 24) & 0xFF);
            array2[j + 1] = (byte) ((x[3 - j / 4] >>> 16) & 0xFF);
            array2[j + 2] = (byte) ((x[3 - j / 4] >>> 8) & 0xFF);
            array2[j + 3] = (byte) ((x[3 - j / 4]) & 0xFF);
        }
    }

    /**
     * 密钥拓展算法，解密(encrypt == 2)时轮密钥逆序
     */
    private void SMS4KeyExt(byte[] skey, int[] round_key, int encrypt) {
        int[] tmp = new int[4];
        int[] x = new int[4];

        for (int i = 0; i < 4; ++i) {
            tmp[0] = skey[0 + i * 4] & 0xFF;
            tmp[1] = skey[1 + i * 4] & 0xFF;
            tmp[2] = skey[2 + i * 4] & 0xFF;
            tmp[3] = skey[3 + i * 4] & 0xFF;
            x[i] = tmp[0] << 24 | tmp[1] << 16 | tmp[2] << 8 | tmp[3];
        }

        // Before expansion, the key words are XORed with four fixed constants.
        int t = 0;
        x[t++] ^= 0xa3b1bac6;
        x[t++] ^= 0x56aa3350;
        x[t++] ^= 0x677d9197;
        x[t++] ^= 0xb27022dc;

        // Each round's new word is both the next state word and that round's key, mixed with its
        // own CK entry.
        for (int r = 0; r < ROUND; r += 4) {
            round_key[r + 0] = (x[0] ^= keyLinearTransform(ByteSub(x[1] ^ x[2] ^ x[3] ^ CK[r + 0])));
            round_key[r + 1] = (x[1] ^= keyLinearTransform(ByteSub(x[2] ^ x[3] ^ x[0] ^ CK[r + 1])));
            round_key[r + 2] = (x[2] ^= keyLinearTransform(ByteSub(x[3] ^ x[0] ^ x[1] ^ CK[r + 2])));
            round_key[r + 3] = (x[3] ^= keyLinearTransform(ByteSub(x[0] ^ x[1] ^ x[2] ^ CK[r + 3])));
        }

        // Swapping 16 pairs reverses all 32 keys, so SMS4Crypt decrypts with the same code; any
        // other encrypt value keeps the forward order.
        if (encrypt == 2) {
            for (int r = 0; r < 16; ++r) {
                t = round_key[r];
                round_key[r] = round_key[31 - r];
                round_key[31 - r] = t;
            }
        } else {
            return;
        }
    }


    public int getOutputSize(int inputLen) {
        // Example: with bufOff 0 and inputLen 20, the total is 20 and the leftover is 4, so the
        // result is 32; for 32 input bytes the result is 48 when encrypting and 32 when
        // decrypting.
        int totalData = inputLen + bufOff;
        int leftOver = totalData % buf.length;

        if (leftOver == 0) {
            if (forEncryption) {
                return totalData + buf.length;
            }

            return totalData;
        }

        return totalData - leftOver + buf.length;
    }

    public int getBlockSize() {
        return BLOCK;
    }

    /**
     * Example: 40 bytes give 32 and 20 give 16, while an exact 32 gives 16 because the last full
     * block is held back; 0 gives -16, which update treats as no output.
     */
    public int getUpdateOutputSize(int inputLen) {
        int totalData = inputLen + bufOff;
        int leftOver = totalData % buf.length;

        return leftOver == 0 ? totalData - buf.length : totalData - leftOver;
    }

    /**
     * 重置
     */
    public void reset() {
        // Only the pending bytes are cleared, and the round keys stay as they are.
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }

        bufOff = 0;
    }


    /**
     * 初始化，encrypt为1时加密
     */
    public void init(byte[] key, int encrypt) {
        // The mode flag is set before the buffer is reset, so the next update starts empty under
        // the new key.
        this.forEncryption = encrypt == 1;
        SMS4KeyExt(key, round_key, encrypt);
        reset();
    }

    /**
     * 算法调用
     * @return 处理的字节数
     */
    public int sm4Crypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        // Only whole 16-byte blocks are processed and any tail is ignored. Each block is copied
        // out before the output is written, so in and out may be the same array, as in the
        // decrypting doFinal.
        byte[] output = new byte[BLOCK];
        int point = 0;
        while (inLen >= BLOCK) {

            SMS4Crypt(Arrays.copyOfRange(in, inOff + point, inOff + point + BLOCK), output, round_key);
            System.arraycopy(output, 0, out, outOff + point, BLOCK);

            inLen -= BLOCK;
            point += BLOCK;
        }
        return point;
    }

    /**
     * 输入加密块，输出到out（从下标0开始写入，outOff不参与）
     * @return 处理的字节数
     */
    public int sms4(byte[] in, int inLen, byte[] out, int outOff){
        // Input is also read starting at index 0, and inOff is not a parameter.
        byte[] output = new byte[BLOCK];
        int point = 0;
        while (inLen >= BLOCK) {
            SMS4Crypt(Arrays.copyOfRange(in, point, point + BLOCK), output, round_key);
            System.arraycopy(output, 0, out, point, BLOCK);
            inLen -= BLOCK;
            point += BLOCK;
        }
        return point;
    }

    /***
     * 加密/解密
     * @param in 需要加密的数据
     * @param inOff 偏移
     * @param inLen 输入的长度
     * @param out 保存加密后的数据
     * @param outOff 偏移
     * @return 加密后的数据大小
     * @throws MeldatecCipherException 输出缓冲区不足
     */
    public int update(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws MeldatecCipherException {
        int resultLen = 0;

        if (inLen < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }

        int blockSize = getBlockSize();
        int length = getUpdateOutputSize(inLen);

        // length is exactly what this call will write, so only that much room is required.
        if (length > 0) {
            if ((outOff + length) > out.length) {
                throw new MeldatecCipherException("output buffer too short");
            }
        }

        // Example with an empty buffer and 40 input bytes: 16 fill buf and are encrypted, the loop
        // encrypts 16 more, and the last 8 go into buf, returning 32.
        int gapLen = buf.length - bufOff;
        // The test is strict, so input that just fills the buffer stays there for doFinal rather
        // than being processed now.
        if (inLen > gapLen) {
            System.arraycopy(in, inOff, buf, bufOff, gapLen);
            resultLen = sm4Crypt(buf, 0, blockSize, out, outOff);
            bufOff = 0;
            inLen -= gapLen;
            inOff += gapLen;

            // 最后一个完整块留在缓冲区，交给doFinal处理
            while (inLen > blockSize) {
                resultLen += sm4Crypt(in, inOff, blockSize, out, outOff + resultLen);
                inLen -= blockSize;
                inOff += blockSize;
            }
        }

        // Whatever remains, up to a full block, is kept for the next update or doFinal.
        System.arraycopy(in, inOff, buf, bufOff, inLen);
        bufOff += inLen;

        return resultLen;
    }


    public int doFinal(byte[] out, int outOff) throws MeldatecCipherException {
        int resLen = 0;
        int blockSize = getBlockSize();
        if (forEncryption) {
            //缓冲区已满时先加密该块
            if (bufOff == blockSize) {
                // A full buffer leads to two output blocks: the held data and then a block made
                // only of padding.
                if ((blockSize * 2 + outOff) > out.length) {
                    throw new MeldatecCipherException("output buffer too short");
                }
                resLen = sm4Crypt(buf, 0, blockSize, out, outOff);
                bufOff = 0;
            }
            //填充
            byte b = (byte) (blockSize - bufOff);
            while (bufOff < blockSize) {
                buf[bufOff++] = b;
            }
            resLen += sm4Crypt(buf, 0, buf.length, out, outOff + resLen);
        } else {
            //解密blockSize大小的块
            if (bufOff != blockSize) {
                throw new MeldatecCipherException("last block incomplete in decryption");
            }

            // The block is decrypted in place in buf, so the padding can be read before any bytes
            // are copied out.
            resLen = sm4Crypt(buf, 0, blockSize, buf, 0);
            bufOff = 0;

            // The last plaintext byte gives the padding length; for example, 0x05 means 11 bytes
            // are copied to out.
            int padLen = buf[blockSize - 1] & 0xFF;
            if ((padLen < 0) || ((padLen > blockSize))) {
                throw new MeldatecCipherException("pad block corrupted");
            }

            resLen -= padLen;
            System.arraycopy(buf, 0, out, outOff, resLen);
        }
        // Clears the pending data so the next message starts fresh with the same round keys.
        reset();
        return resLen;
    }


    /**
     * 加密以及解密一次性操作完成
     */
    public byte[] doFinal(byte[] in) throws MeldatecCipherException {
        int inputLen = in.length;
        // The output is sized for the padded result, for example 32 bytes for a 20-byte plaintext.
        byte[] out = new byte[getOutputSize(in.length)];
        int offset = 0;

        // The number of bytes update wrote becomes the offset where doFinal writes.
        offset += update(in, 0, inputLen, out, offset);
        int length = doFinal(out, offset);
        // Encryption fills out completely, while decryption is trimmed to the bytes left after the
        // padding is removed.
        if(forEncryption){
            return out;
        }else{
            return Arrays.copyOfRange(out, 0, offset + length);
        }
    }
}
