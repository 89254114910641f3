package com.privebex.lib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File, stream and asset reading helpers. */
public class FileUtils {
    /** The file's UTF-8 text, or null when it cannot be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) return null;
        try {
            return readStream(new FileInputStream(file), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the whole stream as text in the charset and closes it. */
    public static String readStream(InputStream in, String charset) throws IOException {
        return new String(readBytes(in), charset == null ? "UTF-8" : charset);
    }

    /** The asset's UTF-8 text, or "" when it is missing. */
    public static String readAsset(Context context, String path) {
        try {
            return readStream(context.getAssets().open(path), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Reads the whole stream and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
