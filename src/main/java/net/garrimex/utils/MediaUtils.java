/*
 * Decodes pictures and extracts video frames on a two-thread pool, then delivers the results to
 * listeners on the main thread. loadBitmap is the shared path for scaleImageView and loadIcon, and
 * it posts only a non-null bitmap. getImageForVideo saves one frame as a PNG in the cache
 * directory and posts the file. On failure no callback runs, so a caller waiting on one stays in
 * its waiting state.
 */
package net.garrimex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pictures and video thumbnails from a local path or an address, loaded off the main thread and
 * shown on it.
 */
public class MediaUtils {
    /**
     * At most two loads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnLoadVideoImageListener {
        void onLoadImage(File file);
    }

    public interface OnImageScaledListener {
        void onImageScaled();
    }

    private interface OnBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    private static void loadBitmap(final String pathOrUrl, final OnBitmapListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (pathOrUrl.matches("(?i)(https?|file)://.*")) {
                        try (InputStream in = new URL(pathOrUrl).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(pathOrUrl);
                    }
                } catch (Exception e) {
                    // Read and decode errors are only logged; bitmap stays null and nothing is
                    // posted.
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmap(loaded);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the picture at most 60% of the screen wide, and gives sizedView the picture's size.
     */
    public static void scaleImageView(String pathOrUrl, final ImageView target, final View sizedView, final OnImageScaledListener listener) {
        loadBitmap(pathOrUrl, new OnBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Example: on a 1080px-wide screen, maxWidth is 648. A 2000x1000 picture gets
                // 648x324 (648*1000/2000); a 300x400 picture keeps 300x400.
                int maxWidth = (int) (Styles.getScreenWidth(target.getContext()) * 0.6f);
                int width = Math.min(Math.max(bitmap.getWidth(), 1), maxWidth);
                ViewGroup.LayoutParams params = sizedView.getLayoutParams();
                // A view with no layout params yet is left at its size, and the picture is still
                // set.
                if (params != null) {
                    params.width = width;
                    params.height = width * bitmap.getHeight() / Math.max(bitmap.getWidth(), 1);
                    sizedView.setLayoutParams(params);
                }
                target.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageScaled();
                }
            }
        });
    }

    public static void loadIcon(String url, final ImageView target, final boolean circle) {
        loadBitmap(url, new OnBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // The bitmap is cut to a circle only when circle is true; otherwise it is drawn
                // with square corners.
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(target.getResources(), bitmap);
                drawable.setCircular(circle);
                target.setImageDrawable(drawable);
            }
        });
    }

    /**
     * A frame of the video, kept as a file in the cache; nothing is called when no frame can be
     * read.
     */
    public static void getImageForVideo(final String videoUrl, final OnLoadVideoImageListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Remote addresses use the overload that takes headers, here an empty map;
                    // anything else is opened as a local path.
                    if (videoUrl.matches("(?i)https?://.*")) {
                        retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(videoUrl);
                    }
                    // With no time given, the retriever picks a representative frame; null means
                    // no frame could be decoded.
                    Bitmap frame = retriever.getFrameAtTime();
                    if (frame == null) {
                        // Returning here still runs the finally block, so the retriever is
                        // released.
                        return;
                    }
                    // The name comes from the address's hash, so the same video always reuses one
                    // cache file: a hash of 255 gives video_ff.png.
                    final File file = new File(ResResolver.getContext().getCacheDir(), "video_" + Integer.toHexString(videoUrl.hashCode()) + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        frame.compress(Bitmap.CompressFormat.PNG, 90, out);
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadImage(file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Release has its own try, so a failure while freeing the retriever is
                        // logged and does not escape the worker task.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
