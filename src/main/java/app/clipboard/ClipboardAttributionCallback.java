/*
 * Handles the first-launch clipboard text. It records the text as the referrer on the shared
 * HotLaunchAttribution, parses ad data from it and logs it with the clipboard URI and user agent.
 * It then launches a ColdLaunchFirstAttribution job on the main event scope. The context, user
 * agent and channel captured by the constructor go to that job unchanged.
 */
package app.clipboard;

import android.content.Context;

import com.white.light.valvora.attribution.AttributionAdData;

import text.StringConcat;

import app.log.Logger3;

import eventbus.EventScopes;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** 首次启动读取剪贴板后的归因回调. */
public final class ClipboardAttributionCallback implements Function1<String, Unit>
{
    public final HotLaunchAttribution attributionState;
    public final String userAgent;
    public final Context context;
    public final String channel;

    public ClipboardAttributionCallback(HotLaunchAttribution attributionState,
                                 String userAgent, Context context, String channel) {
        this.attributionState = attributionState;
        this.userAgent = userAgent;
        this.context = context;
        this.channel = channel;
    }

    @Override
    public Unit invoke(String firstClipStr) {

        HotLaunchAttribution attributionState = this.attributionState;
        // The referrer is stored on the shared state object that is also handed to the job below,
        // so the job sees this clipboard text.
        attributionState.setReferrer(firstClipStr);

        AttributionHolder holder = AttributionHolder.instance;
        // The ad data is parsed before the coroutine starts, tagged with the "Clipboard" source,
        // and the job receives that fixed result.
        AttributionAdData firstAdId = holder.parseAdData(firstClipStr, "Clipboard");

        StringBuilder builder = StringConcat.concat("first launch, clipStr=", firstClipStr,
                ", appLinks=", attributionState.getClipboardUri(), ", ua=");
        String userAgent = this.userAgent;
        Logger3.d("AttributionHelper", 12, builder.append(userAgent).toString(), false);
        // launch returns at once and the attribution runs later on the main scope, so invoke
        // returns Unit before the job finishes and any failure surfaces inside the coroutine.
        BuildersKt.launch(EventScopes.INSTANCE.getMainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new ColdLaunchFirstAttribution(this.context, attributionState, firstAdId, userAgent, this.channel).execute(continuation));
        return Unit.INSTANCE;
    }
}
