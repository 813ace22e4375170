// Stand-in for Mintegral's ad campaign (Mintegral SDK, not served): the loaded native ad.
package com.mbridge.msdk.out;

public class Campaign {
}
