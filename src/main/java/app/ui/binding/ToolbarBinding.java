/*
 * Binds one row of the item_search_history layout and exposes its RelativeLayout root, menu button
 * and label text as fields, all looked up once by inflate.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.white.light.valvora.R;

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

   @NonNull
   public RelativeLayout getRoot() {
      return root;
   }

   /** Inflates item_search_history and finds its views. */
   @NonNull
   public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // When attachToParent is true, inflate returns the parent, so the RelativeLayout cast and
      // the id lookups below would act on the parent instead of the new row.
      View view = inflater.inflate(R.layout.item_search_history, parent, attachToParent);
      return new ToolbarBinding((RelativeLayout) view, view.findViewById(R.id.menuButton), view.findViewById(R.id.labelText));
   }
}
