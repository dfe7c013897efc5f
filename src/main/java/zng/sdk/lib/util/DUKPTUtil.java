/*
 * Holds a BDK and KSN pair as hex strings with getters and setters, and offers two derivations
 * that take their keys as arguments instead of reading those fields. GenerateIPEK encrypts the
 * first eight KSN bytes with Triple DES, once under the BDK and once under the BDK masked with
 * C0C0C0C0 00000000 C0C0C0C0 00000000, and joins the two halves. GenerateCTKey starts from a
 * 16-byte key, applies one DES-based step per set counter bit from high to low, then flips bytes 7
 * and 15. Both rely on DESUtil and Util's hex conversions.
 */
package zng.sdk.lib.util;

import android.util.Log;

/**
 * Contains DUKPTUtil
 */

public class DUKPTUtil {

    /**
     * Default values held until SetBDK or SetKSN replaces them; inside this class only the getters
     * read them.
     */
    private String BDK = "0123456789ABCDEFFEDCBA9876543210";
    private String KSN = "FFFF9876543210E00000";
    private static boolean IS_DEBUG = false;
    public static final String DUKPTUtil_TAG= "DUKPTUtil";

    /**
     * 获取BDK
     *
     * @return
     */
    public String GetBDK() {
        return BDK;
    }

    /**
     * 获取KSN
     *
     * @return
     */
    public String GetKSN() {
        return KSN;
    }

    /**
     * 设置KSN
     *
     * @param ksn
     */
    public void SetKSN(String ksn) {
        KSN = ksn;

    }

    /**
     * 设置BDK
     *
     * @param bdk
     */
    public void SetBDK(String bdk) {
        BDK = bdk;

    }

    /**
     * 生成IPEK 用BDK加密KSN
     *
     * @param bdk
     *            BDK密钥
     * @param ksn
     *            KSN密钥
     * @return
     */
    public String GenerateIPEK(String bdk, String ksn) {
        String result = null;

        // Spaces are removed before the fixed-position substrings below are taken.
        bdk = bdk.replace(" ", "");
        ksn = ksn.replace(" ", "");

        // The first sixteen hex characters, the leading eight KSN bytes, are the block encrypted
        // for the left half of the result.
        String ipek0 = ksn.substring(0, 16);
        if (IS_DEBUG) {
            Log.v(DUKPTUtil_TAG, " ipek0 =" + ipek0);
        }
        ipek0 = DESUtil.encryptionTriDes(bdk, ipek0);
        if (IS_DEBUG) {
            Log.v(DUKPTUtil_TAG, " ipek0 =" + ipek0);
        }

        // The right half encrypts these same eight bytes, but under the masked BDK built next.
        String ipek8 = ksn.substring(0, 16);
        if (IS_DEBUG) {
            Log.v(DUKPTUtil_TAG, " ipek8 =" + ipek8);
        }

        // bdk 异或 C0C0C0C0 00000000 C0C0C0C0 00000000
        byte[] nk = Util.hexStringToByteArray(bdk);
        // Flips bits in bytes 0–3 and 8–11, so the BDK must be at least twelve bytes; e.g. a byte
        // 01 becomes C1.
        for (int i = 0; i < 4; i++) {
            nk[i] = (byte) (nk[i] ^ 0xC0);
            nk[i + 8] = (byte) (nk[i + 8] ^ 0xC0);
        }
        ipek8 = DESUtil.encryptionTriDes(Util.bytesToHexString(nk), ipek8);
        if (IS_DEBUG) {
            Log.v(DUKPTUtil_TAG, " ipek8 =" + ipek8);
            Log.v(DUKPTUtil_TAG, " Util.bytesToHexString(nk) ="
                    + Util.bytesToHexString(nk));
        }

        // Each half is one 8-byte block of 16 hex characters, written as 16 space-separated pairs;
        // GenerateCTKey strips spaces from its key argument, so this string can be passed to it as
        // is.
        result = ipek0.substring(0, 2) + " " + ipek0.substring(2, 4) + " "
                + ipek0.substring(4, 6) + " " + ipek0.substring(6, 8) + " "
                + ipek0.substring(8, 10) + " " + ipek0.substring(10, 12) + " "
                + ipek0.substring(12, 14) + " " + ipek0.substring(14, 16) + " "
                + ipek8.substring(0, 2) + " " + ipek8.substring(2, 4) + " "
                + ipek8.substring(4, 6) + " " + ipek8.substring(6, 8) + " "
                + ipek8.substring(8, 10) + " " + ipek8.substring(10, 12) + " "
                + ipek8.substring(12, 14) + " " + ipek8.substring(14, 16);

        return result;
    }

