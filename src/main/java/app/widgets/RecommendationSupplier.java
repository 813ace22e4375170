/*
 * Produces one of two values on request, chosen by an index given at construction. Index 0 builds
 * a spinning animation that repeats without end, and any other index builds a fixed list of five
 * sample recommendation items.
 */
package app.widgets;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.white.light.valvora.commonui.view.LoadingView;
import com.white.light.valvora.player.data.ChapterBasicInfo;
import com.white.light.valvora.player.data.RecommendFeedItem;
import com.white.light.valvora.player.recommend.PlayerRecommendDialog;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import lazyinit.LazyValue;

public final class RecommendationSupplier implements Function0 {
    public final int index;

    public RecommendationSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch(this.index) {
            case 0: {
                // static read forces class initialization
                int marker = LoadingView.initMarker;
                // Pivot type 1 is RELATIVE_TO_SELF, so a pivot of 0.5, 0.5 is the center of the
                // view.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f);
                // The view makes one full turn every 1000 ms; repeat count -1 is INFINITE and mode
                // 1 is RESTART, so each turn starts again from 0 degrees, at constant speed under
                // the linear interpolator.
                rotateAnimation.setDuration(1000L);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setRepeatMode(1);
                // With fillAfter false, the view returns to its untransformed state once the
                // animation ends or is cleared.
                rotateAnimation.setFillAfter(false);
                return rotateAnimation;
            }
            default: {
                LazyValue sampleItems = PlayerRecommendDialog.sampleItems;
                // All five items share the same drama and chapter IDs and differ in title, image
                // and tags. The first three pass 3, 2 and 2 as the sixth argument and an empty
                // string in one chapter field, where the last two pass null in both places.
                RecommendFeedItem[] items = new RecommendFeedItem[]{new RecommendFeedItem("277412332114706432", "https://images.unsplash.com/photo-1524504388940-b1c1722653e1?auto=format&fit=crop&w=720&q=80", "Pick up a Billionaire Husband", CollectionsKt.listOf(new String[]{"CEO", "Love After Marriage"}), "", 3, null, false, null, new ChapterBasicInfo("277463103233482752", "277412332114706432", "", 0, "", false, 0, true, 0, "", "", null, false)), new RecommendFeedItem("277412332114706432", "https://images.unsplash.com/photo-1517841905240-472988babdf9?auto=format&fit=crop&w=720&q=80", "Last Chance Revenge", CollectionsKt.listOf(new String[]{"Revenge", "Drama"}), "", 2, null, false, null, new ChapterBasicInfo("277463103233482752", "277412332114706432", "", 0, "", false, 0, true, 0, "", "", null, false)), new RecommendFeedItem("277412332114706432", "https://images.unsplash.com/photo-1494790108377-be9c29b29330?auto=format&fit=crop&w=720&q=80", "CEO\u2019s Contract Bride", CollectionsKt.listOf(new String[]{"CEO", "Contract"}), "", 2, null, false, null, new ChapterBasicInfo("277463103233482752", "277412332114706432", "", 0, "", false, 0, true, 0, "", "", null, false)), new RecommendFeedItem("277412332114706432", "https://images.unsplash.com/photo-1500648767791-00dcc994a43e?auto=format&fit=crop&w=720&q=80", "Accidental Love Story", CollectionsKt.listOf(new String[]{"Love After Marriage", "Destiny"}), "", null, null, false, null, new ChapterBasicInfo("277463103233482752", "277412332114706432", "", 0, "", false, 0, true, 0, "", null, null, false)), new RecommendFeedItem("277412332114706432", "https://images.unsplash.com/photo-1438761681033-6461ffad8d80?auto=format&fit=crop&w=720&q=80", "Bride of the Dragon King", CollectionsKt.listOf(new String[]{"Fantasy", "Royal"}), "", null, null, false, null, new ChapterBasicInfo("277463103233482752", "277412332114706432", "", 0, "", false, 0, true, 0, "", null, null, false))};
                // Returns a read-only List of the five items in the order above.
                return CollectionsKt.listOf(items);
            }
        }
    }
}
