/*
 * Reads and writes whole files as UTF-8 text and turns I/O failures into plain return values.
 * readFile and writeFile each open one stream and always close it through close.
 */
package com.galnovio.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具类（UTF-8）
 */
public class IOUtil {

    /**
     * @return 文件内容，文件不存在或读取失败时返回""
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // inStream2String never closes its stream; the finally block here does.
            return inStream2String(in);
        } catch (Exception e) {
            // A missing file, an unreadable file and an empty file all give "", so callers cannot
            // tell them apart.
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * 写入文件（覆盖），必要时创建目录
     *
     * @return 成功返回true
     */
    public static boolean writeFile(String path, String content) {
        OutputStream out = null;
        try {
            File file = new File(path);
            // A bare file name has no parent, so no directory is created in that case.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates an existing file before writing.
            out = new FileOutputStream(file);
            out.write(content.getBytes("utf-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static String inStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The bytes are decoded once, at the end, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return out.toString("utf-8");
    }

    private static void close(Closeable c) {
        // Close errors are only printed, so a failed close never changes the method's result.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
