// Stand-in for the Aliyun video player SDK's UrlPlayer (not served): URL sources and the
// expired-URL callback.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface UrlPlayer extends IPlayer {
    interface SourceRefreshCallback<T> {
        void onSuccess(T newSource);
        void onError(String message);
    }

    interface OnURLSourceExpiredListener {
        void onUrlSourceExpired(UrlSource source, SourceRefreshCallback<UrlSource> callback);
    }

    void setOnURLSourceExpiredListener(OnURLSourceExpiredListener l);
}