    /**
     * 由初始密钥和KSN计数器逐位派生出当前密钥
     *
     * @param bdk
     * @param ksn
     * @return
     *
     */
    public String GenerateCTKey(String bdk, String ksn) {
        String result = null;

        byte[] init_key = Util.hexStringToByteArray(bdk.replace(" ", ""));
        // ksn is not stripped of spaces here, so its first 16 characters must be packed hex.
        byte[] pr_num = Util.hexStringToByteArray(ksn.substring(0, 16));
        // Clears the register's low 21 bits: all of bytes 6 and 7 and the low five bits of byte 5,
        // keeping that byte's top three bits.
        pr_num[7] = 0;
        pr_num[6] = 0;
        pr_num[5] = (byte) ((pr_num[5]) & (0xe0));
        byte[] ksn_byte = Util.hexStringToByteArray(ksn);
        // 取出KSN中21位的计数器
        long tempa = (ksn_byte[6] & 0xff) << 8 | (ksn_byte[7] & 0xff);
        long tempb = ((ksn_byte[5] & 0x1f) << 16);

        // The 21-bit counter joins the low five bits of byte 5 with bytes 6 and 7 of the full KSN
        // array; e.g. bytes 01, 00, 03 give 0x10003.
        long tempc = tempb | tempa;

        long index = tempc;
        // param walks from bit 20 down to bit 0, one shift per pass, for 21 passes; only bits set
        // in index run a key step, so 0x10003 runs three steps, for bits 16, 1 and 0.
        long param = 1L << 20;

        do {
            if ((param & index) != 0) {

                // The current bit is ORed into the register and never cleared, so each step sees
                // all higher set bits already applied.
                pr_num[5] = (byte) (pr_num[5] | (((param >>> 16)) & (0x1f)));
                pr_num[6] = (byte) (pr_num[6] | (((param >>> 8)) & (0xff)));
                pr_num[7] = (byte) (pr_num[7] | ((param) & (0xff)));

                byte temp_key_LR[] = new byte[8];
                byte temp_key_RR[] = new byte[8];

                // New right half: DES-encrypt (right half XOR register) under the left half, since
                // encryptionDes keeps only the first eight bytes of init_key, then XOR with the
                // right half again.
                for (int i = 0; i < 8; i++) {
                    // l xor r
                    int temp_int;
                    temp_int = (init_key[i + 8] ^ pr_num[i]);

                    temp_key_LR[i] = (byte) temp_int;

                }

                String xor_value = Util.bytesToHexString(temp_key_LR);

                String mod_value = DESUtil
                        .encryptionDes(Util.bytesToHexString(init_key),
                                xor_value);

                temp_key_LR = Util.hexStringToByteArray(mod_value);

                // mod xor r
                for (int i = 0; i < 8; i++) {
                    temp_key_LR[i] = (byte) ((temp_key_LR[i] & 0xff) ^ (init_key[i + 8] & 0xff));
                }

                // l xor c0c0c0c0 00000000

                for (int i = 0; i < 4; i++) {
                    // The C0 mask changes init_key in place for the second computation; both
                    // halves are overwritten at the end of the step, so the mask does not carry
                    // into the next one.
                    init_key[i] = (byte) (init_key[i] ^ 0xc0);
                    init_key[i + 8] = (byte) (init_key[i + 8] ^ 0xc0);
                }

                // r xor c0
                for (int i = 0; i < 8; i++) {
                    // New left half repeats the same encrypt-and-XOR, now using the masked key
                    // halves.
                    temp_key_RR[i] = (byte) ((init_key[i + 8] & 0xff) ^ (pr_num[i] & 0xff));
                }

                mod_value = DESUtil.encryptionDes(
                        Util.bytesToHexString(init_key),
                        Util.bytesToHexString(temp_key_RR));

                temp_key_RR = Util.hexStringToByteArray(mod_value);

                // mod xor r
                for (int i = 0; i < 8; i++) {
                    temp_key_RR[i] = (byte) (temp_key_RR[i] ^ init_key[i + 8]);
                }

                // --------------------------------------------
                for (int i = 0; i < 8; i++) {
                    // The unmasked result becomes the right half and the masked result the left
                    // half of the key for the next step.
                    init_key[i + 8] = temp_key_LR[i];
                }

                for (int i = 0; i < 8; i++) {
                    init_key[i] = temp_key_RR[i];
                }

            }

            param >>= 1;

        } while (param > 0);

        // 第7和第15字节异或 FF
        init_key[7] = (byte) (init_key[7] ^ 0xff);
        // This flip happens once, after all counter steps, not per step.
        init_key[15] = (byte) (init_key[15] ^ 0xff);

        result = Util.bytesToHexString(init_key);

        return result;
    }

}
