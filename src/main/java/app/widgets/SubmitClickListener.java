/*
 * Forwards a click on an ActivityView to its item-click callback, passing the view's banner URL as
 * the argument. The URL and the callback are read from the view on each click, so changes to
 * either take effect on the next click.
 */
package app.widgets;

import android.view.View;

import com.white.light.valvora.commonui.view.ActivityView;

import kotlin.jvm.functions.Function1;

public final class SubmitClickListener implements View.OnClickListener {
    public final ActivityView view;

    public SubmitClickListener(ActivityView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Clicks do nothing until both a banner URL and a callback are set.
        String text = this.view.getBannerUrl();
        if(text != null) {
            Function1 onSubmitCallback = this.view.getOnItemClick();
            if(onSubmitCallback != null) {
                onSubmitCallback.invoke(text);
            }
        }
    }
}
