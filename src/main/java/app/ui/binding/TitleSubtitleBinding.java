/*
 * Holds the title and subtitle text views of one item_search_associate row, and inflate also keeps
 * the inflated view so that getRoot can return it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.white.light.valvora.R;

public final class TitleSubtitleBinding {
   @NonNull
   public final TextView titleText;
   @NonNull
   public final TextView subtitleText;

   public TitleSubtitleBinding(@NonNull TextView titleText, @NonNull TextView subtitleText) {
      this.titleText = titleText;
      this.subtitleText = subtitleText;
   }

   /**
    * Only inflate sets this field, after construction, so a binding built through the public
    * constructor returns null from getRoot.
    */
   private View rootView;

   @NonNull
   public View getRoot() {
      return rootView;
   }

   /** Inflates item_search_associate and finds its views. */
   @NonNull
   public static TitleSubtitleBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // When attachToParent is true, the returned view is the parent, and the lookups below search
      // the parent.
      View view = inflater.inflate(R.layout.item_search_associate, parent, attachToParent);
      TitleSubtitleBinding binding = new TitleSubtitleBinding(view.findViewById(R.id.titleText), view.findViewById(R.id.subtitleText));
      binding.rootView = view;
      return binding;
   }
}
