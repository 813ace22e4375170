// Stand-in for Google Play asset delivery (com.google.android.play:asset-delivery, not served
// here): the state of one pack.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackState {
    public abstract int status();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();
}
