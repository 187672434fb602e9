/*
 * Builds a launcher intent and drives ControllerActivity through setup(), which creates, starts
 * and resumes it. It then flushes the main looper, draws the window's decor view into a bitmap and
 * saves the bitmap as a PNG.
 */
package com.calvenix.onet2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches ControllerActivity in Robolectric as the launcher would,
 * lets the main menu settle and writes a PNG of the window to target/start-screen.png.
 * Not a test of its own (surefire's default pattern leaves it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ControllerActivity activity =
                Robolectric.buildActivity(ControllerActivity.class, launch).setup().get();
        // Work posted during setup must finish before drawing, or the picture would miss it.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // This uses the decor view's laid-out size, and createBitmap throws if either side is
        // zero. NATIVE graphics mode is what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
