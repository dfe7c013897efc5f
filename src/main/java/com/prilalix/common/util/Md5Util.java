package com.prilalix.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * 功能：求得输入流的MD5摘要串。 说明：输入参数为输入流，若输入流读取错误或无法读取，返回NULL。
	 */
	public static String digestStream(InputStream fis) {
		// Returns uppercase hex, or null on error. Reading stops at the first read that returns 0
		// or less.
		String md5String = null;
		int len = 0;
		byte[] buffer = new byte[1024];
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			while ((len = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
		// Closes the caller's stream, so the stream cannot be reused afterwards.
		fis.close();
		md5String = MDBytesToHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5String;
	}

	/**
     * 计算文件的MD5值（小写十六进制），文件不存在或出错时返回null
     */
    public static String fileMd5(String filePath) {
        String md5String = null;
        Log.d("debug", "filePaht:>>>"+filePath);
        if(filePath.contains("file://")){
        	filePath = filePath.substring(7);
        }
        File file = new File(filePath);
        // A missing path returns null at once. A directory passes this check, then FileInputStream
        // fails and null is returned too.
        if (file.exists() == false) {
            Log.d("debug", "file not exists");
            return md5String;

        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len = 0;

            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }

            byte[] bytes = md5.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // & 0xFF reads the byte as unsigned. Single digits are zero-padded, e.g. 0x0A
                // gives "0a", not "a".
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length() == 1) {
                    sb.append("0");
                }
                sb.append(s);
            }

            md5String = sb.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5String;
    }

	

	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 功能：将字节数组转换成16进制形式串。 说明：输入参数为字节数组，返回相应的16进制形式串。
	 */
	public static String MDBytesToHex(byte tmp[]) {
		// Two characters per byte, high nibble first, e.g. 0x3C gives "3C".
		StringBuilder sb = new StringBuilder(tmp.length * 2);

		for (int i = 0; i < tmp.length; i++) {
			sb.append(hexDigits[(tmp[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[tmp[i] & 0xf]);
		}

		return sb.toString();
	}

}
