/*
 * Shares one memory cache and one pool of three download threads across all loader instances, and
 * uses each instance's main-thread Handler to deliver results. On a cache miss a task checks the
 * cache again, downloads, stores and then posts the bitmap back, holding the ImageView only
 * weakly. Callers set the view's tag to the url before calling, because the tag test decides
 * whether the result is shown.
 */
package cn.com.dalretix.forland.CommonView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片，带内存缓存。
 * loadImage 命中缓存时直接返回图片；否则返回 null，在后台下载，下载完成后只有当
 * ImageView 的 tag 仍等于该 url 时才设置到 ImageView 上（列表复用时避免错位）。
 */
public class AsyncImageLoader {

    // 所有实例共用的缓存和下载线程
    private static final LruCache<String, Bitmap> imageCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                // Sizes are in bytes to match a capacity of one eighth of the maximum heap: a 256
                // MB heap gives a 32 MB cache.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler;

    public AsyncImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public Bitmap loadImage(ImageView imageView, final String url) {
        Bitmap bitmap = imageCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // A queued or running download does not keep the view alive; if the view has been
        // collected, the result is only cached.
        final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again because an earlier task for the same url may have filled the cache
                // while this one waited.
                Bitmap loaded = imageCache.get(url);
                if (loaded == null) {
                    loaded = download(url);
                    // A failed download caches nothing, so the next call for this url tries again.
                    if (loaded == null) {
                        return;
                    }
                    imageCache.put(url, loaded);
                }
                final Bitmap result = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = viewRef.get();
                        if (view != null && url.equals(view.getTag())) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
        // null tells the caller to show a placeholder; the view is filled in later, or not at all
        // if the download fails.
        return null;
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("AsyncImageLoader", url + " " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
