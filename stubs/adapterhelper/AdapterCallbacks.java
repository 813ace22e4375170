// Stand-in for the AdMob Vungle adapter's helper callbacks (com.google.ads.mediation:vungle, not
// served): the app's adapter only passes them on to its base.
package adapterhelper;

public class AdapterCallbacks {
}
