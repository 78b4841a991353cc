// Replacement for android-gif-drawable's GifDrawable: shows the GIF file's first frame, decoded by Android's BitmapFactory (the library's native decoder cannot load here).
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    /** Throws IOException when the file cannot be read as an image. */
    public GifDrawable(String filePath) throws IOException {
        super(decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null) {
                throw new IOException("Cannot decode " + filePath);
            }
            return frame;
        } finally {
            in.close();
        }
    }
}
