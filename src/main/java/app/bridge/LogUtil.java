package app.bridge;

import android.content.Context;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;

import app.log.Logger3;

public final class LogUtil implements LibraryVersionComponent.VersionExtractor, IInvocationCallbackInvoker {
    /**
     * Appends the three strings in order and returns the builder's full text, including anything
     * sb already held.
     */
    public static String appendAll(String str, String str2, String str3, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    /**
     * Appends suffix, then logs the whole builder text under tag at level.
     */
    public static void appendAndLog(StringBuilder builder, String suffix, String tag, boolean logEnabled, int level) {
        builder.append(suffix);
        Logger3.log(tag, level, builder.toString(), logEnabled);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Object obj) {
        return FirebaseCommonRegistrar.b((Context) obj);
    }

    @Override // com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker
    public final void invokeCallback(Invocation invocation) {
        SharedInstances.a(invocation);
    }
}
