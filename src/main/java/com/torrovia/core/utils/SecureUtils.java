/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 8 KB chunks.
 */
package com.torrovia.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class SecureUtils {

    /**
     * 文件的 MD5（小写十六进制）；读取失败时返回空串。
     */
    public static String MD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // b & 0xff turns the signed byte into 0..255, so %02x gives exactly two digits;
                // for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
