/*
 * Keeps image assets by id together with a folder path and an application context, and swaps
 * bitmaps into those assets under a lock. The constructor normalises the path and resolves the
 * context from the callback. After that, updateBitmap replaces one asset's bitmap at a time.
 */
package app.anim.drawable;

import com.airbnb.lottie.LottieImageAsset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Map;

public final class ImageAssetLoader {
    public final String baseUrl;
    /**
     * Static, so every loader instance serialises its bitmap updates on this same monitor.
     */
    public static final Object lock = new Object();
    public final Map<String, LottieImageAsset> assets;
    @Nullable
    public final Context context;

    public ImageAssetLoader(Drawable.Callback callback, String baseUrl, Map assets) {
        // Make sure a non-empty folder path ends with a slash
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.charAt(baseUrl.length() - 1) != '/') {
            // For example "images" becomes "images/", while null or "" is kept as it is.
            baseUrl = baseUrl.concat("/");
        }
        this.baseUrl = baseUrl;
        this.assets = assets;
        if (callback instanceof View) {
            // The application context is kept rather than the view's own context.
            this.context = ((View) callback).getContext().getApplicationContext();
        } else {
            this.context = null;
        }
    }

    public final void updateBitmap(String id, @Nullable Bitmap bitmap) {
        synchronized (lock) {
            assets.get(id).setBitmap(bitmap);
        }
    }
}
