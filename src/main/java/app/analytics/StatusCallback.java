package app.analytics;

import android.os.IInterface;

/** The binder callback a warm-up or token request reports its status through. */
public interface StatusCallback extends IInterface {
}
