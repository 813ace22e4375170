package app.home;

import com.white.light.valvora.SplashActivity;
import com.white.light.valvora.attribution.AttributionAdData;

import app.bridge.LogUtil;
import app.clipboard.AttributionHolder;
import app.launch.LaunchLogger;

import text.StringConcat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs on first launch with the clipboard text, resolves attribution, and at most once starts the
 * attribution request.
 */
public final class FirstLaunchAttributionHandler implements Function1 {
    public final SplashActivity activity;
    public final String referrer;
    public final String userAgent;

    public FirstLaunchAttributionHandler(SplashActivity splashActivity, String str, String str2) {
        this.activity = splashActivity;
        this.userAgent = str;
        this.referrer = str2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String str = (String) obj;
        SplashActivity splashActivity = this.activity;
        splashActivity.pendingScheme = str;
        AttributionHolder attributionHolder = AttributionHolder.INSTANCE;
        attributionHolder.getClass();
        // Clipboard text is tried first; the app link is used only when the clipboard gives no
        // attribution data.
        AttributionAdData attributionAdData = AttributionHolder.parseAdData(str, "Clipboard");
        if (attributionAdData == null) {
            attributionAdData = AttributionHolder.parseAdData(splashActivity.appLinksUrl, "Deeplink");
        }
        LogUtil.appendAndLog(StringConcat.concat("first launch, clipStr=", str, ", appLink=", splashActivity.appLinksUrl, ", ua="), this.userAgent, "AttributionHelper", false, 12);
        // With no attribution data there is no outbound player scheme, and both reports below get
        // false.
        splashActivity.outAppScheme = attributionAdData != null ? attributionAdData.buildPlayerUri(false) : null;
        boolean found = attributionAdData != null;
        splashActivity.attributionFound = found;
        // Requests attribution only once device info is ready, and launchHandled stops a second
        // request if this runs again.
        if (splashActivity.hasDeviceInfo && !splashActivity.launchHandled) {
            splashActivity.launchHandled = true;
            String str2 = splashActivity.pendingScheme;
            // A null scheme or app link is sent as an empty string, because the request takes
            // non-null text.
            if (str2 == null) {
                str2 = "";
            }
            String str3 = splashActivity.appLinksUrl;
            AttributionHolder.requestAttribution(true, str2, str3 != null ? str3 : "", splashActivity.userAgent, new AttributionCallback(splashActivity));
        }
        LaunchLogger.INSTANCE.scheduleLaunchLog(this.referrer, splashActivity.appLinksUrl);
        String str4 = splashActivity.outAppScheme;
        // The last flag is true only when a non-empty player scheme was built.
        SplashActivity.reportClientActivation(attributionAdData, "client", !(str4 == null || str4.length() == 0));
        String str5 = splashActivity.outAppScheme;
        SplashActivity.reportClientValidated(attributionAdData, "client", !(str5 == null || str5.length() == 0));
        return Unit.INSTANCE;
    }
}
