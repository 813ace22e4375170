package worker.runnable;

import android.app.PictureInPictureParams;

/**
 * 用于创建 PictureInPictureParams.Builder 实例。
 */
public final class PipParamsFactory {
    /**
     * 创建 PictureInPictureParams.Builder 实例。
     *
     * @return 一个新的 PictureInPictureParams.Builder 实例。
     */
    public static PictureInPictureParams.Builder createBuilder() {
        // Requires API 26 or later, where PictureInPictureParams exists.
        return new PictureInPictureParams.Builder();
    }
}
