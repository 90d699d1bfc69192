/*
 * Process-wide singleton that holds one Volley RequestQueue and an ImageLoader built on it.
 * getInstance creates it lazily on the first call and then keeps returning that same object. The
 * application context is used, so the queue does not keep the first caller's activity alive.
 */
package obvotix.myapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Cola de Volley y cargador de imágenes únicos para la aplicación, con un caché pequeño en memoria.
 */
public class CustomVolleyRequest
{
    private static CustomVolleyRequest customVolleyRequest;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private CustomVolleyRequest(Context context)
    {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so maxSize 20 counts entries, not bytes: at most 20
            // bitmaps are held, and the least recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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

    /**
     * synchronized so two threads making the first call together cannot build two instances; the
     * context argument matters only on that first call.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context)
    {
        if (customVolleyRequest == null)
            customVolleyRequest = new CustomVolleyRequest(context);
        return customVolleyRequest;
    }

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }
}
