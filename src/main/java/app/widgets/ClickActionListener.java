/*
 * Dispatches clicks to one of three behaviors, chosen by an action code given at construction, and
 * casts the stored target to match. Code 0 finishes the Activity that hosts a title bar, code 1
 * logs and then dismisses a loading dialog, and any other code marks the recommend dialog's
 * current item as a favorite.
 */
package app.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.white.light.popkon.commonui.view.TitleBarView;
import com.white.light.valvora.player.data.RecommendFeedItem;
import com.white.light.valvora.player.recommend.PlayerRecommendDialog;

import java.util.Set;

import dialog.LoadingDialog;
import app.log.Logger3;

import kotlin.text.StringsKt;

import services.CollectionRepository;
import locator.ServiceLocator;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch(this.action) {
            case 0: {
                TitleBarView titleBarView = (TitleBarView)this.target;
                Activity activity = null;
                // static read forces class initialization
                int marker = TitleBarView.initMarker;
                titleBarView.getClass();
                Context context = titleBarView.getContext();
                // Only an Activity context is finished; for any other context, such as a wrapped
                // one, the click has no effect.
                if(context instanceof Activity) {
                    activity = (Activity)context;
                }
                if(activity != null) {
                    activity.finish();
                }
                return;
            }
            case 1: {
                LoadingDialog loadingDialog = (LoadingDialog)this.target;
                Logger3.d("LoadingDialog", 12, "user dismiss loading", false);
                loadingDialog.dismiss();
                return;
            }
            default: {
                PlayerRecommendDialog playerRecommendDialog = (PlayerRecommendDialog)this.target;
                RecommendFeedItem recommendFeedItem = playerRecommendDialog.currentItem;
                Set set = playerRecommendDialog.favoriteIds;
                // With no current item, there is nothing to mark as a favorite.
                if(recommendFeedItem == null) {
                    return;
                }
                String dramaId = recommendFeedItem.getDramaId();
                // The dialog's ID set blocks repeats: clicking again on an ID already in the set
                // skips the UI update, the report and the repository call.
                if(!set.contains(dramaId)) {
                    set.add(dramaId);
                    playerRecommendDialog.setFavorited(true);
                    PlayerRecommendDialog.reportEvent(playerRecommendDialog.currentItem, "favorite");
                    // An ID that does not parse as a long, such as "abc", still updates the set
                    // and the UI but is not stored in the repository; the store is also skipped
                    // when no repository is registered.
                    Number parsedId = StringsKt.toLongOrNull(recommendFeedItem.getDramaId());
                    if(parsedId != null) {
                        long id = parsedId.longValue();
                        CollectionRepository repository = (CollectionRepository)ServiceLocator.get(CollectionRepository.class);
                        if(repository != null) {
                            repository.addFavorite(id);
                        }
                    }
                }
            }
        }
    }
}
