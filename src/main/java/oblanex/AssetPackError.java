/*
 * Exception carrying an error code, a size and a nullable pack name on top of AssetPackException's
 * id and message.
 */
package oblanex;

import androidx.annotation.Nullable;

public final class AssetPackError extends AssetPackException{
    public final int errorCode;
    public final long size;
    @Nullable
    public final String packName;

    public AssetPackError(int id, String message, int errorCode, @Nullable String packName, long size) {
        super(id, message);
        this.errorCode = errorCode;
        this.size = size;
        this.packName = packName;
    }
}
