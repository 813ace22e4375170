/*
 * Gives onCancel an empty body, so subclasses only have to implement the two success callbacks.
 */
package app.ads.listener;

public abstract class ListenerAdapter implements Callbacks.Listener {
    @Override // app.ads.listener.Callbacks.Listener
    public void onCancel(com.bykv.vk.openvk.sw.sw.sw.ggv.a_2 ad, int code) {
    }
}
