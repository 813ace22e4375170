// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Firebase is not served here
// and needs Google Play services): one value and where it came from.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    int getSource();
}
