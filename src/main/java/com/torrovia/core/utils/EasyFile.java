/*
 * Reads files from the app's private files directory, with names resolved relative to it. Static
 * helpers take a Context each call, while the singleton keeps one Context and forwards to them.
 * Failures are logged and reported as a null return instead of being thrown.
 */
package com.torrovia.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 应用私有文件（files 目录）的读写：相对路径都解析到同一个目录下。
 */
public class EasyFile {
    /**
     * Created by the first getInstance call; later calls ignore their Context argument.
     */
    private static EasyFile instance;

    private Context context;

    private EasyFile(Context context) {
        // The application context keeps the long-lived singleton from referencing an Activity; the
        // given context is used only when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EasyFile getInstance(Context context) {
        if (instance == null) {
            instance = new EasyFile(context);
        }
        return instance;
    }

    public static String fullFileName(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public String fullFileName(String name) {
        return fullFileName(context, name);
    }

    public boolean isFileExists(String name) {
        return new File(fullFileName(name)).exists();
    }

    public String readTextFile(String name) {
        return readFileAsText(context, name);
    }

    public static String readFileAsText(Context context, String name) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so the result is null.
            return readFileAsText(new FileInputStream(fullFileName(context, name)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取全部文本（UTF-8），行间以 \n 连接，末尾不带换行；读完关闭流。
     */
    public static String readFileAsText(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the reader and thereby the given stream, on success or
        // failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips \n, \r and \r\n, so "a\r\nb\n" becomes "a\nb" and an empty file
                // becomes an empty string.
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
