package app.ui.binding;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Final, non-null references to the toolbar's root, menu button and label, each assigned once
 * below.
 */
public final class ToolbarBinding {
   @NonNull
   public final RelativeLayout root;
   @NonNull
   public final ImageButton menuButton;
   @NonNull
   public final TextView labelText;

   public ToolbarBinding(@NonNull RelativeLayout root, @NonNull ImageButton menuButton, @NonNull TextView labelText) {
      this.root = root;
      this.menuButton = menuButton;
      this.labelText = labelText;
   }
}
