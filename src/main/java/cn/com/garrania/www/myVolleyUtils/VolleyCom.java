/*
 * Maps an image URL to one file in BASE_PICS, then either checks that the file exists or writes a
 * bitmap there as PNG. isFileExist therefore reports whether saveBitmap2 has already stored that
 * URL.
 */
package cn.com.garrania.www.myVolleyUtils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.garrania.www.util.ContentData;

/**
 * 头像缓存：每个URL一个文件，存于BASE_PICS，以URL最后一段命名
 */
public class VolleyCom {

    private static File fileOf(String url) {
        // Only the text after the last slash names the file, so ".../a/12.png" and ".../b/12.png"
        // share one file. A URL with no slash uses the whole string, since -1 + 1 is 0.
        return new File(ContentData.BASE_PICS, url.substring(url.lastIndexOf("/") + 1));
    }

    public static boolean isFileExist(String url) {
        return fileOf(url).isFile();
    }

    public static void saveBitmap2(Bitmap bitmap, String url) {
        // The folder is created first because FileOutputStream fails when its parent folder is
        // missing. A failed write is only printed.
        ContentData.createMKDir();
        try (FileOutputStream out = new FileOutputStream(fileOf(url))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
