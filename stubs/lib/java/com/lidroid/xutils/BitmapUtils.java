/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: image loading into ImageViews, handed on to Picasso 2.5.2. */
package com.lidroid.xutils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class BitmapUtils {

    // Picasso 单例的内存缓存，clearMemoryCache 清空它
    private static LruCache memoryCache;

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private boolean showOriginal = true;
    private int maxWidth;
    private int maxHeight;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        synchronized (BitmapUtils.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache(this.context);
                try {
                    Picasso.setSingletonInstance(new Picasso.Builder(this.context).memoryCache(memoryCache).build());
                } catch (IllegalStateException e) {
                    // Picasso 单例已由别处创建，沿用它
                }
            }
        }
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** Picasso 自己管理下载线程，这里不改变线程数 */
    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        return this;
    }

    /** false 时图片按 configDefaultBitmapMaxSize 缩小 */
    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    /** 加载中显示 loading 图，失败或地址为空时显示 failed 图 */
    public <T extends View> void display(T container, String uri) {
        // Only ImageViews work here, since any other View throws ClassCastException, whereas
        // xUtils puts the image on a non-ImageView as its background.
        ImageView view = (ImageView) container;
        Picasso picasso = Picasso.with(context);
        if (TextUtils.isEmpty(uri)) {
            picasso.cancelRequest(view);
            if (loadFailedImage != 0) {
                view.setImageResource(loadFailedImage);
            }
            return;
        }
        RequestCreator request = picasso.load(uri);
        if (loadingImage != 0) {
            request.placeholder(loadingImage);
        }
        if (loadFailedImage != 0) {
            request.error(loadFailedImage);
        }
        if (!showOriginal && maxWidth > 0 && maxHeight > 0) {
            request.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
        }
        request.into(view);
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearMemoryCache() {
        memoryCache.clear();
    }

    /** Picasso 的磁盘缓存是 HTTP 应答缓存 */
    public void clearDiskCache() {
        // Unlike xUtils, which clears its own disk cache, this deletes only the platform's
        // installed HTTP response cache, and delete also uninstalls it; with none installed,
        // nothing happens.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            try {
                cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
