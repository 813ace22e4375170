package app.home;

import com.white.light.valvora.MainActivity;
import com.white.light.valvora.service.ActivityInfo;

import app.pendant.PendantPresenter;

import app.service.ApiService;

/**
 * Tells the activity whether the activity pendant should show, based on whether activity info
 * arrived.
 */
public final class ActivityPendantListener implements ApiService.Listener {
    public final MainActivity activity;

    public ActivityPendantListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.service.ApiService.Listener
    public final void onResult(ActivityInfo activityInfo) {
        MainActivity mainActivity = activity;
        boolean flag = MainActivity.flag;
        // Null info sends false, which hides the pendant instead of skipping the update.
        mainActivity.requestTabContent(new PendantPresenter.Event.Payload("activity_pendant", activityInfo != null));
    }
}
