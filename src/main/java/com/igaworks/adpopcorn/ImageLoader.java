package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images from their URLs off the main thread, then hands them to an ImageView and/or a
 * listener on the main thread. A failed fetch gives the listener null and leaves the view as it was.
 */
public class ImageLoader {
    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private static ExecutorService executor;
    private static Handler main;

    public static synchronized void init(Context context) {
        // At most three downloads run at once; later ones wait. A repeated call creates only what
        // is missing.
        if (executor == null) executor = Executors.newFixedThreadPool(3);
        if (main == null) main = new Handler(Looper.getMainLooper());
    }

    /** Loads [url] into [view] (when given), scaled to [width] x [height] px when both are above 0. */
    public static void load(Context context, String url, ImageView view, int width, int height, ImageLoadListener listener) {
        // Called on every load, so load works without an earlier init.
        init(context);
        if (url == null || url.isEmpty()) {
            // With no URL, the listener is answered at once on the caller's thread, not through
            // main.
            if (listener != null) listener.onImageLoaded(null);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                // Scaling ignores the aspect ratio, so 200 x 100 drawn at 50 x 50 is squashed.
                if (bitmap != null && width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (Exception ignored) {
            }
            // Copied into a final local because the lambda can capture only effectively final
            // values.
            Bitmap result = bitmap;
            main.post(() -> {
                if (view != null && result != null) view.setImageBitmap(result);
                if (listener != null) listener.onImageLoaded(result);
            });
        });
    }
}
