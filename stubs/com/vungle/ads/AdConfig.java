// Stand-in for Vungle (Liftoff) SDK's ad options (Vungle SDK, not served): nothing is set on it by
// the app's adapter.
package com.vungle.ads;

public class AdConfig {
}
