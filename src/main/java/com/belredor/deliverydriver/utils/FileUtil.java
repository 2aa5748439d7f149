/*
 * Resolves the external storage root and writes a byte array to a file, replacing any earlier
 * content.
 */
package com.belredor.deliverydriver.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 外部存储根目录。
     */
    public String getRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 把 data 写到 dir/fileName（覆盖），目录不存在时创建；写失败只打印异常。
     */
    public void saveFile(String dir, String fileName, byte[] data) {
        File folder = new File(dir);
        // The mkdirs result is not checked. A folder that cannot be created shows up as an
        // IOException from the open below, which is printed and swallowed.
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
