/*
 * Helpers for external storage and bitmaps: checking that storage is mounted, writing a bitmap as
 * JPEG under AppContext.TEMP_FILE, cropping a bitmap into a circle, and reading package info from
 * an apk file. saveBmpToSd calls hasSdcard before it touches the directory.
 */
package com.garvalin.maternalaid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件、图片相关工具
 */
public class FileUtils {

    /**
     * 是否有存储卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 把图片以JPEG格式保存到 AppContext.TEMP_FILE + fileName
     */
    public static boolean saveBmpToSd(Bitmap bitmap, String fileName) {
        if (bitmap == null || fileName == null || !hasSdcard()) {
            return false;
        }
        File dir = new File(AppContext.TEMP_FILE);
        // The directory is created on first use. If it is missing and mkdirs fails, nothing is
        // written and false is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten, and quality 100 is the highest
            // JPEG setting. The stream is closed in finally even when compress or flush fails.
            out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把图片剪成圆形(取中间正方形部分), 图片为null时返回null
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        // The crop is the centered square of the shorter side; for example, a 200x100 bitmap gives
        // size 100, left 50 and top 0.
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(new RectF(dst), paint);
        // SRC_IN keeps bitmap pixels only where the oval was drawn, so everything outside the
        // circle stays transparent after the clear above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 读取apk文件的包信息, 不是有效apk时返回null
     */
    public static PackageInfo getPackageInfo(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_ACTIVITIES also fills in the archive's activity list.
        return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }
}
