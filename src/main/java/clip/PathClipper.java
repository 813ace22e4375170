/*
 * Clips a FrameLayout to the inherited path. The constructor installs an outline provider that
 * reports that path, and applyClip switches between outline clipping and a plain redraw depending
 * on forceClip.
 */
package clip;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/** 路径剪裁策略. */
public final class PathClipper extends ClipStrategy
{
    public PathClipper(@NonNull FrameLayout target) {
        super();
        attachOutlineProvider(target);
    }

    private void attachOutlineProvider(View target) {
        target.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Path currentPath = path;
                // An empty path leaves the outline unset, so the outline clips nothing until a
                // path exists.
                if (!currentPath.isEmpty()) {
                    outline.setPath(currentPath);
                }
            }
        });
    }

    @Override
    public void applyClip(@NonNull FrameLayout target)
    {
        // Outline clipping is off exactly when forceClip is set, which is what needsClip reports.
        // The forced case redraws the view, and the other case only refreshes the outline.
        target.setClipToOutline(!forceClip);
        if (forceClip)
        {
            target.invalidate();
        } else {
            target.invalidateOutline();
        }
    }

    @Override
    public boolean needsClip() {
        return forceClip;
    }
}
