/*
 * Runnable that reports an AssetPackError to the owning TaskRunner's storage, passing code, size
 * and message to notifyError; the pack name is not forwarded.
 */
package oblanex;

public final class ErrorNotifier implements Runnable {
    public final TaskRunner owner;
    public final AssetPackError error;

    public ErrorNotifier(TaskRunner owner, AssetPackError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        PackStorage storage = this.owner.storage;
        AssetPackError error = this.error;
        String message = error.message;
        int errorCode = error.errorCode;
        long size = error.size;
        storage.notifyError(errorCode, size, message);

    }
}
