/*
 * Gathers the views of the activity_search layout into one object: the input field, the back and
 * cancel controls, the icons, the loading animation, the refresh layout, the filter row, and the
 * result, history and suggestion lists. Screen code then reads them as fields. inflate builds the
 * layout with no parent and finds every view by id once. getRoot returns the outer RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.white.light.popkon.commonui.refreshlayout.CommonRefreshLayout;
import com.white.light.valvora.R;
import com.white.light.valvora.commonui.view.AutoWidthHintEditText;

public final class SearchBinding {
   @NonNull
   public final RecyclerView resultList;
   @NonNull
   public final RelativeLayout root;
   @NonNull
   public final LinearLayout header;
   @NonNull
   public final RecyclerView historyList;
   @NonNull
   public final ImageView clearIcon;
   @NonNull
   public final ImageView searchIcon;
   @NonNull
   public final ImageButton backButton;
   @NonNull
   public final LottieAnimationView loadingAnimation;
   @NonNull
   public final CommonRefreshLayout refreshLayout;
   @NonNull
   public final RecyclerView suggestionList;
   @NonNull
   public final LinearLayout filterContainer;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final AutoWidthHintEditText searchInput;
   @NonNull
   public final TextView cancelText;

   public SearchBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView resultList, @NonNull RelativeLayout root, @NonNull LinearLayout header, @NonNull RecyclerView historyList, @NonNull ImageView clearIcon, @NonNull ImageView searchIcon, @NonNull ImageButton backButton, @NonNull LottieAnimationView loadingAnimation, @NonNull CommonRefreshLayout refreshLayout, @NonNull RecyclerView suggestionList, @NonNull LinearLayout filterContainer, @NonNull TextView titleText, @NonNull AutoWidthHintEditText searchInput, @NonNull TextView cancelText) {
      this.resultList = resultList;
      // When the binding is built through inflate, this field receives the same view as the
      // constructor's first argument.
      this.root = root;
      this.header = header;
      this.historyList = historyList;
      this.clearIcon = clearIcon;
      this.searchIcon = searchIcon;
      this.backButton = backButton;
      this.loadingAnimation = loadingAnimation;
      this.refreshLayout = refreshLayout;
      this.suggestionList = suggestionList;
      this.filterContainer = filterContainer;
      this.titleText = titleText;
      this.searchInput = searchInput;
      this.cancelText = cancelText;
   }

   @NonNull
   public RelativeLayout getRoot() {
      return root;
   }

   /** Inflates activity_search and finds its views. */
   @NonNull
   public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
      // No parent is given, so the root gets no parent-derived layout parameters and is not
      // attached, and the caller must add it to a window or view.
      View view = inflater.inflate(R.layout.activity_search, null, false);
      // The cast requires activity_search to have a RelativeLayout as its root element; otherwise
      // a ClassCastException is thrown here.
      RelativeLayout rootView = (RelativeLayout) view;
      // The one root view fills both the rootView and root parameters. The other views are matched
      // to constructor parameters purely by position, so reordering either list binds views to the
      // wrong fields or fails with a ClassCastException.
      return new SearchBinding(rootView, view.findViewById(R.id.resultList), rootView, view.findViewById(R.id.header),
            view.findViewById(R.id.historyList), view.findViewById(R.id.clearIcon), view.findViewById(R.id.searchIcon),
            view.findViewById(R.id.backButton), view.findViewById(R.id.loadingAnimation), view.findViewById(R.id.refreshLayout),
            view.findViewById(R.id.suggestionList), view.findViewById(R.id.filterContainer), view.findViewById(R.id.titleText),
            view.findViewById(R.id.searchInput), view.findViewById(R.id.cancelText));
   }
}
