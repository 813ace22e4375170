/*
 * Holds per-drawable asset state for animation rendering: caches for strings, fonts and images, a
 * font file extension defaulting to ".ttf", and an AssetManager taken from the hosting view's
 * context when there is one.
 */
package app.anim.drawable;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.airbnb.lottie.model.MutablePair;
import com.airbnb.lottie.utils.Logger;

import java.util.HashMap;

public final class AnimationAssets {
    public final MutablePair<String> stringCache = new MutablePair<>();
    public final HashMap fonts = new HashMap();
    public final HashMap images = new HashMap();
    public String fontExtension = ".ttf";
    public final AssetManager assets;

    public AnimationAssets(Drawable.Callback callback) {
        if (callback instanceof View) {
            this.assets = ((View) callback).getContext().getAssets();
        } else {
            // Without a View host there is no context to read assets from, so assets stays null
            // and only a warning is logged.
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            this.assets = null;
        }
    }
}
