/*
 * Extracts zip archives into a directory, overwriting files of the same name, and returns the
 * files written. Directory entries are created but not listed in the result. The stream overload
 * passes IO errors on to the caller. The file overload catches them and returns an empty list.
 */
package com.torrovia.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 把 zip 流解压到 dir（覆盖同名文件），返回写出的文件；读完关闭流。
     */
    public static List<File> unZip(InputStream inputStream, String dir) throws IOException {
        List<File> files = new ArrayList<File>();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved relative to dir, so nested paths recreate their
                // subfolders.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created first, because a file entry need not follow its
                // directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zis.read returns only the current entry's bytes and returns -1 once that
                    // entry ends.
                    while ((n = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                files.add(file);
            }
        }
        return files;
    }

    /**
     * 解压 zip 文件到 dir，返回写出的文件；出错时返回空列表。
     */
    public static List<File> unZip(File zipFile, String dir) {
        try {
            return unZip(new FileInputStream(zipFile), dir);
        } catch (IOException e) {
            e.printStackTrace();
            // Files extracted before the error stay on disk, even though the returned list is
            // empty.
            return new ArrayList<File>();
        }
    }
}
