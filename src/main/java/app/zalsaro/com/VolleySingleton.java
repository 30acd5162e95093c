/*
 * Lazily builds one Volley RequestQueue on the application context and an ImageLoader that shares
 * it, so every request and image fetch in the app goes through the same queue and cache.
 */
package app.zalsaro.com;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** The app's one request queue, and an image loader over it with an in-memory cache. */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton() {
        // Needs MyApplication.onCreate to have run, since the queue is made on its instance.
        mRequestQueue = Volley.newRequestQueue(MyApplication.getsInstance());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf each entry counts as 1, so this keeps the 50 most recently
            // used bitmaps whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getsInstance() {
        if (sInstance == null) sInstance = new VolleySingleton();
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
