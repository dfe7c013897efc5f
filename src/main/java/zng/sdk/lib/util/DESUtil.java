/*
 * Hex-string wrappers around javax.crypto for DES, two- or three-key Triple DES and AES, all in
 * ECB mode with no padding: each method turns its hex key and data into bytes with
 * Util.hexStringToByteArray, runs one Cipher.doFinal, and returns the output as hex with
 * Util.bytesToHexString. The three decrypt methods first strip spaces from key and data and then
 * cut the plaintext at its first 0xFF byte with removePadding, while the two encrypt methods
 * neither strip spaces nor trim. An exception inside the try around doFinal is printed and leaves
 * the result null. DUKPTUtil builds its key derivation on encryptionDes and encryptionTriDes.
 */
package zng.sdk.lib.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {

    /***************************密码加密方式****************************************/

    /**无加密**/
    public static final String PASSWORD_ENCRYPT_NONE      = "00";

    /**DES方式**/
    public static final String PASSWORD_ENCRYPT_DES     = "10";

    /**3DESEDE方式 密码为 16 byte**/
    public static final String PASSWORD_ENCRYPT_3DES_16_Byte = "20";

    /**3DESEDE方式 密码为 24 byte**/
    public static final String PASSWORD_ENCRYPT_3DES_24_Byte = "21";

    /**AES128-ECB 方式加密密码 **/
    public static final String PASSWORD_ENCRYPT_AES_16_Byte = "30";

    /**AES192-ECB 方式加密密码 **/
    public static final String PASSWORD_ENCRYPT_AES_24_Byte = "31";

    /**AES256-ECB 方式加密密码 **/
    public static final String PASSWORD_ENCRYPT_AES_32_Byte = "32";

    /**RSA方式加密密码**/
    public static final String PASSWORD_ENCRYPT_RSA     		= "50";

    /**DUKPT方式加密密码**/
    public static final String PASSWORD_ENCRYPT_DUKPT			= "40";

    /**
     * Off, so none of the Log calls in this class run unless it is changed.
     */
    private static boolean IS_DEBUG = false;

    /**
     * 获取解密后的明码
     *
     * @param key
     * @param enc_data
     * @return
     */
    public static String decryptionDes(String key, String enc_data) {

        String decryp_data = null;

        //---------------------- 分隔key ---------------------------//
        String key_format = key.replace(" ", ""); // ABCDEF0123456789
        String enc_data_format = enc_data.replace(" ", "");

        //----------------------------------------------------------//

        if (IS_DEBUG) {
            Log.e("AudioLib", key_format);
        }
        byte[] key_byte = Util.hexStringToByteArray(key_format);
        // A null key array skips the cipher entirely and the method returns null.
        if (key_byte == null) {
            if (IS_DEBUG) {
                Log.e("AudioLib", "Decryption_data key is null!!!");
            }
        } else {
            // DESKeySpec uses only the first eight key bytes and throws for fewer, and with
            // NoPadding the data must be whole eight-byte blocks; either failure lands in the
            // catch and leaves the result null.
            try {
                // DES算法要求有一个可信任的随机数源
                SecureRandom sr = new SecureRandom();
                // 从原始密钥数据创建DESKeySpec对象
                DESKeySpec dks = new DESKeySpec(key_byte);
                // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象
                SecretKeyFactory keyFactory = SecretKeyFactory
                        .getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(dks);

                // Cipher对象实际完成运解密操作
                Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                // 用密钥初始化Cipher对象
                cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

                // 获取数据并转成字节数组
                byte[] unenc_data_byte = Util
                        .hexStringToByteArray(enc_data_format);

                // 正式执行解密操作
                byte[] dec_data = removePadding(cipher.doFinal(unenc_data_byte));

                // The plaintext has been cut at its first 0xFF byte; e.g. decrypted bytes 12 34 FF
                // FF FF FF FF FF come back as the hex of 12 34.
                decryp_data = Util.bytesToHexString(dec_data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryp_data;
    }

    /**
     * 获取加密后的密码
     *
     * @param key
     * @param unenc_data
     * @return
     */
    public static String encryptionDes(String key, String unenc_data) {

        String enc_data = null;
        // Unlike decryptionDes, spaces are not removed from key or data before conversion.
        byte[] key_byte = Util.hexStringToByteArray(key);
        if (key_byte == null) {
            if (IS_DEBUG) {
                Log.e("AudioLib", "Encryption_data key is null!!!");
            }
        } else {
            // Same single-DES setup as decryptionDes: only the first eight key bytes count, which
            // is why GenerateCTKey's 16-byte key strings act as their left half, and the data must
            // be whole eight-byte blocks.
            try {

                // DES算法要求有一个可信任的随机数源
                SecureRandom sr = new SecureRandom();
                // 从原始密钥数据创建DESKeySpec对象
                DESKeySpec dks = new DESKeySpec(key_byte);
                // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象
                SecretKeyFactory keyFactory = SecretKeyFactory
                        .getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(dks);

                // Cipher对象实际完成运解密操作
                Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

                // 用密钥初始化Cipher对象
                cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

                // 获取数据并转成字节数组
                byte[] unenc_data_byte = Util.hexStringToByteArray(unenc_data);

                // The ciphertext is returned in full, with no trimming.
                enc_data = Util.bytesToHexString(cipher
                        .doFinal(unenc_data_byte));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enc_data;
    }

    /**
     * 获取加密后的密码
     *
     * @param key
     * @param unenc_data
     * @return
     */
    public static String encryptionTriDes(String key, String unenc_data) {

        String enc_data = null;
        if (IS_DEBUG) {
            Log.v("AudioLib", "unenc_data=" + unenc_data);
        }
        // As in encryptionDes, no spaces are stripped from key or data.
        byte[] key_byte = Util.hexStringToByteArray(key);
        // A 16-byte key K1K2 becomes the 24-byte K1K2K1: bytes 0–15 are copied, then bytes 0–7
        // again into 16–23, giving two-key Triple DES; keys of any other length reach
        // SecretKeySpec unchanged.
        if (key_byte.length == 16) {
            byte[] key_temp = new byte[24];
            System.arraycopy(key_byte, 0, key_temp, 0, 16);
            System.arraycopy(key_byte, 0, key_temp, 16, 8);
            key_byte = key_temp.clone();
        }
        try {

            // The key is wrapped directly, with no DESede key factory; a length the cipher rejects
            // fails at cipher.init inside the try and yields null.
            SecretKeySpec securekey = new SecretKeySpec(key_byte, "DESede");

            // Cipher对象实际完成运解密操作
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey);

            // 获取数据并转成字节数组
            byte[] unenc_data_byte = Util.hexStringToByteArray(unenc_data);

            enc_data = Util.bytesToHexString(cipher.doFinal(unenc_data_byte));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return enc_data;
    }

    /**
     * 去除ff占位符
     *
     * @param source
     * @return
     */
    private static byte[] removePadding(byte[] source) {
        // count ends as the index of the first 0xFF byte, or as source.length when there is none.
        int count = 0;
        for (int i = 0; i < source.length; i++) {
            if (source[i] == (byte) 0xff) {
                break;
            } else {
                count = count + 1;
            }
        }

        // Only when a 0xFF was found is a shorter copy made; otherwise the same array is returned.
        // Everything from that byte on is dropped, non-0xFF bytes after it included, so 12 34 FF
        // 56 gives 12 34, and an empty array comes back as is.
        if (count != source.length) {
            byte[] source_temp = new byte[count];
            System.arraycopy(source, 0, source_temp, 0, count);
            source = source_temp.clone();
        }

        return source;
    }

    /**
     * 获取解密后的明码
     *
     * @param key
     * @param enc_data
     * @return
     */
    public String decryptionAES(String key, String enc_data) {

        // Instance method, unlike the static DES helpers, so callers need a DESUtil object even
        // though it reads no fields.
        String decryp_data = null;

        //---------------------- 分隔key ---------------------------//
        String key_format = key.replace(" ", "");
        String enc_data_format = enc_data.replace(" ", "");

        //----------------------------------------------------------//
        byte[] key_byte = Util.hexStringToByteArray(key_format);
        Cipher cipher = null;
        // A 16-, 24- or 32-byte key selects AES-128, -192 or -256 when the cipher is initialised;
        // a null key array returns null without trying.
        if (key_byte != null) {
            SecretKeySpec keySpec = new SecretKeySpec(key_byte, "AES");

            try {
                cipher = Cipher.getInstance("AES/ECB/NoPadding ");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();

            }

            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            } catch (InvalidKeyException e) {
                e.printStackTrace();

            }
            // Data is converted after its spaces were removed; with NoPadding it must be whole
            // 16-byte AES blocks for doFinal to succeed.
            byte[] unenc_data_byte = Util.hexStringToByteArray(enc_data_format);
            byte[] dec_data;
            try {
                dec_data = removePadding(cipher.doFinal(unenc_data_byte));

                decryp_data = Util.bytesToHexString(dec_data);

            } catch (Exception e) {

                // Unlike the other methods, a doFinal failure goes to standard output, and the
                // result stays null.
                System.out.println(e.toString());
            }
        }
        return decryp_data;
    }

    /**
     * 获取解密后的明码
     *
     * @param key
     * @param enc_data
     * @return
     */
    public String decryptionTriDes(String key, String enc_data) {

        String decryp_data = null;

        // ---------------------- 分隔key ---------------------------//
        String key_format = key.replace(" ", ""); // ABCDEF0123456789
        String enc_data_format = enc_data.replace(" ", "");

        // ----------------------------------------------------------//
        byte[] key_byte = Util.hexStringToByteArray(key_format);
        // Same K1K2 to K1K2K1 expansion as encryptionTriDes, so both directions use the same
        // 24-byte key.
        if (key_byte.length == 16) {
            byte[] key_temp = new byte[24];
            System.arraycopy(key_byte, 0, key_temp, 0, 16);
            System.arraycopy(key_byte, 0, key_temp, 16, 8);
            key_byte = key_temp.clone();
        }
        try {

            // 从原始密钥数据创建 SecretKeySpec 对象
            SecretKeySpec securekey = new SecretKeySpec(key_byte, "DESede");

            // Cipher对象实际完成运解密操作
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey);

            // 获取数据并转成字节数组
            byte[] unenc_data_byte = Util.hexStringToByteArray(enc_data_format);

            // 正式执行解密操作
            byte[] dec_data = removePadding(cipher.doFinal(unenc_data_byte));

            // The plaintext is trimmed at its first 0xFF before hex conversion, as in
            // decryptionDes.
            decryp_data = Util.bytesToHexString(dec_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryp_data;
    }

}
