/*
 * Downloads bitmaps over HTTP and keeps them in a process-wide LRU cache limited to an eighth of
 * the heap, measured in kilobytes. The cache is created by the constructor, which only getInstance
 * calls, so callers obtain the instance first. loadImageFromCache then looks up the key, falls
 * back to a blocking download and caches any non-null result.
 */
package com.brarorio.ast.hwsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();
    /**
     * 单例模式，只初始化一次
     */
    private static BitmapUtil instance;

    public static BitmapUtil getInstance() {
        if (BitmapUtil.instance == null) {
            synchronized (BitmapUtil.class) {
                if (BitmapUtil.instance == null) {
                    BitmapUtil.instance = new BitmapUtil();
                }
            }
        }
        return BitmapUtil.instance;
    }

    private static LruCache<String, Bitmap> cacheImage;

    private BitmapUtil() {
        // Heap limit in KB, the unit sizeOf uses; a 256 MB limit gives 262144 KB and a 32768 KB
        // cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        int cacheSize = maxMemory / 8;

        cacheImage = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // KB per bitmap: for example 400 row bytes times 100 rows, divided by 1024, gives
                // 39.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

    }

    public Bitmap loadImageFromCache(final String imgUrl, String cacheKey) {
        Bitmap image = cacheImage.get(cacheKey);
        if (image == null) {
            // 缓存中没有，从网络加载（阻塞调用，不要在主线程中调用）
            image = getBitmapFromURL(imgUrl);
        }

        if (image != null) {
            cacheImage.put(cacheKey, image);
        }

        return image;
    }

    /**
     * Any exception from the URL, the connection or the read yields null.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {

        try {

            URL url = new URL(imageUrl);

            HttpURLConnection connection = (HttpURLConnection) url

                    .openConnection();

            connection.setDoInput(true);

            connection.connect();

            try (InputStream input = connection.getInputStream()) {

                return BitmapFactory.decodeStream(input);

            } finally {

                connection.disconnect();

            }

        } catch (Exception e) {

            LogUtils.e(TAG, "Exception", e);

            return null;

        }

    }
}
