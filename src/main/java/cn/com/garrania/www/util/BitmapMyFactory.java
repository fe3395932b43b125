/*
 * Decodes image files at reduced size and crops bitmaps to a rounded shape. getBitmapFromFile
 * reads the image bounds first, chooses a power-of-two sample size, then decodes the pixels.
 * getRoundedCornerBitmap paints a rounded mask and keeps only the source pixels inside it.
 */
package cn.com.garrania.www.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * 头像图片的解码与圆角处理
 */
public class BitmapMyFactory {

    /** 按不超过maxW×maxH的采样率解码文件 */
    public static Bitmap getBitmapFromFile(File file, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. An
        // unreadable file leaves them at -1, so the loop stops at sample 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while halving once more would still leave a side at or above its
        // limit. For a 4000×3000 file with a 500×500 limit, widths 2000, 1000 and 500 pass and 250
        // does not, giving sample 8 and a 500×375 bitmap. Each side ends below twice its limit but
        // may exceed the limit.
        while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A radius of half the shorter side turns a square into a circle and a rectangle into a
        // capsule.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded shape was painted, leaving the
        // corners transparent in the ARGB_8888 output. The input bitmap is not changed.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
