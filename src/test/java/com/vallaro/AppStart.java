package com.vallaro;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here) the way Android would: SplashScreen, then whichever
 * screen the app opens. Prints that screen's activity, fragments and visible texts and saves a PNG of it
 * to target/screen.png. Run with -Dhttp.root=http://127.0.0.1:PORT to use a running replacement server,
 * and -Dtutorial=seen to start as a user who has already seen the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        if ("seen".equals(System.getProperty("tutorial"))) {
            AppHarness.prefs().edit().putBoolean("tutorial", true).commit();
        }
        Activity activity = AppHarness.start();
        Thread.sleep(500);
        AppHarness.idle();
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        for (int id : new int[]{R.id.content_frame, R.id.content_frame_extra}) {
            Fragment f = activity.getFragmentManager().findFragmentById(id);
            if (f != null) {
                System.out.println("Fragment: " + f.getClass().getSimpleName());
            }
        }
        View root = activity.getWindow().getDecorView();
        for (String text : AppHarness.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
