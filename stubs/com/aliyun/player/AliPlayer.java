// Stand-in for the Aliyun video player SDK's AliPlayer (not served).
package com.aliyun.player;

public interface AliPlayer extends UrlPlayer {
}
