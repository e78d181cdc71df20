/*
 * Loads Drawables from URLs, either synchronously through the static method or in the background
 * through loadDrawable. loadDrawable returns a soft-cached image at once, or starts an
 * ImageLoadThread that reports to an ImageLoadHandler bound to the view and callback.
 */
package com.calbeza.android.simple.trade;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {
    HashMap cache = new HashMap();

    public ImageLoader() {
    }

    public static Drawable loadDrawableFromUrl(String url) {
        InputStream content = null;

        try {
            // On a bad URL or a failed fetch the error is logged and content stays null.
            content = (InputStream)(new URL(url)).getContent();
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        try {
            return Drawable.createFromStream(content, "src");
        } finally {
            // The stream is closed even when decoding throws.
            if(content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    LogUtil.logError("error", LogUtil.stackTraceToString(e));
                }
            }
        }
    }

    public Drawable loadDrawable(String url, ImageView view, ImageCallback callback) {
        if(this.cache.containsKey(url)) {
            SoftReference reference = (SoftReference)this.cache.get(url);
            Drawable drawable = (Drawable)reference.get();
            // A cleared soft reference counts as a miss, so the image is fetched again.
            if(drawable != null) {
                return drawable;
            }
        }

        ImageLoadHandler handler = new ImageLoadHandler(this, callback, view, url);
        (new ImageLoadThread(this, url, handler)).start();
        // Null means a background load has been started instead.
        return null;
    }
}
