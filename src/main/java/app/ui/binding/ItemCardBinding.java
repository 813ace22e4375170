/*
 * Holds direct references to the views of one item_search_result card, so callers can fill in the
 * title, subtitle, time, count, cover image and divider without repeated lookups. inflate builds
 * the layout and finds each view by id once, and getRoot returns the outer RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.white.light.valvora.R;
import com.white.light.valvora.image.AdvancedDraweeView;

public final class ItemCardBinding {
   @NonNull
   public final RelativeLayout root;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final TextView subtitleText;
   @NonNull
   public final TextView timeText;
   @NonNull
   public final TextView countText;
   @NonNull
   public final AdvancedDraweeView coverImage;
   @NonNull
   public final View divider;

   public ItemCardBinding(@NonNull RelativeLayout root, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView timeText, @NonNull TextView countText, @NonNull AdvancedDraweeView coverImage, @NonNull View divider) {
      this.root = root;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.timeText = timeText;
      this.countText = countText;
      this.coverImage = coverImage;
      this.divider = divider;
   }

   @NonNull
   public RelativeLayout getRoot() {
      return root;
   }

   /** Inflates item_search_result and finds its views. */
   @NonNull
   public static ItemCardBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // When attachToParent is true, the returned view is the parent itself, so the cast and the
      // id lookups below would act on the parent instead of the new card.
      View view = inflater.inflate(R.layout.item_search_result, parent, attachToParent);
      // The layout root must be a RelativeLayout, and every id must exist in the layout, because a
      // missing one is passed on as null.
      return new ItemCardBinding((RelativeLayout) view, view.findViewById(R.id.titleText), view.findViewById(R.id.subtitleText),
            view.findViewById(R.id.timeText), view.findViewById(R.id.countText), view.findViewById(R.id.coverImage),
            view.findViewById(R.id.divider));
   }
}
