/*
 * Declares a listener that receives an ad object and an integer code on cancel, on success, or on
 * success with a message.
 */
package app.ads.listener;

public interface Callbacks {

    public interface Listener {
        void onCancel(com.bykv.vk.openvk.sw.sw.sw.ggv.a_2 ad, int code);

        void onSuccess(com.bykv.vk.openvk.sw.sw.sw.ggv.a_2 ad, int code);

        void onSuccessWithMessage(com.bykv.vk.openvk.sw.sw.sw.ggv.a_2 ad, int code, String message);
    }
}
