/*
 * Captures what the window currently shows into a bitmap and saves it to the given file as a PNG.
 */
package com.calvenix.onet2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what the activity's window shows to a PNG file.
 */
public class ScreenshotHelper {

    /**
     * Draws the window's decor view into a bitmap of its size and writes it to file as a PNG. A
     * failed write is printed and leaves whatever the file held.
     */
    public static void takeScreenshot(Activity activity, File file) {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view that has not been laid out yet still
        // yields a 1 by 1 image.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finally frees the bitmap's pixels whether or not the write succeeded.
            bitmap.recycle();
        }
    }
}
